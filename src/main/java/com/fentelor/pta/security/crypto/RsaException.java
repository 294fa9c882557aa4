/*
 * RSA error carrying a numeric code and either a wrapped cause or a boolean flag, both passed to
 * the superclass.
 */
package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.VerisignException;

public class RsaException extends VerisignException {

  public RsaException(int errCode, Exception internalException) {
    super(errCode, internalException);
  }

  public RsaException(int errCode, boolean internal) {
    super(errCode, internal);
  }
}
