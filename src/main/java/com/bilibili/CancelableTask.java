package com.bilibili;

/** Work that can be called off. */
public interface CancelableTask {
    void cancel();
}
