/*
 * Provides the side page for bangumi search: a single button that opens the search screen for
 * category 13. The prepare step removes any earlier instances of that page from the fragment
 * manager.
 */
package com.bilibili;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.tv.R;
import com.bilibili.tv.ui.search.SearchActivity;

/** The bangumi category's search page: it opens the newer search in that category. */
public class BangumiSearchPages {
    private static final int BANGUMI = 13;

    public static void prepare(FragmentManager fm) {
        // Removes every Page fragment the manager still holds.
        SidePageFragment.removeAll(fm, Page.class);
    }

    public static class Page extends BaseFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_side_button, container, false);
            // The play view of the fragment_side_button layout serves as the button, relabelled
            // with the bangumi search text.
            View button = findView(view, R.id.play);
            ((android.widget.TextView) button).setText(R.string.bangumi_search);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.start(v.getContext(), BANGUMI);
                }
            });
            return view;
        }
    }
}
