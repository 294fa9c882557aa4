package com.fentelor.pta.storage;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.roaming.RoamingClient;

/**
 * RoamingStorage is responsible for loading and saving data that is stored
 * in the storage provided via the Roaming servers.
 */
public class RoamingStorage extends AbstractStorage {

   /** Logger for this class
   */
    private static final Log log = Log.getInstance(RoamingStorage.class.getName()); 

    /**
     * Client instance for the back end communication protocol.
     */
    private RoamingClient session;

    /**
     * Whether the username was reserved in the first place
     */
    private int reservationStatus;

    /**
     * Flag indicating that we are creating a new profile
     */
    private boolean createFlag = false;

    /**
     * Users login name
     */
    private String userName = "";

    /**
     * User's password
     */
    private Password password;

    /**
     * Constant indicating we are doing an enhanced roaming operation
     **/
    final static String ENHANCED_ROAMING_VERSION = "+6.0";

    /**
     * Constant indicating we are doing a basic roaming operation
     **/
    final static String BASIC_ROAMING_VERSION = "1.2";

    /**
     * Profile version for enhanced roaming
     **/
    private String version = "";

    /**
     * Constructs the storage, sets the password and starts a
     * Roaming session.
     */
    public RoamingStorage(String userName, Password pin, byte[] client_ID,
		byte[] auth_Resp)
		throws VerisignException{
        // The password is set before the session exists; with no previous password, setPassword
        // does no change-password call and no load or save, which would otherwise use the null
        // session.
        this.setPassword(pin);
	session = new RoamingClient();
	session.startSession(userName, pin, client_ID, auth_Resp );
    }

    /**
     * Constructs the storage, sets the password and starts a
     * Roaming session with question/answer/expire information.
     *
     */
    public RoamingStorage(String userName, Password pin, byte[] client_ID,
		byte[] auth_Resp, String quiz, String userAnswer,
                String duration, String question, Password oldpin, String oldquiz,
                String oldanswer )
                throws VerisignException{
        this.setPassword(pin);
        session = new RoamingClient();
        session.startSession(userName, pin, client_ID, auth_Resp,
                quiz, userAnswer, duration, question, oldpin, oldquiz, oldanswer );
    }

    /**
     * Constructs the storage and starts a Roaming session without
     * setting a password.
     *
     * @param userName string
     * @param client_ID byte array
     * @param auth_Resp byte array
     */
    public RoamingStorage(String userName, byte[] client_ID, byte[] auth_Resp)
		throws VerisignException{
        session = new RoamingClient();
	session.startSession(userName, client_ID, auth_Resp );
    }
    
    
    /**
     * Constructor for enhanced roaming
     *
     * @param userName string
     * @param pin password
     * @param client_ID byte array
     * @param auth_Resp byte array
     * @param version roaming protocol version
     */
    public RoamingStorage(String userName, Password pin, byte[] client_ID,
		byte[] auth_Resp, String version)
		throws VerisignException{
        // Enhanced roaming goes through the reset-password path instead of change-password; either
        // way no remote call is made here, as no previous password is held yet.
        if (version.equals(RoamingStorage.ENHANCED_ROAMING_VERSION)) {
            log.debug ("ENHANCED_ROAMING_VERSION: "+version);
            this.resetPassword(pin);
        } else {
        this.setPassword(pin);
        }
	session = new RoamingClient();
	session.startSession(userName, pin, client_ID, auth_Resp, version );
    }

    /**
     * Get user question
     * @return String
     */
    public String getUserQuestion() throws VerisignException{
        return session.getUserQuestion();
    }

    /** Reserve user Name
     */
    public void reserveUserName() throws VerisignException{
        // Status 1 means the name was reserved, 2 that a profile already exists; any other value
        // is treated as failure.
        reservationStatus = this.session.reserveUserName();
        if (reservationStatus == RoamingClient.USERNAME_STATUS_NEW) {
            // happy state.  Do nothing.
        } else if (reservationStatus == RoamingClient.USERNAME_STATUS_RECOVERABLE) {
            ProfileExistsException e = new ProfileExistsException(
                                    16665);
            log.warn("Warning: User profile already exists");
            throw e;
        } else{
            VerisignException e = new VerisignException(
                                    16671,
                                    "Could not reserve user name");
            log.error("Error: Could not reserve user name", e);
            throw e;
        }
    }


