/*
 * Hosts the main screen, a pager of three fragment tabs with a tab indicator, and starts the
 * background work. onCreate registers the window with ViewServer. If the application does not flag
 * the device as a TV, it first shows a dialog, which either opens an external link and finishes or
 * stores the TV preference and goes on. init starts the background service, sets up analytics,
 * builds the pager, shows the version name, schedules a delayed update check and a one-time model
 * report, and runs a quiet upgrade task. The lifecycle callbacks forward page and pause/resume
 * events to the analytics agent and keep ViewServer in step.
 */
package com.bilibili.tv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bilibili.tv.fragment.CategoriesFragment;
import com.bilibili.tv.fragment.HorizontalGridFragment;
import com.bilibili.tv.fragment.RanksFragment;
import com.bilibili.tv.fragment.UserFragment;
import com.bilibili.tv.service.BLService;
import com.bilibili.tv.widget.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.mdata.BLMDUpgradeInstaller;

public class MainActivity extends FragmentActivity {

    private static final String TAG = "Main";
    SectionsPagerAdapter mPagerAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewServer.get(this).addWindow(this);

        // On a device not flagged as a TV, init waits until the user picks the negative button in
        // the dialog.
        if (!BiliTVApplication.isTV) {
            showNotAdaptedDialog();
        } else {
            init();
        }
    }

    private void initUmeng() {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Automatic duration tracking is off, so the onPageStart and onPageEnd calls in onResume
        // and onPause are what report this screen.
        MobclickAgent.openActivityDurationTrack(false);
        // Update checks may run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
    }

    private void showNotAdaptedDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.d(TAG, "User clicked:" + which);
                // On the positive button the code tries to open the link and swallows any launch
                // exception; either way the dialog closes and the activity finishes.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://app.example"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    } finally {
                        dialog.dismiss();
                        finish();
                    }
                } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    BiliTVApplication.setPrefTV(getApplicationContext());
                    init();
                }
            }
        };
        // Cancelling the dialog, for example with back, finishes the activity without starting
        // anything.
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.d(TAG, "User cancelled");
                finish();
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_not_adapted)
                .setMessage(R.string.dialog_msg_not_adapted)
                .setPositiveButton(R.string.dialog_btn_ok_not_adapted, listener)
                .setNegativeButton(R.string.dialog_btn_cancel_not_adapted, listener)
                .setOnCancelListener(onCancelListener)
                .show();
    }

    /**
     * Each path out of onCreate reaches this at most once. That matters because mUpdateBLMDTask is
     * a single AsyncTask instance, and calling execute on it a second time throws.
     */
    private void init() {
        startService(BLService.createStartIntent(this));
        initUmeng();
        setContentView(R.layout.activity_main);
        mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of count minus one, which is 2 for three pages, keeps every tab's fragment
        // alive, so switching tabs never recreates them.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);

        TextView vName = (TextView) findViewById(R.id.version_name);
        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            // get apk version name
            PackageInfo pinfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            vName.setText("v" + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(mViewPager);
        tabPageIndicator.requestFocus();
        // After 2000 ms this asks for an update check and, on devices not flagged as TV, reports
        // the model once; the model_got preference stops the report from repeating on later
        // launches.
        tabPageIndicator.postDelayed(new Runnable() {

            @Override
            public void run() {
                UmengUpdateAgent.update(MainActivity.this);
                SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!shared.getBoolean("model_got", false) && !BiliTVApplication.isTV) {
                    String MODEL = Build.MODEL;
                    MobclickAgent.onEvent(getApplicationContext(), "model_unkown", MODEL);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("model_got", true);
                    editor.apply();
                }
            }
        }, 2000);
        mUpdateBLMDTask.execute();
    }

    /**
     * The pages are fixed: positions 0, 1 and 2 map to the categories, ranks and user fragments,
     * in the same order as sTitles and getCount.
     */
    static class SectionsPagerAdapter extends FragmentPagerAdapter {

        static String sTitles[] = { "分类", "排行榜", "我的" };

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 return null; getCount keeps the pager from asking for them.
            HorizontalGridFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new CategoriesFragment();
                    break;
                case 1:
                    fragment = new RanksFragment();
                    break;
                case 2:
                    fragment = new UserFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position > sTitles.length ? "N/A" : sTitles[position];
        }
    }

    /**
     * Created as a field, so each activity instance has exactly one task; init executes it to run
     * the quiet upgrade off the main thread.
     */
    AsyncTask<Void, Void, Void> mUpdateBLMDTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.v(TAG, "Trying to upgrade BLMD");
            BLMDUpgradeInstaller.defaultInstaller(getApplicationContext()).upgradeQuietly(false);
            return null;
        }
    };
}
