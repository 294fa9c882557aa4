/*
 * Stores GeneralString text as bytes and turns them back into a String for getName and info.
 */
package com.fenlalix.security.asn1;

/**
 * Represents a 'generalString' object.
 */
public class GeneralString extends Primitive {

   public GeneralString() {
      super.tagNumber = TAG_GENERAL_STRING;
   }

   public GeneralString(String genString) {
      super.tagNumber = TAG_GENERAL_STRING;
      // Uses the platform default charset, as the decoding in getName and info also does, so text
      // only round-trips when both sides share that charset.
      super.content = genString.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] pos)
           throws Asn1Exception {
      Asn1Object result = new GeneralString();
      result.decodeContent(ber, pos);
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
      System.out.print("GENERAL STRING ");
      System.out.println(new String(super.content));
   }
}
