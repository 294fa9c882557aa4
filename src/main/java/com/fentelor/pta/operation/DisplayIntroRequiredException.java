package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Signals that the intro UI should be shown to the user, with code DISPLAY_INTRO_REQUIRED.
 */
public class DisplayIntroRequiredException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_INTRO_REQUIRED;

    public DisplayIntroRequiredException() {
        super(errCode, "The Intro UI should be displayed to the user.");
    }
}
