package com.synoro.libary.http;

import com.synoro.libary.d.BaseAsyncHttpClient;

/**
 * The client BaseAsyncHttpClient under its plain name.
 */
public class AsyncHttpClient extends BaseAsyncHttpClient {
}
