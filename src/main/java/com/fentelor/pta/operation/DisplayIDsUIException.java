/*
 * Signals that the ID selection UI is shown and the flow waits for the user's choice.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class DisplayIDsUIException extends VerisignException {
    private static int errCode = OperationErrorCodes.DISPLAY_IDS_UI;

    public DisplayIDsUIException() {
        super(errCode, "Display the IDs Selection UI. Wait for user selection.");
    }
}
