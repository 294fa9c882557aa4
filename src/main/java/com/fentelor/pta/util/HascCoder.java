/*
 * Converts bytes to hex text and back: encode delegates to Tools.hexDump, and decode parses each
 * pair of characters as one base-16 byte.
 */
package com.fentelor.pta.util;

public class HascCoder implements Coder {

  static private final Log LOG = Log.getInstance(HascCoder.class.getName());

  public byte[] encode(byte[] message) {
    return Tools.hexDump(message, true).getBytes();
  }

  public byte[] decode(byte[] code) {
    byte[] aPair = new byte[2];
    // Odd-length input drops its last character, for example 5 input bytes give 2 output bytes.
    byte[] hexStr = new byte[code.length / 2];
    for (int i = 0 ; i < hexStr.length; i++) {
      aPair[0] = code[i*2];
      aPair[1] = code[i*2+1];
      String aHex = new String(aPair);
      // Non-hex characters make Integer.valueOf throw NumberFormatException.
      hexStr[i] = (Integer.valueOf(aHex, 16)).byteValue();
    }
    return hexStr;
  }

  public static void main (String [] args) {
  }
}
