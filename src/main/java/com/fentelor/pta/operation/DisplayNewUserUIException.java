package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Signals that the new-user UI is shown and the flow waits for the user's input.
 */
public class DisplayNewUserUIException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_NEW_USER_UI;

    public DisplayNewUserUIException() {
        super(errCode, "Display the New User UI. Wait for user input.");
    }
}
