/*
 * Shows the bytes stored under "DataToSign" in a read-only editor pane, parsed as HTML when
 * "IsHtmlTransaction" is true and shown as plain text otherwise, and offers continue and cancel
 * actions. The constructor runs the base dialog setup, then jbInit lays out the header labels,
 * calls render to fill the pane, and places the scroll pane and central panel into the dialog. The
 * continue handler sets "SignIt", stores a "CANCEL_URL" built from the applet's code base and asks
 * the registered applet to show a URL. The cancel handler sets the cancel flag and passes control
 * to the applet's cancel action.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Confirmation User Interface used for signing transactions.
 */
public class SignatureConfirmationUI extends AbstractPtaDialog {
    /**
     * The pane is wrapped by scrollPane below, so the scroll pane is the component added to the
     * dialog, not the pane itself.
     */
    JEditorPane dataToSignTextArea = new JEditorPane();
    JScrollPane scrollPane = new JScrollPane(dataToSignTextArea);
    JPanel scrollPanel = new JPanel();
    private MultilineLabel operationalText;
    
    /**
     * Method to add the Text to the TextArea which contains the data to be signed.
     */
    public void render() {
        // "DataToSign" must hold a byte array; the bytes are decoded with the platform default
        // charset.
        String val = new String((byte[]) appPreferences.get("DataToSign"));
        log.info("Inside Render " + val);
        dataToSignTextArea.setEditable(false);

        // The editor kit is swapped only for HTML content; plain text keeps the pane's default
        // kit.
        if (appPreferences.getBoolean("IsHtmlTransaction")) {
            HTMLEditorKit kit = new HTMLEditorKit();
            dataToSignTextArea.setEditorKit(kit);
            BufferedReader br = new BufferedReader(new StringReader(val));

            try {
                // The parsed HTML is inserted at offset 0 of the pane's document; any exception
                // thrown while reading is caught and nothing else is done with it.
                kit.read(br, dataToSignTextArea.getDocument(), 0);
            } catch(Exception e) {
            }
        } else {
            dataToSignTextArea.setText(val);
        }
    }
    
    /* Constructor */
    public SignatureConfirmationUI(Preferences appInitPrefs) {
        super(appInitPrefs);
        jbInit(appInitPrefs);
    }
    
    /** Function to init the UI components.	    */
    public void jbInit(Preferences appInitPrefs) {
        // With a null layout, every child of the central panel needs explicit bounds.
        centralPanel.setLayout(null);
        operationLabel.setBounds(new Rectangle(18, 9, 330, 17));
        operationLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        operationLabel.setText(PtaResourceUtil.getString("IDS_RVWMSG_TITLE"));
        // Clearing first leaves the operation label as the first child, with the operational text
        // added after it at the end of jbInit.
        centralPanel.removeAll();
        centralPanel.add(operationLabel, null);
        dataToSignTextArea.setEditable(false);
        dataToSignTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        dataToSignTextArea.setBounds(new Rectangle(15, 50, 180, 100));
        // render runs during construction, so "DataToSign" must already be in the preferences when
        // this dialog is built.
        render();
        
        scrollPane.setVisible(true);
        scrollPane.setPreferredSize(new Dimension(500, 500));

        operationalText = new MultilineLabel();
        operationalText.setBounds(new Rectangle(18, 29, 320, 18));
        operationalText.setFont(new Font("Dialog", Font.PLAIN, 10));
        operationalText.setText(PtaResourceUtil.getString("IDS_RVWMSG_TEXT"));

        // Everything already in the dialog is removed; only the button panel, the scroll pane
        // (with the "Center" constraint) and the central panel are re-added.
        this.removeAll();
        this.add(actionButtonPanel, null);
        scrollPane.setBounds(30, 90, 300, 200);
        scrollPane.setVisible(true);
        centralPanel.setBounds(10, 10, 300, 80);
        this.add(scrollPane, "Center");
        centralPanel.add(operationalText, "First");
        this.add(centralPanel);
    }
    
    
    protected Dimension getCentralPanelDimension(Preferences preferences) {
        // The size is fixed and does not depend on the preferences passed in.
        return new Dimension(360, 244);
    }
    protected void setWizardTitle() {
        wizardLabel.setText(PtaResourceUtil.getString("IDS_LGNDLG_TITLE"));
    }
    
    /** Button setup function.
     */
    protected void setupButtons() {
        continueButton.setLabel(PtaResourceUtil.getString("IDS_SIGN"));

        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        // The previous button is labelled but stays disabled in this dialog.
        previousButton.setEnabled(false);
        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }
    
    /**
     * This event cancels the operation.
     */
    public void cancelButton_actionPerformed() {
        // The flag is written before userCancelAction runs, so it is already set when the applet
        // handles the cancel.
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        PtaApplet myapplet = AppletRegistry.getApplet("PtaApplet");
        myapplet.userCancelAction();
    }
    
    /**
     * This event marks the data for signing and shows the URL.
     */
    public void continueButton_actionPerformed() {
        appPreferences.set("SignIt", "true");
        
        // The applet stored under "Applet" is used only for its code base; plain concatenation
        // adds no separator, so a code base ending in "/app/" yields ".../app/signTrans.html".
        PtaApplet myapplet = (PtaApplet) appPreferences.get("Applet");
        String cancelURL = myapplet.getCodeBase().toString() + "signTrans.html";
        appPreferences.set("CANCEL_URL", cancelURL);
        // showURL is called on the instance from the registry, not on the one read from the
        // preferences.
        myapplet = AppletRegistry.getApplet("PtaApplet");
        myapplet.showURL();
    }
    
}
