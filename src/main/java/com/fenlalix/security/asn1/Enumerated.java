/*
 * Stores an ENUMERATED value as minimal two's-complement content and converts it back through
 * BigInteger for getters and hexadecimal printing.
 */
package com.fenlalix.security.asn1;

import java.math.BigInteger;

/**
 * Represents an 'enumerated' object.
 *
 */
public class Enumerated extends Primitive {

   public Enumerated() {
      super.tagNumber = TAG_ENUMERATED;
   }

   public Enumerated(BigInteger value) {
      super.tagNumber = TAG_ENUMERATED;
      // toByteArray adds a leading zero byte when needed to keep a positive sign; for example 255
      // becomes {0x00, 0xFF}.
      super.content = value.toByteArray();
   }

   public Enumerated(int value) {
      super.tagNumber = TAG_ENUMERATED;
      super.content = BigInteger.valueOf(value).toByteArray();
   }

   public static Asn1Object decode(byte[] ber, int[] pos)
           throws Asn1Exception {
      Asn1Object result = new Enumerated();
      result.decodeContent(ber, pos);
      return result;
   }

   public BigInteger getBigInteger() {
      return new BigInteger(super.content);
   }

   public int getInt() {
      return new BigInteger(super.content).intValue();
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("ENUMERATED ");
      // Prints the value in hexadecimal, not as a byte dump; for example the content {0x01, 0x00}
      // prints 100.
      System.out.println(new BigInteger(super.content).toString(16));
   }
}
