package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DisplayRenewConfirmationUIException extends VerisignException {
    private static int errCode = 28682;

    public DisplayRenewConfirmationUIException() {
        super(errCode, "Display the Renew Confirmation UI. Wait for user input.");
    }
}
