package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;

/*
* This class obtains info: Question and Answer.
*/

public class InputQA extends Operation {

  private static final Log log =
    Log.getInstance(InputQA.class.getName());


  /**
   * Throws InputQAUIException after asking the applet page to show when the question or answer is
   * null or blank. Otherwise it only checks the roll-back and cancel flags.
   */
  public void doOp() throws VerisignException
  {
    String question = preferences.getString("Question");

    String answer   = preferences.getString("Answer");

    if( question == null || answer == null ||
        question.trim().equals("") || answer.trim().equals("")) 
    { 
      /*
       * Question or answer is missing: invoke the UI to collect them.
       */

      String appletURL = ((PtaApplet)
                          preferences.get("Applet")).getCodeBase().toString();
      // The page is resolved against the applet's code base. A malformed URL is only printed, and
      // the UI exception is still thrown.
      String jptaURL = appletURL + "jpta.html";
      try{
        ((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(jptaURL), "_self");

      }
      catch (MalformedURLException me){
        me.printStackTrace();
      }

      throw new InputQAUIException();
    }    // if need to call UI
    else {
      // We got the data we needed: Question and Answer.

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
   * Clears both answers so that going back to this step prompts for them again.
   */
  public void unDoOp(Controller callingController) {
    // Clear the entered values so the UI collects them again
    log.info("NewUser.unDoOp -- current state = " +
                                      callingController.getState());
    preferences.clear("Question");
    preferences.clear("Answer");
  }               // method unDoOp

  /**
   * Return our name.
   */

  public String getName() { return("InputQA"); }

}
