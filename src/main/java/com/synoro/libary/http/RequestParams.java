package com.synoro.libary.http;

import com.synoro.libary.d.j;

public class RequestParams extends j {

    public void put(String key, String value) {
        a(key, value);
    }
}
