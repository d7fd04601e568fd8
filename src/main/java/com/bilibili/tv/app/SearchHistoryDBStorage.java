/*
 * Keeps search history in its own key-value database, storing each search term as both key and
 * value.
 */
package com.bilibili.tv.app;

import android.content.Context;

import java.util.List;

import tv.danmaku.bili.kvtdatabase.KVTDBDataList;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class SearchHistoryDBStorage extends KVTDBDataStorage {

    private static final String dbName = "kv_search_his.db";

    public SearchHistoryDBStorage(Context context) {
        super(context, dbName);
    }

    public List<String> readHistory() {
        // Reads the 20 most recent entries from offset 0 and returns only their keys, which are
        // the terms.
        KVTDBDataList list = queryLatest(0, 20);
        return list.getKeys();
    }

    public void saveHistory(String key){
        write(key,key);
    }
    public void asyncSave(String key){
        asyncWrite(key,key);
    }
    public static void save(Context context,String key){
        // Uses the application context so the storage does not hold an activity passed in.
        SearchHistoryDBStorage storage =  new SearchHistoryDBStorage(context.getApplicationContext());
        storage.asyncSave(key);
    }


}
