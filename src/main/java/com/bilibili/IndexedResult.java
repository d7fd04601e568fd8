package com.bilibili;

import android.util.SparseArray;

/**
 * Results by integer index. put takes any value, as parsers fill it from untyped JSON.
 */
public class IndexedResult<T> {
    private final SparseArray<Object> mValues;

    public IndexedResult() {
        mValues = new SparseArray<Object>();
    }

    public IndexedResult(int capacity) {
        mValues = new SparseArray<Object>(capacity);
    }

    public void put(int index, Object value) {
        mValues.put(index, value);
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) mValues.get(index);
    }

    public int size() {
        return mValues.size();
    }
}
