/*
 * Keeps GeneralizedTime text as raw bytes, either given by the caller or decoded, and prints it
 * back as a String.
 */
package com.fenlalix.security.asn1;

/**
 * Represents a 'generalizedTime' object.
 */
public class GeneralizedTime extends Primitive {

   public GeneralizedTime() {
      super.tagNumber = TAG_GENERALIZED_TIME;
   }

   public GeneralizedTime(String timeStr) {
      super.tagNumber = TAG_GENERALIZED_TIME;
      // The string is stored unchecked in the default charset, so any malformed time text is
      // encoded exactly as given.
      super.content = timeStr.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] offsets) throws Asn1Exception {
      Asn1Object result = new GeneralizedTime();
      result.decodeContent(ber, offsets);
      return  result;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("GENERALIZED TIME ");
      System.out.println(new String(super.content));
   }
}
