/*
 * One gift-code entry for a game. fastjson fills its annotated fields, while gameId, index, icon,
 * pkgName, size, sign, url and myInfo carry no JSON key. It is passed between components as a
 * Parcelable of 17 values; size, sign, url and myInfo are not parcelled, so a rebuilt copy has 0
 * or null in them.
 */
package com.bilibili.api.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.GiftInfo;
import com.bilibili.BiliGameGiftCreator;

public class BiliGameGift implements Parcelable {

    @JSONField(name = "name")
    public String name;
    public int gameId;
    @JSONField(name = "game_name")
    public String gameName;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "receive_ruls")
    public String receiveRuls;
    @JSONField(name = "receive_status")
    public int receiveStatus;
    @JSONField(name = "code_end_time")
    public String endTime;
    @JSONField(name = "code_begin_time")
    public String beginTime;
    @JSONField(name = "inventory")
    public int inventory;
    @JSONField(name = "total_inventory")
    public int totalInventory;
    @JSONField(name = "th_count")
    public int count;
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "user_code")
    public String userCode;
    public int index;
    public String icon;
    public String pkgName;
    public long size;
    public String sign;
    public String url;
    public GiftInfo myInfo;

    public BiliGameGift() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings and nine ints are written, interleaved in this order. The Parcel
        // constructor reads the same interleaving, so any new field must be added to both at the
        // same position.
        dest.writeString(this.name);
        dest.writeInt(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeString(this.receiveRuls);
        dest.writeInt(this.receiveStatus);
        dest.writeString(this.endTime);
        dest.writeString(this.beginTime);
        dest.writeInt(this.inventory);
        dest.writeInt(this.totalInventory);
        dest.writeInt(this.count);
        dest.writeInt(this.id);
        dest.writeString(this.userCode);
        dest.writeInt(this.index);
        dest.writeString(this.icon);
        dest.writeString(this.pkgName);
    }

    /**
     * Mirrors writeToParcel value for value. size, sign, url and myInfo are not read, so they keep
     * their defaults: 0 for size and null for the rest.
     */
    public BiliGameGift(Parcel in) {
        this.name = in.readString();
        this.gameId = in.readInt();
        this.gameName = in.readString();
        this.content = in.readString();
        this.status = in.readInt();
        this.receiveRuls = in.readString();
        this.receiveStatus = in.readInt();
        this.endTime = in.readString();
        this.beginTime = in.readString();
        this.inventory = in.readInt();
        this.totalInventory = in.readInt();
        this.count = in.readInt();
        this.id = in.readInt();
        this.userCode = in.readString();
        this.index = in.readInt();
        this.icon = in.readString();
        this.pkgName = in.readString();
    }

    /**
     * Android reads this static field to rebuild instances; the creator object is a separate
     * class.
     */
    public static final Parcelable.Creator<BiliGameGift> CREATOR = new BiliGameGiftCreator();
}
