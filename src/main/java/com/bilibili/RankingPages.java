/*
 * Each Page keeps its rid in its fragment arguments. On load, a Page builds a RankingApi client
 * against the app host and asks for one page of PAGE_SIZE ranks. It converts those ranks to
 * BiliVideo items before the side page's callback sees them. A rid of 0 asks for the origin
 * ranking with "all", and any other rid asks for that category's ranking.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.bilibili.api.BiliVideo;
import com.bilibili.tv.api.rank.BiliRankV2;
import com.bilibili.tv.ui.ranking.RankingApi;

import java.util.ArrayList;
import java.util.List;

/** The side browser's ranking pages: the whole site's (rid 0) or a category's. */
public class RankingPages {
    private static final String APP_HOST = "https://app.bilibili.com";
    private static final int PAGE_SIZE = 20;

    public static void prepare(FragmentManager fm) {
        SidePageFragment.removeAll(fm, Page.class);
    }

    public static class Page extends SidePageFragment {
        private static final String ARG_RID = "rid";

        /**
         * The rid goes into the arguments rather than a field, so a fragment that Android
         * recreates still knows which ranking it shows.
         */
        static Page newInstance(int rid) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putInt(ARG_RID, rid);
            page.setArguments(args);
            return page;
        }

        @Override
        protected void load(final int page, Callback callback) {
            RankingApi api = new RestClient.ApiBuilder(getActivity()).setEndpoint(APP_HOST).build().create(RankingApi.class);
            // Only onSuccess is overridden here, so errors take whatever path Forward gives them.
            com.bilibili.api.base.Callback<List<BiliRankV2>> ranked = new Forward<List<BiliRankV2>>(callback) {
                @Override
                public void onSuccess(List<BiliRankV2> ranks) {
                    List<BiliVideo> videos = new ArrayList<BiliVideo>();
                    for (BiliRankV2 rank : ranks) {
                        BiliVideo video = new BiliVideo();
                        video.mAvid = rank.mAid;
                        video.mTitle = rank.mTitle;
                        video.mCover = rank.mCover;
                        video.mAuthor = rank.mAuthor;
                        // The rank holds play and danmaku counts as numbers, but BiliVideo holds
                        // them as strings.
                        video.mPlays = String.valueOf(rank.mPlays);
                        video.mDanmakus = String.valueOf(rank.mDanmakus);
                        videos.add(video);
                    }
                    // A short page is the last one.
                    target.setPageCount(ranks.size() < PAGE_SIZE ? page : page + 1);
                    // On the line above, 20 ranks on page 3 set the count to 4, so a further page
                    // may be asked for, while 12 ranks set it to 3.
                    target.onSuccess(videos);
                }
            };
            int rid = getArguments().getInt(ARG_RID);
            // A rid of 0 marks the whole-site ranking and uses the origin list; any other rid
            // selects that category's list.
            if (rid == 0)
                api.getOriginRankVideoList("all", page, PAGE_SIZE, ranked);
            else
                api.getCategoryRankVideoList(rid, page, PAGE_SIZE, ranked);
        }
    }
}
