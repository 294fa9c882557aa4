/*
 * Stores PrintableString text as bytes and turns them back into a String for getName and info.
 */
package com.fenlalix.security.asn1;

public class PrintableString extends Primitive {

   public PrintableString() {
      super.tagNumber = TAG_PRINTABLE_STRING;
   }

   public PrintableString(String nameStr) {
      super.tagNumber = TAG_PRINTABLE_STRING;
      // Uses the default charset both here and in getName, so the bytes and the String round-trip
      // only when that charset is the same at both ends.
      super.content = nameStr.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new PrintableString();
      result.decodeContent(ber, offsets);
      return result;
   }

   public String getName() {
      return new String(super.content);
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("PRINTABLE STRING ");
      System.out.println(new String(super.content));
   }
}
