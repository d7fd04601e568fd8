/*
 * Fastjson maps the response's list field onto folder entries, and each entry's fid, name and
 * count fields onto its members.
 */
package com.bilibili;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An account's favourite folders. */
public class BoxListResponse {
    @JSONField(name = "list")
    public List<Box> mList;

    public static class Box {
        @JSONField(name = "fid")
        public int mFid;
        @JSONField(name = "name")
        public String mName;
        @JSONField(name = "count")
        public int mCount;
    }
}
