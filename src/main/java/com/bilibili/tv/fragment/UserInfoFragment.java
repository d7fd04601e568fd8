/*
 * Shows one BLAMyInfo passed in through the arguments: name, coins, points, mid and avatar, with a
 * logout button. newInstance parcels the info into the arguments, onCreate reads it back and
 * onViewCreated fills the views, so the fragment must be created through newInstance. Logout asks
 * for confirmation, calls the API, then hands control to the host UserActivity.
 */
package com.bilibili.tv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.R;
import com.bilibili.tv.UserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAMyInfo;

public class UserInfoFragment extends Fragment {

    private static final String ARGS_INFO = "info";
    private BLAMyInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws a NullPointerException if no arguments were set, which is why the newInstance
        // factory exists.
        mInfo = getArguments().getParcelable(ARGS_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView userName = (TextView) view.findViewById(R.id.user_name);
        TextView coins = (TextView) view.findViewById(R.id.coins);
        TextView points = (TextView) view.findViewById(R.id.points);
        TextView mid = (TextView) view.findViewById(R.id.mid);
        ImageView face = (ImageView) view.findViewById(R.id.face);

        userName.setText(mInfo.mUName);
        coins.setText(mInfo.mCoins);
        points.setText(mInfo.mScores);
        mid.setText(mInfo.mMid);
        View logout = view.findViewById(R.id.logout);
        logout.setOnClickListener(mLogout);
        // Gives the logout button initial focus, so a remote's select key acts on it at once.
        logout.requestFocus();
        ImageLoader.getInstance().displayImage(mInfo.mFace, face);
    }

    private View.OnClickListener mLogout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_logout).setMessage(R.string.dialog_msg_logout)
                    .setNegativeButton("取消", null).setPositiveButton("注销", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Runs on the main thread inside the dialog's click handler. A failed API
                        // call is only logged, and the local logout still proceeds.
                        BLAClient.defaultClient(getActivity()).callLogout();
                    } catch (BiliApiException e) {
                        e.printStackTrace();
                    }
                    // The cast on the next line requires the host to be UserActivity; any other
                    // host throws ClassCastException.
                    getView().clearFocus();
                    ((UserActivity)getActivity()).onLogout();
                }
            }).show();
        }
    };

    /**
     * Use this instead of the constructor; the info lives in the arguments bundle, which Android
     * keeps when it recreates the fragment.
     */
    public static Fragment newInstance(BLAMyInfo info) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

}
