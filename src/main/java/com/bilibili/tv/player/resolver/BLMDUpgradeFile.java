/*
 * Serializable description of one upgrade file, whose path, URL, size, version and expected MD5
 * are bound through @JSONField to same-named JSON keys for fastjson; checkMd5 tests a given digest
 * against the expected one.
 */
package com.bilibili.tv.player.resolver;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BLMDUpgradeFile implements Serializable {
   private static final String BUNDLE_MD5 = "md5";
   private static final String BUNDLE_PATH = "path";
   private static final String BUNDLE_SIZE = "size";
   private static final String BUNDLE_URL = "url";
   private static final String BUNDLE_VERSION = "version";
   @JSONField(
      name = "md5"
   )
   public String mMD5;
   @JSONField(
      name = "path"
   )
   public String mPath;
   @JSONField(
      name = "size"
   )
   public long mSize;
   @JSONField(
      name = "url"
   )
   public String mUrl;
   @JSONField(
      name = "version"
   )
   public int mVersion;

   public BLMDUpgradeFile() {
   }

   public BLMDUpgradeFile(String path) {
      this.mPath = path;
   }

   /**
    * Compares case-insensitively, so "ABC1" matches "abc1", and returns false whenever either side
    * is null or empty, so an entry without an expected digest never matches.
    */
   public boolean checkMd5(String md5) {
      boolean result;
      if(TextUtils.isEmpty(this.mMD5) || TextUtils.isEmpty(md5)) {
         result = false;
      } else {
         result = this.mMD5.equalsIgnoreCase(md5);
      }

      return result;
   }
}
