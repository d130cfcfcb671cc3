// Stand-in for Google Play services cast: one cast device, as none can be had here; nothing is rendered. Holds only what kbox calls.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.UUID;

/**
 * Launching the receiver app on the device always succeeds while the client is connected.
 */
public final class Cast {
    public static final Api<CastOptions> API = new Api<CastOptions>();
    public static final CastApi CastApi = new CastApi();

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        private final CastDevice castDevice;
        private final Listener listener;

        private CastOptions(CastDevice castDevice, Listener listener) {
            this.castDevice = castDevice;
            this.listener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener listener;

            private Builder(CastDevice castDevice, Listener listener) {
                this.castDevice = castDevice;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(castDevice, listener);
            }
        }
    }

    public static class CastApi {
        /**
         * The application id and relaunch flag are ignored here, unlike the Cast SDK, which
         * launches the receiver app the id names.
         */
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunch) {
            final Status status = new Status(client.isConnected() ? 0 : 7);
            final String sessionId = UUID.randomUUID().toString();
            return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
                @Override
                public String getSessionId() {
                    return sessionId;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return new PendingResult<Status>(new Status(0));
        }

        /**
         * The callback is not kept, so no message is ever delivered, unlike the Cast SDK, which
         * passes the namespace's messages to it.
         */
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            if (!client.isConnected()) {
                throw new IOException("not connected");
            }
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
        }

        /**
         * A test's own call: the receiver app on the device ends, as when another sender takes
         * the device over, and the client's listener is told.
         */
        public void endApplication(GoogleApiClient client) {
            ((CastOptions) client.getApiOptions()).listener.onApplicationDisconnected(2005);
        }
    }
}
