/*
 * Drives a loading screen shown while a video is prepared. initView binds the views inside the
 * preloading_view container, fills in the title from the video data and picks a random tip. After
 * that, show and hide toggle the container and start or stop the frame animation together.
 * initView must run before any other method, since every other method dereferences the fields it
 * sets.
 */
package com.bilibili.tv.player;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.R;

import java.util.Random;

import tv.danmaku.bili.api.BiliVideoData;

public class PreloadViewHolder extends PlayerViewHolder<BiliVideoData> {
    /**
     * Shared by all instances and loaded from the player_tips array the first time initView finds
     * it null or empty, together with the random source used to pick from it.
     */
    private static String[] sTips;
    private static Random  sRandom;
    private TextView       mPrefix;
    private TextView       mTitleView;
    private TextView       mTipsView;
    private TextView       mLoadingTipsView;
    private View           mRootView;
    private AnimationDrawable mTvAnimDrawable;

    public void start() {
        mTvAnimDrawable.start();
    }

    public void stop() {
        mTvAnimDrawable.stop();
    }

    @Override
    public void show() {
        mRootView.setVisibility(View.VISIBLE);
        start();
    }

    @Override
    public void hide() {
        mRootView.setVisibility(View.GONE);
        stop();
    }

    @Override
    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void initView(View view, BiliVideoData data) {
        mRootView = view.findViewById(R.id.preloading_view);
        mPrefix = (TextView) mRootView.findViewById(R.id.title_prefix);
        mTitleView = (TextView) mRootView.findViewById(R.id.title);
        mTipsView = (TextView) mRootView.findViewById(R.id.tips);
        mLoadingTipsView = (TextView) mRootView.findViewById(R.id.loading_tips);
        ImageView animView = (ImageView) mRootView.findViewById(R.id.tv_chan_animation);
        // The cast requires the image's drawable to be an AnimationDrawable, which start and stop
        // then drive.
        mTvAnimDrawable = (AnimationDrawable) animView.getDrawable();

        String title = data.mTitle;
        // With no title, the heading becomes "av" plus the id, e.g. "av170001", and the prefix
        // keeps its layout text. Otherwise the id is appended to the prefix text instead, so it
        // appears only once.
        if (TextUtils.isEmpty(title)) {
            title = "av" + data.mAvid;
        } else {
            mPrefix.setText(mPrefix.getText().toString() + "av" + data.mAvid);
        }
        mTitleView.setText(title);
        
        if (sTips == null || sTips.length == 0) {
            sTips = view.getContext().getResources().getStringArray(R.array.player_tips);
            sRandom = new Random();
        }
        // nextInt needs a positive bound, so the array resource must hold at least one string.
        int index = sRandom.nextInt(sTips.length);
        setTips(sTips[index]);
    }

    public void setTips(CharSequence tips) {
        mTipsView.setText(tips);
    }
    
    public void setLoadingTips(CharSequence tips) {
        mLoadingTipsView.setText(tips);
    }
}
