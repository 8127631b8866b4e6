package com.synoro.libary.http;

import com.synoro.libary.d.TypedResponseHandler;

/**
 * The typed response handler TypedResponseHandler under a plain name.
 */
public abstract class AsynResponseHandler<T> extends TypedResponseHandler<T> {
}
