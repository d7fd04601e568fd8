/*
 * Opens SpecialTopicActivity with the season's title and topic id when the view is clicked.
 */
package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.bangumi.BiliBangumiSeason;
import com.bilibili.tv.SpecialTopicActivity;

/** A season that belongs to a topic opens the topic's screen. */
public class BangumiClickListener implements View.OnClickListener {
    private final BiliBangumiSeason mSeason;

    public BangumiClickListener(RecyclerView.Adapter<?> adapter, BiliBangumiSeason season, int position) {
        mSeason = season;
    }

    @Override
    public void onClick(View v) {
        // Only a positive mSpid opens a screen; for 0 or less the click does nothing.
        if (mSeason.mSpid > 0)
            v.getContext().startActivity(SpecialTopicActivity.createIntent(v.getContext(), mSeason.mTitle, mSeason.mSpid));
    }
}
