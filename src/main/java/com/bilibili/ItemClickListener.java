/*
 * Opens a screen from a user centre tile, chosen by the tile's current adapter position. Position
 * 0 opens the profile when logged in and the login otherwise. Positions 1, 2 and 3 open the
 * history, the favourites side screen and the followed bangumi. Any other position, including the
 * -1 of a detached holder, does nothing.
 */
package com.bilibili;

import android.content.Intent;
import android.view.View;

import com.bilibili.tv.UserActivity;
import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.ui.usercenter.UserCenterActivity;
import com.bilibili.tv.ui.usercenter.account.LoginActivity;
import com.bilibili.tv.ui.usercenter.followbangumi.FollowBangumiActivity;
import com.bilibili.tv.ui.usercenter.videohistory.VideoHistoryActivity;

/**
 * A user centre tile opens its screen: the login (or, when logged in, the account's profile),
 * the history, the favourites or the followed bangumi.
 */
public class ItemClickListener implements View.OnClickListener {
    /**
     * The origin value passed to the history screen.
     */
    private static final int FROM_PERSONAL_CENTER = 2;
    private final UserCenterActivity.UserCenterAdapter mAdapter;
    private final BaseViewHolder mHolder;

    public ItemClickListener(UserCenterActivity.UserCenterAdapter adapter, BaseViewHolder holder) {
        mAdapter = adapter;
        mHolder = holder;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's context is cast, so this listener only works on views inside
        // UserCenterActivity.
        UserCenterActivity activity = (UserCenterActivity) v.getContext();
        // Read at click time, so it follows moves in the adapter since the holder was bound.
        switch (mHolder.getAdapterPosition()) {
            case 0:
                // The profile and the login both start under REQUEST_CODE_REFRESH, so the user
                // centre gets the same result code either way.
                if (mAdapter.isLoggedIn())
                    activity.startActivityForResult(new Intent(activity, UserActivity.class), UserCenterActivity.REQUEST_CODE_REFRESH);
                else
                    LoginActivity.launch(activity, UserCenterActivity.REQUEST_CODE_REFRESH);
                break;
            case 1:
                VideoHistoryActivity.start(activity, FROM_PERSONAL_CENTER);
                break;
            case 2:
                SideActivity.start(activity, SideActivity.TYPE_FAVORITE, SideActivity.FROM_PERSONAL_CENTER);
                break;
            case 3:
                FollowBangumiActivity.start(activity);
                break;
        }
    }
}
