/*
 * Records watched videos in a key-value database, keyed by the video's avid with its JSON as the
 * value. Writers store a video's JSON under its avid. readHistory pages through the latest entries
 * and rebuilds BiliVideoData objects marked as played. markIfPlayed flags the videos in a
 * collection by checking whether their avid key exists. Clearing is offered both synchronously and
 * asynchronously.
 */
package com.bilibili.tv.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collection;

import org.json.JSONException;

import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataList;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class VideoHistoryDBStorage extends KVTDBDataStorage {
   private static final String DATABASE_NAME = "kvtdb_video_history_db";
   public VideoHistoryDBStorage(Context context) {
      super(context, DATABASE_NAME);
   }

   public BiliVideoDataList readHistory(int page, int pageSize) throws SQLiteException {
      // Pages are 1-based; e.g. page 3 with pageSize 20 gives offset 40 and limit 20, i.e. rows 40
      // to 59.
      Assure.checkTrue(page >= 1);
      final int offset = (page - 1) * pageSize;
      final int limit = pageSize;

      BiliVideoDataList data = new BiliVideoDataList();
      // Set to true as soon as one row decodes, so an empty or fully unreadable page reports no
      // more data.
      data.mHasMoreData = false;
      KVTDBDataList list = queryLatest(offset, limit);
      if (list != null) {
         for (KVTDBData kvtdata : list.mDataArray) {
            if (!TextUtils.isEmpty(kvtdata.mData)) {
               try {
                  BiliVideoData video = new BiliVideoData();
                  // The key must be a decimal avid; rows with a non-numeric key or bad JSON are
                  // logged and skipped without stopping the loop.
                  video.mAvid = Integer.valueOf(kvtdata.mKey);
                  video.setJSONDataFromDatabase(kvtdata.mData);
                  video.mAlreadyPlayed = true;
                  // Keeps the storage time stamp alongside the decoded video.
                  video.mDBTimeStamp = kvtdata.mTimeStamp;
                  data.mList.add(video);
                  data.mHasMoreData = true;
               } catch (JSONException e) {
                  DebugLog.printStackTrace(e);
                  continue;
               } catch (NumberFormatException e) {
                  DebugLog.printStackTrace(e);
                  continue;
               }
            }
         }
      }

      return data;
   }

   public static void asyncWriteHistory(Context context, BiliVideoData video) {
      VideoHistoryDBStorage storage = new VideoHistoryDBStorage(context);
      try {
         String jsonData = video.getJSONDataForDatabase();
         // Videos that produce empty JSON are not written.
         if (!TextUtils.isEmpty(jsonData)) {
            storage.asyncWrite(String.valueOf(video.mAvid), jsonData);
         }
      } catch (JSONException e) {
         DebugLog.printStackTrace(e);
      }
   }

   public static void clearHistory(Context context) throws SQLException {
      VideoHistoryDBStorage storage = new VideoHistoryDBStorage(context);
      storage.clear();
   }

   public static void asyncClearHistory(Context context, Handler handler, Runnable onFinished) {
      VideoHistoryDBStorage storage = new VideoHistoryDBStorage(context);
      storage.asyncClear(handler, onFinished);
   }

   // Contains Check
   public static void markIfPlayed(Context context, Collection<BiliVideoData> videoZipSet) {
      // An empty collection opens no storage.
      if (!videoZipSet.isEmpty()) {
         try {
            VideoHistoryDBStorage storage = new VideoHistoryDBStorage(context);
            for (BiliVideoData data : videoZipSet) {
               String key = String.valueOf(data.mAvid);
               // The flag is overwritten each time, so an item missing from history is set back to
               // false.
               data.mAlreadyPlayed = storage.contains(key);
            }
         } catch (SQLiteException e) {
            DebugLog.printStackTrace(e);
         }
      }

   }

}
