package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;

/** The login's RSA key: the hash put before the password, and the PEM public key. */
public class LoginKey {
    @JSONField(name = "hash")
    public String mHash;
    @JSONField(name = "key")
    public String mKey;
}
