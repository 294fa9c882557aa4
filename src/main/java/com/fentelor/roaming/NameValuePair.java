/*
 * Converts one named value to and from the Roaming wire layout: a NAME_LENGTH_SIZE-byte name
 * length, the name bytes, a DATA_LENGTH_SIZE-byte value length, then the value bytes. Requests are
 * built with the two value constructors and written out by toBytes, while ResponseMessage parses
 * replies with the byte-array constructor and steps to the next pair by getEncodedLength.
 */
package com.fentelor.roaming;

import com.fentelor.pta.util.Tools;

import java.io.UnsupportedEncodingException;

/*
 * Object to represent a Name Value Pair structure and supply functionality for converting to and from a byte array
 * based on the Roaming network protocol definition
 * 
 */

class NameValuePair {
    /**
     * Width in bytes of the name length prefix, as read by Tools.getInt and written by
     * Tools.getBytes.
     */
    private static final byte NAME_LENGTH_SIZE = 2;

    private static final byte DATA_LENGTH_SIZE = 4;

    private String name;

    private byte[] value;

    NameValuePair(String nameString, String valueString) {
	name = nameString;

	try {
	    // If UTF-8 were unsupported, the error is only logged and value stays null.
	    value = valueString.getBytes("UTF-8");
	} catch (UnsupportedEncodingException e) {
	    ServerCommunication.log.error(
		    "Constructing NameValuePair for Roaming communication, UTF-8 UnsupportedEncodingException", 
		    e);
	}
    }

    /*
     * The given value array is stored as is, without copying.
     */
    NameValuePair(String nameString, byte[] valueBytes) {
	name = nameString;
	value = valueBytes;
    }

    /**
     * Reads one pair starting at offsetToSourceArray; for the name "op" and a 3-byte value it
     * consumes 2 + 2 + 4 + 3 = 11 bytes.
     */
    NameValuePair(byte[] source, int offsetToSourceArray) {
	int offset = offsetToSourceArray;

	int nameLength = Tools.getInt(source, offset, NAME_LENGTH_SIZE);
	offset += NAME_LENGTH_SIZE;
	// Each length is checked before the String or copy is made, so a bad length in a reply raises
	// ArrayIndexOutOfBoundsException, which ServerCommunication.sendRequest reports as a response
	// conversion error.
	checkLength(source, offset, nameLength);

	name = new String(source, offset, nameLength);
	offset += nameLength;

	int valueLength = Tools.getInt(source, offset, DATA_LENGTH_SIZE);
	offset += DATA_LENGTH_SIZE;
	checkLength(source, offset, valueLength);

	value = new byte[valueLength];
	System.arraycopy(source, offset, value, 0, valueLength);
    }

    private static void checkLength(byte[] source, int offset, int length) {
	// Comparing against source.length - offset avoids the int overflow that offset + length could
	// hit with a huge declared length.
	if (length < 0 || offset < 0 || offset > source.length || length > source.length - offset) {
	    throw new ArrayIndexOutOfBoundsException("Length " + length + " at offset " + offset
		    + " exceeds message size " + source.length);
	}
    }

    String getName() {
	return name;
    }

    byte[] getValue() {
	return value;
    }

    String getValueString() {
	return new String(value);
    }

    int getEncodedLength() {
	// Name Size Plus Name Size Representation Plus Value Size Plus Value Size Representation
	return NAME_LENGTH_SIZE + name.length() + DATA_LENGTH_SIZE + value.length;
    }

    byte[] toBytes() {
	byte[] nameAsBytes = name.getBytes();
	byte[] nameSize = Tools.getBytes(nameAsBytes.length, NAME_LENGTH_SIZE);
	byte[] valueSize = Tools.getBytes(value.length, DATA_LENGTH_SIZE);

	byte[] returnBytes = new byte[nameSize.length + nameAsBytes.length + valueSize.length + value.length];
	int offset = 0;

	System.arraycopy(nameSize, 0, returnBytes, offset, nameSize.length);
	offset += nameSize.length;
	System.arraycopy(nameAsBytes, 0, returnBytes, offset, nameAsBytes.length);
	offset += nameAsBytes.length;
	System.arraycopy(valueSize, 0, returnBytes, offset, valueSize.length);
	offset += valueSize.length;
	System.arraycopy(value, 0, returnBytes, offset, value.length);

	return returnBytes;
    }
}
