/*
 * The client calls response when a reply arrived and failure when the request threw; either
 * returns the Runnable the client runs on the main thread before onFinish. The static helpers let
 * subclasses share the status check and the body reading.
 */
package com.synoro.libary.d;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * Common supertype of the response handlers TextResponseHandler, FileResponseHandler and
 * TypedResponseHandler that the client BaseAsyncHttpClient takes. The client calls onStart on the
 * main thread, hands the response to the handler on its worker thread, then runs what the handler
 * returns and onFinish on the main thread.
 */
public abstract class HttpHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    /**
     * Worker thread: reads the response and returns the callback to run on the main thread.
     */
    abstract Runnable response(int status, Header[] headers, HttpEntity entity) throws IOException;

    /**
     * Worker thread: the request failed (status 0 when no response came).
     */
    abstract Runnable failure(int status, Header[] headers, Throwable error);

    static boolean isSuccess(int status) {
        // 204 counts as success; 199 and 300 do not.
        return status >= 200 && status < 300;
    }

    static HttpResponseException statusError(int status) {
        return new HttpResponseException(status, "HTTP " + status);
    }

    static String text(HttpEntity entity) throws IOException {
        // A missing entity gives "". UTF-8 is used only when the entity declares no charset.
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }
}
