/*
 * The body is read as text, then, depending on the status, the returned Runnable calls onSuccess
 * or onFailure.
 */
package com.synoro.libary.d;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Text response handler: onSuccess gets the body of a 2xx reply, onFailure the status and the error.
 */
public class TextResponseHandler extends HttpHandler {

    public void onSuccess(String content) {
    }

    public void onFailure(int statusCode, Throwable error) {
    }

    @Override
    Runnable response(int status, Header[] headers, HttpEntity entity) throws IOException {
        // The body is read before the status check, so the entity is consumed even on error,
        // although onFailure does not receive it.
        final String body = text(entity);
        if (!isSuccess(status)) {
            return failure(status, headers, statusError(status));
        }
        return () -> onSuccess(body);
    }

    @Override
    Runnable failure(final int status, Header[] headers, final Throwable error) {
        // The headers are dropped; onFailure only sees the status and the error.
        return () -> onFailure(status, error);
    }
}
