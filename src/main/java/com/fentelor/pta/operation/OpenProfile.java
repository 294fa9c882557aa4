/*
 * Opens a user's profile, either roaming or file-based, using settings read from the shared
 * Preferences, then loads it and reads timeout, lock-out and unlock values from its application
 * entries. On success it writes the storage, the password object and these values back into
 * preferences for later operations, and unDoOp removes them again. A wrong password or an unknown
 * profile raises a static counter shared by every instance; once it reaches the configured limit,
 * a lock-out error is thrown. Older profiles without the encrypted entry get one created and
 * saved.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.RoamingStorage;
import com.fentelor.pta.storage.FileProfileStorage;
import com.fentelor.pta.storage.StorageDataException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Hashtable;

public class OpenProfile extends Operation {

    private static final Log log = Log.getInstance( OpenProfile.class.getName() );
    private SLARecorder slaRecorder = SLARecorder.getInstance( ChangePassword.class.getName() );

    /**
     * Relative folder under the home directory; it ends in a separator, so
     * DEFAULT_LOCAL_STORAGE_PATH ends with one as well.
     */
    private static final String LOCAL_PROFILE_PATH = "VeriSign" 
                                         + System.getProperty( "file.separator") 
                                         + "PTA" 
                                         + System.getProperty( "file.separator");

    /**
     * The home directory is read inside doPrivileged, so the lookup uses this class's own
     * permissions even when less privileged code is on the call stack.
     */
    private static final String DEFAULT_LOCAL_USER_PATH = (String)AccessController.doPrivileged(
        new PrivilegedAction() {
            public Object run() {
                return System.getProperty( "user.home");
            }
        }
    );
    
    private static final String DEFAULT_LOCAL_STORAGE_PATH = DEFAULT_LOCAL_USER_PATH 
                                                + System.getProperty("file.separator") 
                                                + LOCAL_PROFILE_PATH;

    /**
     * Static and public, so one count is shared by all OpenProfile instances in the JVM. It goes
     * back to 0 after a profile loads and its settings are read, and it rises by one on each
     * failed open.
     */
    public static int numOfInvalidTries = 0;
    public void doOp() throws VerisignException {
      // stop and the SLA records run only when doOp reaches its end without throwing, so a failed
      // open starts the timer but never records it.
      slaRecorder.start();
        String applicationContext = preferences.getString("AppContextName");
        String userName = preferences.getString("UserName");
        Integer profileActiveDefault = preferences.getInteger("ProfileTimeout");
        String profileStorageType = preferences.getString("StorageType");
        Integer maxNumOfLoginTries = preferences.getInteger("PasswordLockOutTries");
        String passwordStr = preferences.getString("Password");
        String roamingVersionInfo = preferences.getString("RoamingVersionInfo");
        
        // Missing credentials or context raise a different code from the missing storage type or
        // try limit checked next.
        if ( applicationContext == null || userName == null || passwordStr == null )
            throw new VerisignException(16683);

        if ( profileStorageType == null || maxNumOfLoginTries == null )
            throw new VerisignException(16682);
        int numOfTriesAllowed = maxNumOfLoginTries.intValue();

        Password password = new Password( passwordStr );
        
        // The profile name joins the user and context with "'s ", e.g. user "u1" and context "App"
        // give "u1's App".
        String profileName = userName + "'s " + applicationContext;
        
        try {
            AbstractStorage storage = null;
            // The match is exact and case-sensitive, so any other value, including "roaming",
            // selects file storage.
            if ( profileStorageType.equals( "Roaming" ) ) {
                byte[] clientInfo = (byte[])preferences.get( "RoamingClientInfo" );
                byte[] clientInfoSig = (byte[])preferences.get( "RoamingClientInfoSig" );
                // Roaming storage cannot be built without both the client info bytes and their
                // signature.
                if ( clientInfo == null || clientInfoSig == null ) {
                    throw new VerisignException(16683);
                }
          try {
            storage = new RoamingStorage( profileName, password, clientInfo, clientInfoSig, roamingVersionInfo);
          } catch (VerisignException ve) {
            log.error("Could not access roaming profile", ve);
            throw ve;
          }
            }
            else {
                String profileStoragePath = preferences.getString( "LocalStoragePath" );
                // With no configured path, the profile is looked for under the home directory in
                // VeriSign/PTA/.
                if (profileStoragePath == null)
                    profileStoragePath = DEFAULT_LOCAL_STORAGE_PATH;
                storage = new FileProfileStorage(profileName, password, profileStoragePath);
            }                
            // A StorageDataException or CryptoStorageException that surfaces from here onward
            // reaches the handlers below, which count the failure.
            storage.load();
            
          // Every property read here must hold an Integer, because each value is cast and then
          // unboxed with intValue.
          AppStorage storageObject = storage.getDB().getApplicationInfo("VeriSign Personal Trust Agent",false);
          int ampProfileActiveDefault = ((Integer)storageObject.getProperty("Timeout_Period")).intValue();
          int ampMaxNumOfLoginTries = ((Integer)storageObject.getProperty("Max_LockOut_Tries")).intValue();
          int ampProfileUnlockPeriod = ((Integer)storageObject.getProperty("Unlock_Period")).intValue();
          int storedInvalidTries = ((Integer)storageObject.getProperty("Invalid_Tries")).intValue();

      
          numOfInvalidTries=0;
          AppStorage storageObj;
          
          // Profiles without the encrypted entry keep it under the application context; migrate it below.
          boolean ptaAppUpgrade = false;
          storageObj = storage.getDB().getApplicationInfo("VeriSign Encrypted Personal Trust Agent", true);
          // Falls back to the entry named after the application context and marks the profile for
          // the migration below.
          if ( storageObj == null ) {
                ptaAppUpgrade = true;
                storageObj = storage.getDB().getApplicationInfo(applicationContext, true);
          }

          int cpProfileActiveDefault = ((Integer)storageObj.getProperty("Timeout_Period")).intValue();
          int cpMaxNumOfLoginTries = ((Integer)storageObj.getProperty("Max_LockOut_Tries")).intValue();
          int cpProfileUnlockPeriod = ((Integer)storageObj.getProperty("Unlock_Period")).intValue();
                
          // Copies the three values into a new encrypted entry and saves at once, so the next open
          // finds that entry and skips this step.
          if (ptaAppUpgrade)
          {
          	AppStorage properObj = new AppStorage("VeriSign Encrypted Personal Trust Agent", "VeriSign, Inc.", new Hashtable());
          	properObj.setProperty("Timeout_Period", new Integer(cpProfileActiveDefault));
          	properObj.setProperty("Max_LockOut_Tries", new Integer(cpMaxNumOfLoginTries));
          	properObj.setProperty("Unlock_Period", new Integer(cpProfileUnlockPeriod));

          	storage.getDB().setApplicationInfo(properObj, true);
          	storage.save();
          }
                

          // A mismatch is only logged and does not stop the open; the values from storageObj are
          // the ones written to preferences below.
          if (cpProfileActiveDefault != ampProfileActiveDefault ||
          	cpMaxNumOfLoginTries != ampMaxNumOfLoginTries ||
          	cpProfileUnlockPeriod != ampProfileUnlockPeriod)
          {
          	log.error("Profile timeout values are not the same.  This profile has probably been corrupted.");
          }
          
          
          // These keys are the ones unDoOp clears, so any key added here should also be cleared
          // there.
          this.preferences.set( "ProfileAccessTime", new Date() );
          this.preferences.set( "ProfileUnlockPeriod", new Integer(cpProfileUnlockPeriod));
          this.preferences.set( "ProfileTimeout", new Integer(cpProfileActiveDefault));
          this.preferences.set( "MaxLockOutTries", new Integer(cpMaxNumOfLoginTries));
          
          this.preferences.set( "Storage", storage );
          this.preferences.put( "PasswordObj", password );
        }

      catch(StorageDataException sde)
      {
        log.info("Could not open the storage at all because the profile name does not exist.");
        // Clears the typed password, so a retry needs a new entry, and sets the message code the
        // UI shows.
        this.preferences.clear("Password");
        this.preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.OPEN_PROFILE_INVALID_LOGIN_ENTERED));
        numOfInvalidTries++;
        log.info("numofInvalidTries now is ::"+numOfInvalidTries);
        // With a limit of 3, failures one and two rethrow the original exception, and the third
        // throws 16670. A limit of 0 or less locks out on the first failure.
        if (numOfInvalidTries >= numOfTriesAllowed)
        {
          log.debug("invalidtries "+numOfInvalidTries+"reached the limit  "+numOfTriesAllowed);
          log.warn("your profile locked out since max no of invalid tries reached");
          throw new VerisignException(16670);
        }
        else
          throw sde;
      }
      catch(CryptoStorageException cse)
      {
        // Counts the same way as an unknown profile. Because Operation.execute skips cleanUp for a
        // CryptoStorageException, only the lock-out path, which throws a plain VerisignException,
        // gets cleanUp.
        log.warn("Could not open the storage at all because the password is wrong.");
        this.preferences.clear("Password");
        this.preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.OPEN_PROFILE_INVALID_LOGIN_ENTERED));
        numOfInvalidTries++;
        if (numOfInvalidTries >= numOfTriesAllowed)
        {
          log.warn("your profile locked out since max no of invalid tries reached");
          throw new VerisignException(16670);
        }
        else
          throw cse;
      }
      slaRecorder.stop();
      slaRecorder.recordSLA("ATS::PTS::TOTAL_OPENPROFILE");
      slaRecorder.adjustDelta();
      slaRecorder.recordSLA("ATS::PTS::SLA_OPENPROFILE");    
    }


    /**
     * Removes every key that doOp sets, plus UserName and Password. It does not reset
     * numOfInvalidTries.
     */
    public void unDoOp(Controller cont) {
        log.info("OpenProfile.unDoOp -- current state = " + cont.getState());

        preferences.clear( "UserName" );
        preferences.clear( "Password" );
        preferences.clear( "ProfileTimeout" );
        preferences.clear( "ProfileUnlockPeriod" );
        preferences.clear( "ProfileAccessTime" );
        preferences.clear( "MaxLockOutTries" );
        preferences.clear( "Storage" );
        preferences.clear( "PasswordObj" );
    }

    /**
     * Any exception from clearing the password is swallowed, so cleanUp never fails execute's
     * finally block.
     */
    public void cleanUp() {
        try {
            preferences.clear("Password");
        } catch(Exception e) {
        }
    }

    public String getName() {
        return OPEN_PROFILE;
    }
}
