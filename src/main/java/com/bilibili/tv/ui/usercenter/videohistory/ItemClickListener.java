/*
 * Opens playback of a clicked history entry: it reads the BiliVideoDetail stored as the clicked
 * view's tag and passes its avid and title to PlayerActivity.createIntent.
 */
package com.bilibili.tv.ui.usercenter.videohistory;

import android.view.View;

import com.bilibili.api.BiliVideoDetail;
import com.bilibili.tv.PlayerActivity;

/** A history entry (kept as the row's tag) opens the player. */
public class ItemClickListener implements View.OnClickListener {
    public ItemClickListener(VideoHistoryActivity.HistoryAdapter adapter, int position) {
    }

    @Override
    public void onClick(View v) {
        BiliVideoDetail detail = (BiliVideoDetail) v.getTag();
        v.getContext().startActivity(PlayerActivity.createIntent(v.getContext(), detail.mAvid, detail.mTitle));
    }
}
