/*
 * Keeps the key/value pairs that the client turns into a query string or a form body.
 */
package com.synoro.libary.d;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters: the query string of a GET, the form body of a POST. Null values are not sent.
 */
public class BaseRequestParams {

    /**
     * Insertion order is the order sent. Putting a key again replaces its value and keeps its
     * place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Builds a new list on each call, so the client's copy is not affected by later puts.
     */
    List<NameValuePair> pairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return pairs;
    }
}
