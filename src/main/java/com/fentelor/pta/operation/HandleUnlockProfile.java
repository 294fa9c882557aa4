package com.fentelor.pta.operation;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.VerisignException;

import java.util.Date;

/** This operation compares the user name and password provided in unlockProfile
 *  window against the username and password created when the original profile was created.
 *  If the information matches, the profile is unlocked.
 *  If the information does not match, an error message is set and the invalid
 *  try is counted; once the maximum number of tries is exceeded an error is thrown.
 */
public class HandleUnlockProfile extends Operation{
  /**
   * The logger is keyed by the Controller class name, so these messages go out under that category
   * rather than this class.
   */
  private static final Log log = Log.getInstance(Controller.class.getName());

  /**
   * Unlocks only when both the user name and the password match. Every miss bumps
   * InvalidUnlockTries, and a miss past MaxLockOutTries throws instead of storing the count.
   */
  public void doOp()throws VerisignException{
    boolean passwordMatched = false; //If true, the password is correct
    boolean usernameMatched= false;  //If true, the username is correct

    String unlockPasswordString = preferences.getString("UnlockPassword");
    String unlockUserName = preferences.getString("UnlockUserName");
    
    //Now we determine whether the unlock username/password is correct.
    //Both must be present, otherwise they are treated as not matching
    if((unlockUserName!=null)&& (unlockPasswordString!=null)){
      Password unlockPassword = new Password(unlockPasswordString);
      //Get the password against which we have to compare the unlockPassword
      Password correctPassword = 
	(Password)preferences.get("PasswordObj");
      //Confirm whether the unlockPassword is non null
      if((unlockPassword!=null) && (correctPassword!=null)){
	//First we will verify the username
	String correctUserName = preferences.getString("UserName");
	  // A null stored user name is only logged here, and matches no user name below.
	  if(correctUserName==null){
	    log.info("Operation HandleUnlockProfile: The correct username is null");
	  }
	  //See whether the username is correct or not
	  if(unlockUserName.equals(correctUserName)){
	    //Username is correct
	    usernameMatched = true;
	    //See whether the password is correct
	    if(!unlockPassword.equals(correctPassword)){
	      log.info("The unlock password was invalid");
	    }
	    else{//password is equal
	      passwordMatched = true;
	    }
	  }
	  else{//username not equal
	    log.info("The unlock username was invalid");
	  }
      }
      else //unlockPassword or correctPassword is null. Both should be non-null
	log.info("Operation HandleUnlockProfile: The unlock password object or the correct password object was null.");
    }
    else //unlockPassword or unlockUserName is null
      log.info("Operation HandleUnlockProfile: Either the unlockUserName or the unlockPassword is null");
    
    //If both matched, the profile is unlocked. Otherwise the invalid try is
    //counted and an exception is thrown once the limit is exceeded
    if(usernameMatched && passwordMatched){
      // On success the displayed flag and the tries counter are both dropped, so the next miss
      // starts counting again from 1.
      preferences.clear("UnlockProfileDisplayed");
      preferences.clear("InvalidUnlockTries"); //success. So clear the flag of the invalid tries
      //Record the time the profile was accessed
      Date accessTime = new Date();
      preferences.put("ProfileAccessTime", accessTime);
      log.info("Operation HandleUnlockProfile: Username and Password match. Profile unlocked successfully.");
    }
    //Since either the password or the user name did not match, we show the error message
    else{
      preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.OPEN_PROFILE_INVALID_LOGIN_ENTERED));
      // A missing counter counts as 0 and a missing limit as 3. So with the default, the first
      // three misses are stored (1, 2, 3) and the fourth throws.
      Integer invalidTries = preferences.getInteger("InvalidUnlockTries",new Integer(0));
      invalidTries = new Integer(invalidTries.intValue()+1);
      Integer maxTries = preferences.getInteger("MaxLockOutTries",new Integer(3));
      // When the limit is exceeded the incremented count is not stored. InvalidTriesExceeded is
      // set instead before throwing.
      if(invalidTries.intValue()>maxTries.intValue()){
	preferences.set("InvalidTriesExceeded",Boolean.TRUE);
	throw new VerisignException(16641,"Number of invalid unlock tries exceeded.");
      }
      else{
	preferences.put("InvalidUnlockTries",invalidTries);
      }
    }
  }

  public String getName(){
    return "HandleUnlockProfile";
  }
} // class HandleUnlockProfile
