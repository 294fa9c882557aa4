package com.fentelor.pta.util;

/**
 * Indicates that an invalid encoding was used.
 */

public class InvalidEncodingException extends VerisignException {

  /**
   * Both constructors report this same code, and only the message differs.
   */
  private static int errCode = 28681;

  /**
   * Constructs an InvalidEncodingException with a message naming the
   * undefined encoding.
   *
   * @param pEncoding cEncoding value which was invalid
   */
  public InvalidEncodingException(int pEncoding) {
    /* Construct an exception explaining this encoding number */
    super(errCode, "Encoding " + pEncoding + " is undefined");
  }

  /**
   * Constructs an InvalidEncodingException with a message naming the
   * encoding and the content it could not decode.
   *
   * @param pEncoding    cEncoding value which was invalid
   * @param pProbContent Content which could not be decoded correctly
   */
  public InvalidEncodingException(int pEncoding, String pProbContent) {
    /* construct an exception explaining the cause of the exception */
    super(errCode, "Cannot use encoding " + pEncoding
                   + " to decode " + pProbContent);
  }
}
