package com.synoro.libary.http;

import com.synoro.libary.d.TextResponseHandler;

/**
 * The text response handler TextResponseHandler under a plain name.
 */
public class ResponseCallback extends TextResponseHandler {
}
