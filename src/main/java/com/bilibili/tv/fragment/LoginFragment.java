/*
 * Runs two login paths side by side. Entering an account and password starts LoginTask, which
 * calls the login API off the main thread; meanwhile the fragment binds BLService, asks it for a
 * login URL, draws that as a QR code and waits for a broadcast reporting the remote login. Both
 * paths end in handleLoginResult, which on success hands control to the host UserActivity and on
 * failure shows an error and re-enables the login button. mService is non-null only from
 * connection until the QR code is generated.
 */
package com.bilibili.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bilibili.tv.R;
import com.bilibili.tv.UserActivity;
import com.bilibili.tv.service.BLService;
import com.bilibili.tv.service.IBLService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import tv.danmaku.android.ToastHelper;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";
    private EditText mUserField;
    private EditText mPswField;
    private Button mLoginButton;
    private IBLService mService;
    private View mQRGroup;
    private ImageView mQRImage;
    /**
     * Set once a QR bitmap is shown; it lives on the fragment instance, so a recreated view can
     * show the code again without rebinding.
     */
    private boolean mQRCodeGenerated;

    ServiceConnection mConn = new ServiceConnection() {

        // Called when the service connection is lost; the receiver is removed and any error from
        // that is ignored.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                getActivity().unregisterReceiver(mLoginReceiver);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The URL is fetched synchronously over the binder on the main thread, and only the
            // encoding runs in the background; a RemoteException leaves the QR code hidden.
            mService = IBLService.Stub.asInterface(service);
            try {
                new QRCodeGenerater().execute(mService.getLoginUrl());
            } catch (RemoteException e) {
            }
        }
    };

    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras count as a failure with code -1, which falls into the generic failure
            // toast.
            boolean isTokenGot = intent.getBooleanExtra("result", false);
            int errorCode = intent.getIntExtra("errorcode", -1);
            Log.i(TAG, "onReceive: " + isTokenGot + "," + errorCode);
            handleLoginResult(isTokenGot, errorCode);
        }
    };

    /**
     * Does nothing once the fragment is detached and getActivity() is null. Success requires the
     * host to be a UserActivity because of the cast. Two API codes get dedicated messages; any
     * other, including -1 for no code, gets a long toast with the code appended, and every failure
     * restores the button mLoginClick disabled.
     */
    void handleLoginResult(boolean isTokenGot, int errorCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (isTokenGot) {
                ToastHelper.showToastShort(activity, "登录成功");
                ((UserActivity) activity).onLogin();
            } else {
                switch (errorCode) {
                    case -627:
                        ToastHelper.showToastShort(getActivity(), R.string.login_failed_password_error);
                        break;
                    case -625:
                        ToastHelper.showToastShort(getActivity(), R.string.login_failed_too_many_password_error);
                        break;
                    default:
                        ToastHelper.showToastLong(activity, "登录失败！" + errorCode);
                }

                mLoginButton.setEnabled(true);
                mLoginButton.setText("重新登录");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mUserField = (EditText) view.findViewById(R.id.user_name);
        mPswField = (EditText) view.findViewById(R.id.password);
        mLoginButton = (Button) view.findViewById(R.id.login);
        mLoginButton.setOnClickListener(mLoginClick);
        mUserField.requestFocus();
        mQRGroup = view.findViewById(R.id.qrcode_group);
        mQRImage = (ImageView) view.findViewById(R.id.qrcode);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views exist. A code generated earlier is just shown
        // again; otherwise the service is bound and the receiver registered, unless mService
        // already holds a connection.
        if (mQRCodeGenerated) {
            mQRGroup.setVisibility(View.VISIBLE);
        } else {
            if (mService == null) {
                Intent service = new Intent(getActivity().getApplicationContext(), BLService.class);
                getActivity().bindService(service, mConn, Context.BIND_AUTO_CREATE);

                // Remote login results arrive on this action with result and errorcode extras.
                IntentFilter filter = new IntentFilter("com.bilibili.tv.action.REMOTE_LOGGEDIN");
                getActivity().registerReceiver(mLoginReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds only if the QR task has not already done so and cleared mService; failures
            // from either call, such as unregistering a receiver that is not registered, are
            // swallowed.
            if (mService != null) {
                getActivity().unbindService(mConn);
            }
        } catch (Exception e) {
        }
        try {
            getActivity().unregisterReceiver(mLoginReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Encodes the login URL into a bitmap off the main thread, then on the main thread releases
     * the service binding and shows the code.
     */
    class QRCodeGenerater extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap result) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    // The URL has been consumed, so the binding is dropped; clearing mService
                    // keeps onDestroy from unbinding again.
                    activity.unbindService(mConn);
                    mService = null;
                } catch (Exception e) {
                }
                // A null bitmap, from a null URL or an encoding failure, leaves the QR group
                // hidden and mQRCodeGenerated false.
                if (result != null) {
                    mQRImage.setImageBitmap(result);
                    mQRGroup.setVisibility(View.VISIBLE);
                    mQRCodeGenerated = true;
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateQRCode(params[0]);
        }

        private Bitmap generateQRCode(String content) {
            if (content == null) return null;

            int width = 300; // QR码的宽度
            int height = 300; // QR码的高度

            Bitmap bitmap = null;
            BitMatrix result;
            try {
                // 生成QR码
                result = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                        width, height, null);

            } catch (WriterException e) {
                return bitmap;
            }
            // 生成的QR BitMatrix是一个点阵图，转换为Bitmap

            width = result.getWidth();
            // The matrix's own dimensions are read back and used for both the pixel array and the
            // bitmap.
            height = result.getHeight();
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row: with width 300, module (2, 1) lands at index 1 *
                // 300 + 2 = 302, matching the stride given to setPixels.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }

    /**
     * Tries the password login up to three times; a null token or an unexpected exception moves to
     * the next try, while a BiliApiException is kept in apiE and ends the loop. A token is
     * returned only after callMyInfo also succeeds; an exception there is handled the same way as
     * one from the login call.
     */
    class LoginTask extends AsyncTask<String, Void, BLAToken> {
        BiliApiException apiE;

        @Override
        protected BLAToken doInBackground(String... params) {
            String account = params[0];
            String password = params[1];
            for (int i = 0; i < 3; i++) {
                try {
                    BLAClient blaClient = BLAClient.defaultClient(getActivity());
                    BLAToken token = blaClient.callLogin(account, password);
                    if (token != null) {
                        blaClient.callMyInfo();
                        return token;
                    }
                } catch (BiliApiException e) {
                    e.printStackTrace();
                    apiE = e;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BLAToken result) {
            // Without an API exception the code is -1, the generic failure case.
            handleLoginResult(result != null, apiE != null ? apiE.mCode : -1);
        }
    }

    View.OnClickListener mLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String account = mUserField.getText().toString();
            String password = mPswField.getText().toString();
            // Empty fields are flagged and focused without starting a request; otherwise the
            // button stays disabled and relabelled until handleLoginResult re-enables it, so one
            // tap starts one task.
            if (TextUtils.isEmpty(account)) {
                mUserField.setError("用户名不能为空");
                mUserField.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                mPswField.setError("密码不能为空");
                mPswField.requestFocus();
            } else {
                new LoginTask().execute(account, password);
                v.setEnabled(false);
                ((Button) v).setText("登录中...");
            }
        }
    };
}
