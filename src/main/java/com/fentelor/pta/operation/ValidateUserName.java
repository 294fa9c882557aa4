/*
 * Checks that a user name is stored in the preferences. When it is missing or empty, it sends the
 * browser to the applet's jpta.html page. It then turns a pending rollback or cancel flag into an
 * exception, or else requests the user-name screen by throwing InputRequiredException.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

public class ValidateUserName extends Operation {
   private static final Log log = Log.getInstance(ValidateUserName.class.getName());

   public void doOp() throws VerisignException {

      String userName = preferences.getString("UserName");
      log.info("username: " + userName);
      if((userName == null || userName.equals("")) ){
         String redirURL = ((PtaApplet)preferences.get("Applet")).getCodeBase().toString() + "jpta.html";
         try{
             ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(redirURL), "_self");
         }catch(MalformedURLException mfex){mfex.printStackTrace();}

         // Each flag is reset to false before throwing, so it fires only once; rollback is checked
         // before cancel.
         if(preferences.get("ROLL_BACK_REQUEST").equals("true")){
            preferences.set("ROLL_BACK_REQUEST", "false");
            throw new RollBackRequestedException("Initial");
         }
         else if(preferences.get("USER_CANCEL_OPERATION").equals("true")){
            preferences.set("USER_CANCEL_OPERATION", "false");
            throw new UserCancelledOperationException();
         }

    preferences.set("DISPLAY_UI", "ValidateUserNamedUI");
         throw new InputRequiredException();
      }
      else
         return;
   } // doOp

   /**
    * Clearing the stored name means a later doOp finds it empty and asks for it again.
    */
   public void unDoOp(Controller controller) {
      log.info("NewUser.unDoOp -- current state = " + controller.getState());
      preferences.clear("UserName");
   } // unDoOp

   public String getName(){
      return "ValidateUserName";
   }

}
