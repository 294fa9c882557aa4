/*
 * Dispatches a primitive identifier octet to the matching universal subclass, or keeps
 * context-specific data as raw bytes. decodeContent uses decodeLength to find where the content
 * starts and ends in the shared offsets array and copies those bytes. encodeContent hands the same
 * array to Asn1Object.encode, while writeTag supplies the identifier octet. printBytes gives
 * subclasses an indented hex dump.
 */
package com.fenlalix.security.asn1;

import java.io.IOException;

/**
 * Represents a basic (primitive) object.
 */
public class Primitive extends Asn1Object {

    /**
     * Holds the raw content octets without the tag or length; it stays null when nothing was set
     * or the decoded length was zero.
     */
    protected byte content[];

    /**
     * Return correct class type for given data.
     */
    public static Asn1Object decode(byte[] ber, int[] offsets) throws Asn1Exception {
        // The top two bits hold the tag class.
        byte tagClass = (byte) (ber[offsets[0]] & Asn1Object.MASK_CLASS);

        // The low five bits hold the tag number, so an identifier of 31 or more is read only as
        // 31.
        byte tagNumber = (byte) (ber[offsets[0]] & TAG_EXTENDED);
        if (tagClass == Asn1Object.TAG_CLASS_UNIVERSAL) {
            switch (tagNumber) {
                case TAG_BOOLEAN:
                    return AsnBoolean.decode(ber, offsets);
                case TAG_INTEGER:
                    return AsnInteger.decode(ber, offsets);
                case TAG_BIT_STRING:
                    return BitString.decode(ber, offsets);
                case TAG_OCTET_STRING:
                    return OctetString.decode(ber, offsets);
                case TAG_NULL:
                    return AsnNull.decode(ber, offsets);
                case TAG_GENERALIZED_TIME:
                    return GeneralizedTime.decode(ber, offsets);
                case TAG_OBJECT_IDENTIFIER:
                    return ObjectIdentifier.decode(ber, offsets);
                case TAG_ENUMERATED:
                    return Enumerated.decode(ber, offsets);
                case TAG_PRINTABLE_STRING:
                    return PrintableString.decode(ber, offsets);
                case TAG_T61_STRING:
                    return T61String.decode(ber, offsets);
                case TAG_IA5_STRING:
                    return Ia5String.decode(ber, offsets);
                case TAG_UTC_TIME:
                    return UtcTime.decode(ber, offsets);
                case TAG_UTF8_STRING:
                    return Utf8String.decode(ber, offsets);
                case (TAG_GENERAL_STRING):
                    return GeneralString.decode(ber, offsets);
                case (TAG_BMP_STRING):
                    return BmpString.decode(ber, offsets);
                // Universal primitives with no subclass case fail the whole decode.
                default:
                    throw new Asn1Exception("Unknown universal tag " + tagNumber);
            }
        } else if (tagClass == Asn1Object.TAG_CLASS_CONTEXT) {
            // Keeps a context-specific primitive as raw bytes with its decoded class and number,
            // so writeTag rebuilds the same identifier octet when it is encoded again.
            Primitive primitive = new Primitive();
            primitive.decodeContent(ber, offsets);
            primitive.tagClass = Asn1Object.TAG_CLASS_CONTEXT;
            primitive.tagNumber = tagNumber;
            return primitive;
        } else {
            // Application and private primitive tags are rejected.
            throw new Asn1Exception("unknown tag " + tagNumber);
        }

    }

    public Primitive() {
    }

    protected Primitive(byte tagclass, Asn1Object o) {
        // Copies the other object's full encoding, length and content included, and swaps in the
        // new identifier octet; because encoded is then set, encode() returns it as is.
        this.encoded = o.encode().clone();
        this.encoded[0] = tagclass;
    }

    protected byte[] encodeContent()
            throws IOException {
        // Returns the internal array itself; null makes encode() write a zero length.
        return content;
    }

    protected void writeTag(byte[] buffer) {
        // The constructed bit is never set, which marks the encoding as primitive.
        buffer[0] = (byte) (tagNumber | tagClass);
    }

    protected void decodeContent(byte[] ber, int[] offsets) {
        int localOffsets[] = new int[2];
        // decodeLength returns where the content starts and stores where it ends in offsets[1]; -1
        // means zero length and leaves content as it was.
        localOffsets[0] = decodeLength(ber, offsets);
        if (localOffsets[0] < 0) return;

        // The end minus the start gives the length; for example 02 01 05 at offset 0 gives start
        // 2, end 3 and content {0x05}.
        content = new byte[offsets[1] - localOffsets[0]];
        System.arraycopy(ber, localOffsets[0], content, 0, content.length);
    }

    /**
     * Starts a new indented line before every 16th byte and separates the bytes with spaces.
     */
    protected void printBytes(byte[] bytes) {
        int i;
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (i = 0; i < bytes.length; i++) {
                if (i % 16 == 0) {
                    sb.append("\n ");
                    for (int j = 0; j < indentLevel; j++) {
                        sb.append("  ");
                    }
                }
                sb.append(toHex(bytes[i]) + " ");
            }
        }
        System.out.println(sb.toString());
    }

    public byte[] getBytes() {
        return content;
    }

    /**
     * Maps each nibble to a lowercase hex digit; the & 0x000F drops the sign extension of negative
     * bytes, so 0xAB gives "ab".
     */
    private static final String toHex(byte b) {
        char c1, c2;
        char[] x = new char[2];
        c1 = (char) ((b >> 4) & 0x000F);
        if (c1 > 9) {
            c1 = (char) (c1 - 10 + 'a');
        } else {
            c1 = (char) (c1 + '0');
        }
        x[0] = c1;
        c2 = (char) (b & 0x000F);
        if (c2 > 9) {
            c2 = (char) (c2 - 10 + 'a');
        } else {
            c2 = (char) (c2 + '0');
        }
        x[1] = c2;
        return new String(x);
    }

    /**
     * Display the contents of this object.
     */
    public void info(int level) {
        indentLevel = level + 1;
        printIndent();
        // Labels the raw bytes of context-specific primitives; subclasses override this method.
        System.out.print("IMPLICIT ");
        printBytes(content);
    }
}
