/*
 * Serializable holder that maps string keys to BLMDModule entries, created with an empty map of
 * initial capacity one.
 */
package com.bilibili.tv.player.resolver;

import java.io.Serializable;
import java.util.HashMap;

public class BLMDTarget implements Serializable {
   public HashMap<String, BLMDModule> mModuleMap;

   public BLMDTarget() {
      this.mModuleMap = new HashMap<>(1);
   }
}
