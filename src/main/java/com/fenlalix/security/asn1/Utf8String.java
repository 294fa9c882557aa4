/*
 * Stores UTF8String text as UTF-8 bytes and decodes them again in getName, while info prints them
 * through the default charset.
 */
package com.fenlalix.security.asn1;

import java.io.UnsupportedEncodingException;

/**
 * Represents a 'UTF8String' object.
 */
public class Utf8String extends Primitive {

   public Utf8String() {
      super.tagNumber = TAG_UTF8_STRING;
   }

   public Utf8String(String nameStr) {
      super.tagNumber = TAG_UTF8_STRING;
      // Should the conversion throw, the exception is swallowed and content stays null.
      try {
         super.content = nameStr.getBytes("UTF-8");
      }
      catch (Exception ex) {

      }
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new Utf8String();
      result.decodeContent(ber, offsets);
      return result;
   }

   public String getName() {
      try {
         // Decodes explicitly as UTF-8, so non-ASCII text comes back even where the default
         // charset differs.
         return new String(super.content, "UTF-8");
      }
      catch (UnsupportedEncodingException ex) {
         return null;
      }
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("UTF8 STRING ");
      // Uses the default charset here, unlike getName, so non-ASCII text may print differently.
      System.out.println(new String(super.content));
   }
}
