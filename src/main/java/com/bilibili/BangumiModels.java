package com.bilibili;

/** The bangumi season lists' entries; nothing here reads their fields yet. */
public class BangumiModels {
    public static class SeasonItem {
    }

    public static class SerializingSeasonItem {
    }
}
