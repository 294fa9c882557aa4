/*
 * Models a universal SEQUENCE as a Constructed with a fixed tag number and the printed label
 * SEQUENCE, reusing the Constructed element-decoding loop.
 */
package com.fenlalix.security.asn1;

/**
 * Represents an 'object sequence'.
 */
public class Sequence extends Constructed {

   public Sequence() {
      super.tagNumber = TAG_SEQUENCE;
      label = "SEQUENCE";
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Constructed result = new Sequence();
      result.decodeContent(ber, offsets);
      return  result;
   }
}
