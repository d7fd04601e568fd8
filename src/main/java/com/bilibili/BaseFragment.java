package com.bilibili;

import android.support.v4.app.Fragment;
import android.view.View;

/** Base of the newer screens' fragments. */
public class BaseFragment extends Fragment {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
