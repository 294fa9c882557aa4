package com.fentelor.pta.util;

/**
 * Implementations convert byte arrays in both directions, so decode is expected to reverse encode.
 */
public interface Coder {

  /**
   * Encodes and decodes byte arrays.
   */
  byte[]  encode(byte[] theData);
  byte[]  decode(byte[] theData);
}
