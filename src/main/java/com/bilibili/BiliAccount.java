package com.bilibili;

/** The logged-in account as the home loads it: its key and its details. */
public class BiliAccount {
    public String mAccessKey;
    public GiftInfo mInfo;
}
