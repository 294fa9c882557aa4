package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Signals that the renew confirmation UI is shown, carrying code DISPLAY_RENEW_CONFIRMATION_UI
 * while the flow waits.
 */
public class DisplayRenewConfirmationUIException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_RENEW_CONFIRMATION_UI;

    public DisplayRenewConfirmationUIException() {
        super(errCode, "Display the Renew Confirmation UI. Wait for user input.");
    }
}
