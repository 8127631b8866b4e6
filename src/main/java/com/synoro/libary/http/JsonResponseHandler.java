package com.synoro.libary.http;

import com.synoro.libary.d.h;

/**
 * The typed response handler h under a plain name.
 */
public abstract class JsonResponseHandler<T> extends h<T> {
}
