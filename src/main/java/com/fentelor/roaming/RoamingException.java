package com.fentelor.roaming;

import com.fentelor.pta.util.VerisignException;

/**
 * Exception used for errors internal to the roaming process.
 */

public class RoamingException
  extends VerisignException {

  /**
   * Passes the code and message unchanged to VerisignException.
   */
  public RoamingException(int errCode, String message) {
      super(errCode, message);
  }
}
