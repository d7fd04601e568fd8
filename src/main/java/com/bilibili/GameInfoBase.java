package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What a game of the game centre is: its id, title and Android package.
 */
public class GameInfoBase {
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "title")
    public String mName;
    @JSONField(name = "android_sign")
    public String mApkSign;
    @JSONField(name = "android_pkg_name")
    public String mPkgName;
    @JSONField(name = "android_pkg_size")
    public long mApkSize;
    @JSONField(name = "android_pkg_ver")
    public int mApkVer;
    @JSONField(name = "download_link")
    public String mDownloadLink;
}
