/*
 * Builds the wizard page where a user answers a stored security question and picks a new password,
 * then hands the reset to the applet. The constructor calls jbInit, which places every control at
 * fixed coordinates and reads the password quality rules from the shared Preferences. It also
 * decrypts the stored question for display. On continue, the inputs are checked and written back
 * into Preferences under fixed keys, and the applet's resetPassword runs. Then the applet shows a
 * URL and logs out. Previous and cancel set flag keys in the same Preferences and blank UserName
 * before delegating to the applet.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.util.HascCoder;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.VerisignException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NewResetPasswordUI extends AbstractPtaDialog {
  /**
   * Built during field initialization, which runs after the superclass constructor returns and
   * before jbInit positions it.
   */
  protected MultilineLabel infoTextLabel
                             =new MultilineLabel(PtaResourceUtil.getString("IDS_RESETPASSWD_TEXT"));
  Label questionLabel, answerLabel ,newpasswordLabel,newconfirmpasswordLabel,userQuestionLabel;
  TextField answerField,newpasswordField,newconfirmpasswordField;
  Label errorLabel;
  MultilineLabel PasswordInfoTextLabel;
  /**
   * Read once in jbInit only to build the hint text; continueButton_actionPerformed reads the same
   * two preferences again instead of using these fields.
   */
  String passwordQuality;
  int minPswdLen;

  public NewResetPasswordUI (Preferences prefs) {
    super(prefs);
    jbInit();
    log.debug ("Validate Answer dialog constructed") ;

  }

  /**
   * With a null layout every setBounds is absolute. Labels sit at x=28 and inputs at x=148 on
   * shared rows at y=155, 180, 205 and 230, so each label lines up with its field.
   */
  void jbInit() {

    newpasswordLabel=new Label();
    newconfirmpasswordLabel=new Label();
    questionLabel=new Label();
    answerLabel=new Label();
    answerField=new TextField();
    newpasswordField=new TextField();
    newconfirmpasswordField=new TextField();
    userQuestionLabel=new Label();
    errorLabel=new Label();

    PasswordInfoTextLabel = new MultilineLabel();
    centralPanel.setLayout (null) ;
    questionLabel.setText (PtaResourceUtil.getString("IDS_RESETPASSWD_SECQUESLBL"));
    questionLabel.setFont (new Font ("Dialog", 0, 11)) ;
    questionLabel.setBounds (new Rectangle (28, 155, 96, 17)) ;
    answerLabel.setText (PtaResourceUtil.getString("IDS_RESETPASSWD_SECANSWERLBL"));
    answerLabel.setBounds (new Rectangle (28, 180, 96, 17)) ;
    answerLabel.setFont (new Font ("Dialog", 0, 11)) ;
    newpasswordLabel.setText (PtaResourceUtil.getString("IDS_RESETPASSWD_NEWPASSWDLBL"));
    newpasswordLabel.setBounds (new Rectangle (28, 205, 96, 17)) ;
    newpasswordLabel.setFont (new Font ("Dialog", 0, 11)) ;
    newconfirmpasswordLabel.setText (PtaResourceUtil.getString("IDS_CREATEPROF_CNFRMPASSWDLBL"));
    newconfirmpasswordLabel.setBounds (new Rectangle (28, 230, 96, 17)) ;
    newconfirmpasswordLabel.setFont (new Font ("Dialog", 0, 11)) ;

    // The same two settings drive both the hint text shown here and the check performed on
    // continue.
    passwordQuality = appPreferences.getString("RequiredPasswordQuality");
    minPswdLen = appPreferences.getInteger("PasswordLenDefMin") ;

    PasswordInfoTextLabel = new MultilineLabel(PtaResourceUtil.getPasswordQualityString(passwordQuality,minPswdLen));
    PasswordInfoTextLabel.setBounds(18, 90, 324, 50);
    PasswordInfoTextLabel.setFont(new Font("Dialog", Font.PLAIN, 11));

    boolean isNetscape = PtaResourceUtil.needsNetscapeUIAdjustment() ;
    // Control height is 30 pixels instead of 21 when PtaResourceUtil reports that the Netscape
    // adjustment is needed; the same rule is used for the three text fields below.
    userQuestionLabel.setBounds (new Rectangle (148, 155, 300, isNetscape ? 30 : 21)) ;
    String strUser = appPreferences.getString("UserName") ;
    String strQuestion = appPreferences.getString("Question");
    // the stored question is decrypted with a key derived from the upper-cased user name and a fixed phrase
    String proKey = strUser.toUpperCase() + "ROAMING_SEED_PLACEHOLDER" ;
    try {
      byte[] keyBytes = CryptoUtil.getDigest(proKey.getBytes());
      // The stored question's bytes are first decoded with HascCoder, then decrypted with the
      // digest of proKey. If a VerisignException is thrown, the label keeps its empty text, and
      // that empty text is what continue later stores as the question.
      strQuestion = new String(CryptoUtil.decrypt((new HascCoder().decode(strQuestion.getBytes())),keyBytes));
      userQuestionLabel.setText (strQuestion);
    } catch (VerisignException e) {
    }
    answerField.setBounds(new Rectangle(148,180,129, isNetscape ? 30 : 21));
    newpasswordField.setBounds(new Rectangle(148,205,129, isNetscape ? 30 : 21));
    newpasswordField.setEchoChar('*');
    newconfirmpasswordField.setBounds(new Rectangle(148,230,129,isNetscape ? 30 : 21));
    newconfirmpasswordField.setEchoChar('*');
    operationLabel.setBounds (new Rectangle (18, 9, 330, 35)) ;
    operationLabel.setFont (new Font ("Dialog", 1, 12)) ;
    operationLabel.setText(PtaResourceUtil.getString("IDS_RESETPASSWD_TITLE"));

    infoTextLabel.setBounds (18,45, 324, 40) ;
    infoTextLabel.setFont (new Font ("Dialog", 0, 11)) ;

    errorLabel.setBounds (new Rectangle (25, 29, 330, 17)) ;
    errorLabel.setFont (new Font ("Dialog", 0, 11)) ;
    errorLabel.setForeground (Color.red) ;

    // ShowErrorMsg acts as a one-shot flag, with a default of 0 meaning no error. A non-zero code
    // adds the red error label with its message and clears the key, so the next showing of this
    // page starts without it.
    int errorMsg = appPreferences.getInteger("ShowErrorMsg",new Integer(0)) ;
    if ( errorMsg!=0 ) {
      String coreError = PtaResourceUtil.getErrorString(errorMsg);
      errorLabel.setText(coreError);
      centralPanel.add(errorLabel);
      appPreferences.clear("ShowErrorMsg");
    }

    centralPanel.add (answerField, null) ;
    centralPanel.add(newpasswordField,null);
    centralPanel.add(newconfirmpasswordField,null);
    centralPanel.add(userQuestionLabel,null);
    centralPanel.add(operationLabel, null) ;
    centralPanel.add(newpasswordLabel,null);
    centralPanel.add(newconfirmpasswordLabel,null);
    centralPanel.add(questionLabel,null);
    centralPanel.add(answerLabel,null);
    centralPanel.add(infoTextLabel,null);
    centralPanel.add(PasswordInfoTextLabel, null);

    // Previous is enabled here and wired to previousButton_actionPerformed; setupButtons enables
    // it too.
    previousButton.setEnabled(true);
    previousButton.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        previousButton_actionPerformed ();
      }
    });
  }

  /**
   * Fixed 360 by 280 size; prefs is not consulted.
   */
  protected Dimension getCentralPanelDimension(Preferences prefs){
    return new Dimension(360,280) ;
  }

  protected void setWizardTitle(){
    wizardLabel.setText(PtaResourceUtil.getString("IDS_RESETPASSWD_TITLE"));
  }

  public void setupButtons () {
    continueButton.setLabel(PtaResourceUtil.getString("IDS_RESET")) ;
    previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV")) ;
    previousButton.setEnabled (true) ;
    cancelButton.setLabel (PtaResourceUtil.getString("IDS_CANCEL")) ;
  }




  /**
   * The question is read back from its label, not from Preferences, so whatever jbInit decrypted
   * is what gets stored. The answer is trimmed before the empty check, so a whitespace-only answer
   * counts as missing. The passwords are checked untrimmed but stored trimmed.
   */
  public void continueButton_actionPerformed () {

    String question   = userQuestionLabel.getText().trim();
    String answer     =  answerField.getText().trim();
    String password = newpasswordField.getText();
    String confirmedPassword = newconfirmpasswordField.getText();


    log.debug("question: " + question);
    log.debug("answer: <hidden>");
    log.debug("password: <hidden>");
    log.debug("confirmedPassword: <hidden>");
    PtaApplet applet = AppletRegistry.getApplet("PtaApplet") ;

    // A missing answer or new password shows a notice and leaves the dialog open; the confirmation
    // entry is left to checkPasswordQuality.
    if (answer == null || answer.equals("") ||
    password == null || password.equals("") ) {

     // The notice is owned by a throwaway Frame. Because OKDialog is modal, show blocks until it
     // closes, and disposing the owner afterwards releases that Frame.
     OKDialog noticeDlg =
     new OKDialog(new Frame(),
     PtaResourceUtil.getString("IDS_RESETPASSWD_ANSWERPASSWDREQD"));
     noticeDlg.setFontSize(11);
     noticeDlg.show();
     noticeDlg.getOwner().dispose();
    }
    else  {
    //Validating the answers
    log.debug("Validate Answer.");
    String reqPasswordQlty = appPreferences.getString("RequiredPasswordQuality") ;
    int reqPasswordLen = appPreferences.getInteger("PasswordLenDefMin") ;
    log.debug("reqPasswordQlty: " + reqPasswordQlty);
    log.debug("reqPasswordLen: " + reqPasswordLen);

    // Both entries go to checkPasswordQuality together with the required quality and minimum
    // length; a false result shows the generic quality notice below.
    if (Password.checkPasswordQuality(password, confirmedPassword,reqPasswordQlty , reqPasswordLen)){
      // These keys are written before resetPassword is called. The answer is upper-cased, so an
      // answer typed as "Blue" is stored as "BLUE".
      appPreferences.set("Question",question);
      appPreferences.set("Answer",answer.toUpperCase());
      appPreferences.set("NewPassword",newpasswordField.getText().trim());
      appPreferences.set("ConfirmedNewPassword",newconfirmpasswordField.getText().trim());
      appPreferences.set("DISPLAY_UI", "ResetPasswordUI");

      boolean flag = applet.resetPassword();
      log.info("Flag is " + flag);
      // On success PASSWORD_RESET is set; on failure DISPLAY_UI is blanked instead. In both cases
      // showURL runs, then the dialog is disabled and the applet logs out.
      if (flag){
        appPreferences.set("PASSWORD_RESET", "true");
        applet.showURL();
      }
      else {
        appPreferences.set("DISPLAY_UI", "");
        applet.showURL();
      }
      setEnabled (false);
      applet.logout();
    }
    else {
     OKDialog noticeDlg =
     new OKDialog(new Frame(),
     PtaResourceUtil.getString("IDS_PASSWDQUALERRINTRO"));
     noticeDlg.setFontSize(11);
     noticeDlg.show();
     noticeDlg.getOwner().dispose();
    }
    }
  }

  /**
   * Flags a rollback and blanks UserName before the applet handles the step back.
   */
  protected void previousButton_actionPerformed() {
    appPreferences.set("ROLL_BACK_REQUEST", "true");
    appPreferences.set("UserName","");
    PtaApplet applet = AppletRegistry.getApplet("PtaApplet");
    applet.userPreviousAction();
  }

  /**
   * Flags the cancel and blanks UserName before the applet handles the cancellation.
   */
  public void cancelButton_actionPerformed () {
    appPreferences.set("USER_CANCEL_OPERATION", "true") ;
    appPreferences.set("UserName","");
    PtaApplet applet = AppletRegistry.getApplet("PtaApplet") ;
    applet.userCancelAction () ;
  }


}
