package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * This class represents the New User Operation. It collects the signin name
 * and password for a new user profile.
 */
public class NewUser extends Operation
{

    private static final Log log =
        Log.getInstance(NewUser.class.getName());

    /**
     * The intro screen must be shown first: a missing flag is an error, and a true flag throws to
     * display it. Only then are the credentials checked.
     */
    public void doOp() throws VerisignException
    {

        Boolean introRequired =
            preferences.getBoolean("IntroDisplayRequired");

        if(introRequired == null)
           throw new VerisignException(16682);

        if( introRequired.booleanValue() == true)
           throw new DisplayIntroRequiredException();

        /*
         * Get the UserName and Password.
         */
        String userName =
            preferences.getString("UserName");

        String password =
            preferences.getString("Password");

        String confirmedPassword =
            preferences.getString("ConfirmedPassword");

        // Only the user name is logged, never the passwords.
        log.info("userName " + userName);

        // The user name may be an empty string, but the password may not, and the confirmation
        // must match the password.
        if ( (userName != null && password != null && confirmedPassword != null)
             && !password.equals("") && password.equals(confirmedPassword) )
        {
            /*
             * Check to see if the user has hit cancel or roll back
             * and reset the flag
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
        }
        else
        {
            /*
             * A value is missing or the confirmation differs: invoke the UI to
             * collect the answers.
             */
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
             * Check to see if the user has hit cancel or roll back
             * and reset the flag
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
            throw new DisplayNewUserUIException();
        } // else
    } // method doOp


    /*
     * Clears the previously entered values so that they are not reused
     * when the user comes back to this UI screen.
     */
    public void unDoOp(Controller callingController) {
        log.info("NewUser.unDoOp -- current state = " +
                                          callingController.getState());
        preferences.clear("UserName");
        preferences.clear("Password");
        preferences.clear("ConfirmedPassword");
    }             // method unDoOp

    /**
     * Return our name.
     */
    public String getName()
    {
        return "NewUser";
    }
}
