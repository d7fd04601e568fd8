/*
 * Serializable upgrade manifest: a version number and a string-keyed map of BLMDUpgradeFile
 * entries, empty at construction.
 */
package com.bilibili.tv.player.resolver;

import java.io.Serializable;
import java.util.HashMap;

public class BLMDUpgrade implements Serializable {
   public HashMap<String, BLMDUpgradeFile> mFileMap;
   public int mVersion;

   public BLMDUpgrade() {
      this.mFileMap = new HashMap<>();
   }
}
