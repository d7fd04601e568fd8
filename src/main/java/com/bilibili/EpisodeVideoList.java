package com.bilibili;

/** The answer of BiliApiService's call of this type; nothing here reads its fields yet. */
public class EpisodeVideoList {
}
