/*
 * Creates a new user profile from values in the shared preferences, checks them, builds either
 * roaming or file storage, seeds it with application entries, saves it and publishes it back into
 * preferences. doOp reads its inputs, reads extra personal and question fields only for roaming
 * version "+6.0", runs the required-value checks, builds the Password object, reserves the profile
 * name, adds three AppStorage entries and saves. When the profile already exists, it clears the
 * typed passwords and redirects the page, then turns a pending rollback or cancel flag into its
 * exception or asks for the existing-profile confirmation UI. On a password-quality failure it
 * clears the passwords and sets an error code; cleanUp later removes the secret inputs.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.FileProfileStorage;
import com.fentelor.pta.storage.ProfileExistsException;
import com.fentelor.pta.storage.RoamingStorage;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.PasswordInvalidException;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Hashtable;

public class CreateProfile extends Operation {
    private static final Log log =
    Log.getInstance(CreateProfile.class.getName());
    /**
     * Timing starts at the top of doOp and is stopped and recorded only at its end, so a run that
     * leaves through an exception records no SLA values.
     */
    private SLARecorder slaRecorder = SLARecorder.getInstance(CreateProfile.class.getName());
    /**
     * Relative folder of two segments, each ending with the platform separator, later appended to
     * the user's home directory.
     */
    private static final String LOCAL_PROFILE_PATH = "VeriSign" +
	System.getProperty("file.separator") + "PTA" +
	System.getProperty("file.separator");
    /**
     * The home directory is read inside doPrivileged so the property read uses this class's own
     * permissions rather than those of the calling code on the stack.
     */
    private static final String DEFAULT_LOCAL_USER_PATH =
	(String)AccessController.doPrivileged(new PrivilegedAction() {
		public Object run() {
		    return System.getProperty("user.home");
		}
	    });
    /**
     * With home "/home/u" and separator "/", this gives "/home/u/" followed by the relative
     * folder; it is used only when preferences hold no LocalStoragePath.
     */
    private static final String DEFAULT_LOCAL_STORAGE_PATH =
	DEFAULT_LOCAL_USER_PATH + System.getProperty("file.separator") +
	    LOCAL_PROFILE_PATH;

    /**
     * Shared boxed zero used to start the invalid-try counter of a new profile.
     */
    private static final Integer ZERO_ATTEMPT = new Integer(0);

    public CreateProfile() {
    }

    public void doOp() throws VerisignException {

        slaRecorder.start();

	String appContextName =
	    preferences.getString("AppContextName");
	String applicationHost =
	    preferences.getString("ApplicationHost");
	String userName =
	    preferences.getString("UserName");
	String password =
	    preferences.getString("Password");
	String confirmedPassword =
	    preferences.getString("ConfirmedPassword");
	String reqPasswordQuality =
	    preferences.getString("RequiredPasswordQuality");
	Integer pwdLenDefMin =
	    preferences.getInteger("PasswordLenDefMin");
	Integer profileTimeout =
	    preferences.getInteger("ProfileTimeout");
	Integer maxLockOutTries =
	    preferences.getInteger("PasswordLockOutTries");
	Integer unlockPeriod =
	    preferences.getInteger("ProfileUnlockPeriod");
	String storageType =
	    preferences.getString("StorageType");
        int passwordLenDefMin;
        // These defaults are used when the storage is not roaming or the roaming version is not
        // "+6.0": the fields stay empty strings, pass the null checks below and reach
        // RoamingStorage as empty values.
        String roamingVersion      = "1.2";
	String firstName           = "";
	String lastName            = "";
	String emailAddress        = "";
        Password answerObj         = null;
        String question   = "";
        String answer     = "";

  	log.debug("apphost: " + applicationHost + " appContextName: " + appContextName);

        if ("Roaming".equals(storageType)) {
            roamingVersion = preferences.getString("RoamingVersionInfo");
            log.info("*** In CreateProfile.java: version " + roamingVersion);

            // Only version "+6.0" pulls names, email, question and answer from preferences, so
            // only in that case can the null check below fail on them.
            if (roamingVersion.equals("+6.0")) {
                firstName = preferences.getString("mail_firstName");
                lastName = preferences.getString("mail_lastName");
                emailAddress = preferences.getString("mail_email");
                question = preferences.getString("Question");
                answer = preferences.getString("Answer");
            }

            log.debug("lastName: " + lastName + " emailAddress: "  + emailAddress);
            log.debug("question: " + question);
            log.debug("userName: " + userName + " firstName: "  +   firstName);

            if ((firstName == null) || (lastName == null) ||
                (emailAddress == null) || (question == null) ||
                (answer == null)) {
                throw new VerisignException(16683);
            }

            // The answer is wrapped in a Password object and stored under AnswerObj, so other
            // operations sharing these preferences can read it.
            if  (roamingVersion.equals("+6.0")) {
                 answerObj = new Password(answer);
                 preferences.put("AnswerObj", answerObj);
            }
        }

	// All of these must be present; a missing one throws code 16683, while a missing storage type
	// or lockout count throws 16682.
	if (applicationHost == null || appContextName == null || userName == null ||
	    password == null || confirmedPassword == null || reqPasswordQuality
	    == null || pwdLenDefMin == null || profileTimeout == null ||
	    unlockPeriod == null)
	    throw new VerisignException(16683);

	if (storageType == null || maxLockOutTries == null)
	    throw new VerisignException(16682);

	passwordLenDefMin = pwdLenDefMin.intValue();

	// The default path is set only when none is present, so a caller's path wins and the later
	// read of LocalStoragePath finds a value.
	if (preferences.get("LocalStoragePath") == null)
	    preferences.put("LocalStoragePath",
	        DEFAULT_LOCAL_STORAGE_PATH);
	preferences.put("MaxLockOutTries",
	    maxLockOutTries);
	try {
	    // A PasswordInvalidException from this block is handled by the second catch below, which
	    // clears both typed passwords.
	    Password pwdObj = Password.createPassword(password,
		confirmedPassword, reqPasswordQuality, passwordLenDefMin);

	    preferences.put("PasswordObj", pwdObj);
	    // For example, user "user1" and context "Mail" give the profile name "user1's Mail", used
	    // by both storage kinds.
	    String profileName = userName + "'s " + appContextName;
	    AbstractStorage profileStorage = null;
	    if (storageType.equals("Roaming")) {
        	// Roaming creation needs client info bytes and their signature already placed in
        	// preferences; if either is missing it throws 16683.
        	byte clientInfo[] = (byte[])preferences.get("RoamingClientInfo");
        	byte clientInfoSig[] = (byte[])preferences.get("RoamingClientInfoSig");
	        if (clientInfo == null || clientInfoSig == null)
	            throw new VerisignException(16683);

                String encodedAnswer = "";

                if (roamingVersion.equals("+6.0")) {
                    // Encrypt the question with a key digested from the
                    // upper-cased user name and a fixed seed, then encode it.

                    byte[] pw_seed = (userName.toUpperCase()+
                                      "ROAMING_SEED_PLACEHOLDER").getBytes();
                    // The key depends only on the upper-cased user name and the seed, so "user1"
                    // and "USER1" produce the same key; HascCoder then turns the encrypted bytes
                    // into text.
                    byte[] return_seed = CryptoUtil.getDigest(pw_seed);
                    HascCoder hasc = new HascCoder();
                    byte[] encrypted = CryptoUtil.encrypt(question.getBytes(),
                                                          return_seed);
                    encodedAnswer    = new String(hasc.encode(encrypted));
                }

	        // The user name is reserved and the create flag set before any application entries are
	        // added or the profile is saved.
	        profileStorage = new RoamingStorage(profileName,
                    pwdObj, clientInfo, clientInfoSig,
                    firstName, lastName,
                    emailAddress, encodedAnswer,
                    answerObj, roamingVersion,
                    answer);
                ((RoamingStorage)profileStorage).reserveUserName();
                ((RoamingStorage)profileStorage).setCreateFlag();
	    } else {
		String localStoragePath = preferences.getString(
		    "LocalStoragePath");
        	if (localStoragePath == null)
            	    throw new VerisignException(16682);
		if (localStoragePath == null)
		    localStoragePath = DEFAULT_LOCAL_STORAGE_PATH;

                // The name is reserved under the chosen path before the storage object is built.
                FileProfileStorage.reserveUserName(profileName, localStoragePath);

	        profileStorage = new FileProfileStorage(profileName, pwdObj,
		    localStoragePath);
	    }

            // Store the default application infos
            AppStorage pta_app = new AppStorage("VeriSign Personal Trust Agent",
                                                "VeriSign, Inc.", new Hashtable());
            // The first entry holds the timeout, lockout and unlock settings, plus the last
            // invalid try set to now and an invalid-try count of zero, and is stored with flag
            // false.
            pta_app.setProperty("Timeout_Period", profileTimeout);
            pta_app.setProperty("Max_LockOut_Tries", maxLockOutTries);
            pta_app.setProperty("Unlock_Period", unlockPeriod);
            pta_app.setProperty("Last_Invalid_Try", new Date());
            pta_app.setProperty("Invalid_Tries", ZERO_ATTEMPT);

            profileStorage.getDB().setApplicationInfo(pta_app, false);

            AppStorage epta_app = new AppStorage("VeriSign Encrypted Personal Trust Agent",
                                                 "VeriSign, Inc.", new Hashtable());
            // The second entry repeats the three settings without the try counters and is stored
            // with flag true, as is the third entry, which carries only the calling application's
            // name and host.
            epta_app.setProperty("Timeout_Period", profileTimeout);
            epta_app.setProperty("Max_LockOut_Tries", maxLockOutTries);
            epta_app.setProperty("Unlock_Period", unlockPeriod);
            profileStorage.getDB().setApplicationInfo(epta_app, true);

            AppStorage app = new AppStorage(appContextName, applicationHost, new Hashtable());
            profileStorage.getDB().setApplicationInfo(app, true);

            // Storage, access time and ProfileExists=FALSE are published only after save returns,
            // so a failed save leaves no Storage entry in preferences.
            profileStorage.save();
	    preferences.put("ProfileAccessTime", new Date());
            preferences.set("Storage", profileStorage);
	    preferences.set("ProfileExists", Boolean.FALSE);
        } catch (ProfileExistsException e) {
	    // profile exists exception
	    log.warn("Caught a ProfileExistsException in create profile");
	    preferences.clear("Password");
	    preferences.clear("ConfirmedPassword");
	    preferences.set("ProfileExists", Boolean.TRUE);

     	    // The page is sent to jpta.html under the applet code base; a code base ending in
     	    // "/pta/" gives ".../pta/jpta.html" in the same window.
     	    String redirectHTML = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString();

       	    redirectHTML += "jpta.html";

      	    try {
       	        ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument((new URL(redirectHTML)), "_self");
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }

	    // Each flag is reset to "false" before its exception is thrown, so the next run does not
	    // act on it again; rollback is checked before cancel.
	    if(preferences.get("ROLL_BACK_REQUEST").equals("true")) {
	        preferences.set("ROLL_BACK_REQUEST", "false");
	        throw new RollBackRequestedException("Initial");
	    }

	    if(preferences.get("USER_CANCEL_OPERATION").equals("true")) {
	        preferences.set("USER_CANCEL_OPERATION", "false");
	        throw new UserCancelledOperationException();
	    }

            // When neither flag is set, it names the confirmation UI to show and rethrows the
            // original ProfileExistsException to the caller.
            preferences.set("DISPLAY_UI", "UseExistingProfileConfirmationUI");
	    throw e;
        } catch (PasswordInvalidException e) {
            // password invalid exception
	    log.warn("Caught a PasswordInvalidException in create profile: Password does not match required Password quality.");
	    preferences.clear("Password");
	    preferences.clear("ConfirmedPassword");
            preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.NEW_USER_INVALID_LOGIN_ENTERED));
	    throw e;
        }

        // The total time is recorded first, then adjusted by adjustDelta before the second SLA
        // value is recorded.
        slaRecorder.stop();
        slaRecorder.recordSLA("ATS::PTS::TOTAL_CREATEPROFILE");
        slaRecorder.adjustDelta();
        slaRecorder.recordSLA("ATS::PTS::SLA_CREATEPROFILE");
    }

    /**
     * Only the raw password, confirmation, question and answer strings are cleared; PasswordObj,
     * AnswerObj and Storage stay in preferences.
     */
    public void cleanUp() {
	preferences.clear("Password");
	preferences.clear("ConfirmedPassword");
        preferences.clear("Question");
        preferences.clear("Answer");
    }

    public String getName() {
        return "CreateProfile";
    }
}
