package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.api.BiliVideoDetail;

import java.util.List;

/** Videos with when they were watched: the account's history. */
public class VideoDetailList {
    @JSONField(name = "list")
    public List<BiliVideoDetail> mList;
}
