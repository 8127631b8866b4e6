/*
 * Shared test helpers. One pair starts and stops the local server, with the base URL in Config
 * pointed at whichever port it got. A JUnit rule wraps that pair around each test. waitUntil polls
 * a condition while draining the main looper, so that callbacks posted by worker threads run. Code
 * that reads Config.getBaseUrl() has to run after the rule's before().
 */
package com.talmeria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talmeria.server.LocalServer;
import com.talmeria.util.Config;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Test support: the local server the app talks to, and waiting for the app's worker threads. */
public final class AppTestSupport {
    private AppTestSupport() {}

    /** Starts the local server with fresh seed data on a free port and points Config at it. */
    public static int startServer() throws Exception {
        // Port 0 lets the server pick a free port; the base URL ends in "/" so relative paths such
        // as "files/apk/a1.apk" can be appended directly.
        int port = LocalServer.start(0);
        Config.setBaseUrl("http://localhost:" + port + "/");
        return port;
    }

    public static void stopServer() {
        LocalServer.stop();
    }

    /** JUnit rule: the local server with fresh seed data around each test. */
    public static class Server extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            startServer();
        }

        @Override
        protected void after() {
            stopServer();
        }
    }

    /** Runs the main looper until the condition holds; worker threads run in real time meanwhile. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Thirty seconds of wall-clock time, independent of Robolectric's clock.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before each check runs posted callbacks first, and because the deadline is
            // asserted only after a check, a condition that turns true late still gets one last
            // look.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
