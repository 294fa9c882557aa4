/*
 * Changes the user's password using values held in the shared preferences. doOp checks that the
 * entered old password equals the "PasswordObj" entry, builds a new Password from the new value,
 * its confirmation, the required quality and the minimum length, then writes it to the storage and
 * back into preferences along with a fresh access time. If validation fails, it reports the error
 * code to the applet, clears the new-password entries and rethrows. cleanUp removes every
 * plaintext password entry afterwards.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.PasswordInvalidException;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.util.Date;

public class ChangePassword extends Operation
{
    // Log
    private static final Log log = Log.getInstance( ChangePassword.class.getName() );

    private SLARecorder slaRecorder = SLARecorder.getInstance( ChangePassword.class.getName() );

    private static final boolean DEBUG = false;

    public void doOp()
    throws VerisignException
    {
      slaRecorder.start();
      AbstractStorage storage = (AbstractStorage) preferences.get( "Storage" );
      String oldPassword      = preferences.getString( "OldPassword" );
      String newPassword      = preferences.getString( "NewPassword" );
      String confirmPassword  = preferences.getString( "ConfirmedNewPassword" );
      String passwordQuality  = preferences.getString( "RequiredPasswordQuality" );
      Integer passwordLength  = preferences.getInteger( "PasswordLenDefMin" );

      int minPswLength = 0;

      // All five settings must be present: any null one gives error 16683, and a missing storage
      // gives 16682.
      if( oldPassword != null && newPassword != null && confirmPassword != null && passwordQuality != null && passwordLength != null )
      {
        minPswLength = passwordLength.intValue();

        if( storage != null )
        {
          try
          {
            Password oldPasswordObject;
            Password newPasswordObject;

            oldPasswordObject = new Password( oldPassword );
            Password originalPassword = (Password)preferences.get("PasswordObj");

            // oldPasswordObject is never null after the constructor, so the else branch is reached
            // only when no PasswordObj is stored, which is rejected the same way as a wrong
            // password.
            if( oldPasswordObject != null && originalPassword != null )
            {
                // validate the password to make sure that its the original one
                if( !oldPasswordObject.equals( originalPassword ) )
                {
                  log.info("The old password was invalid");
                  throw new PasswordInvalidException( "the password entered does not match the original password", new Exception() );
                }
            }
            else
            {
                log.info("The old or new password objects was null.");
                throw new PasswordInvalidException( "the password entered does not match the original password", new Exception() );
            }

	    log.info("Password Quality - " + passwordQuality );
	    log.info("Password Length - " + minPswLength );

            // Any PasswordInvalidException raised here or by the old-password check is handled by
            // the catch below.
            newPasswordObject = Password.createPassword( newPassword, confirmPassword, passwordQuality, minPswLength );

            // Storage is updated before preferences, so if setPassword throws, PasswordObj
            // still holds the old password.
            storage.setPassword( newPasswordObject );
            preferences.put( "PasswordObj", newPasswordObject );
            preferences.put( "ProfileAccessTime", new Date() );
          }
          catch( PasswordInvalidException e )
          {
            log.info("Caught a PasswordInvalidException in create profile: Password does not match required Password quality.");
            log.info("Error Code = " + e.getErrCode());

            // send error code back to the front end so that it takes action
            PtaApplet theApplet = (PtaApplet)preferences.get( "Applet" );
            // The error code lets the front end react. Only the new and confirmed entries are
            // cleared, so the old password stays available for a retry.
            theApplet.setLastError( e.getErrCode() );
            preferences.clear( "NewPassword" );
            preferences.clear( "ConfirmedNewPassword" );
            throw e;
          }
        }
        else throw( new VerisignException( 16682 ) );
      }
      else throw( new VerisignException( 16683 ) );
      // Reached only on success, since every failure path throws. Two figures are recorded, one
      // before and one after adjustDelta.
      slaRecorder.stop();
      slaRecorder.recordSLA( "ATS::PTS::TOTAL_CHANGEPASSWORD" );
      slaRecorder.adjustDelta();
      slaRecorder.recordSLA( "ATS::PTS::SLA_CHANGEPASSWORD" );
    }

    /**
     * PasswordObj is kept because it now holds the current password.
     */
    public void cleanUp()
    {
      preferences.clear( "Password" );
      preferences.clear( "OldPassword" );
      preferences.clear( "NewPassword" );
      preferences.clear( "ConfirmedNewPassword" );
    }

    public String getName(){ return( "ChangePassword" ); }
}
