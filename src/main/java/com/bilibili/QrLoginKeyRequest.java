/*
 * Turns a fetched login key into a 300 by 300 bitmap. QRCodeWriter encodes the key's url into a
 * bit matrix of that size, and each set cell becomes an opaque black pixel and each clear cell an
 * opaque white one.
 */
package com.bilibili;

import android.graphics.Bitmap;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.concurrent.Callable;

/** Draws the key's URL as a QR code. */
public class QrLoginKeyRequest implements Callable<Bitmap> {
    private static final int SIZE = 300;
    private final QrLoginKey mLoginKey;

    public QrLoginKeyRequest(LoginActivity activity, QrLoginKey loginKey) {
        mLoginKey = loginKey;
    }

    @Override
    public Bitmap call() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(mLoginKey.url, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // The pixels are stored row by row, so pixel (x, y) sits at index y * SIZE + x; for
        // example, (2, 1) lands at 302, which matches the stride that createBitmap uses for SIZE
        // columns.
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++)
                pixels[y * SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
        }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }
}
