package com.synoro.libary.http;

import android.content.Context;

import com.synoro.libary.d.HttpHandler;
import com.synoro.libary.d.a_2;
import com.synoro.libary.d.j;

/**
 * The client a_2 under its plain name: get = a, post = b.
 */
public class AsyncHttpClient extends a_2 {

    public void get(Context context, String url, j params, HttpHandler handler) {
        a(context, url, params, handler);
    }

    public void post(Context context, String url, j params, HttpHandler handler) {
        b(context, url, params, handler);
    }
}
