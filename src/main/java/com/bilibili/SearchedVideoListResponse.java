package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliVideo;

import java.util.List;

/** A page of a favourite folder's videos, with the number of pages. */
public class SearchedVideoListResponse {
    @JSONField(name = "videos")
    public List<BiliVideo> videos;
    @JSONField(name = "pagecount")
    public int mPageCount;
}
