package com.bilibili.api.bangumi;

/** A season's details; nothing here reads its fields yet. */
public class BiliBangumiSeasonDetail {
}