    /**
     * Set the password for this storage.  This method will also
     * change the profile password from the old password to the
     * new password via the change password Roaming protocol.
     * @param pin New password for this profile
     * @exception StorageException
     */
    public void setPassword(Password pin) throws StorageException {
        try {
            // Only a later password change reaches the server; the first call just records the
            // password.
            if (password != null) {  //change password if we had one before
                session.changePassword(password, pin);
            }
            // Recorded before the local re-encryption, so if that fails the server and this field
            // already hold the new password.
            password = pin; //save password for change password later
            super.setPassword(pin);   //this will change password inside pta
        } catch (VerisignException e) {
            // Any failure, remote or local, is reported under this one storage error code.
            throw new StorageException(16656, e);
        }
    }


    /**
     * Reset the password for this storage.  This method will also
     * change the profile password from the old password to the
     * new password via the reset password Roaming protocol.
     * @param pin New password for this profile
     * @exception StorageException
     */
    public void resetPassword(Password pin) throws StorageException {
        try {
            if (password != null) {  //change password if we had one before
                session.resetPassword(password, pin);
            }
            password = pin; //save password for change password later
            super.setPassword(pin);   //this will change password inside pta
        } catch (VerisignException e) {
            log.debug("**** In RoamingStorage: caught StorageException");
            // Unlike setPassword, the underlying error code is kept rather than replaced.
            throw new StorageException(e.getErrCode(), e);
        }
    }


    /**
     * Reads stored data from the storage.
     *
     * @throws StorageException
     **/
    public void load() throws StorageException {
        byte[] recovered = null;
        try {
            log.debug("Recovering Profile in load()");
            // A null result means no profile data was recovered and the database is left as it is.
            recovered = session.recover();
             
            // nothing is loaded when no profile data was recovered
            if (recovered != null) {

                super.codec.decode(recovered);
                // Clearing runs only after a successful decode; if decode throws, the recovered
                // bytes are not cleared here.
                session.clear(recovered);

            }
        } catch (StorageDataException e) {
            // Data and crypto failures are rethrown unchanged so callers can tell them apart;
            // other errors are wrapped below.
            throw e;
        } catch (CryptoStorageException e) {
            throw e;
        } catch (VerisignException e) {
            throw new StorageException (e);
        }
    }

    /**
     * saves the storage.
     *
     * @throws StorageException
     */
    public void save() throws StorageException {
        byte[] encoded = null;
        try {
            encoded = super.codec.encode();
            // An existing profile is updated; after setCreateFlag the first save stores a new one
            // instead.
            if (!createFlag) {
                session.update(encoded);
		if (2 > log.getDebugLevel()) {
		}
            } else {
                session.store(encoded);
                // Reset after one store, so later saves update the profile just created.
                createFlag = false;
		if (2 > log.getDebugLevel()) {
		}
            }
        } catch (VerisignException e) {
            throw new StorageException (e);
        }

	// the profile has been stored
        this.reservationStatus = RoamingClient.USERNAME_STATUS_RECOVERABLE;
    }

    /**
     * Delete the contents of the storage object.
     *
     * @throws StorageException
     **/
    public void delete() throws StorageException {
        try {
            session.delete();
        } catch (VerisignException e) {
            throw new StorageException(16655, e);
        }
    }


    /**
     * This does any needed cleanup work.
     * Currently this will only end the session.
     */
    protected void finalize() {
	// Runs on garbage collection; a storage whose constructor failed before the session was
	// created would have a null session here.
	session.endSession();
    }

    /**
     * @return returns reservation status and if password already exists
     */
    public int getReservationStatus() {
	return reservationStatus;
    }

    /**
     * Sets the createFlag.
     * This signifies we are creating a new profile.
     */
    public void setCreateFlag() {
        createFlag = true;
    }
    
    /**
     * @return The user's login name
     */ 
    public String getUserName() {
	return userName;
    }

    /**
     * Sets the user's login name
     * @param name login name
     */
    public void setUserName(String name) {
	this.userName = name; 
    } 


    /**
     * @return The Roaming Protocol Version of the profile
     */ 
    public String getVersion() {
	return version;
    }

    /**
     * Sets the Enhanced Roaming Version of the profile
     * @param vers Roaming Protocol Version
     */
    public void setVersion(String vers) {
	this.version = vers; 
    } 
}
