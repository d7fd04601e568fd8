/*
 * Bound to one video when it is built; a click starts the player activity from the clicked view's
 * context, passing that video's avid and title.
 */
package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.BiliVideo;
import com.bilibili.tv.PlayerActivity;

/** A video opens the player. */
public class ClickListener implements View.OnClickListener {
    private final BiliVideo mVideo;

    public ClickListener(RecyclerView.Adapter<?> adapter, BiliVideo video) {
        mVideo = video;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(PlayerActivity.createIntent(v.getContext(), mVideo.mAvid, mVideo.mTitle));
    }
}
