package com.bilibili;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class JsonParser {
    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }
}
