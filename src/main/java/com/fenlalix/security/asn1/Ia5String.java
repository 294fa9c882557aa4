/*
 * Stores IA5String text as bytes and turns them back into a String for getName and info.
 */
package com.fenlalix.security.asn1;

/**
 * Represents a 'IA5String' object.
 */
public class Ia5String extends Primitive {

   public Ia5String() {
      super.tagNumber = TAG_IA5_STRING;
   }

   public Ia5String(String nameStr) {
      super.tagNumber = TAG_IA5_STRING;
      // Uses the default charset both here and in getName, so only text that this charset maps one
      // byte per character keeps its length.
      super.content = nameStr.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new Ia5String();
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
      System.out.print("IA5 STRING ");
      System.out.println(new String(super.content));
   }
}
