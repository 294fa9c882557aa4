/*
 * Builds the create-profile wizard page, where a user picks a profile name and password and the
 * applet enrolls them. jbInit lays out fixed-position fields, shows the password quality hint from
 * Preferences and prefills the name from a stored UserName. On continue the password is checked
 * and the name and password go into the shared Preferences before userEnroll is called. A
 * non-empty enrollment result is stored along with a redirect page and the mail details. Previous
 * and cancel set flag keys and ask for the intro page again before delegating to the applet.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NewUserUI extends AbstractPtaDialog {
  Label userNameLabel, passwordLabel,confirmPasswordLabel;
  TextField userNameField, passwordField, confirmPasswordField;
  MultilineLabel passwordQualityLabel;
  String passwordQuality;
  int minPswdLen;
  Frame owner ;

  public NewUserUI(Preferences prefs) {
    super (prefs);
    jbInit ();
    log.debug ("login dialog constructed") ;
  }

  protected Dimension getCentralPanelDimension(Preferences prefs){
    return new Dimension(360, 280) ;
  }

  protected void setWizardTitle(){
    wizardLabel.setText(PtaResourceUtil.getString("IDS_CREATEDLG_TITLE"));
  }

  public void setupButtons () {
    continueButton.setLabel(PtaResourceUtil.getString("IDS_CREATE")) ;
    previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV")) ;
    previousButton.setEnabled (false) ;
    cancelButton.setLabel (PtaResourceUtil.getString("IDS_CANCEL")) ;
  }

  /**
   * The three mail values are captured before enrollment so they can be written back under the
   * same keys once a non-empty request comes back.
   */
  public void continueButton_actionPerformed () {
    String password = passwordField.getText();
    String email = appPreferences.getString("mail_email");
    String firstName = appPreferences.getString("mail_firstName");
    String lastName = appPreferences.getString("mail_lastName");
    String confirmedPassword = confirmPasswordField.getText();
    String reqPasswordQlty   = appPreferences.getString("RequiredPasswordQuality");
    int reqPasswordLen = appPreferences.getInteger("PasswordLenDefMin");

    // Passes both entries with the required quality and minimum length; a false result keeps the
    // dialog open and shows the generic quality notice.
    if(Password.checkPasswordQuality(password,
                                      confirmedPassword,
                                      reqPasswordQlty ,
                                      reqPasswordLen)){
      // The profile name and password are trimmed before storing, although the quality check above
      // saw the untrimmed password.
      appPreferences.set("UserName", userNameField.getText().trim()) ;
      appPreferences.set("Password", passwordField.getText().trim()) ;
      appPreferences.set("ConfirmedPassword", passwordField.getText().trim()) ;
      PtaApplet applet = AppletRegistry.getApplet("PtaApplet") ;
      // Set through the applet before enrolling; cancel and previous set the same key back to true
      // directly in Preferences.
      applet.setPreferences("IntroDisplayRequired", "false") ;
      String certificateRequest = applet.userEnroll () ;
      // A null or empty result from userEnroll leaves REDIRECT_HTML and USER_ENROLL unset. In both
      // cases the dialog is disabled afterwards.
      if (certificateRequest != null && !certificateRequest.equals ("")) {
        log.info("*** In NewUserUI.java: Preferences " + appPreferences);
        appPreferences.set("REDIRECT_HTML", "transient.html") ;
        appPreferences.set("USER_ENROLL", certificateRequest) ;
          appPreferences.set("mail_email", email);
          appPreferences.set("mail_firstName", firstName);
          appPreferences.set("mail_lastName", lastName);
      }
      setEnabled (false) ;
    }
    else {
     // Same modal notice pattern as elsewhere: a throwaway Frame owns the dialog and is disposed
     // once show returns.
     OKDialog noticeDlg =
     new OKDialog(new Frame(),
     PtaResourceUtil.getString("IDS_PASSWDQUALERRINTRO"));
     noticeDlg.setFontSize(11);
     noticeDlg.show();
     noticeDlg.getOwner().dispose();
    }
  }

  /**
   * Flags the cancel and asks for the intro page to be displayed again before the applet handles
   * it.
   */
  public void cancelButton_actionPerformed () {
    appPreferences.set("USER_CANCEL_OPERATION", "true") ;
    appPreferences.set("IntroDisplayRequired", "true");
    PtaApplet applet = AppletRegistry.getApplet("PtaApplet") ;
    applet.userCancelAction () ;
  }

  /**
   * Flags a rollback and re-enables the intro page before the applet handles the step back.
   */
  protected void previousButton_actionPerformed() {
    appPreferences.set("ROLL_BACK_REQUEST", "true");
    appPreferences.set("IntroDisplayRequired", "true");
    PtaApplet applet = AppletRegistry.getApplet("PtaApplet");
    applet.userPreviousAction();
  }

  /**
   * With a null layout, labels at x=35 and fields at x=144 share rows at y=153, 183 and 213, 30
   * pixels apart; the quality hint fills the area above them.
   */
  void jbInit() {

    userNameLabel = new Label();
    passwordLabel = new Label();
    confirmPasswordLabel = new Label();
    userNameField = new TextField();
    passwordField = new TextField();
    confirmPasswordField = new TextField();
    passwordQualityLabel = new MultilineLabel();

    centralPanel.setLayout (null) ;
    userNameLabel.setText (PtaResourceUtil.getString("IDS_CREATEPROF_PROFNAMELBL"));
    userNameLabel.setFont (new Font ("Dialog", 0, 11)) ;
    userNameLabel.setBounds (new Rectangle (35, 153, 126, 17)) ;

    passwordLabel.setBounds (new Rectangle (35, 183, 96, 17)) ;
    passwordLabel.setFont (new Font ("Dialog", 0, 11)) ;
    confirmPasswordLabel.setBounds (new Rectangle (35, 213, 96, 17)) ;
    confirmPasswordLabel.setFont (new Font ("Dialog", 0, 11)) ;
    passwordLabel.setText (PtaResourceUtil.getString("IDS_CREATEPROF_PASSWDLBL"));
    confirmPasswordLabel.setText (PtaResourceUtil.getString("IDS_CREATEPROF_CNFRMPASSWDLBL"));

    passwordQuality = appPreferences.getString("RequiredPasswordQuality");
    minPswdLen = appPreferences.getInteger("PasswordLenDefMin") ;

    passwordQualityLabel.setBounds(new Rectangle(19, 55, 322, 100));
    passwordQualityLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
    passwordQualityLabel.setText(PtaResourceUtil.getPasswordQualityString(passwordQuality,minPswdLen) ) ;

    // taller fields where the browser needs the Netscape adjustment
    boolean isNetscape = PtaResourceUtil.needsNetscapeUIAdjustment();
    userNameField.setBounds (new Rectangle (144, 153, 144, isNetscape ? 30 : 21)) ;
    passwordField.setBounds(new Rectangle(144,183,144, isNetscape ? 30 : 21));
    passwordField.setEchoChar('*');
    confirmPasswordField.setBounds(new Rectangle(144,213,144,isNetscape ? 30 : 21));
    confirmPasswordField.setEchoChar('*');
    // UserName is fetched raw and cast, so a previously entered name reappears in the field; a
    // null leaves the field empty.
    String username = (String)appPreferences.get("UserName") ;
    if (username != null) {
      userNameField.setText (username) ;
    }
    operationLabel.setBounds (new Rectangle (18, 9, 330, 30)) ;
    operationLabel.setFont (new Font ("Dialog", 1, 11)) ;
    operationLabel.setText(PtaResourceUtil.getString("IDS_NEWPASSWD_TITLE"));

    centralPanel.add (userNameField, null) ;
    centralPanel.add(passwordField,null);
    centralPanel.add(confirmPasswordField,null);
    centralPanel.add (operationLabel, null) ;
    centralPanel.add(userNameLabel,null);
    centralPanel.add(passwordLabel,null);
    centralPanel.add(confirmPasswordLabel,null);
    centralPanel.add (passwordQualityLabel, null) ;

    // jbInit enables previous and wires it to previousButton_actionPerformed, while setupButtons
    // disables it.
    previousButton.setEnabled (true);
    previousButton.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        previousButton_actionPerformed ();
      }
    });

  }

}
