/*
 * Adds a retained headless fragment under one tag, so the host can check for it before attaching a
 * second one.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** The home's retained fragment for work that outlives a re-creation of the screen. */
public class BackgroundFragment extends Fragment {
    private static final String TAG = "BackgroundFragment";

    public static boolean isAttached(FragmentManager fm) {
        return fm.findFragmentByTag(TAG) != null;
    }

    public static void attach(FragmentManager fm, BackgroundFragment fragment) {
        // commitNow adds the fragment at once, so isAttached is true as soon as this returns.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
