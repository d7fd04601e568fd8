package com.bilibili.api.bangumi;

import com.alibaba.fastjson.annotation.JSONField;

/** A bangumi season as the season lists give it. */
public class BiliBangumiSeason {
    @JSONField(name = "season_id")
    public String mSeasonId;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "cover")
    public String mCover;
    /** The topic the season belongs to, when it has one. */
    @JSONField(name = "spid")
    public int mSpid;
}
