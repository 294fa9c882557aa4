/*
 * Decides whether the user must pick among several IDs. If so, it redirects the page to jpta.html
 * and ends by exception: a pending rollback or cancel flag is reset and raised, otherwise
 * DisplayIDsUIException asks for the selection UI. If not, doOp returns normally and the flow goes
 * on.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class DisplayIDs extends Operation {
    private static final Log log =
    Log.getInstance(Controller.class.getName());

    public DisplayIDs() {
    }

    public void doOp() throws VerisignException {
	Vector validCerts =
	      (Vector)preferences.get("ValidCerts");
  	String srchCritSerNum = preferences.getString("SrchCritSerNum");

        Boolean displayRequired =
              preferences.getBoolean("InternalCertDisplayRequired");
        // InternalCertDisplayRequired must be set; without it the operation throws 16682.
        if (displayRequired == null)
            throw new VerisignException(16682);
        boolean displayAlways = displayRequired.booleanValue();

	if (srchCritSerNum != null) {
            log.info("DisplayIds.doOp -- SRCHCRIT_SERNUM = " + srchCritSerNum);
        } else {
            log.info("DisplayIds.doOp -- SRCHCRIT_SERNUM is null");
        }

        log.info("DisplayIds.doOp -- SRCHCRIT_SERNUM is null" + displayAlways);

        // For example, one valid cert, no serial number and the flag false returns normally; two
        // certs with no serial number, or any count with the flag true, shows the UI; when a
        // serial number is set, ValidCerts is not read unless the flag is true.
        if ((srchCritSerNum == null && validCerts.size() > 1) || displayAlways) { //allow display to be optionally displayed for single ID
            String redirectHTML = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString();

            redirectHTML += "jpta.html";

            try {
                ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument((new URL(redirectHTML)), "_self");
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

            if(preferences.get("ROLL_BACK_REQUEST").equals("true")) {
                preferences.set("ROLL_BACK_REQUEST", "false");
                throw new RollBackRequestedException("Initial");
            }

            if(preferences.get("USER_CANCEL_OPERATION").equals("true")) {
                preferences.set("USER_CANCEL_OPERATION", "false");
                throw new UserCancelledOperationException();
            }

	    throw new DisplayIDsUIException();
        }
    }

    public String getName() {
        return "DisplayIDs";
    }
}
