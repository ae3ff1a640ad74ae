/*
 * Status code whose shared instance holds 0x24, built when the class loads; other values remain
 * possible through the constructor.
 */
package com.dravalix.scs.scscommunicationsdk;

public final class StatusCode36 extends StatusCode {
   public static final StatusCode36 instance;

   public StatusCode36(int value) {
      super(value);
   }
   static {
      StatusCode36 statusCode = new StatusCode36(0x24);
      instance = statusCode;
   }
}
