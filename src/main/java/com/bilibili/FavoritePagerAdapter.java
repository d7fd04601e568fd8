/*
 * Builds the favourites pager from the stored account. With no account it shows a single login
 * page, titled with the login string. Otherwise it asks the favourite service for the account's
 * folder list and shows one page per folder, titled with the folder's name. The folder list starts
 * empty, so the pager has zero pages until onSuccess fills mBoxes and calls notifyDataSetChanged.
 * After release, the request callback reports itself cancelled.
 */
package com.bilibili;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.volley.VolleyError;
import com.bilibili.api.base.Callback;
import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * A page per favourite folder of the logged-in account, once its folders have loaded; a login
 * page while no account is logged in.
 */
public class FavoritePagerAdapter extends SidePagerAdapter {
    private final List<BoxListResponse.Box> mBoxes = new ArrayList<BoxListResponse.Box>();
    private final BLAToken mUser;
    private boolean mReleased;

    public FavoritePagerAdapter(FragmentManager fm) {
        super(fm);
        BiliTVApplication context = BiliTVApplication.getInstance();
        mUser = AccountManager.getInstance(context).getUser();
        // No request is sent without an account; getItem, getCount and getPageTitle each check
        // mUser again to show the login page.
        if (mUser == null)
            return;
        FavoritePages.service(context).getBoxList(Long.parseLong(mUser.mMid), new Callback<BoxListResponse>() {
            @Override
            public boolean isCancelled() {
                // Answers true once release has run.
                return mReleased;
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(BoxListResponse response) {
                // A null list still refreshes the pager, which then keeps zero pages.
                if (response.mList != null)
                    mBoxes.addAll(response.mList);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        if (mUser == null)
            return new FavoriteSecondaryPages.LoginPage();
        // position indexes mBoxes, so it must be below getCount; the account id string is parsed
        // to a long for each page.
        return FavoritePages.Page.newInstance(Long.parseLong(mUser.mMid), mBoxes.get(position).mFid);
    }

    @Override
    public int getCount() {
        return mUser == null ? 1 : mBoxes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mUser == null ? BiliTVApplication.getInstance().getString(R.string.login) : mBoxes.get(position).mName;
    }

    @Override
    public void release() {
        super.release();
        mReleased = true;
    }
}
