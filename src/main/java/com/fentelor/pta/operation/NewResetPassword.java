/*
 * Prepares the reset-password screen and then halts the operation until the user answers. With a
 * non-empty user name it may first load the user's question from roaming storage into "Question".
 * It then opens jpta.html, acts on any pending rollback or cancel request, sets DISPLAY_UI and
 * throws InputRequiredException. With a null or empty user name doOp returns without doing
 * anything. cleanUp removes "UserName" from preferences.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.RoamingStorage;
import com.fentelor.pta.util.AnswerInvalidException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * This class represents the new reset password operation. It shows the
 * user's question so that a new password can be set for the profile.
 */
public class NewResetPassword extends Operation
{
    private static final Log log =
        Log.getInstance(NewResetPassword.class.getName());

    public void doOp() throws VerisignException
    {
        // Pull the appContextName from preferences.
        String appContextName =
            preferences.getString("AppContextName");

        // Pull the UserName from preferences.
        String userName = preferences.getString("UserName");

        // Pull the StorageType from preferences.
        String storageType =
            preferences.getString("StorageType");

        // The container name joins user name and context, e.g. user "u1" and context "ctx" give
        // "u1's ctx".
        String certContainerName = userName + "'s " + appContextName;

        // Nothing to do without a user name
        if (userName != null && !userName.equals(""))
        {
            try
            {
                // Only roaming storage loads a question here; any other storage type goes straight
                // to the UI steps below.
                if (storageType.equals("Roaming"))
                {
                    byte[] roamingClientInfo =
                        (byte[]) preferences.get("RoamingClientInfo");
                    byte[] roamingClientInfoSig =
                        (byte[]) preferences.get("RoamingClientInfoSig");

                    // The client info and its signature are both required; if either is missing
                    // the operation fails with error 16683.
                    if ((roamingClientInfo != null) &&
                        (roamingClientInfoSig != null))
                    {
                        RoamingStorage newRoamingStorage = null;

                        newRoamingStorage =
                            new RoamingStorage(certContainerName,
                                               roamingClientInfo,
                                               roamingClientInfoSig);

                        // The question read from the roaming profile is stored so that the UI can
                        // show it.
                        String question = newRoamingStorage.getUserQuestion();

                        preferences.set("Question", question);
                    } // if roamingClientInfo != null && roamingClientInfoSig != null
                    else
                    {
                        // The roaming client info is missing
                        throw
                        new VerisignException(16683);
                    }
                }

                String appletURL =
                    ((PtaApplet) 
                    preferences.get("Applet")).getCodeBase().toString();
                String jptaURL = appletURL + "jpta.html";
                // A malformed URL is only printed, and the method carries on with the flag checks.
                try
                {
                    ((PtaApplet) preferences.get("Applet")).getAppletContext()
                        .showDocument(new URL(jptaURL), "_self");
                }
                catch (MalformedURLException me)
                {
                    me.printStackTrace();
                }
                // Each flag is reset to "false" before its exception is thrown, so the next run of
                // the operation does not act on the same request again.
                if (preferences.get("ROLL_BACK_REQUEST").equals("true"))
                {
                    preferences.set("ROLL_BACK_REQUEST", "false");
                    throw new RollBackRequestedException("Initial");
                }
                if (
                    preferences.get("USER_CANCEL_OPERATION").equals(
                        "true"))
                {
                    preferences.set("USER_CANCEL_OPERATION", "false");
                    throw new UserCancelledOperationException();
                }
                // Names the screen the applet should display.
                preferences.set("DISPLAY_UI", "NewResetPasswordUI");
            }
            catch (AnswerInvalidException ee)
            {
                // Question and Answer are cleared so that both are collected again, and then the
                // exception is passed on to the caller.
                log.warn("Caught a AnswerInvalidException in create profile: Answer does not match.");
                preferences.clear("Answer");
                preferences.clear("Question");
                throw ee;
            }
            // Every path through the non-empty user-name branch ends in an exception, so this is
            // the normal outcome when no rollback, cancel or error occurs.
            throw new InputRequiredException();
        }
    } // method doOp

    /**
     * Removes the user name so that it is not reused by a later operation.
     */
    public void cleanUp()
    {
        preferences.clear("UserName");
    }

    /**
     * Return our name.
     */
    public String getName()
    {
        return "NewResetPassword";
    }
}
