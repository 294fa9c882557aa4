/*
 * Key error that carries only a numeric code, handed to its superclass.
 */
package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.VerisignException;

public class CryptoKeyException extends VerisignException {

  public CryptoKeyException(int errCode) {
    super(errCode);
  }
}
