package com.fentelor.pta.operation;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.util.StringTokenizer;

/**
 * This operation class handles the user's answer to the certificate renewal confirmation
 */
public class HandleRenewConfirmation extends Operation {
    private static final Log log = Log.getInstance(Controller.class.getName());
    public static final String ACTION_DELIMITER = ",";

    public HandleRenewConfirmation() {
    }

    /**
     * A null answer reports error 24578 and asks again. False lets the action list continue. True
     * saves the list and replaces it with its first action followed by RenewCertificate. For
     * example, "A,B,C" becomes "A,RenewCertificate".
     */
    public void doOp() throws VerisignException {
        String oldActionList;
        String newActionList;

        Boolean renewConfirmation = preferences.getBoolean("RenewConfirmation");

        if (renewConfirmation == null) {
            preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.RENEW_CONFIRMATION_INVALID_INPUT));
            throw new RenewConfirmationRequiredException();
        } else if (renewConfirmation.booleanValue() == false) {
            // User does not want to renew certificate at this time

            // do nothing and continue with command list
        } else {
            // User wants to renew certificate. Build new action list made of the
            // first action followed by the renewal.
            oldActionList = preferences.getString("ActionList");
            preferences.set("OldActionList", oldActionList);
            StringTokenizer st = new StringTokenizer(oldActionList, HandleRenewConfirmation.ACTION_DELIMITER);

            String firstAction = "";
            // An empty action list gives ",RenewCertificate".
            if (st.hasMoreElements()) {
                firstAction = st.nextToken();
            }
            newActionList = firstAction + HandleRenewConfirmation.ACTION_DELIMITER
                               + "RenewCertificate";
            preferences.set("ActionList", newActionList);

            // Stops the current list so that the controller can run the rebuilt one.
            throw new BreakToRenewException();
        }
    }

    /**
     * Restores the action list saved by doOp, but only when the user had confirmed renewal. The
     * answer is always cleared.
     */
    public void unDoOp(Controller theCtrl) {
        String oldActionList;

        if (preferences.getBoolean("RenewConfirmation", Boolean.FALSE).booleanValue()) {
            oldActionList = preferences.getString("OldActionList");
            if (oldActionList != null) {
                preferences.set("ActionList", oldActionList);
            }

            preferences.clear("OldActionList");
        }

        preferences.clear("RenewConfirmation");
    }

    public void cleanUp() {
        preferences.clear("RenewConfirmation");
    }

    public String getName() {
        return "HandleRenewConfirmation";
    }
}
