/*
 * Adds only setValue, so the client can set default headers through that name.
 */
package com.synoro.libary.http;

/**
 * The application's client (AbstractApplication.getClient()).
 */
public class NetClient extends AsyncHttpClient {

    /**
     * Sets a header sent with every later request.
     */
    public void setValue(String name, String value) {
        // Same as addHeader: the header goes with every request sent after this call.
        addHeader(name, value);
    }
}
