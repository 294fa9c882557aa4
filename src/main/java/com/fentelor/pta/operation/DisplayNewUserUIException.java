package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DisplayNewUserUIException extends VerisignException {
    private static int errCode = 28688;

    public DisplayNewUserUIException() {
        super(errCode, "Display the New User UI. Wait for user input.");
    }
}
