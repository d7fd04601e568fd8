package com.bilibili.api.charge;

/** A video's charge ranking; not sent with the video's answers here. */
public class ChargeRankResult {
}
