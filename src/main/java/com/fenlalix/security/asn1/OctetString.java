/*
 * ASN.1 OCTET STRING, built from a copy of the given bytes or decoded from BER, and shown as its
 * raw bytes by info.
 */
package com.fenlalix.security.asn1;

public class OctetString extends Primitive {

   public OctetString() {
      super.tagNumber = TAG_OCTET_STRING;
   }

   public OctetString(byte[] data) {
      super.tagNumber = TAG_OCTET_STRING;
      // Cloned so that later changes to the caller's array leave this content unchanged.
      super.content = data.clone();
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new OctetString();
      result.decodeContent(ber, offsets);
      return result;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("OCTET STRING ");
      printBytes(super.content);
   }
}
