/*
 * Converts between dotted object identifier strings and their BER base-128 content bytes, encoding
 * in the constructor and decoding in getOid.
 */
package com.fenlalix.security.asn1;

import java.util.StringTokenizer;

public class ObjectIdentifier extends Primitive {

   public ObjectIdentifier() {
      super.tagNumber = TAG_OBJECT_IDENTIFIER;
   }

   public ObjectIdentifier(String oid) {
      super.tagNumber = TAG_OBJECT_IDENTIFIER;
      super.content = encodeOid(oid);
   }

   public static Asn1Object decode(byte[] ber, int[] offsets)
           throws Asn1Exception {
      Asn1Object result = new ObjectIdentifier();
      result.decodeContent(ber, offsets);
      return result;
   }

   /**
    * Display the contents of this object.
    */
   public void info(int level) {
      indentLevel = level+1;
      printIndent();
      System.out.print("OBJECT IDENTIFIER ");
      System.out.println( getOid());
   }

   public String getOid() {
      StringBuffer result = new StringBuffer();
      int value;

      // The first octet packs the first two arcs as 40*a+b; for example 0x2A (42) gives "1.2".
      result.append(content[0] / 40);
      result.append("." + content[0] % 40);

      value = 0;
      for (int i = 1; i < content.length; i++) {
         // A clear high bit ends an arc, while a set bit adds seven more bits; for example 0x86
         // 0x48 gives (6<<7)|0x48 = 840.
         if ((content[i] & 0x80) == 0) {
            value = (value << 7) | content[i];
            result.append("." + value);
            value = 0;
         }
         else {
            value = (value << 7) | content[i] & 0x7F;
         }

      }
      return result.toString();

   }

   private static final byte[] encodeOid(String oid) {
      StringTokenizer st = new StringTokenizer(oid, ".", false);
      int[] buffer = new int[st.countTokens()];

      for (int i = 0; i < buffer.length; i++) {
         buffer[i] = Integer.parseInt(st.nextToken());
      }

      boolean first = true;
      int idx;
      // This scratch buffer holds every septet of the arcs after the first two, so their combined
      // encoding is limited to 50 bytes.
      byte[] tokens = new byte[50];
      idx = 0;
      // Walks the arcs from the last down to the third, writing each arc's septets least
      // significant first; the first septet written has its high bit cleared because it becomes
      // the arc's final byte once the order is reversed.
      for (int i = buffer.length-1; i > 1; i--) {
         int value = buffer[i];
         do {
            tokens[idx] = (byte) (value & 0x7F | 0x80);

            if (first) {
               tokens[idx] &= 0x7F;
               first = false;
            }
            value = value >>> 7;
            idx++;

         }
         while (value != 0);
         first = true;
      }

      byte[] result = new byte[idx + 1];
      // The first two arcs share one byte; for example "1.2" gives 42.
      result[0] = (byte) (40 * buffer[0] + buffer[1]);
      // Copies the septets in reverse, so each arc comes out big-endian and in order; for example
      // "1.2.840" gives 2A 86 48.
      for (int i = 1; i < (idx + 1); i++) {
         result[i] = tokens[(idx - i)];
      }
      return result;
   }
}
