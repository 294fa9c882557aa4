/*
 * Resets a roaming profile's password using the user's recovery answer in place of the old
 * password. doOp reads the answer, new password, confirmation, quality rules and roaming client
 * data from the shared preferences. It opens the roaming storage with the answer as the
 * credential, builds the new Password object, and resets the stored password. Any StorageException
 * on that path is reported to the applet and rethrown as AnswerInvalidException. cleanUp erases
 * the entered secrets from the preferences.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.RoamingStorage;
import com.fentelor.pta.storage.StorageException;
import com.fentelor.pta.util.AnswerInvalidException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.util.Date;

/**
* This class implements operation that resets the password.
**/
public class ResetPassword
  extends Operation {


  private static final Log log = Log.getInstance(ResetPassword.class.getName());
  private SLARecorder slaRecorder = SLARecorder.getInstance(ResetPassword.class.getName());

  private static final boolean DEBUG = false;
  public static int numOfInvalidTries = 0;
  /**
   * Executes the ResetPassword operation to reset the password.
   *
   * @exception VerisignException if required preferences are missing
   *            or the answer entered is wrong.
   */

  public void doOp() throws VerisignException {
    slaRecorder.start();
    String oldAnswer = preferences.getString("Answer");
    String newPassword = preferences.getString("NewPassword");
    String confirmPassword = preferences.getString("ConfirmedNewPassword");
    String requiredPasswordQuality =
      preferences.getString("RequiredPasswordQuality");
    Integer minLengthDef = preferences.getInteger("PasswordLenDefMin");
    String appContext = preferences.getString("AppContextName");
    String userID = preferences.getString("UserName");
    String versionInfo = preferences.getString("RoamingVersionInfo");
    byte[] clientInfo = (byte[]) preferences.get("RoamingClientInfo");
byte[] clientInfoSig = (byte[]) preferences.get("RoamingClientInfoSig");

    // Missing client data and missing user inputs both raise error code 16683, so the code alone
    // does not tell them apart.
    if ((clientInfo == null) || (clientInfoSig == null)) {
      throw new VerisignException(16683);
    }


    log.debug("after client info");

    if ((oldAnswer == null)
        || (newPassword == null)
        || (confirmPassword == null)
        || (requiredPasswordQuality == null)
        || (minLengthDef == null)) {
      throw new VerisignException(16683);
    }

    // For example, user "u1" and context "Mail" give the profile name "u1's Mail"; a null userID
    // would give "null's Mail".
    String profileName = userID + "'s " + appContext;
    int minLength = minLengthDef.intValue();

    Password oldAnswerPass = null;
    RoamingStorage storage = null;
    oldAnswerPass = new Password(oldAnswer);
		if ( oldAnswerPass == null){
			log.info("The old or new Answer objects was null.");
			throw new AnswerInvalidException("the answer entered does not match the original answer", new Exception());
		}


    try {

      // The answer is the credential that opens the storage, so a StorageException here or from
      // resetPassword below is treated as a wrong answer.
      storage = new RoamingStorage(profileName,
                              oldAnswerPass,
                              clientInfo,
                              clientInfoSig,
                              versionInfo);

      Password newPasswordObj =
        Password.createPassword(newPassword, confirmPassword,
                                requiredPasswordQuality,
                                minLength);

      // Both objects are put in the preferences before the reset, so they stay there even when
      // resetPassword fails.
      preferences.put("PasswordObj", newPasswordObj);
      preferences.put("AnswerObj", oldAnswerPass);

      storage.resetPassword(newPasswordObj);

      preferences.put("ProfileAccessTime", new Date());


    } catch (StorageException se) {
       log.warn("The answer is wrong.");
       // Only "Password" is cleared here; the answer and the new password entries are left for
       // cleanUp.
       preferences.clear("Password");
       log.info ("*** In ResetPassword.java: Error Code = " + se.getErrCode());
				// Set the lasterror in PtaApplet.
       ((PtaApplet) preferences.get("Applet")).setLastError(se.getErrCode());
       throw new AnswerInvalidException("the answer entered does not match the original answer", new Exception());

     }

    // The TOTAL figure is recorded before adjustDelta runs, and the SLA figure after it.
    slaRecorder.stop();
    slaRecorder.recordSLA("ATS::PTS::TOTAL_RESETPASSWORD");
    slaRecorder.adjustDelta();
    slaRecorder.recordSLA("ATS::PTS::SLA_RESETPASSWORD");
  }


  /**
   * Clears the password and answer entries used by this operation.
   * Invoked when the operation throws an exception.
   */
  public void cleanUp() {
    // PasswordObj and AnswerObj are not cleared here and stay in the preferences.
    preferences.clear("Password");
    preferences.clear("Answer");
    preferences.clear("NewPassword");
    preferences.clear("ConfirmedNewPassword");
  }


  public String getName() {
    return "ResetPassword";
  }
}
