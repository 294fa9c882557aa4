/*
 * Signals that an operation must stop until the user supplies more input, using the fixed
 * INPUT_REQUIRED code and message.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class InputRequiredException extends VerisignException {
    private static int errCode = OperationErrorCodes.INPUT_REQUIRED;

  public InputRequiredException() {
    super(errCode, "Further user input is required before processing can continue.");
  }

}
