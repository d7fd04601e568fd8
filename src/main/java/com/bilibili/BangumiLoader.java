/*
 * A headless fragment, found or added under one tag and retained across configuration changes,
 * that sends paged subscription requests to the bangumi host and reports the results to the
 * caller's callback.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.BiliApiService;
import com.bilibili.api.bangumi.BiliBangumiApiService;
import com.bilibili.api.base.Callback;

/**
 * Loads the account's followed seasons for their screen; kept across the screen's re-creation.
 */
public class BangumiLoader extends Fragment {
    private static final String TAG = "BangumiLoader";
    private static final String BANGUMI_HOST = "https://bangumi.bilibili.com";

    public static BangumiLoader get(FragmentManager fm) {
        BangumiLoader loader = (BangumiLoader) fm.findFragmentByTag(TAG);
        if (loader == null) {
            loader = new BangumiLoader();
            // Committed at once so that a later get call finds it by tag instead of adding a
            // second copy; state loss is allowed so this also works after the state has been
            // saved.
            fm.beginTransaction().add(loader, TAG).commitNowAllowingStateLoss();
        }
        return loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void request(int page, int pageSize, Callback<SeasonListResult> callback) {
        new RestClient.ApiBuilder(getActivity()).setEndpoint(BANGUMI_HOST).setRequestInterceptor(new BaseRequestInterceptor(getActivity()))
                .build().create(BiliBangumiApiService.class).subscriptions(new BiliApiService.PagedParams(page, pageSize), callback);
    }
}
