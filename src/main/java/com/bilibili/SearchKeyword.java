package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;

/** A keyword searched often. */
public class SearchKeyword {
    @JSONField(name = "keyword")
    public String mKeyword;
}
