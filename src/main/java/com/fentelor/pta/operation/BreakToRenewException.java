package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Thrown when the user decides to renew a certificate
 */
public class BreakToRenewException extends VerisignException
{
  private static int errCode = OperationErrorCodes.BREAK_TO_RENEW;
  /**
   * Signals a user choice rather than a failure, carried as an exception with a fixed code.
   */
  public BreakToRenewException()
  {
    super( errCode, "The user has chosen to renew the certificate. Break to renew." );
  }
}
