/*
 * Builds the side browser's settings tab. The adapter reports one page, titled with the
 * comment-settings string. Each Page fragment inflates a vertical list and fills it with four rows
 * from the default preferences: top block, bottom block, most comments on screen and font. Tapping
 * a row opens an OptionDialog over that row's label-to-value map. The choice is saved under the
 * row's key, and the whole list is rebuilt so that each row shows the stored value.
 */
package com.bilibili;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;

import java.util.LinkedHashMap;

import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.player.PlayerStrategy;
import tv.danmaku.bili.preferences.BiliPreferences;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuBlockBottomPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuBlockTopPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuDisableDanmakuTtfPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuMaxOnScreenPrefBinder;

/**
 * The settings page: the comment settings the player reads, each changed through the option
 * dialog and stored where the player reads it (PlayerStrategy).
 */
public class SettingPagerAdapter extends SidePagerAdapter {
    public SettingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; FragmentPagerAdapter asks only when it holds no fragment
        // for the position.
        return new Page();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return BiliTVApplication.getInstance().getString(R.string.setting_danmaku);
    }

    public static class Page extends BaseFragment {
        private LinearLayout mRows;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mRows = (LinearLayout) inflater.inflate(R.layout.fragment_side_settings, container, false);
            showRows();
            return mRows;
        }

        /**
         * Clears and re-adds every row, so it serves both the first build and the refresh after a
         * choice; each current value is read again from the preferences.
         */
        private void showRows() {
            Context context = getActivity();
            SharedPreferences prefs = BiliPreferences.getDefaultSharedPreferences(context);
            mRows.removeAllViews();
            addRow(R.string.setting_block_top, "danmaku_block_top", onOff(),
                    DanmakuBlockTopPrefBinder.getPrefValue(context, prefs));
            addRow(R.string.setting_block_bottom, "danmaku_block_bottom", onOff(),
                    DanmakuBlockBottomPrefBinder.getPrefValue(context, prefs));
            // Insertion order is the order the dialog lists the choices; the unlimited label
            // stands for 150, so a stored 150 shows as that label.
            LinkedHashMap<String, Object> counts = new LinkedHashMap<String, Object>();
            counts.put("30", 30);
            counts.put("50", 50);
            counts.put("100", 100);
            counts.put(getString(R.string.setting_unlimited), 150);
            addRow(R.string.setting_max_on_screen, "danmaku_max_on_screen", counts,
                    DanmakuMaxOnScreenPrefBinder.getPrefValue(context, prefs));
            // The stored flag turns the comment font off, so false maps to the comment-font label
            // and true to the system font.
            LinkedHashMap<String, Object> fonts = new LinkedHashMap<String, Object>();
            fonts.put(getString(R.string.setting_font_danmaku), false);
            fonts.put(getString(R.string.setting_font_system), true);
            addRow(R.string.setting_font, DanmakuDisableDanmakuTtfPrefBinder.getPrefKey(context), fonts,
                    DanmakuDisableDanmakuTtfPrefBinder.getPrefValue(context, prefs));
        }

        /**
         * A fresh map on each call, so no two rows share one.
         */
        private LinkedHashMap<String, Object> onOff() {
            LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
            values.put(getString(R.string.setting_on), true);
            values.put(getString(R.string.setting_off), false);
            return values;
        }

        /** A row shows the setting and its value; choosing another value stores it. */
        private void addRow(final int nameId, final String key, final LinkedHashMap<String, Object> values, final Object current) {
            // Falls back to the default label when no value equals the current one, for example a
            // null or a count of 70; if two labels map to equal values, the later one wins because
            // the loop keeps overwriting.
            String shown = getString(R.string.setting_default);
            for (String label : values.keySet()) {
                if (values.get(label).equals(current))
                    shown = label;
            }
            TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_option, mRows, false);
            row.setText(getString(nameId) + "：" + shown);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // current is the value captured when the row was built; it stays accurate
                    // because every choice rebuilds the rows.
                    new OptionDialog.Builder(getActivity()).setTitle(getString(nameId)).setSelected(current)
                            .setOptions(values, new OptionDialog.OnOptionSelectedListener() {
                                @Override
                                public void onOptionSelected(String label, Object value) {
                                    // A blank PlayerParams goes in with the key and value;
                                    // showRows then redraws, so the row label shows the new value.
                                    PlayerStrategy.saveParamToPreferences(getActivity(), new PlayerParams(), key, value);
                                    showRows();
                                }
                            }).create().show();
                }
            });
            mRows.addView(row);
        }
    }
}
