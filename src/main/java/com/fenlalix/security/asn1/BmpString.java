/*
 * Holds BMPString content as raw bytes, which callers read either unchanged through getBytes or as
 * text through getName.
 */
package com.fenlalix.security.asn1;

/**
 * Represents a 'BMPString' object.
 */
public class BmpString extends Primitive {

   public BmpString() {
      super.tagNumber = TAG_BMP_STRING;
   }

   public BmpString(byte[] bytes) {
      super.tagNumber = TAG_BMP_STRING;
      super.content = bytes;
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new BmpString();
      result.decodeContent(ber, offsets);
      return result;
   }

   public byte[] getBytes() {
      return super.content;
   }

   public String getName() {
      // Reads the content as two-byte big-endian code units; for example the bytes 00 41 give "A".
      return new String(super.content, java.nio.charset.StandardCharsets.UTF_16BE);
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("BMPSTRING ");
      printBytes(super.content);
   }
}
