/*
 * Wraps a Serializable value with its creation time so it can be written to a file with Java
 * object serialization, read back, and judged stale by age. The static save and load catch every
 * exception and report failure as false or null.
 */
package com.bilibili.tv.player.resolver;

import com.bilibili.IoUtils;
import com.bilibili.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Persistence<T extends Serializable> implements Serializable {
   public T data;
   public long timeStamp;

   public Persistence(T data) {
      this.data = data;
      this.timeStamp = System.currentTimeMillis();
   }

   public Persistence() {
   }

   @SuppressWarnings("unchecked")
   public static <T extends Serializable> Persistence<T> load(File file) {
      ObjectInputStream stream = null;
      try {
         stream = new ObjectInputStream(new FileInputStream(file));
         // If the file holds some other object type, the cast throws a ClassCastException, which
         // is caught, and null is returned.
         return (Persistence<T>) stream.readObject();
      } catch (Exception e) {
         Logger.logException(e);
         return null;
      } finally {
         IoUtils.closeQuietly(stream);
      }
   }

   public static boolean save(Persistence<? extends Serializable> persistence, File file) {
      ObjectOutputStream stream = null;
      try {
         stream = new ObjectOutputStream(new FileOutputStream(file));
         stream.writeObject(persistence);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         IoUtils.closeQuietly(stream);
      }
   }

   public boolean isExpired(long maxAge) {
      boolean expired;
      // Fresh only when data is present and the current time is at most timeStamp + maxAge: stored
      // at 1000 with maxAge 500, it is fresh through 1500 and expired at 1501.
      if(this.data != null && this.timeStamp + maxAge >= System.currentTimeMillis()) {
         expired = false;
      } else {
         expired = true;
      }

      return expired;
   }
}
