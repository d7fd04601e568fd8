package com.bilibili.api.feedback;

/** The answer of BiliApiService's feedback list; nothing here reads its fields yet. */
public class BiliFeedbackList {
}
