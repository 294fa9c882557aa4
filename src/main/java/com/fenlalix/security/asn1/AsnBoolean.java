/*
 * ASN.1 BOOLEAN whose content is one byte, 0xFF for true and 0x00 for false; decode fills it from
 * BER through decodeContent.
 */
package com.fenlalix.security.asn1;

public class AsnBoolean extends Primitive {

   public AsnBoolean() {
      super.tagNumber = TAG_BOOLEAN;
   }

   public AsnBoolean(boolean value) {
      super.tagNumber = TAG_BOOLEAN;
      super.content = new byte[] { value ? (byte) 0xFF : (byte) 0x00 };
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new AsnBoolean();
      result.decodeContent(ber, offsets);
      return result;
   }

   public boolean getBoolean() {
      // Empty content reads as false; any nonzero first byte, such as 0x01, reads as true.
      return super.content.length > 0 && super.content[0] != 0;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.println("BOOLEAN " + getBoolean());
   }
}
