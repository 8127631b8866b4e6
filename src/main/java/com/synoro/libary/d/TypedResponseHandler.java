/*
 * Every outcome funnels into the four-argument failure or into onSuccess. The body is read once
 * and carried to whichever callback runs.
 */
package com.synoro.libary.d;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Typed response handler. The body of a 2xx reply goes through parseResponse (on the worker
 * thread); its result reaches onSuccess, and whatever it throws reaches onFailure unchanged, with
 * the raw body. A non-2xx reply reaches onFailure with its body, a failed request with "".
 */
public abstract class TypedResponseHandler<T> extends HttpHandler {

    /**
     * Runs on the worker thread, so it may parse slowly but must not touch views.
     */
    protected abstract T parseResponse(String rawResponse) throws Throwable;

    public abstract void onSuccess(int statusCode, Header[] headers, String rawResponse, T response);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawResponse,
            T errorResponse);

    @Override
    Runnable response(final int status, final Header[] headers, HttpEntity entity) throws IOException {
        final String body = text(entity);
        if (!isSuccess(status)) {
            // Error statuses skip parseResponse completely.
            return failure(status, headers, statusError(status), body);
        }
        try {
            final T result = parseResponse(body);
            return () -> onSuccess(status, headers, body, result);
        } catch (Throwable t) {
            // Catches anything parseResponse throws, including runtime errors, and passes it on as
            // it is.
            return failure(status, headers, t, body);
        }
    }

    @Override
    Runnable failure(int status, Header[] headers, Throwable error) {
        // No body exists here, so rawResponse is "".
        return failure(status, headers, error, "");
    }

    private Runnable failure(final int status, final Header[] headers, final Throwable error, final String body) {
        // errorResponse is always null; no error body is ever parsed.
        return () -> onFailure(status, headers, error, body, null);
    }
}
