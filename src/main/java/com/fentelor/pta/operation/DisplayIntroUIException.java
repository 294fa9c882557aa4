package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DisplayIntroUIException extends VerisignException {
    private static int errCode = 28686;

    public DisplayIntroUIException() {
        super(errCode, "Display the Intro UI. Wait for user input.");
    }
}
