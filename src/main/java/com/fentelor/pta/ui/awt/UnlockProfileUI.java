/*
 * Asks for the password of a profile whose name is shown read-only from the "UserName" preference.
 * The constructor runs the base dialog setup, then jbInit builds the labels and fields on a null
 * layout. The continue handler copies both fields into "UnlockUserName" and "UnlockPassword",
 * disables the dialog and asks the registered applet to unlock. The cancel handler sets the cancel
 * flag and calls the applet's cancel action.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

/**
 * This UI is used to reopen a Profile after its timeout.
 */

public class UnlockProfileUI extends AbstractPtaDialog {
    //Fields for User Name and Password 
    Label userNameLabel;
    Label passwordLabel;
    
    /**
     * The user name field is filled from "UserName" and is not editable, so the value written back
     * on continue is that preference value.
     */
    TextField userNameField;
    TextField passwordField;
    
    /** Constructor */
    public UnlockProfileUI(Preferences appInitPrefs) {
        super(appInitPrefs);
        jbInit();
    }
    
    void jbInit() {
        userNameLabel = new Label();
        passwordLabel = new Label();
        userNameField = new TextField();
        passwordField = new TextField();
        centralPanel.setLayout(null);
        userNameLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_PROFNAMELBL"));
        userNameLabel.setBounds(new Rectangle(28, 70, 126, 17));
        passwordLabel.setBounds(new Rectangle(29, 109, 96, 17));
        passwordLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_PASSWDLBL"));
        // When the adjustment is needed, text fields are 31 pixels tall instead of 21.
        boolean thisIsNetscape = PtaResourceUtil.needsNetscapeUIAdjustment();
        userNameField.setBounds(new Rectangle(148, 70, 129, (thisIsNetscape) ? 31 : 21));
        userNameField.setText((String) appPreferences.get("UserName"));
        userNameField.setEditable(false);
        passwordField.setBounds(new Rectangle(148, 109, 129, (thisIsNetscape) ? 31 : 21));
        // The echo character masks only what is shown; getText still returns the typed characters.
        passwordField.setEchoChar('*');
        operationLabel.setBounds(new Rectangle(18, 9, 340, 34));
        operationLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
        operationLabel.setText(PtaResourceUtil.getString("IDS_TIMEOUT_TEXT"));
        
        centralPanel.add(userNameField, null);
        centralPanel.add(passwordField, null);
        centralPanel.add(operationLabel, null);
        centralPanel.add(userNameLabel, null);
        centralPanel.add(passwordLabel, null);
    }
    
    protected Dimension getCentralPanelDimension(Preferences preferences) {
        // The size is fixed at 360 by 140, whatever the preferences hold.
        return new Dimension(360, 140);
    }
    
    /* Set the title */
    protected void setWizardTitle() {
        wizardLabel.setText(PtaResourceUtil.getString("IDS_TIMEOUT_TITLE"));
    }
    
    /* Button Setup */
    public void setupButtons() {
        continueButton.setLabel(PtaResourceUtil.getString("IDS_OPEN"));
        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        previousButton.setEnabled(false);
        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }
    
    /**
     * Event Handler registered for the Open button
     */
    public void continueButton_actionPerformed() {
        // The "Open" button stores the entered credentials and unlocks the profile.
        appPreferences.set("UnlockUserName", userNameField.getText());
        // The password is stored as a plain string in the shared preferences for the applet to
        // read.
        appPreferences.set("UnlockPassword", passwordField.getText());
        // Disabling the dialog before unlockUI blocks further clicks for as long as it stays
        // disabled.
        setEnabled(false);
        
        AppletRegistry.getApplet("PtaApplet").unlockUI();
        
    }
    
    /**
     * Event Handler registered for the Cancel button
     */
    public void cancelButton_actionPerformed() {
        // The cancel flag is set before userCancelAction so the applet sees it when it handles the
        // cancel.
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        PtaApplet myapplet = AppletRegistry.getApplet("PtaApplet");
        myapplet.userCancelAction();
    }
}
