/*
 * Carries only a caller-supplied error code, passed unchanged to VerisignException.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class InvalidCertException extends VerisignException {

  public InvalidCertException(int errorCode) {
    super(errorCode);
  }

}
