package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.bangumi.BiliBangumiSeason;

import java.util.List;

/** A page of seasons, with the number of pages. */
public class SeasonListResult {
    @JSONField(name = "list")
    public List<BiliBangumiSeason> mList;
    @JSONField(name = "pages")
    public int mPages;
}
