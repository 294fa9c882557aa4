/*
 * Wraps a BIT STRING whose content keeps the leading unused-bits octet, adding it on construction
 * and stripping it again in getBytes and info.
 */
package com.fenlalix.security.asn1;

public class BitString extends Primitive {

   public BitString() {
      super.tagNumber = TAG_BIT_STRING;
   }

   public BitString(byte[] data) {
      super.tagNumber = TAG_BIT_STRING;

      // Reserves one extra leading octet, set to zero below, so the data always counts as whole
      // bytes; for example {0xAB} becomes content {0x00, 0xAB}.
      super.content = new byte[data.length+1];
      System.arraycopy(data, 0, super.content, 1, data.length);
      super.content[0] = (byte) 0x00;
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new BitString();
      result.decodeContent(ber, offsets);
      return result;
   }

   public byte[] getBytes() {
      // Drops that leading octet, so content must hold at least one byte; for example {0x00, 0xAB}
      // gives {0xAB}.
      byte[] result = new byte[super.content.length-1];
      System.arraycopy(super.content, 1, result, 0, result.length);
      return result;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("BIT STRING ");
      byte[] data = new byte[super.content.length-1];
      System.arraycopy(super.content, 1, data, 0, data.length);
      printBytes(data);
   }
}
