package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Signals that the intro UI is shown and the flow waits for the user's input.
 */
public class DisplayIntroUIException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_INTRO_UI;

    public DisplayIntroUIException() {
        super(errCode, "Display the Intro UI. Wait for user input.");
    }
}
