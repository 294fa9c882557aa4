/*
 * Stores T61String text as bytes and turns them back into a String for getName and info.
 */
package com.fenlalix.security.asn1;

/**
 * Represents a 'T61String' object.
 */
public class T61String extends Primitive {

   public T61String() {
      super.tagNumber = TAG_T61_STRING;
   }

   public T61String(String nameStr) {
      super.tagNumber = TAG_T61_STRING;
      // Converts with the default charset, not a T.61 one; getName converts back with the same
      // default.
      super.content = nameStr.getBytes();
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new T61String();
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
      System.out.print("T61 STRING ");
      System.out.println(new String(super.content));
   }
}
