/*
 * Checked exception that carries an integer code in mCode alongside the usual message and cause.
 */
package com.bilibili.tv.player.resolver;

public class BLMDException extends Exception {
   private static final long serialVersionUID = 2734208777468672671L;
   /**
    * Stays -1 unless a constructor that takes an int code sets it.
    */
   public int mCode = -1;

   public BLMDException() {
   }

   public BLMDException(int code) {
      this.mCode = code;
   }

   public BLMDException(int code, String message) {
      super(message);
      this.mCode = code;
   }

   public BLMDException(int code, String message, Throwable cause) {
      super(message, cause);
      this.mCode = code;
   }

   public BLMDException(String message) {
      super(message);
   }

   public BLMDException(Throwable cause) {
      super(cause);
   }
}
