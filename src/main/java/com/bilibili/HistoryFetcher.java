/*
 * A headless fragment, found by its tag or added once, that is retained so the re-created screen
 * gets the same instance back. fetch builds a client for the site's host with the request
 * interceptor and hands the account's video history to the callback.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;

/**
 * Fetches the account's watch history from the server for its screen; kept across the screen's
 * re-creation.
 */
public class HistoryFetcher extends Fragment {
    private static final String TAG = "HistoryFetcher";
    private static final String API_HOST = "http://api.bilibili.com";

    public static HistoryFetcher create(FragmentManager fm) {
        HistoryFetcher fetcher = (HistoryFetcher) fm.findFragmentByTag(TAG);
        if (fetcher == null) {
            fetcher = new HistoryFetcher();
            // Committed at once so that the next create call finds it by tag; state loss is
            // allowed so it can still be added after the activity has saved its state.
            fm.beginTransaction().add(fetcher, TAG).commitNowAllowingStateLoss();
        }
        return fetcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across the activity's re-creation.
        setRetainInstance(true);
    }

    public void fetch(Callback<VideoDetailList> callback) {
        // The client is built from getActivity, so fetch must be called while the fragment is
        // attached.
        new RestClient.ApiBuilder(getActivity()).setEndpoint(API_HOST).setRequestInterceptor(new BaseRequestInterceptor(getActivity()))
                .build().create(BiliApiService.class).getVideoHistoryList(callback);
    }
}
