/*
 * An upload's outcome: whether it succeeded, and the events it carried, kept as the very list
 * passed in rather than a copy.
 */
package com.bilibili;

import com.bilibili.plugins.infoeyes.InfoEyesEvent;

import java.util.List;

public class UploadResult {
    private final boolean mSuccess;
    private final List<InfoEyesEvent> mEvents;

    public UploadResult(boolean success, List<InfoEyesEvent> events) {
        mSuccess = success;
        mEvents = events;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public List<InfoEyesEvent> getEvents() {
        return mEvents;
    }
}
