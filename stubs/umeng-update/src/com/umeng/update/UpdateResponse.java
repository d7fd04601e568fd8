/*
 * Stand-in for the UMeng update SDK's update description (the SDK is not served).
 */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
}
