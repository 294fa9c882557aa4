package com.fentelor.pta.util;

import java.util.Base64;

/**
 * Base64 with the standard alphabet and padding. Encoding gives one line;
 * decoding ignores line breaks.
 */
public class Base64Coder implements Coder {

  public byte[] encode(byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  public byte[] decode(byte[] code) {
    // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet.
    return Base64.getMimeDecoder().decode(code);
  }
}
