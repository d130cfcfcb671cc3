package com.evrorix.kbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrorix.kbox.server.KboxServer;

import java.util.concurrent.Callable;

/**
 * The server stand-in for the tests, one per JVM on free loopback ports that the app's settings
 * are pointed at, and a wait that runs the main looper while the app's requests are answered.
 */
public final class StandIn {
    private static KboxServer server;

    public static synchronized KboxServer server() throws Exception {
        if (server == null) {
            server = new KboxServer("stubs/catalogue.json").start(0, 0);
        }
        Config.Server.PORT = server.getPort();
        Config.Server.SECURE_PORT = server.getSecurePort();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
