/*
 * Fetches app update info from a single path, either asynchronously through a Callback or
 * synchronously, throwing VolleyError on failure.
 */
package com.bilibili.api.plugin;

import com.android.volley.VolleyError;
import com.bilibili.AppUpdateInfo;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.http.GET;

public interface PluginInfoApiService {

    @GET("/x/version/tencent/update")
    void getAppList(Callback<AppUpdateInfo> callback);

    @GET("/x/version/tencent/update")
    AppUpdateInfo getAppList() throws VolleyError;

}
