/*
 * Handles a failed image load by hiding the holder's avatar view and showing its icon view with
 * the given icon URI. The adapter argument is not kept.
 */
package com.bilibili;

import android.net.Uri;
import android.view.View;

import com.bilibili.tv.ui.usercenter.UserCenterActivity;
import com.facebook.drawee.controller.BaseControllerListener;

/** When the avatar cannot load, the tile shows its default icon again. */
public class ImageLoadCallback extends BaseControllerListener<Object> {
    private final UserCenterActivity.UserCenterViewHolder mHolder;
    private final Uri mIcon;

    public ImageLoadCallback(UserCenterActivity.UserCenterAdapter adapter, BaseViewHolder holder, Uri icon) {
        // The holder must be a UserCenterViewHolder; any other holder throws ClassCastException
        // here.
        mHolder = (UserCenterActivity.UserCenterViewHolder) holder;
        mIcon = icon;
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        mHolder.getAvatarView().setVisibility(View.GONE);
        mHolder.getIconView().setImageURI(mIcon);
        mHolder.getIconView().setVisibility(View.VISIBLE);
    }
}
