/*
 * Feedback screen that sets only its title and no content view.
 */
package com.bilibili.tv;

import android.os.Bundle;

public class FeedBackActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("反馈");
    }
}
