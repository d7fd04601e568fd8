/*
 * A headless fragment, kept across the screen's re-creation, that a screen attaches once and then
 * asks for pages of a favourite folder's videos; request builds the query and hands it, with the
 * callback, to the favourite service.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.base.Callback;
import com.bilibili.api.favorite.BiliFavoriteVideoApiService;

/**
 * Loads a favourite folder's videos for its screen; kept across the screen's re-creation.
 */
public class VideoLoader extends Fragment {
    private static final String TAG = "VideoLoader";

    public static void attach(FragmentManager fm) {
        // Adds only when no fragment has the tag yet, and commits at once so that get finds it
        // right after this call.
        if (get(fm) == null)
            fm.beginTransaction().add(new VideoLoader(), TAG).commitNowAllowingStateLoss();
    }

    public static VideoLoader get(FragmentManager fm) {
        return (VideoLoader) fm.findFragmentByTag(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /** A page of the folder's videos; tid, keyword and order narrow it when given. */
    public void request(long mid, long boxId, long tid, String keyword, String order, int page,
            Callback<SearchedVideoListResponse> callback) {
        // The short query is chosen only when no filter is set, that is tid 0, keyword null and
        // order null; an empty keyword is not null, so it picks the full query.
        BiliFavoriteVideoApiService.FavoriteVideoQuery query = tid == 0 && keyword == null && order == null
                ? new BiliFavoriteVideoApiService.FavoriteVideoQuery(mid, boxId, page)
                : new BiliFavoriteVideoApiService.FavoriteVideoQuery(mid, boxId, tid, keyword, order, page);
        FavoritePages.service(getActivity()).getFavoriteSearchedVideoList(query, callback);
    }
}
