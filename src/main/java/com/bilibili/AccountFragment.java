/*
 * Provides a headless fragment, found and added under one tag, that loads the logged-in account
 * off the main thread. The token comes from AccountManager, and the account host's my-info answer
 * fills in the details.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.volley.VolleyError;
import com.bilibili.api.base.util.ApiError;

import java.util.concurrent.Callable;

import bolts.Task;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * Loads the logged-in account's details for the home; kept across the screen's re-creation. An
 * answer that refuses the key fails with its code as a BiliApiException.
 */
public class AccountFragment extends Fragment {
    private static final String TAG = "AccountFragment";

    public static AccountFragment find(FragmentManager fm) {
        return (AccountFragment) fm.findFragmentByTag(TAG);
    }

    public static void attach(AccountFragment fragment, FragmentManager fm) {
        // commitNow adds the fragment at once, so find returns it right after attach.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this same fragment object across the activity's
        // re-creation.
        setRetainInstance(true);
    }

    /** The account, or null when none is logged in. */
    public Task<BiliAccount> loadAccount() {
        // The application context is taken here, on the calling thread, so the background work
        // never holds the activity.
        final android.content.Context context = getActivity().getApplicationContext();
        return Task.callInBackground(new Callable<BiliAccount>() {
            @Override
            public BiliAccount call() throws Exception {
                BLAToken token = AccountManager.getInstance(context).getUser();
                if (token == null)
                    return null;
                BiliAccount account = new BiliAccount();
                account.mAccessKey = token.mAccessKey;
                try {
                    account.mInfo = AccountManager.authService(context).myInfo(token.mAccessKey);
                } catch (VolleyError e) {
                    // An ApiError keeps its server code in the BiliApiException, and any other
                    // VolleyError is wrapped whole; either way the task ends faulted.
                    throw e instanceof ApiError ? new BiliApiException(((ApiError) e).mCode, e.getMessage()) : new BiliApiException(e);
                }
                return account;
            }
        });
    }
}
