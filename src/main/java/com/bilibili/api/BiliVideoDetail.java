package com.bilibili.api;

import com.alibaba.fastjson.annotation.JSONField;

/** A video as the detail and history answers give it. */
public class BiliVideoDetail {
    @JSONField(name = "aid")
    public int mAvid;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "pic")
    public String mCover;
    /** When it was last watched, in seconds. */
    @JSONField(name = "view_at")
    public long mViewAt;
}
