/*
 * Shows a password-change page with old, new and confirmation fields, all masked, above a wrapped
 * description of the required password quality. The description comes from the
 * "RequiredPasswordQuality" and "PasswordLenDefMin" preferences, which jbInit reads once into
 * fields. Continue rechecks the typed passwords against those same preference keys, read again at
 * click time. On success it stores the three values and calls the registered "PtaApplet" to change
 * the password, show a URL and log out. On failure it shows a message box and leaves the fields as
 * they are.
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

public class NewPasswordUI extends AbstractPtaDialog {
    Label oldPasswordLabel;
    Label passwordLabel;
    Label confirmPasswordLabel;
    TextField oldPasswordField;
    TextField passwordField;
    TextField confirmPasswordField;
    MultilineLabel passwordQualityLabel;
    String passwordQuality;
    int minPswdLen;
    /**
     * Fields up to owner are created in jbInit, which the constructor calls after the superclass
     * has set up centralPanel, operationLabel and appPreferences.
     */
    Frame owner;

    public NewPasswordUI(Preferences preferences) {
        super(preferences);
        jbInit();
        log.debug("login dialog constructed");
    }

    protected Dimension getCentralPanelDimension(Preferences preferences) {
        return new Dimension(360, 280);
    }

    protected void setWizardTitle() {
        this.wizardLabel.setText(PtaResourceUtil.getString("IDS_CHANGEPASSWD_TITLE"));
    }

    public void setupButtons() {
        this.continueButton.setLabel(PtaResourceUtil.getString("IDS_NEXT"));
        this.previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        this.previousButton.setEnabled(false);
        this.cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }

    public void continueButton_actionPerformed() {
        String password = this.passwordField.getText();
        String confirmPassword = this.confirmPasswordField.getText();
        // The raw field texts are checked and stored without trimming, so surrounding spaces count
        // as part of the password.
        if (Password.checkPasswordQuality(password, confirmPassword, this.appPreferences.getString("RequiredPasswordQuality"), this.appPreferences.getInteger("PasswordLenDefMin"))) {
            this.appPreferences.set("OldPassword", this.oldPasswordField.getText());
            this.appPreferences.set("NewPassword", this.passwordField.getText());
            this.appPreferences.set("ConfirmedNewPassword", confirmPassword);
            PtaApplet pta = AppletRegistry.getApplet("PtaApplet");
            // The result of changePassword is only logged. showURL, disabling this dialog and
            // logout follow whether or not the change succeeded.
            boolean changed = pta.changePassword();
            log.info("Flag is " + changed);
            pta.showURL();
            this.setEnabled(false);
            pta.logout();
        } else {
            // A new Frame is created just to own the message box, and it is disposed through
            // getOwner after show.
            OKDialog dlg = new OKDialog(new Frame());
            dlg.setText(PtaResourceUtil.getString("IDS_PASSWDQUALERRINTRO"));
            dlg.show();
            dlg.getOwner().dispose();
        }
    }

    public void cancelButton_actionPerformed() {
        this.appPreferences.set("USER_CANCEL_OPERATION", "true");
        AppletRegistry.getApplet("PtaApplet").userCancelAction();
    }

    void jbInit() {
        this.oldPasswordLabel = new Label();
        this.passwordLabel = new Label();
        this.confirmPasswordLabel = new Label();
        this.oldPasswordField = new TextField();
        this.passwordField = new TextField();
        this.confirmPasswordField = new TextField();
        this.passwordQualityLabel = new MultilineLabel();
        // With a null layout, the three password rows sit at y 153, 183 and 213, 30 pixels apart.
        // The 100-pixel quality label at y 55 fills the space between the operation label and the
        // first row.
        this.centralPanel.setLayout(null);
        this.oldPasswordLabel.setText(PtaResourceUtil.getString("IDS_CHNGPASSWD_OLDPASSWDLBL"));
        this.oldPasswordLabel.setFont(new Font("Dialog", 0, 11));
        this.oldPasswordLabel.setBounds(new Rectangle(35, 153, 96, 17));
        this.passwordLabel.setBounds(new Rectangle(35, 183, 96, 17));
        this.passwordLabel.setFont(new Font("Dialog", 0, 11));
        this.confirmPasswordLabel.setBounds(new Rectangle(35, 213, 96, 17));
        this.confirmPasswordLabel.setFont(new Font("Dialog", 0, 11));
        this.passwordLabel.setText(PtaResourceUtil.getString("IDS_CHANGEPASSWD_NEWPASSWDLBL"));
        this.confirmPasswordLabel.setText(PtaResourceUtil.getString("IDS_CREATEPROF_CNFRMPASSWDLBL"));
        // These cached values feed only the quality description. continueButton_actionPerformed
        // reads the preferences again, so the text and the check match only while those
        // preferences are unchanged.
        this.passwordQuality = this.appPreferences.getString("RequiredPasswordQuality");
        this.minPswdLen = this.appPreferences.getInteger("PasswordLenDefMin");
        this.passwordQualityLabel.setBounds(new Rectangle(19, 55, 322, 100));
        this.passwordQualityLabel.setFont(new Font("Dialog", 0, 11));
        // MultilineLabel wraps this description to the label's 322-pixel width at paint time,
        // breaking at spaces and newlines.
        this.passwordQualityLabel.setText(PtaResourceUtil.getPasswordQualityString(this.passwordQuality, this.minPswdLen));
        // When this adjustment is required, each password field is 31 pixels tall instead of 21.
        // The 30-pixel row spacing stays the same, so adjacent fields touch.
        boolean required = PtaResourceUtil.needsNetscapeUIAdjustment();
        this.oldPasswordField.setBounds(new Rectangle(144, 153, 144, required ? 31 : 21));
        this.oldPasswordField.setEchoChar('*');
        this.passwordField.setBounds(new Rectangle(144, 183, 144, required ? 31 : 21));
        this.passwordField.setEchoChar('*');
        this.confirmPasswordField.setBounds(new Rectangle(144, 213, 144, required ? 31 : 21));
        this.confirmPasswordField.setEchoChar('*');
        this.operationLabel.setBounds(new Rectangle(18, 9, 320, 30));
        this.operationLabel.setFont(new Font("Dialog", 1, 12));
        this.operationLabel.setText(PtaResourceUtil.getString("IDS_CHANGEPASSWD_TEXT"));
        this.centralPanel.add(this.oldPasswordField, null);
        this.centralPanel.add(this.passwordField, null);
        this.centralPanel.add(this.confirmPasswordField, null);
        this.centralPanel.add(this.operationLabel, null);
        this.centralPanel.add(this.oldPasswordLabel, null);
        this.centralPanel.add(this.passwordLabel, null);
        this.centralPanel.add(this.confirmPasswordLabel, null);
        this.centralPanel.add(this.passwordQualityLabel, null);
    }
}
