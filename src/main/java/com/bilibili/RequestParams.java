package com.bilibili;

import java.util.LinkedHashMap;

/**
 * The query parameters of an API call, in the order they were put.
 */
public class RequestParams extends LinkedHashMap<String, String> {
    public RequestParams() {
    }

    public RequestParams(int capacity) {
        super(capacity);
    }

    /** Puts name, value, name, value... */
    public void putParams(String... namesAndValues) {
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            put(namesAndValues[i], namesAndValues[i + 1]);
    }

    public void addParam(String... namesAndValues) {
        putParams(namesAndValues);
    }

    public void addParams(String[] namesAndValues) {
        putParams(namesAndValues);
    }

    public void put(String... namesAndValues) {
        putParams(namesAndValues);
    }
}
