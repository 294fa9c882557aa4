/*
 * Signals that signing cannot go on until the user confirms or cancels, carrying a fixed
 * confirmation-required error code.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class SignatureConfirmationRequiredException extends VerisignException {
    /**
     * Static, so the constructor can pass it to super before any instance field exists.
     */
    private static int errCode = OperationErrorCodes.SIGNATURE_CONFIRMATION_REQUIRED;

    public SignatureConfirmationRequiredException() {
        super(errCode, "The user must confirm whether he would like to acceot the transaction or cancel it.");
    }
}
