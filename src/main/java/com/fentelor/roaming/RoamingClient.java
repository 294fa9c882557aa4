package com.fentelor.roaming;

import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.pta.util.WhiteOut;

/**
 * Manages the roaming profile storage activities.
 *
 */

public class RoamingClient {
    private static final Log log =
        Log.getInstance(RoamingClient.class.getName());

    /**
     * Status values that reserveUserName may return.
     */
    public static final int USERNAME_STATUS_UNKNOWN = 0;
    public static final int USERNAME_STATUS_NEW = 1;
    public static final int USERNAME_STATUS_RECOVERABLE = 2;
    public static final int USERNAME_STATUS_PARTIALLY_USED = 3;

    public static String ROAMING_VERSION = "1.2";
    /**
     * Shared by all instances. update stores a copy of the session key here.
     */
    public static byte[] symmetric_key = null;


    // State for the roaming pipe.
    private RoamingSession session;

    /**
     * Begin session
     * @param userId the user ID
     * @param password the user password
     * @param storageUrl storage server URL
     * @param storageId storage server ID
     * @throws VerisignException on error
     */
    public void startSession(String userId, Password password, byte[] storageUrl,
        byte[] storageId) throws VerisignException {
      // Every operation below uses this session, so startSession must be called first or they fail
      // on a null session.
      session = new RoamingSession(userId, password, storageUrl, storageId);
    }


    /**
     * Begin session
     * @param userId the user ID
     * @param password the user password
     * @param serverInfo roaming server info
     * @throws VerisignException on error
     */
    public void startSession(String userId, Password password, RoamingServerInfo serverInfo)
            throws VerisignException {
        session = new RoamingSession(userId, password, serverInfo);
    }

    /**
     * Begin session
     * @param userId the user ID
     * @param password the user password
     * @param storageUrl storage server URL
     * @param storageId storage server ID
     * @param passwordCheckFor2ndPassword password for question
     * @throws VerisignException on error
     */
    public void startSession(String userId, Password password, byte[] storageUrl,
            byte[] storageId, String passwordCheckFor2ndPassword) throws VerisignException {

      session = new RoamingSession(userId, password, storageUrl, storageId, passwordCheckFor2ndPassword);
    }


    /**
     * Begin roaming protocol
     * @param userId the user name
     * @param password the initial user password
     * @param storageUrl storage server URL
     * @param storageId storage server ID
     * @param firstName the user first name
     * @param lastName  the user last name
     * @param emailAddress the user email address
     * @param question   the user's security question
     * @param answer  the user's security answer
     * @param company : client's company field
     * @param department : client's department field
     *
     * @throws VerisignException
     */
    public void startSession(String userId, Password password, byte[] storageUrl,
        byte[] storageId,
        String firstName, String lastName,
        String emailAddress,
        String question, Password answer,String company, String department
        ) throws VerisignException {

      session = new RoamingSession(userId, password, storageUrl, storageId, firstName, lastName,
                                    emailAddress, question, answer, company, department
          );
    }


    public void startSession(String userId, Password pwd, RoamingServerInfo info, String firstName, String lastName,
                             String emailAddress, String question, Password answer,String company, String department
                             ) throws VerisignException {
        session = new RoamingSession(userId, pwd, info, firstName, lastName, emailAddress, question, answer,company, department);
    }


    /**
     * Begin roaming protocol
     * @param userId the user name
     * @param storageUrl storage server URL
     * @param storageId storage server ID
     *
     * @throws VerisignException
     */
    public void startSession(String userId, byte[] storageUrl, byte[] storageId)
        throws VerisignException {
      session = new RoamingSession(userId,
          new RoamingServerInfo(storageUrl, storageId));
    }




    /**
     *
     * getUserQuestion
     *
     * Retrieves a user's security question.
     *
     * @return String containing the security question
     *
     */
    public String getUserQuestion() throws VerisignException {
      session.generateSessionTag();
      return session.getUserQuestion();
    }


    /**
     *
     * reserveUserName
     *
     * Determines the status of a user name and attempts to reserve it on the roaming servers.
     *
     * @return An integer identifying the status of the username.
     */
    public int reserveUserName() throws VerisignException {
      session.generateSessionTag();
      return session.reserveName();
    }

