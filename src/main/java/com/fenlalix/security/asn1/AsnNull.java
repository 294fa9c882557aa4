/*
 * Models the universal NULL type as a primitive whose content is empty, decoded through the shared
 * Primitive length parsing and printed as a bare NULL line.
 */
package com.fenlalix.security.asn1;

public class AsnNull extends Primitive {

   public AsnNull() {
      super.tagNumber = TAG_NULL;
      // An empty array rather than null, so encode() writes a single zero length octet after the
      // tag.
      super.content = new byte[0];
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new AsnNull();
      result.decodeContent(ber, offsets);
      return result;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.println("NULL");
   }

}
