package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * This class represents the new password operation. It collects a new
 * password for the profile and its confirmation.
 */

public class NewPassword extends Operation
{

    private static final Log log =
        Log.getInstance(NewPassword.class.getName());

    /**
     * Waits for input until both the new password and the confirmation are non-empty. Whether the
     * two match is not checked here.
     */
    public void doOp() throws VerisignException
    {
        // Get the new password and its confirmation.

        String newPassword =
            preferences.getString("NewPassword");

        String confirmedNewPassword =
            preferences.getString("ConfirmedNewPassword");

        if (Tools.isEmpty(newPassword) || Tools.isEmpty(confirmedNewPassword))
        {

            // A value is missing: invoke the UI to collect the answers.

            String appletURL =
                ((PtaApplet) preferences.get("Applet")).getCodeBase().toString();
            String jptaURL = appletURL + "jpta.html";
            try
            {
                ((PtaApplet) preferences.get("Applet")).getAppletContext()
                    .showDocument(new URL(jptaURL), "_self");
            }
            catch (MalformedURLException me)
            {
                me.printStackTrace();
            }

            /*
             * Check for user cancel/roll back and reset the flag
             */
            if (preferences.get("ROLL_BACK_REQUEST").equals("true"))
            {
                preferences.set("ROLL_BACK_REQUEST", "false");
                throw new RollBackRequestedException("Initial");
            }
            if (preferences.get("USER_CANCEL_OPERATION").equals("true"))
            {
                preferences.set("USER_CANCEL_OPERATION", "false");
                throw new UserCancelledOperationException();
            }
            // Set the flag to indicate to the applet to display the UI
            preferences.set("DISPLAY_UI", "NewPasswordUI");

            // wait for the user's input
            throw new InputRequiredException();
        } // if need to call UI
        else
        { // we got the password
            System.out.print("Leaving New Password UI \n");
        }
    } // method doOp

    /**
     * Return our name.
     */
    public String getName()
    {
        return "NewPassword";
    }
}
