package com.fenlalix.security.asn1;

import java.io.IOException;

/**
 * Represents an object.
 *
 *
 * This is an abstract class used to create objects of different types, such as:
 * AsnInteger
 * Sequence
 * Asn1Object
 * etc
 * The sub-classes can then perform methods as decoding and encoding as well as
 * access to the properties. The details of the decoding and encoding are not required
 * as they have been taken care of by the classes that reference this.
 */
public abstract class Asn1Object {

    /**
     * Universal tag class.
     */
   public static final byte TAG_CLASS_UNIVERSAL = (byte) 0x00;   
   /**
    * Application tag class.
    */   
   public static final byte TAG_CLASS_APPLICATION = (byte) 0x40; 
   /**
    * Context-specific tag class.
    */
   public static final byte TAG_CLASS_CONTEXT = (byte) 0x80;
   /**
    * Private tag class.
    */
   public static final byte TAG_CLASS_PRIVATE = (byte) 0xc0;
   
   /**
    * Mask for diffrentiating between tag classes.
    */
   public static final byte MASK_CLASS = (byte) 0xC0;

   // basic tag numbering 
    /**
     * Reserved for encoding rules, indicates an invalid value.
     */
   protected static final byte TAG_RESERVED             = 0;
    /**
     * Indicates constructed form.
     */
   protected static final byte FLAG_CONSTRUCTED         = 32;
   protected static final byte MASK_CONSTRUCTED         = (byte) 0x20;

   // universal tag types
   protected static final byte TAG_BOOLEAN              = 1;
   protected static final byte TAG_INTEGER              = 2;
   protected static final byte TAG_BIT_STRING           = 3;
   protected static final byte TAG_OCTET_STRING         = 4;
   protected static final byte TAG_NULL                 = 5;
   protected static final byte TAG_OBJECT_IDENTIFIER    = 6;
   protected static final byte TAG_ENUMERATED           = 10;
   protected static final byte TAG_SEQUENCE             = 16;
   protected static final byte TAG_SET                  = 17;

   protected static final byte TAG_UTF8_STRING          = 12;
   protected static final byte TAG_PRINTABLE_STRING     = 19;
   protected static final byte TAG_T61_STRING           = 20;
   protected static final byte TAG_IA5_STRING           = 22;
   protected static final byte TAG_UTC_TIME             = 23;
   protected static final byte TAG_GENERALIZED_TIME     = 24;
   protected static final byte TAG_VISIBLE_STRING       = 26;
   protected static final byte TAG_GENERAL_STRING       = 27;
   protected static final byte TAG_BMP_STRING           = 30;

   /**
    * Used as the 0x1F mask that takes the tag number from the low five bits of an identifier byte.
    */
   protected static final byte TAG_EXTENDED= 31;
   
   protected int indentLevel = 0;
   protected int tagNumber; // should declare private
   /**
    * Holds one of the TAG_CLASS_ values, which occupy only the top two bits of the identifier
    * byte.
    */
   protected byte tagClass = (byte) 0x00;
   /**
    * Cache of the full tag-length-content bytes; null means encode() must rebuild it.
    */
   protected byte[] encoded = null;

   /**
    * Return correct class type for given data.
    */
   public static Asn1Object decode(byte[] ber) throws Asn1Exception {
      // offsets[0] is the index of the current tag byte, and decoding sets offsets[1] to the index
      // just past that element.
      int[] offsets = new int[2];
      offsets[0] = 0;
      offsets[1] = 0;
      Asn1Object o = decode(ber, offsets);
      // Only the bytes of the first element are cached, so encode() returns the decoded bytes
      // unchanged and any trailing bytes are ignored.
      o.encoded = new byte[offsets[1]];
      System.arraycopy(ber, 0, o.encoded, 0, o.encoded.length);
      return o;
   }

   /**
    * Return correct class type for given data.
    */
   public static Asn1Object decode(byte[] ber, int[] offsets) throws Asn1Exception {
      // Bit 0x20 of the identifier byte chooses constructed decoding over primitive decoding.
      if ((ber[offsets[0]] & FLAG_CONSTRUCTED) == FLAG_CONSTRUCTED) {
         return Constructed.decode(ber, offsets);
      }
      else {
         return Primitive.decode(ber, offsets);
      }
   }

