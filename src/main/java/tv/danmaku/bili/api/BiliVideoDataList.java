package tv.danmaku.bili.api;

import java.util.ArrayList;

/**
 * One page of videos; mHasMoreData tells whether a next page may follow.
 */
public class BiliVideoDataList {
    public ArrayList<BiliVideoData> mList = new ArrayList<BiliVideoData>();
    public boolean mHasMoreData;

    public boolean isValidResult() {
        return !mList.isEmpty();
    }
}
