package com.synoro.libary.http;

import com.synoro.libary.d.e;

/**
 * The text response handler e under a plain name.
 */
public class ResponseHandler extends e {
}
