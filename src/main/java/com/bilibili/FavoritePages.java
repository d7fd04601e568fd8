/*
 * Makes one favourite-folder page per account id and folder id, stored in the fragment's arguments
 * so a re-created fragment reads the same values. Each load asks the favourite service for one
 * page of the folder's videos. It then hands the page count and the videos to the side page's
 * callback. prepare removes every Page fragment from the manager.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.favorite.BiliFavoriteVideoApiService;

/** The side browser's favourite pages: one folder's videos each. */
public class FavoritePages {
    static final String API_HOST = "http://api.bilibili.com";

    public static void prepare(FragmentManager fm) {
        SidePageFragment.removeAll(fm, Page.class);
    }

    /** The service with the parser its answers need. */
    public static BiliFavoriteVideoApiService service(android.content.Context context) {
        // A new client is built on each call: the site's host, the shared request interceptor, and
        // the favourite parser that the folder answers need.
        return new RestClient.ApiBuilder(context).setEndpoint(API_HOST).setRequestInterceptor(new BaseRequestInterceptor(context))
                .setParser(new BiliFavoriteVideoApiService.FavoriteVideoParser()).build().create(BiliFavoriteVideoApiService.class);
    }

    public static class Page extends SidePageFragment {
        private static final String ARG_MID = "mid";
        private static final String ARG_FID = "fid";

        static Page newInstance(long mid, int fid) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putLong(ARG_MID, mid);
            args.putInt(ARG_FID, fid);
            page.setArguments(args);
            return page;
        }

        @Override
        protected void load(int page, Callback callback) {
            // mid and fid come back from the arguments newInstance set; page is the side page's
            // page number, passed into the query as is.
            service(getActivity()).getFavoriteSearchedVideoList(new BiliFavoriteVideoApiService.FavoriteVideoQuery(
                    getArguments().getLong(ARG_MID), getArguments().getInt(ARG_FID), page), new Forward<SearchedVideoListResponse>(callback) {
                @Override
                public void onSuccess(SearchedVideoListResponse response) {
                    // The callback gets the total page count first, then this page's videos.
                    target.setPageCount(response.mPageCount);
                    target.onSuccess(response.videos);
                }
            });
        }
    }
}
