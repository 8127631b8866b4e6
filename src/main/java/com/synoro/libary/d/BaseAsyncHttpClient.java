/*
 * send snapshots the parameters and the default headers on the calling thread, posts onStart, and
 * runs the request on a pooled daemon thread. The handler turns the response or the error into a
 * Runnable on that thread, and the main thread then runs it followed by onFinish. Headers are
 * shared state, guarded by the synchronized addHeader and getHeaders.
 */
package com.synoro.libary.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Asynchronous HTTP client: get (parameters in the query string), post (parameters as a
 * UTF-8 form body). Every request carries the default headers set with addHeader. It runs on a
 * worker thread; the handler's callbacks run on the main thread, onStart first and onFinish last.
 */
public class BaseAsyncHttpClient {

    /**
     * Keeps insertion order. Setting a name again replaces its value and keeps its place.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * One pooled client serves every request of this instance.
     */
    private final CloseableHttpClient http = newHttpClient();
    /**
     * The cached pool makes a thread for each concurrent request. Being daemon threads, they do
     * not keep the process alive.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "async-http");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Plain HTTP only: the platform carries old org.apache.http.conn.ssl classes that
     * HttpClient 4.5's SSL socket factory cannot start with.
     */
    private static CloseableHttpClient newHttpClient() {
        // Only "http" is registered, so an https URL has no socket factory: execute throws and the
        // handler's failure runs.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // Allows at most 10 parallel connections to one host; further requests wait for a free
        // one.
        connections.setDefaultMaxPerRoute(10);
        return HttpClients.custom().setConnectionManager(connections)
                .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build())
                .build();
    }

    /**
     * Sets a header sent with every later request.
     */
    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The default headers.
     */
    public synchronized Map<String, String> getHeaders() {
        // Returns a copy, so callers cannot change the map or race with addHeader while they
        // iterate.
        return new LinkedHashMap<String, String>(headers);
    }

    public void get(Context context, String url, BaseRequestParams params, HttpHandler handler) {
        send(false, url, params, handler);
    }

    public void get(Context context, String url, HttpHandler handler) {
        send(false, url, null, handler);
    }

    public void post(Context context, String url, BaseRequestParams params, HttpHandler handler) {
        send(true, url, params, handler);
    }

    private void send(final boolean post, final String url, BaseRequestParams params, final HttpHandler handler) {
        // Pairs are built now, so a params.put after this call does not change the request.
        final List<NameValuePair> pairs = params == null ? null : params.pairs();
        // A header added after this call is not sent with this request.
        final Map<String, String> sent = getHeaders();
        final Handler main = new Handler(Looper.getMainLooper());
        // The main handler runs posts in order, and this one goes in before the worker can post
        // its result, so onStart always comes first.
        main.post(handler::onStart);
        workers.execute(() -> {
            // Remain 0 and empty when no response arrived, and failure receives them like that.
            int status = 0;
            Header[] received = new Header[0];
            Runnable result;
            try {
                HttpRequestBase request;
                if (post) {
                    HttpPost httpPost = new HttpPost(url);
                    if (pairs != null) {
                        httpPost.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
                    }
                    request = httpPost;
                } else if (pairs == null || pairs.isEmpty()) {
                    request = new HttpGet(url);
                } else {
                    // Appends to an existing query: "a?x=1" with b=2 becomes "a?x=1&b=2".
                    request = new HttpGet(url + (url.contains("?") ? "&" : "?")
                            + URLEncodedUtils.format(pairs, StandardCharsets.UTF_8));
                }
                for (Map.Entry<String, String> header : sent.entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
                // Closing the response returns the connection to the pool, so handlers must read
                // the entity inside response and not later.
                try (CloseableHttpResponse response = http.execute(request)) {
                    status = response.getStatusLine().getStatusCode();
                    received = response.getAllHeaders();
                    result = handler.response(status, received, response.getEntity());
                }
            } catch (Throwable error) {
                result = handler.failure(status, received, error);
            }
            final Runnable delivery = result;
            // onFinish sits in finally, so it runs even when the callback throws.
            main.post(() -> {
                try {
                    delivery.run();
                } finally {
                    handler.onFinish();
                }
            });
        });
    }
}
