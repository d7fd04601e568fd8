/*
 * Pair of notifications for when a load starts and when it completes.
 */
package com.bilibili.tv.fragment;

public interface LoadCallback {
    void onStart();

    void onComplete();
}
