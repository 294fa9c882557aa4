package com.fenlalix.security.asn1;

import java.math.BigInteger;

/**
 * INTEGER with content in big-endian two's complement, as produced by BigInteger.toByteArray.
 */
public class AsnInteger extends Primitive {

   private static final int NO_LENGTH = -1;

   public AsnInteger() {
      super.tagNumber = TAG_INTEGER;
   }

   public AsnInteger(BigInteger value) {
      super.tagNumber = TAG_INTEGER;
      super.content = value.toByteArray();
   }

   public AsnInteger(int value) {
      this (value, NO_LENGTH);
   }

   /**
    *
    * @param value Value for the integer.
    * @param desiredLength If greater than 0, the integer will be padded with leading zeroes to that length.
    * A negative value is padded with 0xFF bytes instead, keeping its sign.
    * If 0 or less, length will be calculated automatically.
    */
   public AsnInteger(int value, int desiredLength) {
      super.tagNumber = TAG_INTEGER;
      byte[] buffer = BigInteger.valueOf(value).toByteArray();
      // Padding example: 5 with length 3 gives 00 00 05, and -1 with length 2 gives FF FF. A
      // desiredLength shorter than the minimal form makes arraycopy throw.
      if ( desiredLength > 0 )
      {
         super.content = new byte[desiredLength];
         if (value < 0) java.util.Arrays.fill(super.content, (byte) 0xFF);
         System.arraycopy(buffer, 0, super.content, super.content.length - buffer.length, buffer.length);
      }
      else
      {
         super.content = buffer;
      }
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new AsnInteger();
      result.decodeContent(ber, offsets);
      return result;
   }

   public BigInteger getBigInteger() {
      return new BigInteger(super.content);
   }

   public int getInt() {
      // intValue keeps only the low 32 bits of larger values.
      return new BigInteger(super.content).intValue();
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("INTEGER ");
      printBytes(new BigInteger(super.content).toByteArray());
   }
}
