/*
 * Builds the login page of a wizard-style dialog, with a user name field and a password field laid
 * out at fixed pixel positions on the inherited central panel. The user name is prefilled from the
 * shared preferences, and a pending error code there is shown once and then cleared. Continue
 * writes the trimmed credentials back into those preferences and hands control to the applet
 * registered as "PtaApplet", which either confirms an existing profile or signs a challenge.
 * Cancel sets a cancel flag in the same preferences and notifies that applet.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

public class LoginUI extends AbstractPtaDialog {
    Label userNameLabel;
    Label passwordLabel;
    TextField userNameField;
    TextField passwordField;
    Label errorLabel;

    public LoginUI(Preferences preferences) {
        super(preferences);
        // jbInit uses centralPanel, operationLabel and appPreferences from AbstractPtaDialog
        // straight away, so it must run after the superclass constructor.
        jbInit();
        log.debug("login dialog constructed");
    }

    void jbInit() {
        this.userNameLabel = new Label();
        this.passwordLabel = new Label();
        this.userNameField = new TextField();
        this.passwordField = new TextField();
        this.errorLabel = new Label();
        // With a null layout, each component appears only where its setBounds rectangle puts it,
        // in pixels relative to the central panel.
        this.centralPanel.setLayout(null);
        this.userNameLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_PROFNAMELBL"));
        this.userNameLabel.setBounds(new Rectangle(28, 90, 126, 17));
        this.passwordLabel.setBounds(new Rectangle(29, 139, 96, 17));
        this.passwordLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_PASSWDLBL"));
        this.userNameLabel.setBackground(null);
        this.passwordLabel.setBackground(null);
        // When this adjustment is required, both text fields are 30 pixels tall instead of 21,
        // with the same position and width.
        boolean required = PtaResourceUtil.needsNetscapeUIAdjustment();
        this.userNameField.setBounds(new Rectangle(148, 90, 129, required ? 30 : 21));
        this.passwordField.setBounds(new Rectangle(148, 139, 129, required ? 30 : 21));
        this.passwordField.setEchoChar('*');
        // "UserName" is the same key that continueButton_actionPerformed writes, so a later login
        // shows the last name entered. A null value leaves the field empty.
        String strUN = (String) this.appPreferences.get("UserName");
        if (strUN != null) {
            this.userNameField.setText(strUN);
        }
        this.operationLabel.setBounds(new Rectangle(18, 9, 330, 35));
        this.operationLabel.setFont(new Font("Dialog", 1, 12));
        this.operationLabel.setText(PtaResourceUtil.getString("IDS_OPENPROF_TEXT"));
        this.errorLabel.setBounds(new Rectangle(30, 49, 330, 17));
        this.errorLabel.setForeground(Color.red);
        // "ShowErrorMsg" holds an error code, and 0 means none. The error label is added only for
        // a nonzero code, and the key is cleared so that a later dialog built on these preferences
        // reads 0.
        int retStatus = this.appPreferences.getInteger("ShowErrorMsg", new Integer(0));
        if (retStatus != 0) {
            String retMsg = PtaResourceUtil.getErrorString(retStatus);
            this.errorLabel.setText(retMsg);
            this.centralPanel.add(this.errorLabel);
            this.appPreferences.clear("ShowErrorMsg");
        }
        this.centralPanel.add(this.userNameField, null);
        this.centralPanel.add(this.passwordField, null);
        this.centralPanel.add(this.operationLabel, null);
        this.centralPanel.add(this.userNameLabel, null);
        this.centralPanel.add(this.passwordLabel, null);
    }

    protected Dimension getCentralPanelDimension(Preferences preferences) {
        return new Dimension(360, 250);
    }

    protected void setWizardTitle() {
        this.wizardLabel.setText(PtaResourceUtil.getString("IDS_LGNDLG_TITLE"));
    }

    public void setupButtons() {
        this.continueButton.setLabel(PtaResourceUtil.getString("IDS_NEXT"));
        this.previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        this.previousButton.setEnabled(false);
        this.cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }

    public void continueButton_actionPerformed() {
        // Both values are trimmed, so leading or trailing spaces typed into either field are never
        // stored.
        this.appPreferences.set("UserName", this.userNameField.getText().trim());
        this.appPreferences.set("Password", this.passwordField.getText().trim());
        PtaApplet pta = AppletRegistry.getApplet("PtaApplet");
        // On the existing-profile path, the flag is reset to "false" after copying
        // "CertificateRequest" into "USER_ENROLL". A second continue then takes the challenge
        // path.
        if (this.appPreferences.getBoolean("UseExistingProfileConfirmation")) {
            pta.callOperation();
            this.appPreferences.set("USER_ENROLL", this.appPreferences.getString("CertificateRequest"));
            this.appPreferences.set("REDIRECT_HTML", "transient.html");
            this.appPreferences.set("UseExistingProfileConfirmation", "false");
            pta.showUI();
            return;
        }
        // showUI is called only when signChallenge returns null. Any non-null result ends this
        // method with no further step here.
        String retVal = pta.signChallenge("");
        if (retVal == null) {
            log.debug("The Challenge is null");
            pta.showUI();
        }
    }

    public void cancelButton_actionPerformed() {
        this.appPreferences.set("USER_CANCEL_OPERATION", "true");
        AppletRegistry.getApplet("PtaApplet").userCancelAction();
    }

    public void getProperties() {
    }
}
