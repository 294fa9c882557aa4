package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

/**
 * Signals that the signature confirmation UI is shown, carrying code
 * DISPLAY_SIGNATURE_CONFIRMATION_UI while the flow waits.
 */
public class DisplaySignatureConfirmationUIException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_SIGNATURE_CONFIRMATION_UI;

    public DisplaySignatureConfirmationUIException() {
        super(errCode, "Display the Signature Confirmation UI. Wait for user input.");
    }
}
