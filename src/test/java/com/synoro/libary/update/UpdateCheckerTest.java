/*
 * Checks UpdateChecker against a local HttpServer that records each request's method, path,
 * content type, token header and body, and always answers code 20000. The checker is subclassed to
 * send its device and update reports to that server. A first check must post device info once and
 * set USER_S to 1. A second check with the same version must post nothing. After UPDATE_S is reset
 * to 0, a check must post to the update URL and set UPDATE_S to 1. waitForPref polls the
 * preference while idling the main looper, where the response callbacks run.
 */
package com.synoro.libary.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synoro.libary.helper.PreferenceHelper;
import com.synoro.libary.http.NetClient;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateCheckerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = PreferenceHelper.getInstance();

    private void waitForPref(String key, int value) throws InterruptedException {
        // Polls about 5 s and then asserts, so a timeout fails with the value actually stored.
        for (int i = 0; i < 200 && prefs.getInt(context, key, 0) != value; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(value, prefs.getInt(context, key, 0));
    }

    @Test
    public void postsDeviceInfoOnceThenReportsAnUpgrade() throws Exception {
        final List<String> posts = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (posts) {
                posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " token="
                        + exchange.getRequestHeaders().getFirst("token") + " " + body);
            }
            byte[] reply = "{\"code\":20000}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            UpdateChecker checker = new UpdateChecker() {
                @Override
                protected String getServerUrl() {
                    return base + "/device";
                }

                @Override
                protected String getUpdateUrl() {
                    return base + "/update";
                }
            };
            NetClient client = new NetClient();
            client.setValue("token", "t1");

            checker.checkUpdate(context, client);
            // The flag is only waited for here; once it is set, the device post is expected to
            // have arrived exactly once.
            waitForPref("USER_S", 1);
            assertEquals(1, posts.size());
            String post = posts.get(0);
            // The body is form-encoded with a single field, key, whose value is URL-encoded JSON,
            // so decoding the rest of the line gives the device info.
            String prefix = "POST /device application/x-www-form-urlencoded; charset=UTF-8 token=t1 key=";
            assertTrue(post, post.startsWith(prefix));
            JSONObject info = new JSONObject(URLDecoder.decode(post.substring(prefix.length()), "UTF-8"));
            assertEquals("Android", info.getString("platform"));
            assertEquals("1.0", info.getString("version"));

            // the same version again: nothing to report
            checker.checkUpdate(context, client);
            // Nothing observable happens on this path, so the test waits a fixed 300 ms and idles;
            // a post arriving later than that would go unseen.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, posts.size());

            // an upgrade from version 0: reported, and recorded once the server took it
            prefs.putInt(context, "UPDATE_S", 0);
            checker.checkUpdate(context, client);
            // UPDATE_S is expected to change only after the server answered, so reaching 1 means
            // the second post was made.
            waitForPref("UPDATE_S", 1);
            assertEquals(2, posts.size());
            assertTrue(posts.get(1), posts.get(1).startsWith("POST /update application/x-www-form-urlencoded; charset=UTF-8 token=t1 key="));
        } finally {
            server.stop(0);
        }
    }
}
