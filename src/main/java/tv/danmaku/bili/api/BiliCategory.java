package tv.danmaku.bili.api;

import java.util.ArrayList;

/**
 * The videos of one category on the index page.
 */
public class BiliCategory {
    public int mTid;
    public ArrayList<BiliVideoData> mList = new ArrayList<BiliVideoData>();

    public BiliCategory(int tid) {
        mTid = tid;
    }
}