    /**
     * Store a profile in the roaming servers.
     * If verification fails the enrollment is rolled back.
     * @param profileData user's profile
     * @throws VerisignException on significant error.
     */
    public void store(byte[] profileData) throws VerisignException {

    	// The operation name is set before the session tag is generated, and later steps read it
    	// back.
    	session.setOperation("epd enroll");

	    session.generateSessionTag();

      try {
    	  
    	// Version "+6.0" derives key material from the security answer. Other versions use keys
    	// without a peer.
    	if (session.getVersion().equals("+6.0")) {
    		
	    	byte[] keyMaterial =
	    			session.keyInit(new Password(session.getAnswer()).getPasswordHash(Password.UTF8_HASH));
	        
	    	session.uploadProfile(profileData, null, keyMaterial);
	
	      	try{
		          // A non-zero verify result is turned into an exception so that the rollback
		          // below runs.
		          if(session.keyVerify(keyMaterial) == 0){
		            // all good
		          }else{
		            throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA);
		          }
	      	} catch (VerisignException e) {
	          	// Enrollment is undone on the servers before the error propagates further.
	          	session.rollbackEnroll(e);
	        	throw e;
	        }
    	
    	} else {
  		
	      session.keyInitWithoutPeer();
	      
	      session.uploadProfile(profileData);
	
	      try{
	        if(session.keyVerify() == 0){
	          // all good
	        }else{
	          throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA);
	        }
	      } catch (VerisignException e) {
	          session.rollbackEnroll(e);
	          throw e;
	      }
	    }
      }catch(VerisignException e){
        // Any failure is reported to the servers as well, after any rollback. clearSecrets is
        // reached only on success.
        session.reportErrorToServers("enroll", e);
        throw e;
      }

      session.clearSecrets();
    }


    /**
     * Update a profile.
     * @param profileData user's profile
     * @throws VerisignException on error
     */
    public void update(byte[] profileData) throws VerisignException {

      session.setOperation("update");

  	  // A recover is run first so that the session key exists. The recovered plaintext itself is
  	  // not needed and is wiped.
  	  WhiteOut.clear(doRecover());
      try {
    	  // upload with a copy so the session's key is not modified
    	  log.debug("In SaveProfile symm key copied");

    	  symmetric_key = Tools.deepCopy(RoamingSession.symmetricKey);
    	  session.uploadProfile(profileData,symmetric_key, null);
	    
    	  log.debug("In SaveProfile symm key used for upload");

      }catch(Exception e){
        session.reportErrorToServers("update", e);
        // Every failure is rewrapped with ERR_SERVER_INFO_MISS_DATA, whatever the original cause.
        throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA, e);
      }

      session.clearSecrets();
    }

    /**
     * Download profile for a user
     * @return user profile
     * @throws VerisignException on error
     */
    public byte[] recover() throws VerisignException {
        session.setOperation("recover");
        byte[] plaintext = doRecover();
        session.clearSecrets();
      	return plaintext;
    }


    /**
     * Recover user's profile.
     */
    private byte[] doRecover() throws VerisignException {
      byte[] plaintext = null;

      log.debug("roamingclient.update called");
      session.generateSessionTag();

      ProfileDecryptor decryptor = null;
      log.debug("session.getVersion() ---> " + session.getVersion());
      // With "+6.0", the answer-based key is tried unless the operation is "update" or "change
      // pwd". Any failure falls back to a key without a peer.
      if (session.getVersion().equals("+6.0"))
      {
	      // try with user's password + answer.
	      try {
	    	  if (!session.getOperation().equals("update") &&
	    			  !session.getOperation().equals("change pwd")) {
		          session.keyInit(
		              new Password(session.getAnswer()).getPasswordHash(Password.UTF8_HASH));
	    	  } else {
	    		  session.keyInitWithoutPeer();
	    	  }
	          }catch(Exception e){
	        	  session.keyInitWithoutPeer();
	          }
      }
      else{
    	  session.keyInitWithoutPeer();
      }

      try{

          log.debug("RoamingClient.doRecover -- downloading profile from storage servers.");
          decryptor = session.downloadEncryptedProfile();
          // Decryption uses the client key set up above, so the key-init step must come before
          // this.
          plaintext = decryptor.decryptProfile(session.getClientKey());

          log.debug("RoamingClient.doRecover -- Confirm with roaming servers that K is correct.");
		  session.keyVerify();

          return plaintext;
      }catch(Exception e){
        session.reportErrorToServers("recover", e);
        // The partial plaintext is wiped before the error is rethrown.
        WhiteOut.clear(plaintext);
        // ERR_SERVER_ID_MISSING surfaces as a CryptoStorageException. Every other failure becomes
        // ERR_SERVER_INFO_SIG_MISMATCH, with the cause kept.
        if ( (e instanceof VerisignException )
            && (((VerisignException) e).getErrCode() == RoamingErrorCodes.ERR_SERVER_ID_MISSING ) ){
          throw new CryptoStorageException ((VerisignException)e);
        }
        else{
          throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_SIG_MISMATCH ,e );
        }
      }
    }


    /**
     * Remove a profile from the storage servers.
     * If verification of the delete fails, the delete is rolled back.
     * @throws VerisignException on error
     */
    public void delete() throws VerisignException {

      session.setOperation("delete");

      byte[] plaintext = null;
      ProfileDecryptor decryptor;

      session.generateSessionTag();
      // The download happens before key init here, unlike in doRecover.
      decryptor = session.downloadEncryptedProfile();
      if (session.getVersion().equals("+6.0")) {
	      try {
	        session.keyInit(
	            new Password(session.getAnswer()).getPasswordHash(Password.UTF8_HASH));
	          }catch(Exception e){
	            session.keyInitWithoutPeer();
	      }
	    } else {
	        session.keyInitWithoutPeer();
    }

      try{
          plaintext = decryptor.decryptProfile(session.getClientKey());
		  session.keyVerify();
		  try{
              // Deletion is confirmed with the servers. A non-zero result or an error triggers a
              // full rollback.
              if(session.verifyDelete() ==0){
                // all good
              }else{
                throw new VerisignException(RoamingErrorCodes.ERR_EXTRACT_PUBLIC_KEY_FROM_CERT);
              }
          } catch (VerisignException ve ){
              // rollback delete
              session.rollbackAll(ve,"delete rollback verified");
              throw ve; // rethrow exception up.
          }
      }catch(Exception e){
        session.reportErrorToServers("delete", e);
        WhiteOut.clear(plaintext);
        // The rollback error is rethrown and caught by the outer handler, so it too ends up
        // wrapped as ERR_EXTRACT_PUBLIC_KEY_FROM_CERT.
        throw new VerisignException(RoamingErrorCodes.ERR_EXTRACT_PUBLIC_KEY_FROM_CERT, e);
      }

      session.clearSecrets();
    }


    /**
     * Reset user's password by using Q&A.
     * @param answer user's answer
     * @param newPassword user's new password
     * @throws VerisignException on error
     */
    public void resetPassword(Password answer, Password newPassword) throws VerisignException {

    	session.setOperation("reset pwd");
      	// For a reset, the answer acts as the current password while deriving and decrypting.
      	session.setPassword(answer);
    	session.generateSessionTag();

    	byte[] keyMaterial;
    	byte[] plaintext;
    	byte[] oldETProfile;

    	// Order: derive the new key from the new password, decrypt with the current key, verify,
    	// then re-upload. The new password is set only after the upload succeeds.
    	keyMaterial = session.keyInit(newPassword.getPasswordHash(Password.UTF8_HASH));
    	ProfileDecryptor decryptor = session.downloadEncryptedProfile();
    	plaintext = decryptor.decryptProfile(session.getClientKey());
    	oldETProfile = decryptor.decryptWithFirstKey(session.getClientKey());

    	session.keyVerify(keyMaterial);

    	try {
       		if(session.uploadProfile(plaintext, oldETProfile, keyMaterial) != 0){
            	throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA);
       		}
    	} catch (VerisignException e) {
      		// On upload failure, all servers are rolled back using the new key material, and the
      		// session password stays unchanged.
      		session.rollbackAll(e, "reset pwd rollback verified", keyMaterial);
      		throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA, e);
    	}

    	session.setPassword(newPassword);
    	WhiteOut.clear(oldETProfile);
    	WhiteOut.clear(keyMaterial);
    	session.clearSecrets();
    }


    /**
     * Original change password flow
     * @param oldPassword user's old password
     * @param newPassword user's new password
     * @throws VerisignException thrown exception
     */
    public void changePassword(Password oldPassword, Password newPassword) throws VerisignException {

      session.setOperation("change pwd");

      // Rejected before any server contact, with code 16681.
      if (oldPassword.equals(newPassword)) {
        VerisignException ve = new VerisignException(
            VerisignException.ERR_CHANGE_SAME_PASSWORD,
                                  "Attempt to change password to the same password");

        log.error("Error: Attempt to change password to the same password", ve);

        throw ve;
      }

      // Decryption runs under the old password. The new one is adopted only at the end.
      session.setPassword(oldPassword);
      session.generateSessionTag();

      byte[] keyMaterial;
      byte[] plaintext;
      byte[] oldETProfile;


          keyMaterial = session.keyInit(newPassword.getPasswordHash(Password.UTF8_HASH));
          ProfileDecryptor decryptor = session.downloadEncryptedProfile();
          plaintext = decryptor.decryptProfile(session.getClientKey());
          oldETProfile = decryptor.decryptWithFirstKey(session.getClientKey());

          session.keyVerify(keyMaterial);

          try {
              if (session.uploadProfile(plaintext, oldETProfile, keyMaterial) != 0) {
                throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA);
              }
          }
          catch (VerisignException ve) {
            // Rollback uses the new key material so that servers already updated can be reverted.
            session.rollbackAll(ve, "change pwd rollback verified", keyMaterial);
            ve.printStackTrace();
            throw new VerisignException(RoamingErrorCodes.ERR_SERVER_INFO_MISS_DATA, ve);
          }

      session.setPassword(newPassword);
      // Old profile data and key material are wiped only on success. Failure paths leave them to
      // the garbage collector.
      WhiteOut.clear(oldETProfile);
      WhiteOut.clear(keyMaterial);
      session.clearSecrets();
    }


    /**
     * Shortcut/wrapper method intended to make life safer for people having to handle
     * storage buffers.
     * @param bytes Bytes to be cleared
     */
    public void clear(byte[] bytes) {
        WhiteOut.clear(bytes);
    }

    /**
     * End session and clear its state.
     */
    public void endSession() {
      // Clears the session state. The session object itself stays assigned.
      session.clearSession();
    }

}
