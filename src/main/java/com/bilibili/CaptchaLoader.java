package com.bilibili;

import android.graphics.Bitmap;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import java.util.concurrent.Callable;

import tv.danmaku.bili.api2.call.BLASite;

/** Fetches a new captcha image; the next login sends what is typed from it. */
public class CaptchaLoader implements Callable<Bitmap> {
    static final String CAPTCHA_URL = BLASite.HTTPS_SECURE_BILIBILI_COM + "/captcha";

    public CaptchaLoader(LoginActivity activity) {
    }

    @Override
    public Bitmap call() {
        return LoginActivity.loadCaptchaBitmap(CAPTCHA_URL);
    }
}
