/*
 * Declares one app-wall request: getAppList sends a GET to /x/wall/get and hands back an
 * AppWallResult through a callback.
 */
package com.bilibili.api.appwall;

import com.bilibili.AppWallResult;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;

public interface AppWallApiService {
	@RequestConfig(expires = 3600000L)
	@GET("/x/wall/get")
	void getAppList(Callback<AppWallResult> callback);
}
