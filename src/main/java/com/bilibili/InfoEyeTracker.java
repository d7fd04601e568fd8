/*
 * Records telemetry activity only as log lines and builds the device query string. It also
 * encrypts and decrypts text with one shared cipher setup. encrypt returns single-line Base64, or
 * null after reporting any failure. decrypt throws on failure instead, so a caller must catch it.
 */
package com.bilibili;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bilibili.plugins.infoeyes.InfoEyesEvent;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Logs what the telemetry service does, gives the query string that every event carries, and
 * encrypts the stored events: AES/CBC with the MD5 of key A as the key and of key B as the IV,
 * in Base64.
 */
public class InfoEyeTracker {
    private static final String TAG = "InfoEyeTracker";
    private static final InfoEyeTracker sInstance = new InfoEyeTracker();

    public static InfoEyeTracker getInstance() {
        return sInstance;
    }

    public void recordEvent(InfoEyesEvent event) {
        Log.d(TAG, "event " + event);
    }

    public void recordEvents(List<InfoEyesEvent> events) {
        Log.d(TAG, "events " + events.size());
    }

    public void recordError(int code, String message) {
        Log.w(TAG, "error " + code + " " + message);
    }

    public void recordUploadResult(UploadResult result) {
        // result must not be null, and neither may its event list.
        Log.d(TAG, "upload " + result.isSuccess() + " " + result.getEvents().size());
    }

    public String getPublicQueryString() {
        return "platform=android&device=" + Build.MODEL + "&os_ver=" + Build.VERSION.RELEASE;
    }

    public String encrypt(String keyA, String keyB, String text) {
        try {
            // The text is encoded as UTF-8 and the output is Base64 without line breaks; decrypt
            // expects the same key pair and the same Base64 flag.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, keyA, keyB).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a bad key pair or a missing algorithm alike, is reported and gives
            // null.
            ReportLogger.log("encrypt failed", e);
            return null;
        }
    }

    public byte[] decrypt(String keyA, String keyB, String text) throws GeneralSecurityException {
        // Throws IllegalArgumentException for text that is not valid Base64, and a
        // GeneralSecurityException for a wrong key pair or bad padding.
        return cipher(Cipher.DECRYPT_MODE, keyA, keyB).doFinal(Base64.decode(text, Base64.NO_WRAP));
    }

    private static Cipher cipher(int mode, String keyA, String keyB) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Each MD5 digest is 16 bytes, so the key is AES-128 and the IV matches the 16-byte block
        // that CBC needs.
        byte[] key = md5.digest(keyA.getBytes());
        byte[] iv = md5.digest(keyB.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