    /**
     * Encode any object into byte Arrays.
     */
    public byte[] encode() {
        // The cache is cleared by setTagNumber, setTagClass and addComponent, so a changed object
        // is re-encoded. Changes made straight to content are not noticed.
        if (encoded != null)
        {
            return encoded;
        }
        try {
            byte[] contents = encodeContent();
            byte[] length;
            // Null content encodes as a zero length with no content bytes, two bytes in all.
            if (contents == null)
            {
                   length = new byte[1];
                   length[0] = (byte) 0x00;
                encoded = new byte[1 + length.length];
            }
            else {
            length = encodeLength(contents.length);

            encoded
               = new byte[1 + length.length + contents.length];
            System.arraycopy(contents, 0, encoded, 1 + length.length, contents.length);



            }
            // writeTag fills only byte 0, so the tag, the length and the content bytes never
            // overlap.
            System.arraycopy(length, 0, encoded, 1, length.length);
            writeTag(encoded);
            return encoded;
        } catch (Exception e) {
            // Any encoding failure yields null rather than an exception, so callers must check for
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public void setTagNumber(int tagNumber)
    {
    	this.tagNumber = tagNumber;
    	// Clearing the cache makes the next encode() use the new tag.
    	encoded = null;
    }

    public int getTagNumber()
    {
    	return tagNumber;
    }

    public void setTagClass(byte tagClass)
    {
    	this.tagClass = tagClass;
    	encoded = null;
    }

    public byte getTagClass()
    {
    	return tagClass;
    }

    protected abstract byte[] encodeContent()
          throws IOException;

   /**
    * Implementations set only buffer[0], after the length and content have been copied in.
    */
   protected abstract void writeTag(byte[] buffer);

   protected abstract void decodeContent(byte[] ber, int[] offsets)
           throws Asn1Exception;

   /**
    * Decodes content on its own, with the tag at index 0 of ber.
    */
   protected void decodeFrom(byte[] ber) throws Asn1Exception 
   {
       int[] offsets = new int[2];
       offsets[0] = 0;
       offsets[1] = 0;      
       decodeContent(ber, offsets);
   }

   public abstract void info(int i);

   public void info() {
      info(0);
   }

   /**
    * Encode length of actual data.
    * If length is 128 or more, the first byte will indicate how many bytes encoded data
    * will contain.
    * Then the subsequent bytes stored to allow size ranges greater than 256.
    *
    * @param length The size of the data encoded within the object.
    * @returns A byte array containing the encoded length.
    */
   private static final byte[] encodeLength(int length) {
      byte[] buffer = new byte[0];
      
      // Short form covers 0..127 in one byte. Long form for 300 gives lenbytes {0x01,0x2C} and the
      // result {0x82,0x01,0x2C}.
      if (length < 128) {
         buffer = new byte[1]; // just the size
         buffer[0] = (byte) length;
      }
      else {
         byte[] lenbytes = encodeLengthBytes(length); // Determine how long our length takes up.
         buffer = new byte[1 + lenbytes.length]; // flag + lenbytes

         System.arraycopy(lenbytes, 0, buffer, 1, lenbytes.length);
         buffer[0] = (byte) (lenbytes.length | 0x80);
      }

      return buffer;
   }

   /**
    * Encode a length value as big-endian bytes, using as few bytes as needed.
    *
    * @param length The size of the data encoded within the object.
    * @returns A byte array containing the length bytes.
    */
   private static final byte[] encodeLengthBytes(int length) {
      int buflen;

      // Two hex digits make one byte, and rounding up covers an odd digit count: 300 is "12c", so
      // (3+1)/2 = 2 bytes.
      buflen = (Integer.toHexString(length).length() + 1) / 2;
      byte[] buffer = new byte[buflen];

      for (int i = 0; i < buflen; i++) {
         buffer[i] = (byte) ( (length >>> (8 * (buflen - 1 - i))) & 0xFF);
      }
      return buffer;
   }

   /** Decode byte array into length.
    *
    */
   protected static int decodeLength(byte[] ber, int[] offsets) {
      int result = 0;
      int lenlen; // the number of bytes used for the length

      // A lone 0x80 means indefinite length. The end is not yet known, so offsets[1] is set to the
      // buffer end and Constructed.decodeContent narrows it.
      if (ber[offsets[0] + 1] == (byte) 0x80) {
         // indeterminate length
         offsets[1] = ber.length;
         return offsets[0] + 2;
      }

      // High bit clear means the byte is the length itself, 0..127, so the signed byte value is
      // already correct.
      if ((ber[offsets[0] + 1] & (byte) 0x80) == (byte) 0) {
         // value contained in second byte
         if (ber[offsets[0] + 1] == 0) {
            // no data in the field
            offsets[1] = offsets[0]+2;
            // -1 tells callers there is no content to read. offsets[1] already points past the two
            // header bytes.
            return -1;
         }
         result = offsets[0] + 2;
         offsets[1] = result;
         offsets[1] += ber[offsets[0] + 1];
      } else { // > 127
         // 1st octet - high bit set, 1st byte indicates how many more bytes to read for length
         lenlen = ber[offsets[0] + 1] & 0x7F;
         result = offsets[0] + 2 + lenlen;
         offsets[1] = result;
         offsets[1] += readUnsigned(ber, offsets[0] + 2, lenlen);

      }
      // Returns the index of the first content byte. offsets[1] holds the index just past the
      // content.
      return result;
   }

   /*
    * Read value of up to 4 byte unsigned integer from buffer.
    * This method reads from the most significant to the least significant byte when
    * decoding.
    */
   protected static final int readUnsigned(byte[] ber, int offset, int len) {
      int res = 0;

      for (int i = 0; i < len; i++) {
         // Big-endian. The & 0xFF stops a negative byte from sign-extending over the bytes already
         // read.
         res = (res << 8) | ber[i + offset] & 0xFF;
      }

      return res;
   }

   
   protected final void printIndent() {
      // Two spaces per indent level.
      for (int i=0; i<indentLevel; i++) {
         System.out.print("  ");
      }
   } 


}
