package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * This class represents the Login Operation. It collects the signin name
 * and password from the user.
 *
*/

public class Login extends Operation {

  private static final Log log =
    Log.getInstance(Login.class.getName());

  /**
   * Shows the login page and waits via InputRequiredException while the user name or password is
   * empty. With both present, only the roll-back and cancel flags are checked.
   */
  public void doOp() throws VerisignException
  {

    /*
     * Get the UserName and Password.
     */ 
    String userName = preferences.getString("UserName");

    String password = preferences.getString("Password");
    
    if ( Tools.isEmpty(userName) || Tools.isEmpty(password) ) { 
      //
      // User name or password is missing: invoke the UI to collect them.
      //

      String appletURL = ((PtaApplet)
                          preferences.get("Applet")).getCodeBase().toString();
      String jptaURL = appletURL + "jpta.html";
      try{
        ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(jptaURL), "_self");
      }
      catch (MalformedURLException me){
        me.printStackTrace();
      }
      /* 
       * Check for user cancel/roll back and reset the flag
       */
      if(preferences.get("ROLL_BACK_REQUEST").equals("true")){
        preferences.set("ROLL_BACK_REQUEST", "false");
        throw new RollBackRequestedException("Initial");
      }
      if(preferences.get("USER_CANCEL_OPERATION").equals("true")){
        preferences.set("USER_CANCEL_OPERATION","false");
        throw new UserCancelledOperationException();
      }
      //Set the flag to indicate to the applet to display the UI
      preferences.set("DISPLAY_UI", "LoginUI");
      // wait for the user's input
      throw new InputRequiredException(); 
    }    // if need to call UI
    else { //we got the password
      /* 
       * Check for user cancel/roll back and reset the flag.
       */
      if(preferences.get("ROLL_BACK_REQUEST").equals("true")){
        preferences.set("ROLL_BACK_REQUEST", "false");
        throw new RollBackRequestedException("Initial");
      }
      if(preferences.get("USER_CANCEL_OPERATION").equals("true")){
        preferences.set("USER_CANCEL_OPERATION","false");
        throw new UserCancelledOperationException();
      }
    }
  }  // method doOp

  /**
   * Return our name.
   */

  public String getName() { return("Login"); }

}
