package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;

/** A login's answer: the account and its access key. */
public class LoginResult {
    @JSONField(name = "mid")
    public long mMid;
    @JSONField(name = "access_key")
    public String mAccessKey;
    @JSONField(name = "expires")
    public long mExpires;
}
