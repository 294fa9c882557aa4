package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DisplaySignatureConfirmationUIException extends VerisignException {
    private static int errCode = 28683;

    public DisplaySignatureConfirmationUIException() {
        super(errCode, "Display the Signature Confirmation UI. Wait for user input.");
    }
}
