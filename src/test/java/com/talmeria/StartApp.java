/*
 * Drives the app's cold start from end to end under Robolectric. It points the app's base URL at
 * the local server, on a chosen port or a free one, and then runs two launches in the same
 * process. Each launch begins from the manifest's launcher intent and builds every activity that
 * the previous one starts. It keeps the last activity that did not finish. When that activity
 * holds the home list, the launch waits for the list to fill and for the splash dialog to pass,
 * then writes the screenshot.
 */
package com.talmeria;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talmeria.server.LocalServer;
import com.talmeria.ui.pulltorefresh.PullToTopRefreshListView;
import com.talmeria.util.Config;
import com.telvivio.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, with the local server running: a first launch and a later
 * one, each followed from the manifest's launcher activity through the activities it starts.
 * A PNG of each activity left showing goes to target/start/ (or -Dstart.out=DIR).
 *
 *   mvn -q test -Dtest=StartApp        [-Dstart.port=8080] [-Dstart.qualifiers=+w411dp-h891dp-xxhdpi]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("start.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Port 0 lets the server pick a free port, and the port it returns is the one actually
        // bound. The base URL must be built from that returned port before any activity starts, or
        // the app's requests would not reach this server.
        int port = LocalServer.start(Integer.getInteger("start.port", 0));
        Config.setBaseUrl("http://localhost:" + port + "/");
        System.out.println("[start] local server on " + Config.getBaseUrl());
        try {
            File out = new File(System.getProperty("start.out", "target/start"));
            launch("first", out);
            launch("later", out);
        } finally {
            // The server is stopped even when a launch fails an assertion, so another test in the
            // same JVM can start its own server.
            LocalServer.stop();
        }
    }

    private static void launch(String name, File out) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        Activity top = null;
        // Follows the chain of started activities for at most 10 steps, so activities that keep
        // starting each other cannot hang the test. For example, a splash that starts the home
        // page and then finishes takes two steps.
        for (int step = 1; intent != null && step <= 10; step++) {
            String cls = intent.getComponent().getClassName();
            System.out.println("[start] " + name + " launch, step " + step + ": " + cls);
            Activity activity = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs the work the activity posted, so a finish or the start of the next activity
            // from a handler is seen before the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            // A finishing activity, such as a splash that hands over to the next one, never
            // becomes top. Top is always the last activity still alive.
            if (!activity.isFinishing()) {
                top = activity;
            }
            // This is null once nothing more was started, and that ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("every activity finished", top);
        View home = top.findViewById(R.id.ringslist);
        if (home instanceof PullToTopRefreshListView) {
            ListView list = ((PullToTopRefreshListView) home).getRefreshableView();
            // A count above headers plus footers means at least one album row arrived from the
            // server.
            AppTestSupport.waitUntil("the home page's albums", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            // the splash picture dialog shows for a few seconds over the home page
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            Thread.sleep(500); // the image loader's worker threads
        }
        File png = Screenshots.write(top, new File(out, name + "-" + top.getClass().getSimpleName() + ".png"));
        System.out.println("[start] on top: " + top.getClass().getName() + ", screenshot " + png.getAbsolutePath());
    }
}
