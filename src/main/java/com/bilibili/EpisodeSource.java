package com.bilibili;

/** The answer of BiliBangumiApiService's call of this type; nothing here reads its fields yet. */
public class EpisodeSource {
}
