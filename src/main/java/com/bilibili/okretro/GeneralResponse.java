package com.bilibili.okretro;

/**
 * The common envelope of an API answer: its code (0 on success), message and data.
 */
public class GeneralResponse<T> {
    public int code;
    public String message;
    public T data;
}
