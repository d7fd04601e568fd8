/*
 * A checked exception with an optional message; the no-argument constructor leaves the message
 * null.
 */
package com.android.volley.httpclientcompat;

public class DateParseException extends Exception {

   private static final long serialVersionUID = 4417696455000643370L;

   public DateParseException() {
       super();
   }

   public DateParseException(String message) {
       super(message);
   }

}
