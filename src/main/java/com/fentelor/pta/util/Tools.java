/*
 * Static helpers for byte-level work: reading and writing integers in either byte order, unsigned
 * XOR of byte arrays, hex dumps gated by the log's debug level, converting text and dates to and
 * from a little-endian storage layout, and building URLs, flattening, wrapping, screening and
 * escaping strings. The storage methods come in pairs that round-trip: text is UTF-16
 * little-endian with a two-byte zero terminator, and dates are 100-nanosecond counts since 1601.
 * getBytes(BigInteger) feeds xor, reverse feeds both date methods, and ToHex with hexDigit feeds
 * both escaping methods.
 */
package com.fentelor.pta.util;

import com.fentelor.pta.storage.StorageDecodeException;
import com.fentelor.pta.storage.StorageEncodeException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	/**
	 * Its debug level decides whether hexDump produces output: any level above zero suppresses it
	 * unless the caller forces it.
	 */
	private static final Log log = Log.getInstance(Tools.class.getName());
	/**
	 * Byte-order flags for getInt's order argument; any value other than LSB_FIRST reads the most
	 * significant byte first.
	 */
	public static final byte LSB_FIRST = 1;
	public static final byte LSB_LAST = 2;
	/**
	 * Layout flags for the three-argument hexDump: PLAIN gives one unbroken hex run, SPACE puts a
	 * space after each byte, and WRAP also ends each 12-byte row with a newline.
	 */
	public static final byte PLAIN = 0;
	public static final byte SPACE = 1;
	public static final byte WRAP = 2;
	private static final int ERR_BASE = 16640;
	private static final int ERR_UNKNOWN = 16641;

	// 116444736000000000 is the number of 100 nanosecond intervals between 1601
	// and 1970.
	private static final BigInteger FILE_MAGIC = new BigInteger(
			"116444736000000000");

	/*
	 * method to extract an int from a byte array bytes - the array of bytes
	 * where the integer is stored offset - the position at which the unsigned
	 * integer begins length - the length of the integer in bytes order -
	 * LSB_FIRST (integer stored Least Significant Byte First) or LSB_LAST
	 * (integer stored Least Significant Byte Last)
	 */
	public static int getInt(byte bytes[], int offset, byte length, byte order) {
		int value = 0;
		int shift;

		for (int i = 0; i < length; i++) {
			// Byte i lands at bit 8*i for LSB_FIRST, or at the mirrored position counted from the
			// top otherwise; e.g. {0x34, 0x12} with length 2 gives 0x1234 for LSB_FIRST and 0x3412
			// for LSB_LAST.
			shift = (order == LSB_FIRST) ? (8 * i) : (8 * (length - 1 - i));
			// Masking with 0xFF keeps a negative byte such as 0x80 from sign-extending over the
			// higher bits already ORed in.
			int byteValue = (int) bytes[offset + i] & 0xFF;

			value = value | (byteValue << shift);
		}
		return value;
	}

	public static int getInt(byte bytes[], int offset, byte length) {
		return getInt(bytes, offset, length, LSB_FIRST);
	}

	/**
	 * Reads the whole array as a little-endian integer, with the length narrowed to a byte.
	 */
	public static int getInt(byte bytes[]) {
		return getInt(bytes, 0, (byte) bytes.length, LSB_FIRST);
	}

	/**
	 * Compares lengths first, then bytes in order, and stops at the first mismatch; neither array
	 * may be null.
	 */
	public static boolean areEqual(byte[] b1, byte[] b2) {
		boolean isEqual = b1.length == b2.length;
		if (isEqual) {
			for (int i = 0; i < b1.length && isEqual; i++) {
				isEqual = b1[i] == b2[i];
			}
		}
		return isEqual;
	}

	public static boolean isEmpty(String str) {
		return (str == null || (str.trim().length() == 0));
	}

	public static byte[] xor(byte[] first, byte[] second) {
		// Both inputs are read as unsigned big-endian numbers, so a shorter array lines up against
		// the right end of the longer one, as if padded with zero bytes on its left.
		BigInteger firstNum = new BigInteger(1, first);
		BigInteger secondNum = new BigInteger(1, second);

		BigInteger xorRes = firstNum.xor(secondNum);

		byte[] bigXorResArray = null;

		// Leading zero bytes vanish in the number, so e.g. {0x01, 0x02} xor {0x01, 0x03} yields
		// only {0x01} here, and equal inputs yield an empty array.
		bigXorResArray = getBytes(xorRes);

		// pad the result to the length of the longer input when leading zero
		// bytes were dropped
		byte[] biggest = null;
		if (first.length >= second.length) {
			biggest = first;
		} else {
			biggest = second;
		}
		byte[] biggestXorResArray = null;
		if (bigXorResArray.length < biggest.length) {
			biggestXorResArray = new byte[biggest.length];

			// Places the short result at the right end of a zero-filled array as long as the
			// longer input, turning {0x01} into {0x00, 0x01} in the example above.
			System.arraycopy(bigXorResArray, 0, biggestXorResArray,
					biggest.length - bigXorResArray.length,
					bigXorResArray.length);
		} else {
			biggestXorResArray = bigXorResArray;
		}

		return biggestXorResArray;

	}
	/**
	 * Keeps only the low eight bits of each int, so 0x1FF becomes (byte) 0xFF.
	 */
	public static byte[] toByteArray(int[] ia) {
       byte[] ba = new byte[ia.length];
       for (int i = 0; i < ia.length; i++) {
          ba[i] = (byte)ia[i];
       }
       return ba;
    }

	public static String hexDump(byte[] byteArray, byte format, boolean force) {
		// When suppressed, the method returns a marker string instead of hex, and the check runs
		// before any formatting.
		if (!force && (log.getDebugLevel() > 0)) {
			return "SKIPPING HEXDUMP";
		}
		StringBuffer result = new StringBuffer();
		// Built with force set, so the debug check is not repeated; each byte takes exactly two
		// characters, which the ptr arithmetic below relies on.
		String unformatted = Tools.hexDump(byteArray, true);
		if (format == PLAIN) {
			result.append(Tools.hexDump(byteArray, true));
		} else {
			// The loop runs length / 12 + 1 rows, so when the length is a multiple of 12 the last
			// row is empty, yet WRAP still adds a trailing newline; a null array yields an empty
			// string.
			for (int line = 0; byteArray != null
					&& (line < ((byteArray.length / 12) + 1)); line++) {
				for (int i = 0; i < 12 && ((line * 12) + i) < byteArray.length; i++) {
					// ptr is the byte's index times two, which is its offset in the unformatted
					// string; e.g. row 1, column 2 is byte 14, at characters 28 and 29.
					int ptr = ((line * 12) + i) * 2;
					result.append(unformatted.substring(ptr, ptr + 2));
					result.append(" ");
				}
				if (format == WRAP) {
					result.append("\n");
				}
			}
		}
		return result.toString();
	}

	public static String hexDump(byte[] byteArray, byte format) {
		return Tools.hexDump(byteArray, format, false);
	}

	public static String hexDump(byte[] byteArray, boolean force) {
		if (!force && (log.getDebugLevel() > 0)) {
			return "SKIPPING HEXDUMP";
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; byteArray != null && i < byteArray.length; i++) {
			// A one-byte unsigned BigInteger gives 0..255 in lowercase hex; single digits are
			// zero-padded, so 0x0A prints as 0a and every byte takes two characters.
			BigInteger b = new BigInteger(1,
					new byte[] { byteArray[i] });
			String value = b.toString(16);
			if (value.length() == 1) {
				value = "0" + value;
			}
			result.append(value);
		}
		return result.toString();
	}

	public static String hexDump(byte[] byteArray) {
		return Tools.hexDump(byteArray, false);
	}

	public static int getErrCode(Exception e) {
		// Any exception outside the VerisignException hierarchy gets the unknown code.
		if (e instanceof VerisignException) {
			return ((VerisignException) e).getErrCode();
		} else {
			return VerisignException.ERR_UNKNOWN;
		}
	}

    public static byte[] getBytes(BigInteger b) {
        byte[] result = null;
        // toByteArray is two's complement and puts a zero byte in front when the top bit is set,
        // e.g. 255 gives {0x00, 0xFF}, which becomes {0xFF} here; zero gives {0x00} and so an
        // empty array.
        byte[] biArray = b.abs().toByteArray();

        // test for a leading nul
        if (biArray[0] == 0){
           result = new byte[biArray.length - 1];
           System.arraycopy(biArray, 1, result, 0, result.length);
        }
        else { 
           result = biArray;
        }
        return result;
    }

    /**
     * Little-endian counterpart of getInt's LSB_FIRST form: 0x1234 with length 2 gives {0x34,
     * 0x12}, and bits beyond length bytes are dropped.
     */
    public static byte[] getBytes(int value, byte length) {
       byte[] result = new byte[length];

       for(int i = 0; i < length; i++) {
          result[i] = (byte)((value >> (i*8)) & 0xFF);
       }
       return result;
    }

    public static byte[] deepCopy(byte[] array) {
        byte[] result = null;
	// A null input gives null rather than an empty array.
	if (array == null)
		return result;
        result = new byte[array.length];
        System.arraycopy(array, 0, result, 0, result.length);
        return result;
    }

	public static String storageBytesToUnicode(byte[] storageBytes)
			throws StorageDecodeException {
		String result = "";
		// The buffer has the input's length, so the last two input bytes (the terminator that
		// unicodeToStorageBytes appends) are dropped, and their room goes to a leading FF FE
		// byte-order mark that makes the Unicode decoder read the rest as little-endian. An input
		// shorter than two bytes makes arraycopy throw.
		byte[] modifiedBytes = new byte[storageBytes.length];
		System.arraycopy(storageBytes, 0, modifiedBytes, 2,
				storageBytes.length - 2);
		modifiedBytes[0] = (byte) 0xff;
		modifiedBytes[1] = (byte) 0xfe;
		try {
			result = new String(modifiedBytes, "Unicode");
		} catch (UnsupportedEncodingException e) {
			throw new StorageDecodeException(
					VerisignException.ERR_STORAGE_DECODE_OCTET_STRING, e);
		}
		return result;
	}

	public static byte[] unicodeToStorageBytes(String uni)
			throws StorageEncodeException {
		byte[] ba;
		try {
			ba = uni.getBytes("UnicodeLittleUnmarked");
		} catch (UnsupportedEncodingException e) {
			throw new StorageEncodeException(VerisignException.ERR_STORAGE_ENCODE_OCTET_STRING,
					e);
		}
		// The new array is zero-filled, so after the copy two zero bytes remain at its end as the
		// terminator; the encoding used writes no byte-order mark.
		byte[] bozo = new byte[ba.length + 2];
		System.arraycopy(ba, 0, bozo, 0, ba.length);
		return bozo;
	}

	public static Date storageBytesToDate(byte[] storageBytes)
			throws StorageDecodeException {
		Date result = null;
		// Storage bytes are little-endian, hence the reverse before the unsigned big-endian read;
		// subtracting FILE_MAGIC moves the origin from 1601 to 1970, and dividing by 10000 turns
		// 100-nanosecond units into milliseconds, so FILE_MAGIC + 10000 maps to one millisecond
		// after the epoch.
		BigInteger bi = (new BigInteger(1, Tools.reverse(storageBytes)))
				.subtract(FILE_MAGIC).divide(new BigInteger("10000"));
		result = new Date(bi.longValue());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy.MM.dd G'at'hh:mm:ss z");
		return result;

	}

	public static byte[] dateToStorageBytes(Date date)
			throws StorageDecodeException {

		// Inverse of storageBytesToDate: milliseconds times 10000 plus FILE_MAGIC, reversed into
		// little-endian; the length is whatever toByteArray needs for that value.
		BigInteger storageMagic = (new BigInteger(Long.toString
		       (date.getTime())))
				.multiply(new BigInteger("10000")).add(FILE_MAGIC);
		return Tools.reverse(storageMagic.toByteArray());
	}

	public static final byte[] reverse(byte[] original) {
		byte[] reversed = new byte[original.length];
		for (int i = 0; i < original.length; i++) {
			reversed[(original.length - i) - 1] = original[i];
		}
		return reversed;
	}

	public static final URL constructURL(String urlString, String base)
			throws MalformedURLException {
		URL url = null;

		// Null or blank input returns null. An absolute URL is used as is; otherwise the text is
		// appended to base and parsed again, and a failure there propagates. With no base, a
		// malformed string returns null.
		if (!Tools.isEmpty(urlString)) {
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				if (!Tools.isEmpty(base)) {
					url = new URL(base + urlString);
				}
			}
		}
		return url;
	}

	// Removes every line continuation sequence (quote, " & _", CR, quote)
	// from the string.

	public static final String flattenMultiLineString(String multiLineString) {
		StringBuffer
				flattenString = new StringBuffer(
						multiLineString);
		// The sequence is seven characters: quote, space, ampersand, space, underscore, carriage
		// return, quote.
		String crNquote = "\" & _\r\"";
		int removedCharsCount = 0;
		int index = multiLineString.indexOf(crNquote);
		while (index != -1) {
			// Matches are found in the unchanged original, but each earlier deletion shifted the
			// buffer left by seven characters, so e.g. a second match at original index 20 is
			// deleted at index 13.
			int deleteIndex = index - (removedCharsCount * crNquote.length());
			flattenString.delete(deleteIndex, deleteIndex + crNquote.length());
			removedCharsCount++;
			index = multiLineString.indexOf(crNquote, index + crNquote.length());
		}
		return flattenString.toString();
	}

	public static String wrap(String str, int lineSize) {

		StringBuffer bigString = new StringBuffer(str);
		int breakIndex = lineSize;

		while (breakIndex < bigString.length()) {
			int i;
			// Scans back from breakIndex, up to lineSize characters, looking for a space.
			for (i = 0; i < lineSize
					&& bigString.charAt(breakIndex - i) != ' '; i++) {
				;
			}
			// With no space found the line is cut hard at breakIndex; otherwise the newline goes
			// just after the space, which stays at the end of the line. E.g. "aaa bbbb" with
			// lineSize 5 finds the space at index 3 (i = 2) and becomes "aaa \nbbbb".
			if (i == lineSize) {
				bigString.insert(breakIndex, '\n');
				// The next break sits lineSize characters past the start of the new line; the
				// other branch works this out the same way from where its newline went.
				breakIndex += lineSize + 1;
			} else {
				bigString.insert(breakIndex - i + 1, '\n');
				breakIndex += (lineSize - i) + 2;
			}
		}

		return bigString.toString();
	}

	public static boolean HasForbiddenTags(String inString) {

		if (inString == null)
			return false;

		boolean tagsFound = false;
		// Lower-casing makes both checks case-insensitive; "script:" anywhere in the text counts,
		// even outside a tag.
		inString = inString.toLowerCase();
		if (inString.indexOf("script:") > -1)
			tagsFound = true;

		while (!tagsFound) {
			int lsindex = inString.indexOf("<");
			if (lsindex == -1)
				break;
			// Each pass drops the text up to and including the next '<' and trims it, so "< IMG"
			// is caught; matching is by prefix, so e.g. "<format" also counts as form.
			inString = inString.substring(lsindex + 1);
			inString = inString.trim();
			if (inString.startsWith("script") || inString.startsWith("applet")
					|| inString.startsWith("embed")
					|| inString.startsWith("form")
					|| inString.startsWith("iframe")
					|| inString.startsWith("img")
					|| inString.startsWith("link")
					|| inString.startsWith("object")
					|| inString.startsWith("body"))
				tagsFound = true;
		}

		return tagsFound;
	}

	public static String ToUnicodeEscapedString(String s) {
		StringBuffer sb = new StringBuffer();
		int stringLength = s.length();

		for (int i = 0; i < stringLength; ++i) {
			char c = s.charAt(i);

			switch (c) {
			case '\\':
				sb.append("\\\\");
				break; // Backslash
			case '\t':
				sb.append("\\t");
				break; // Horizontal tab
			case '\n':
				sb.append("\\n");
				break; // Newline
			case '\r':
				sb.append("\\r");
				break; // Carriage return

			default:

				if (c < 0x20 || c > 0x7F) { // Outside basic latin
					sb.append('\\');
					sb.append('u');
					// The four nibbles, from the top down, give the four hex digits of the UTF-16
					// code unit.
					sb.append(Tools.ToHex((c >> 12) & 0x0F));
					sb.append(Tools.ToHex((c >> 8) & 0x0F));
					sb.append(Tools.ToHex((c >> 4) & 0x0F));
					sb.append(Tools.ToHex((c >> 0) & 0x0F));
				} else {
					sb.append(c);
				}
				break;
			}
		}

		return sb.toString();
	}

	public static String ToUnicodeEscapedStringForPropsLoad(String s) {
		StringBuffer sb = new StringBuffer();
		int stringLength = s.length();

		for (int i = 0; i < stringLength; ++i) {
			char c = s.charAt(i);

			switch (c) {
			case '\\':
				sb.append("\\");
				break; // Backslash
			case '\t':
				sb.append("\t");
				break; // Horizontal tab
			case '\n':
				sb.append("\n");
				break; // Newline
			case '\r':
				sb.append("\r");
				break; // Carriage return

			default:

				if (c < 0x20 || c > 0x7F) { // Outside basic latin
					sb.append('\\');
					sb.append('u');
					sb.append(Tools.ToHex((c >> 12) & 0x0F));
					sb.append(Tools.ToHex((c >> 8) & 0x0F));
					sb.append(Tools.ToHex((c >> 4) & 0x0F));
					sb.append(Tools.ToHex((c >> 0) & 0x0F));
				} else {
					sb.append(c);
				}
				break;
			}
		}

		return sb.toString();
	}

	private static char ToHex(int index) {
		// Masking keeps the index inside the 16-entry table.
		return hexDigit[index & 0x0F];
	}

	private static char[] hexDigit = new char[] { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', };
}
