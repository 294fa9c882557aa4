package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

import java.util.Vector;

/**
 *  thrown when all the certificates that the user owns are expired
 */
public class AllCertsExpiredException extends VerisignException
{
  private static int errCode = OperationErrorCodes.ALL_CERTS_EXPIRED;
  /**
   * The certificate vector is accepted but not kept; only the fixed code and message reach the
   * superclass.
   */
  public AllCertsExpiredException( Vector certs )
  {
    super( errCode, "all Expired Certs" );
  }
}
