/*
 * Stand-in for the UMeng update SDK's listener (the SDK is not served).
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
