/*
 * Reads the first page of up to 200 rows from the player's history storage. It copies each row's
 * id, title and cover into a BiliVideoDetail, keeping the storage's order.
 */
package com.bilibili;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.bilibili.api.BiliVideoDetail;
import com.bilibili.tv.app.VideoHistoryDBStorage;

import java.util.ArrayList;

import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;

/**
 * The local watch history, as the player writes it (VideoHistoryDBStorage), newest first.
 */
public class HistoryDatabase {
    private static final int MAX_ENTRIES = 200;
    private final Context mContext;

    public HistoryDatabase(Context context) {
        mContext = context;
    }

    public VideoDetailList getAll() throws SQLiteException {
        // Page 1 with a size of MAX_ENTRIES, so no entry past the 200th is returned.
        BiliVideoDataList history = new VideoHistoryDBStorage(mContext).readHistory(1, MAX_ENTRIES);
        VideoDetailList result = new VideoDetailList();
        result.mList = new ArrayList<BiliVideoDetail>();
        for (BiliVideoData video : history.mList) {
            BiliVideoDetail detail = new BiliVideoDetail();
            detail.mAvid = video.mAvid;
            detail.mTitle = video.mTitle;
            detail.mCover = video.mPic;
            // Integer division by 1000 drops the remainder: a stored 1234567 becomes 1234.
            detail.mViewAt = video.mDBTimeStamp / 1000;
            result.mList.add(detail);
        }
        return result;
    }
}
