package com.fentelor.pta.security.crypto;

/**
 * Thrown when the padding of a decrypted block is bad (code 16651).
 */
public class PaddingException extends RsaException {

  /**
   * Both constructors pass their arguments unchanged; neither fixes the code to 16651.
   */
  public PaddingException(int errCode, Exception internalException) {
    super(errCode, internalException);
  }

  public PaddingException(int errCode, boolean internal) {
    super(errCode, internal);
  }
}
