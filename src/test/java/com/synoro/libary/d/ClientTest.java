/*
 * Tests the client classes against an in-process HttpServer on a free loopback port. The server
 * records each request's method, raw query and token header in seen, and the handler callbacks
 * append to calls. waitFor polls until a given entry shows up in calls, idling the main looper so
 * that callbacks posted there run. The tests cover a typed GET with query encoding and a token
 * header, the failure paths (a body the parser rejects, an HTTP 404 and a refused connection), and
 * a file handler that writes the body to disk.
 */
package com.synoro.libary.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.synoro.libary.http.NetClient;
import com.talmeria.exception.HttpCodeException;
import com.talmeria.model.UserBean;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientTest {

    private HttpServer server;
    private String base;
    /**
     * Filled on the server's handler threads, so additions lock on the list.
     */
    private final List<String> seen = new ArrayList<String>();
    /**
     * Filled by the handler callbacks in the order they run; the tests clear it between requests.
     */
    private final List<String> calls = new ArrayList<String>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                        + " token=" + exchange.getRequestHeaders().getFirst("token"));
            }
            byte[] body;
            int status = 200;
            // /user returns a success body, /wrong returns a body with another code, /ring.mp3
            // returns five raw bytes, and any other path gets a 404 with no body.
            if (path.equals("/user")) {
                body = "{\"code\":20000,\"resp\":{\"user\":{\"nickname\":\"汤姆\"},\"token\":\"tk\"}}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/wrong")) {
                body = "{\"code\":20003}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/ring.mp3")) {
                body = new byte[] {1, 2, 3, 4, 5};
            } else {
                status = 404;
                body = new byte[0];
            }
            // For HttpServer a length of -1 means no body and 0 means chunked, so an empty body
            // must send -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the port actually bound, since 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Gives up after 200 rounds of 25 ms, about 5 s, without failing; the assertion that follows
     * then reports the timeout as a mismatch in calls.
     */
    private void waitFor(String last) throws InterruptedException {
        for (int i = 0; i < 200 && !calls.contains(last); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TypedResponseHandler<UserBean> userHandler() {
        return new TypedResponseHandler<UserBean>() {
            @Override
            protected UserBean parseResponse(String content) throws Throwable {
                return UserBean.readString(content);
            }

            @Override
            public void onSuccess(int code, Header[] h, String content, UserBean user) {
                // Success must be delivered on the main thread, not on the worker that did the
                // request.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                calls.add("success " + code + " " + user.nickName + " " + user.token);
            }

            @Override
            public void onFailure(int code, Header[] h, Throwable throwable, String content, UserBean user) {
                // The body is bracketed so that an empty one still shows, as "[]".
                calls.add("failure " + code + " " + throwable.getClass().getSimpleName() + " [" + content + "]");
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    @Test
    public void getSendsQueryAndTokenAndDeliversParsedResultOnMainThread() throws Exception {
        NetClient client = new NetClient();
        client.setValue("token", "abc");
        BaseRequestParams params = new BaseRequestParams();
        params.put("id", "7");
        // The seen assertion below expects this null-valued key to be left out of the query.
        params.put("key", null);
        params.put("q", "铃 声");
        client.get(context, base + "/user", params, userHandler());
        waitFor("finish");
        assertEquals(List.of("start", "success 200 汤姆 tk", "finish"), calls);
        // UTF-8 percent escapes with the space as '+', the null "key" dropped, and the token
        // header taken from setValue.
        assertEquals(List.of("GET id=7&q=%E9%93%83+%E5%A3%B0 token=abc"), seen);
    }

    @Test
    public void parseFailureAndHttpErrorReachOnFailureWithTheBody() throws Exception {
        BaseAsyncHttpClient client = new BaseAsyncHttpClient();
        client.post(context, base + "/wrong", null, userHandler());
        waitFor("finish");
        // Status 200 with another code: the parse throws HttpCodeException and the raw body still
        // reaches onFailure.
        assertEquals(List.of("start", "failure 200 HttpCodeException [{\"code\":20003}]", "finish"), calls);
        // Clearing is needed, or the next waitFor would find the old "finish" and return at once.
        calls.clear();
        client.post(context, base + "/missing", new BaseRequestParams(), userHandler());
        waitFor("finish");
        assertEquals(List.of("start", "failure 404 HttpResponseException []", "finish"), calls);
        calls.clear();
        // Nothing is expected to listen on loopback port 1, so the connection is refused and the
        // reported status is 0 because no response came.
        client.get(context, "http://127.0.0.1:1/closed", userHandler());
        waitFor("finish");
        assertEquals(List.of("start", "failure 0 HttpHostConnectException []", "finish"), calls);
    }

    @Test
    public void fileHandlerStreamsTheBodyToItsSavePath() throws Exception {
        File target = new File(context.getCacheDir(), "down/rings/ring.mp3");
        // The test creates no directories under the cache dir, so the success case also checks
        // that down/rings gets created for the save path.
        FileResponseHandler handler = new FileResponseHandler(context, target.getPath()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                calls.add("success " + file.equals(target));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                calls.add("failure " + statusCode);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
        new BaseAsyncHttpClient().get(context, base + "/ring.mp3", handler);
        waitFor("finish");
        assertEquals(List.of("success true", "finish"), calls);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
        // Deleting the file first means the final assertFalse proves the 404 wrote nothing, rather
        // than seeing the first download's file.
        target.delete();
        calls.clear();
        // The same handler instance is reused, with the same save path.
        new BaseAsyncHttpClient().get(context, base + "/gone.mp3", handler);
        waitFor("finish");
        assertEquals(List.of("failure 404", "finish"), calls);
        assertFalse(target.exists());
    }
}
