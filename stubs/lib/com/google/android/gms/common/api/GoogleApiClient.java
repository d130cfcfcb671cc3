// Stand-in for Google Play services common api, the client of the cast device stand-in. Holds only what kbox calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connects at once, telling its callbacks on the main thread.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private ConnectionCallbacks connectionCallbacks;
    private Object apiOptions;
    private boolean connected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (connectionCallbacks != null) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void reconnect() {
        connected = false;
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The options the client was built with, for the cast stand-in.
     */
    public Object getApiOptions() {
        return apiOptions;
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        /**
         * Only the last options are kept here, while Play services keeps each added API with its
         * own.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            client.apiOptions = options;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        /**
         * This stub drops the listener; Play services calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
