/*
 * Shows the intro page only when IntroDisplayRequired is true: it redirects to jpta.html and ends
 * by exception, raising a pending rollback or cancel first and otherwise DisplayIntroUIException.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

public class DisplayIntro extends Operation {
    private static final Log log =
    Log.getInstance(DisplayIntro.class.getName());

    public DisplayIntro() {
    }

    public void doOp() throws VerisignException {

        Boolean displayIntro =
            preferences.getBoolean("IntroDisplayRequired");

        // A missing intro flag throws 16683 rather than being read as false.
        if (displayIntro == null)
            throw new VerisignException(16683);

        boolean introRequired = displayIntro.booleanValue();
        // When the flag is false, doOp returns normally and the next operation runs without any
        // redirect.
        if(introRequired)
        {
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

            throw new DisplayIntroUIException();
        }
    }

    public String getName() {
        return "DisplayIntro";
    }
}
