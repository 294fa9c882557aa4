package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 *
 * This exception is thrown when the <code>SelectId</code>
 * operation does not obtain a selection from the list of certificates
 * satisfying the search criteria.
 **/
public class SelectionRequiredException extends VerisignException
{
  // Create an error code for this exception

  private static int errCode = OperationErrorCodes.SELECTION_REQUIRED;

  /**
   * Creates an instance of SelectionRequiredException.
   */

  public SelectionRequiredException()
  {
    // Error code 28679 is shared by every instance of this exception.
    super(errCode,
          "The user must view and select a certificate before "
          + "processing continues.");
  }
}
