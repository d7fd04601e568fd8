/*
 * Shows a two-row grid of five tiles built from parallel title, icon and action arrays, and hands
 * each tile's Runnable to its ActionViewHolder. The first tile has its own presenter that shows
 * either a plain icon or the user's avatar, name, coins and points, depending on whether a
 * BLAMyInfo is known. User info arrives by two paths: an AsyncTask started in onActivityCreated
 * that calls the API, and a synchronous loadMyInfo on every onResume. Both paths end in
 * setUserInfo, which rebinds tile 0.
 */
package com.bilibili.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.tv.FavoritesActivity;
import com.bilibili.tv.HistoryActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.SubscriptionActivity;
import com.bilibili.tv.UserActivity;
import com.bilibili.tv.app.ActionViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api.mdata.BLMDUpgradeInstaller;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAMyInfo;

public class UserFragment extends HorizontalGridFragment {

    /**
     * Parallel arrays indexed by tile position: titles[i], images[i] and the i-th entry of the
     * actions array in onViewCreated make one tile, so all three must keep the same length and
     * order.
     */
    static String[] titles = {"我的账户", "视频收藏", "专题收藏", "播放历史", "更新"};
    static int[] images = {R.drawable.ic_user, R.drawable.ic_my_fav, R.drawable.ic_class_sp,
            R.drawable.ic_my_history, R.drawable.ic_update};
    /**
     * Background colours handed out in creation order through position modulo 6, e.g. the sixth
     * created view gets colors[5] and the seventh wraps to colors[0].
     */
    static int[] colors = new int[]{-8210482, -5584807, -2245816, -3182398, -1934486, -6457374};
    private BLAMyInfo mUserInfo;
    /**
     * Counter shared by both presenters and incremented each time a tile view is created; it is
     * never reset, so a tile's colour depends on how many views this fragment has created so far.
     */
    int position;

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on every resume, so tile 0 can change without waiting for the network loader.
        tryToLoadMyInfo();
    }

    private void tryToLoadMyInfo() {
        try {
            BLAMyInfo info = BLAClient.defaultClient(getActivity()).loadMyInfo();
            // Rebinds only on change: null to non-null, or stored info that no longer equals the
            // new value. This includes loadMyInfo returning null, which sends the tile back to its
            // plain icon. Equal infos cause no rebind.
            if (mUserInfo == null && info != null || mUserInfo != null && !mUserInfo.equals(info)) {
                setUserInfo(info);
            }
        } catch (Exception e) {
            // Any failure is only logged and the current tile contents stay as they are.
            e.printStackTrace();
        }
    }

    private void setUserInfo(BLAMyInfo info) {
        mUserInfo = info;
        // Item 0 is the account tile, so only it is rebound; UserItemPresenter.onBindViewHolder
        // then reads mUserInfo.
        mGridView.getAdapter().notifyItemChanged(0);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mGridView.setClipChildren(false);
        // With two rows, the five tiles fill three columns.
        mGridView.setNumRows(2);

        Activity activity = getActivity();
        // Order must match titles: index 4 is the update check, which is handled inside this
        // fragment.
        Runnable[] actions = {UserActivity.getStartAction(activity), FavoritesActivity.getStartAction(activity),
                SubscriptionActivity.getStartAction(activity), HistoryActivity.getStartAction(activity), mUpdateAction,};
        ArrayObjectAdapter oadapter = new ArrayObjectAdapter(new UserItemPresenterSelector());
        for (int i = 0; i < titles.length; i++) {
            oadapter.add(new GridItem(titles[i], images[i], actions[i]));
        }
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(oadapter);
        setAdpapter(adapter);
    }

    /**
     * Starts a manual update check through UmengUpdateAgent and lets the listener below decide
     * what to show; it also starts BLMDUpgradeInstaller's quiet upgrade.
     */
    Runnable mUpdateAction = new Runnable() {

        // Set before the check and cleared when the listener fires, so repeated clicks while a
        // check is in flight do nothing.
        boolean isChecking;

        @Override
        public void run() {
            if (!isChecking) {
                isChecking = true;
                FragmentActivity context = getActivity();
                if (context != null) {
                    Toast.makeText(context, "正在检查更新", Toast.LENGTH_SHORT).show();
                    // Turned off so the result reaches the listener instead of the library's own
                    // popup.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int i, UpdateResponse updateResponse) {
                            isChecking = false;
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // Status codes other than 0, 1 and 3 show nothing.
                                switch (i) {
                                    case 0: // update available
                                        UmengUpdateAgent.showUpdateDialog(activity, updateResponse);
                                        break;
                                    case 1: // no update
                                        Toast.makeText(activity, "没有更新", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3: // timeout
                                        Toast.makeText(activity, "超时", Toast.LENGTH_SHORT).show();
                                        break;

                                }
                                // Restores auto-popup and removes this listener, so later update
                                // checks are not routed here.
                                UmengUpdateAgent.setUpdateAutoPopup(true);
                                UmengUpdateAgent.setUpdateListener(null);
                            }

                        }
                    });
                    UmengUpdateAgent.forceUpdate(context);
                    BLMDUpgradeInstaller.defaultInstaller(context).upgradeQuietlyAsync(true);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads account info off the main thread, passing the activity as the Context argument.
        new UserInfoLoader().execute(getActivity());
    }

    class UserItemPresenterSelector extends PresenterSelector {
        GridItemPresenter mNormalPresenter;
        GridItemPresenter mUserPresenter;

        UserItemPresenterSelector() {
            mNormalPresenter = new GridItemPresenter();
            mUserPresenter = new UserItemPresenter();
        }

        @Override
        public Presenter getPresenter(Object item) {
            // Uses == against titles[0], so the match is by reference rather than by string
            // content.
            return ((GridItem) item).text == titles[0] ? mUserPresenter : mNormalPresenter;
        }
    }

    class GridItemPresenter extends Presenter {

        ImageView mImageView;
        TextView mTextView;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_small, parent, false);
            // These fields keep the widgets of the last created view; onBindViewHolder looks
            // widgets up from the holder's own view instead.
            mTextView = (TextView) view.findViewById(R.id.text);
            mImageView = (ImageView) view.findViewById(R.id.image);
            // The colour is set once per created view, not per bind, so a recycled view keeps its
            // colour whatever item it shows.
            mImageView.setBackgroundColor(colors[(position++) % colors.length]);
            return new ActionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            GridItem item = (GridItem) o;
            ((TextView) viewHolder.view.findViewById(R.id.text)).setText(item.text);
            ((ImageView) viewHolder.view.findViewById(R.id.image)).setImageResource(item.image);
            ((ActionViewHolder) viewHolder).setAction(item.action);
        }

        /**
         * Drops the action so an unbound view keeps no Runnable.
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((ActionViewHolder) viewHolder).setAction(null);
        }
    }

    /**
     * Account tile: one layout holds both an empty state (icon and title, reusing the inherited
     * mTextView and mImageView) and a user info panel; binding shows one and hides the other.
     */
    class UserItemPresenter extends GridItemPresenter {

        /**
         * Widgets cached at creation. onBindViewHolder writes to these rather than to vh, so
         * correct output depends on this presenter creating one holder for the single account
         * tile.
         */
        private View emptyView;
        private View userInfoView;
        private TextView mName;
        private ImageView mAvatar;
        private TextView mCoins;
        private TextView mPoints;


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_info, parent, false);
            emptyView = v.findViewById(android.R.id.empty);
            userInfoView = v.findViewById(R.id.user_info);
            mTextView = (TextView) emptyView.findViewById(R.id.text);
            mImageView = (ImageView) emptyView.findViewById(R.id.image);

            mName = (TextView) userInfoView.findViewById(R.id.user_name);
            mAvatar = (ImageView) userInfoView.findViewById(R.id.avatar);
            mCoins = (TextView) userInfoView.findViewById(android.R.id.text1);
            mPoints = (TextView) userInfoView.findViewById(android.R.id.text2);
            View frame = v.findViewById(R.id.frame);
            // Draws from the same shared position counter as the plain tiles.
            frame.setBackgroundColor(colors[(position++) % colors.length]);
            return new ActionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, Object item) {
            GridItem content = (GridItem) item;
            // mUserInfo is null when no info has arrived yet or the last loadMyInfo returned null.
            if (null == mUserInfo) {
                emptyView.setVisibility(View.VISIBLE);
                userInfoView.setVisibility(View.GONE);
                mTextView.setText(content.text);
                mImageView.setImageResource(content.image);
            } else {
                emptyView.setVisibility(View.GONE);
                userInfoView.setVisibility(View.VISIBLE);
                // ImageLoader fetches the avatar from the face URI asynchronously.
                ImageLoader.getInstance().displayImage(mUserInfo.mFace, mAvatar);
                mName.setText(mUserInfo.mUName);
                mCoins.setText("硬币：" + mUserInfo.mCoins);
                mPoints.setText("积分：" + mUserInfo.mScores);
            }
            ((ActionViewHolder) vh).setAction(content.action);
        }

    }

    /**
     * Fetches account info with callMyInfo on a background thread. An API error yields null, and
     * onPostExecute then leaves the current info untouched.
     */
    class UserInfoLoader extends AsyncTask<Context, Void, BLAMyInfo> {

        @Override
        protected BLAMyInfo doInBackground(Context... params) {
            BLAMyInfo info = null;
            try {
                Context context = params[0];
                // Covers the fragment having had no activity when execute was called.
                if (context != null) {
                    info = BLAClient.defaultClient(context).callMyInfo();
                }
            } catch (BiliApiException ignored) {
            }
            return info;

        }

        @Override
        protected void onPostExecute(BLAMyInfo blaMyInfo) {
            if (blaMyInfo != null) {
                setUserInfo(blaMyInfo);
            }
        }
    }

}
