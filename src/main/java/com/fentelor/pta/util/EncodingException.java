package com.fentelor.pta.util;

/**
 * Wraps and reports encoding and decoding errors
 */

public class EncodingException extends VerisignException {
  /**
   * Constructs an EncodingException with the specified error code and
   * message.
   *
   * @param pErrorCode Binary encoding error code
   * @param pMessage   The exception message
   */
  public EncodingException(int pErrorCode, String pMessage) {
    // The error code is chosen by the caller, unlike the fixed codes in the sibling exceptions.
    super(pErrorCode, pMessage);
  }

  /**
   * Constructs an EncodingException with the specified error code
   *
   * @param pErrorCode Binary encoding error code
   */
  public EncodingException(int pErrorCode) {
    super(pErrorCode);
  }

}
