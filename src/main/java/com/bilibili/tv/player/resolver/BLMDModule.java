/*
 * Serializable module entry: a name fixed at construction, plus a URL and version that stay
 * writable.
 */
package com.bilibili.tv.player.resolver;

import java.io.Serializable;

public class BLMDModule implements Serializable {
   public static final String MOD_UPGRADE = "upgrade";
   public final String mName;
   public String mUrl;
   public int mVersion;

   public BLMDModule(String name) {
      this.mName = name;
   }
}
