/*
 * Reports that no matching certificate was found, with the fixed NO_MATCHING_CERT code and
 * message.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class NoMatchingCertException extends VerisignException {

  private static int errCode = OperationErrorCodes.NO_MATCHING_CERT;

  public NoMatchingCertException() {
    super(errCode, "No matching cert found ");
  }

}
