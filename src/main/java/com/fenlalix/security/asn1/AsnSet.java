/*
 * Models a universal SET as a Constructed with a fixed tag number and the printed label SET,
 * reusing the Constructed element-decoding loop.
 */
package com.fenlalix.security.asn1;

public class AsnSet extends Constructed {

   public AsnSet() {
      super.tagNumber = TAG_SET;
      label = "SET";
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Constructed result = new AsnSet();
      result.decodeContent(ber, offsets);
      return  result;
   }
}
