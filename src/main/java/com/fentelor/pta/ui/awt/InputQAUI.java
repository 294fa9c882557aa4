/*
 * Collects a security question and answer, writes them to preferences, and asks the registered
 * "PtaApplet" to enroll. The constructor runs jbInit after the base dialog is built. jbInit places
 * every component with a null layout and shows, once only, any pending "ShowErrorMsg" code. Cancel
 * sets flags, blanks the password and hands control back to the applet.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

public class InputQAUI extends AbstractPtaDialog
{
    /**
     * Field initializers run after the base constructor and before jbInit, so this label already
     * exists when jbInit places it.
     */
    protected MultilineLabel infoTextLabel = new MultilineLabel(PtaResourceUtil.getString("IDS_CREATESECRET_TEXT"));

    Label questionLabel;
    Label answerLabel;
    TextField questionField, answerField;
    Label errorLabel;

    /***********************************************************************************************
     * Constructs a UI for entering the user's security question and answer.
     * 
     * @param preferences
     *                The user preferences.
     */
    public InputQAUI(Preferences preferences)
    {
        super(preferences);
        jbInit();

        log.debug("input QA dialog constructed");
    }

    void jbInit()
    {
        questionLabel = new Label();
        answerLabel = new Label();
        questionField = new TextField();
        answerField = new TextField();
        errorLabel = new Label();

        centralPanel.setLayout(null);

        questionLabel.setText(PtaResourceUtil.getString("IDS_RESETPASSWD_SECQUESLBL"));
        questionLabel.setBounds(new Rectangle(28, 190, 96, 17));
        answerLabel.setBounds(new Rectangle(29, 220, 96, 17));
        answerLabel.setText(PtaResourceUtil.getString("IDS_RESETPASSWD_SECANSWERLBL"));
        boolean needsAdjustment = PtaResourceUtil.needsNetscapeUIAdjustment();
        // The fields are 30 pixels high when PtaResourceUtil reports that a Netscape adjustment is
        // needed, and 21 otherwise.
        questionField.setBounds(new Rectangle(148, 190, 129, needsAdjustment ? 30 : 21));
        answerField.setBounds(new Rectangle(148, 220, 129, needsAdjustment ? 30 : 21));
        operationLabel.setBounds(new Rectangle(18, 9, 330, 35));
        operationLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        operationLabel.setText(PtaResourceUtil.getString("IDS_CREATESECRET_TITLE"));
        infoTextLabel.setBounds(18, 40, 324, 180);
        infoTextLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        errorLabel.setBounds(new Rectangle(30, 29, 330, 17));
        errorLabel.setForeground(Color.red);

        // Handle errors if they exist
        int errorMsg = appPreferences.getInteger("ShowErrorMsg", new Integer(0));
        if (errorMsg != 0)
        {
            String errText = PtaResourceUtil.getErrorString(errorMsg);
            errorLabel.setText(errText);
            centralPanel.add(errorLabel);

            // Clear errors
            appPreferences.clear("ShowErrorMsg");
        }

        centralPanel.add(questionField, null);
        centralPanel.add(answerField, null);
        centralPanel.add(operationLabel, null);
        centralPanel.add(questionLabel, null);
        centralPanel.add(answerLabel, null);
        centralPanel.add(infoTextLabel, null);
    }

    protected Dimension getCentralPanelDimension(Preferences preferences)
    {
        return new Dimension(360, 280);
    }

  /**
   * Method required by <code>AbstractPtaDialog</code>. Sets the title for the "wizard"
   * <code>Label</code>
   * All implementing <code>Dialogs</code> must define a title that appears in the title bar of the
   * Dialog.
   */
  protected void setWizardTitle()
    {
        wizardLabel.setText(PtaResourceUtil.getString("IDS_CREATEDLG_TITLE"));
    }

  /**
   * Method for setting up the buttons rendered by this UI.
   */
  public void setupButtons()
    {
        continueButton.setLabel(PtaResourceUtil.getString("IDS_CREATE"));
        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        // With previous disabled, this dialog offers no step back, only create or cancel.
        previousButton.setEnabled(false);
        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }

    public void continueButton_actionPerformed()
    {
        String certificateRequest = "";
        PtaApplet ptaApplet = AppletRegistry.getApplet("PtaApplet");
        String email = appPreferences.getString("mail_email");
        String firstName = appPreferences.getString("mail_firstName");
        String lastName = appPreferences.getString("mail_lastName");
        appPreferences.set("Question", questionField.getText().trim());
        // The answer is trimmed and upper-cased, so "  blue " is stored as "BLUE"; the question is
        // only trimmed. Both are stored before userEnroll runs.
        appPreferences.set("Answer", answerField.getText().trim().toUpperCase());
        certificateRequest = ptaApplet.userEnroll();
        log.debug("Chanllenge is --> " + certificateRequest);
        // IntroDisplayRequired is set to false whether or not enrolment returned a request.
        ptaApplet.setPreferences("IntroDisplayRequired", "false");
        // These values are written only when enrolment returns a non-empty certificate request. The
        // question and answer are set again from the fields, and the mail values read before
        // userEnroll are put back.
        if ((certificateRequest != null) && (!certificateRequest.equals("")))
        {

            log.debug("*** In InputQAUI.java: Inside the challenge if loop");
            appPreferences.set("REDIRECT_HTML", "transient.html");
            appPreferences.set("USER_ENROLL", certificateRequest);
            appPreferences.set("Question", questionField.getText().trim());
            appPreferences.set("Answer", answerField.getText().trim().toUpperCase());
            appPreferences.set("mail_email", email);
            appPreferences.set("mail_firstName", firstName);
            appPreferences.set("mail_lastName", lastName);

        }
        // The dialog is disabled after any continue, including one where enrolment returned
        // nothing.
        setEnabled(false);
    }

    public void cancelButton_actionPerformed()
    {
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        // Cancelling marks the intro as needed again and blanks Password before the applet handles
        // the cancel.
        appPreferences.set("IntroDisplayRequired", "true");
        appPreferences.set("Password", "");
        AppletRegistry.getApplet("PtaApplet").userCancelAction();
    }

}
