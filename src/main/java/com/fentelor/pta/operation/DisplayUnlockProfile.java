/*
 * Reloads jpta.html from the applet's code base in the same window and records
 * displayUnlockProfileUI as the UI to show. It then turns a pending rollback or user-cancel flag
 * into the matching exception.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

public class DisplayUnlockProfile extends Operation {

    private static final Log log = Log.getInstance(Controller.class.getName());

    public DisplayUnlockProfile () {
        super();
    }

    public void doOp() throws VerisignException {

        // A malformed URL is only printed to the error stream, and the method carries on.
        String url = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString() + "jpta.html";
        try {
            ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(url), "_self");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        preferences.set("DISPLAY_UI", "displayUnlockProfileUI");

        // Each flag is reset to false before its exception is thrown, so it fires only once.
        // Rollback is checked before cancel, so it wins when both are set.
        if (preferences.get("ROLL_BACK_REQUEST").equals("true")) {
            preferences.set("ROLL_BACK_REQUEST", "false");
            throw new RollBackRequestedException("Initial");
        } else if (preferences.get("USER_CANCEL_OPERATION").equals("true")) {
            preferences.set("USER_CANCEL_OPERATION", "false");
            throw new UserCancelledOperationException();
        } else {
            log.info("Display UI for user to unlock profile.");
        }
    }

    public String getName() {
        return "DisplayUnlockProfile";
    }
}
