/*
 * Prompts for a profile name, pre-filled from "UserName", and shows a one-time error message when
 * "ShowErrorMsg" holds a non-zero code. The constructor runs the base dialog setup, then jbInit
 * lays out the components on a null layout. The next handler trims the entered name, stores it,
 * calls the applet's resetPassword and disables the dialog. An empty or blank entry opens a modal
 * OKDialog instead. The cancel handler sets the cancel flag and calls the applet's cancel action.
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

/**
 * UI used to get the username when processing a forgotten password.
 */
public class ValidateUserNameUI extends AbstractPtaDialog {
    /**
     * This label is built when the field is initialised, before the constructor body and jbInit
     * run.
     */
    protected MultilineLabel infoTextLabel = new MultilineLabel(PtaResourceUtil.getString("IDS_GETSECRETQUESTION_TEXT"));
    Label userNameLabel;
    TextField userNameField;
    Label errorLabel;
    
    public ValidateUserNameUI(Preferences appInitPrefs) {
        super(appInitPrefs);
        jbInit();
        log.debug("Validate UserName dialog constructed");
    }
    
    void jbInit() {
        userNameLabel = new Label();
        userNameField = new TextField();
        errorLabel = new Label();
        
        centralPanel.setLayout(null);
        userNameLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_PROFNAMELBL"));
        userNameLabel.setBounds(new Rectangle(28, 110, 126, 17));
        
        boolean thisIsNetscape = PtaResourceUtil.needsNetscapeUIAdjustment();
        userNameField.setBounds(new Rectangle(148, 110, 129, (thisIsNetscape) ? 30 : 21));
        
        operationLabel.setBounds(new Rectangle(18, 9, 324, 17));
        operationLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        operationLabel.setText(PtaResourceUtil.getString("IDS_GETSECRETQUESTION_TITLE"));
        
        infoTextLabel.setBounds(18, 45, 324, 180);
        infoTextLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        
        String userName = (String) appPreferences.get("UserName");
        // A missing "UserName" leaves the field at its default text.
        if (userName != null) userNameField.setText(userName);
        
        errorLabel.setBounds(new Rectangle(30, 29, 330, 17));
        errorLabel.setForeground(Color.red);
        errorLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
        
        // The default of 0 means "no error". Any other value is looked up with getErrorString, and
        // only then is the red error label added to the panel.
        int errMsgNum = appPreferences.getInteger("ShowErrorMsg", new Integer(0));
        if (errMsgNum != 0) {
            String errMsg = PtaResourceUtil.getErrorString(errMsgNum);
            errorLabel.setText(errMsg);
            centralPanel.add(errorLabel);
            // Clearing the key after showing it means a dialog built later will not show the same
            // error again.
            appPreferences.clear("ShowErrorMsg");
        }
        centralPanel.add(userNameField, null);
        centralPanel.add(operationLabel, null);
        centralPanel.add(userNameLabel, null);
        centralPanel.add(infoTextLabel, null);
        previousButton.setEnabled(false);
    }
    
    protected Dimension getCentralPanelDimension(Preferences preferences) {
        return new Dimension(360, 280);
    }
    
    protected void setWizardTitle() {
        wizardLabel.setText(PtaResourceUtil.getString("IDS_RESETPASSWD_TITLE"));
    }
    
    /* Button Setup*/
    public void setupButtons() {
        continueButton.setLabel(PtaResourceUtil.getString("IDS_NEXT"));
        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        previousButton.setEnabled(false);
        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }
    
    /** Next button handler
     */
    public void continueButton_actionPerformed() {
        PtaApplet myapplet = AppletRegistry.getApplet("PtaApplet");
        
        log.debug("userNameField.getText().trim(): " + userNameField.getText().trim());
        // A whitespace-only entry such as "   " trims to length 0 and falls through to the
        // OKDialog.
        if (userNameField.getText() != null && userNameField.getText().trim().length() > 0) {
            // The trimmed value is stored, so " abc " is saved as "abc" before resetPassword runs.
            appPreferences.set("UserName", userNameField.getText().trim());
            myapplet.resetPassword();
            // The dialog is disabled only after resetPassword has been called.
            setEnabled(false);
        } else {
            // If no profile name is supplied show a dialogue box
            OKDialog okDialog = new OKDialog(owner, PtaResourceUtil.getString("IDS_GETSECRET_PROFILEREQD"));
            okDialog.setFontSize(11);
            okDialog.show();
        }
    }
    
    /** Cancel handler
     */
    public void cancelButton_actionPerformed() {
        // The cancel flag is set before userCancelAction so the applet sees it when it handles the
        // cancel.
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        PtaApplet myapplet = AppletRegistry.getApplet("PtaApplet");
        myapplet.userCancelAction();
    }
    
}
