package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliVideo;

import java.util.List;

/** A page of a video list, with the number of pages. */
public class VideoList {
    @JSONField(name = "list")
    public List<BiliVideo> mList;
    @JSONField(name = "pages")
    public int mPages;
}
