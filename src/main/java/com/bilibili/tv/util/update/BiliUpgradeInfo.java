/*
 * Carries the fields of an app-upgrade record between components as a Parcelable. It is built
 * either by copying the imported UpgradeInfo or by reading a Parcel. The Parcel constructor and
 * writeToParcel must read and write the ten fields in the same order.
 */
package com.bilibili.tv.util.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.BiliUpgradeInfoCreator;
import com.tencent.bugly.beta.UpgradeInfo;

public class BiliUpgradeInfo
  implements Parcelable
{
  public static final Parcelable.Creator<BiliUpgradeInfo> CREATOR = new BiliUpgradeInfoCreator();
  public static final int DEFAULT_FLAGS = 2;
  public String apkMd5;
  public String apkUrl;
  public long fileSize;
  public String id;
  public String newFeature;
  public long publishTime;
  public String title;
  public int upgradeType;
  public int versionCode;
  public String versionName;

  /**
   * Copies all ten fields one-to-one; a null info throws NullPointerException on the first read.
   */
  public BiliUpgradeInfo(UpgradeInfo info)
  {
    this.id = info.id;
    this.title = info.title;
    this.newFeature = info.newFeature;
    this.publishTime = info.publishTime;
    this.versionCode = info.versionCode;
    this.versionName = info.versionName;
    this.apkMd5 = info.apkMd5;
    this.apkUrl = info.apkUrl;
    this.fileSize = info.fileSize;
    this.upgradeType = info.upgradeType;
  }

  /**
   * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on one
   * side without the other shifts every later value.
   */
  public BiliUpgradeInfo(Parcel parcel)
  {
    this.id = parcel.readString();
    this.title = parcel.readString();
    this.newFeature = parcel.readString();
    this.publishTime = parcel.readLong();
    this.versionCode = parcel.readInt();
    this.versionName = parcel.readString();
    this.apkMd5 = parcel.readString();
    this.apkUrl = parcel.readString();
    this.fileSize = parcel.readLong();
    this.upgradeType = parcel.readInt();
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are carried, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.id);
    parcel.writeString(this.title);
    parcel.writeString(this.newFeature);
    parcel.writeLong(this.publishTime);
    parcel.writeInt(this.versionCode);
    parcel.writeString(this.versionName);
    parcel.writeString(this.apkMd5);
    parcel.writeString(this.apkUrl);
    parcel.writeLong(this.fileSize);
    parcel.writeInt(this.upgradeType);
  }
}
