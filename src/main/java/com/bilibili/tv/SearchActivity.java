/*
 * Runs a search screen in which one content frame switches between history, suggestion and result
 * fragments. Each edit to the search box schedules a delayed suggestion load through the
 * main-thread handler. Picking a history entry or suggestion also goes through the handler: it
 * writes the text into the box, and the text watcher then sees it match mSelectedSuggestion and
 * starts the search. A search saves the keyword to history storage, hides the keyboard and shows
 * or reloads the result fragment.
 */
package com.bilibili.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.tv.app.SearchHistoryDBStorage;
import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.fragment.SearchHistoryFragment;
import com.bilibili.tv.fragment.SearchResultFragment;
import com.bilibili.tv.fragment.SearchSuggestionFragment;
import com.umeng.analytics.MobclickAgent;

import tv.danmaku.android.InputMethodManagerHelper;
import tv.danmaku.android.util.DebugLog;

public class SearchActivity extends FragmentActivity {

    private static final String TAG = "Search";

    /**
     * Message codes for mHandler: LOAD_SUGGESTION carries the typed keyword, and SET_SUGGESTION
     * carries a picked history entry or suggestion.
     */
    private static final int LOAD_SUGGESTION = 10;
    private static final int SET_SUGGESTION = 11;

    private EditText mSearchPlate;
    private View mSearchClear;
    /**
     * Text last picked from history or suggestions. It is only assigned in SET_SUGGESTION handling
     * and never reset, so typing the same text again later also starts a search.
     */
    private String mSelectedSuggestion;

    private SearchHistoryFragment mHistoryFragment;
    private SearchSuggestionFragment mSuggestionFragment;
    private SearchResultFragment mResultFragment;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUGGESTION:
                    // The current fragment is read before any transaction so the code can tell
                    // whether suggestions are already on screen.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    
                    String keyword = (String) msg.obj;
                    // An empty box, for example after the clear button, brings back the history
                    // list.
                    if (TextUtils.isEmpty(keyword)) {
                        // commitAllowingStateLoss does not throw if a delayed message arrives
                        // after the activity state has been saved.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, mHistoryFragment)
                                .commitAllowingStateLoss();
                    } else {
                        // If suggestions are not shown yet, the keyword is set before the fragment
                        // is attached. If they are already shown, they are reloaded in place.
                        if (fragment != mSuggestionFragment) {
                            mSuggestionFragment.setKeyWord(keyword);
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, mSuggestionFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            mSuggestionFragment.loadKeyWord(keyword);
                        }
                    }
                    break;
                case SET_SUGGESTION:
                    String sug = (String) msg.obj;
                    mSelectedSuggestion = sug;
                    // setText fires afterTextChanged, which finds the text equal to
                    // mSelectedSuggestion and calls doSearch.
                    mSearchPlate.setText(sug);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        ((TextView)findViewById(R.id.activity_title)).setText("搜索");

        mSearchClear = findViewById(R.id.search_clear);
        mSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box fires the text watcher with an empty keyword, so history
                // reappears after the 500 ms delay.
                mSearchPlate.setText("");
                mSearchPlate.requestFocus();
            }
        });

        mSearchPlate = (EditText) findViewById(R.id.search_plate);
        mSearchPlate.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (mSelectedSuggestion != null && mSelectedSuggestion.equals(keyword)) {
                    doSearch();
                } else {
                    DebugLog.v(TAG, "keyword = " + keyword);
                    // This is a debounce: each keystroke cancels the pending load and schedules a
                    // new one 500 ms later. Typing "abc" quickly therefore produces a single load,
                    // for "abc".
                    mHandler.removeMessages(LOAD_SUGGESTION);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_SUGGESTION, keyword) , 500);
                }
            }
        });
        mSearchPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key-down. The event may be
                // null for IME actions. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        
        mHistoryFragment = new SearchHistoryFragment();
        mHistoryFragment.setOnHistorySelectedListener(new SearchHistoryFragment.OnHistorySelectedListener() {
            @Override
            public void onSelected(String keyword) {
                // Routed through SET_SUGGESTION, which fills the box and so triggers the search.
                mHandler.obtainMessage(SET_SUGGESTION, keyword).sendToTarget();
            }
        });

        mSuggestionFragment = new SearchSuggestionFragment();
        mSuggestionFragment.setOnSuggestionSelectedListener(new SearchSuggestionFragment.OnSuggestionSelectedListener() {
            @Override
            public void onSelected(String suggestion) {
                mHandler.obtainMessage(SET_SUGGESTION, suggestion).sendToTarget();
            }
        });
        
        mResultFragment = new SearchResultFragment();

        // History is the first content shown.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.content_frame, mHistoryFragment)
                                   .commitAllowingStateLoss();
    }

    protected void doSearch() {
        String keyword = mSearchPlate.getText().toString();
        // An empty box does nothing.
        if (!TextUtils.isEmpty(keyword)) {
            DebugLog.i(TAG, "doSearch: " + keyword);
            // Drops any pending suggestion load so that a delayed message cannot replace the
            // results with suggestions after the search.
            mHandler.removeMessages(LOAD_SUGGESTION);
            mSearchPlate.clearFocus();
            // Moving focus to the clear button takes it off the edit box.
            mSearchClear.requestFocus();
            InputMethodManagerHelper.hideSoftInput(SearchActivity.this, mSearchPlate, 0);

            SearchHistoryDBStorage.save(SearchActivity.this, keyword);
            showResult(keyword);
        }
    }

    private void showResult(String keyword) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Uses the same pattern as suggestions: the keyword is set before attaching, or the
        // already-shown result fragment is reloaded.
        if (fragment != mResultFragment) {
            mResultFragment.setKeyWord(keyword);
            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.content_frame, mResultFragment)
                                       .commit();
        } else {
            mResultFragment.loadKeyWord(keyword);
        }
    }
    
	public static Intent createIntent(Context context) {
		return new Intent(context, SearchActivity.class);
	}
	
	/**
	 * Wraps the launch intent in the Runnable built by StartActivityAction.
	 */
	public static Runnable getStartAction(Context context) {
		return StartActivityAction.getAction(context, createIntent(context));
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page and session tracking, paired with the calls in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onDestroy() {
        // Removes every pending message so that a delayed LOAD_SUGGESTION cannot swap fragments in
        // a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
