package com.bilibili;

/**
 * A QR login key: the URL the QR code shows, and the key its status is asked by.
 */
public class QrLoginKey {
    public String oauthKey;
    public String url;
}
