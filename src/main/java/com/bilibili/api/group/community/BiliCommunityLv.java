/*
 * Carries a user's level progress in a community, filled from JSON by fastjson and passed between
 * Android components as a Parcelable through an external creator. The private parcel constructor
 * and writeToParcel must keep the same field order, lv, status, code, exp, then the task list,
 * because a Parcel is read back strictly in sequence.
 */
package com.bilibili.api.group.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.BiliCommunityLvCreator;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个字段一个字段的映射api返回的字段,任务列表单独封装成Task类
 */
public class BiliCommunityLv implements Parcelable {

    public static final Parcelable.Creator<BiliCommunityLv> CREATOR = new BiliCommunityLvCreator();

    @JSONField(name = "code")
    public int code;
    @JSONField(name = "tasks")
    public ArrayList<Task> tasks;
    // 下一级升级还差的经验
    @JSONField(name = "exp_less")
    public int exp;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "level_limit")
    public int lv;

    /**
     * One task entry; it is Serializable so that writeList can store each entry inside the parcel.
     */
    public static final class Task implements Serializable {
        // 0为任务未完成, 1为已完成
        @JSONField(name = "is_done")
        public int isDone;
        @JSONField(name = "name")
        public String name;

        public Task(int isDone) {
            this.isDone = isDone;
        }

        public Task(){
        }

        /**
         * Only the value 1 means done; 0 and any other code read as not done.
         */
        public boolean isDone() {
            return 1 == isDone;
        }
    }

    // 供 CREATOR 在包外调用
    public BiliCommunityLv(Parcel in, BiliCommunityLvCreator creator) {
        this(in);
    }

    private BiliCommunityLv(Parcel in) {
        lv = in.readInt();
        status = in.readInt();
        code = in.readInt();
        exp = in.readInt();
        tasks = new ArrayList<>();
        in.readList(tasks, null);
    }

    public BiliCommunityLv() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lv);
        dest.writeInt(status);
        dest.writeInt(code);
        dest.writeInt(exp);
        dest.writeList(tasks);
    }
}
