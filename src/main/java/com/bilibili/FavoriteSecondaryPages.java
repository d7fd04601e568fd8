/*
 * Holds the page the favourites pager shows while no account is logged in. It is one button,
 * labelled with the login string, that opens the login screen under request code REQUEST_LOGIN.
 * prepare removes every LoginPage fragment from the manager.
 */
package com.bilibili;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.R;
import com.bilibili.tv.ui.usercenter.account.LoginActivity;

/** The favourites' page for an account that is not logged in: it offers the login. */
public class FavoriteSecondaryPages {
    /**
     * The request code the login screen is launched with, for matching its result.
     */
    static final int REQUEST_LOGIN = 102;

    public static void prepare(FragmentManager fm) {
        SidePageFragment.removeAll(fm, LoginPage.class);
    }

    public static class LoginPage extends BaseFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_side_button, container, false);
            TextView button = findView(view, R.id.play);
            button.setText(R.string.login);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's context is cast to Activity, so the page must be hosted
                    // directly by an activity.
                    LoginActivity.launch((Activity) v.getContext(), REQUEST_LOGIN);
                }
            });
            return view;
        }
    }
}
