/*
 * A ranking entry decoded by fastjson; each field takes the JSON key in its annotation, such as
 * name for the author and play for plays.
 */
package com.bilibili.tv.api.rank;

import com.alibaba.fastjson.annotation.JSONField;

/** A video in a ranking. */
public class BiliRankV2 {
    @JSONField(name = "aid")
    public int mAid;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "cover")
    public String mCover;
    @JSONField(name = "name")
    public String mAuthor;
    @JSONField(name = "play")
    public int mPlays;
    @JSONField(name = "danmaku")
    public int mDanmakus;
}
