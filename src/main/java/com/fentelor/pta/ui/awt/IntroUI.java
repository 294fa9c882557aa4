package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * This "dialog" is the welcome screen/splash screen users are presented with before creating a
 * digital ID.
 */
public class IntroUI extends AbstractPtaDialog
{
    protected MultilineLabel introTextLabel = new MultilineLabel(PtaResourceUtil.getString("IDS_INTRODLG_TEXT"));

    /***********************************************************************************************
     * Constructor accepts a set of <code>Preferences</code> that are used when constructing and
     * rendering the welcome screen. Note that this class <b>does</b> extend
     * <code>AbstractPtaDialog</code>, so the construction is similar to all other PTA Dialogs.
     * 
     * @param preferences
     *                The user preferences.
     */
    public IntroUI(Preferences preferences)
    {
        super(preferences);
        jbInit();
        log.debug("login dialog constructed");
    }

    /***********************************************************************************************
     * Method required by <code>AbstractPtaDialog</code>. This method is used to set the dimensions
     * of the central panel.
     */
    protected Dimension getCentralPanelDimension(Preferences preferences)
    {
        return new Dimension(360, 230);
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
        continueButton.setLabel(PtaResourceUtil.getString("IDS_NEXT"));
        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        previousButton.setEnabled(false);
        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }

    /**
     * The intro flag is cleared before enrolment starts so the welcome screen is not shown again
     * in this flow; the dialog is then disabled so a second click does nothing.
     */
    public void continueButton_actionPerformed()
    {
        PtaApplet ptaApplet = AppletRegistry.getApplet("PtaApplet");
        ptaApplet.setPreferences("IntroDisplayRequired", "false");
        ptaApplet.userEnroll();
        setEnabled(false);
    }

    public void cancelButton_actionPerformed()
    {
        // Setting the flag back to "true" shows the welcome screen again on the next attempt.
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        appPreferences.set("IntroDisplayRequired", "true");
        AppletRegistry.getApplet("PtaApplet").userCancelAction();
    }

    void jbInit()
    {
        centralPanel.setLayout(null);
        introTextLabel.setBounds(18, 32, 324, 180);
        introTextLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        operationLabel.setBounds(new Rectangle(18, 9, 324, 17));
        operationLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        operationLabel.setText(PtaResourceUtil.getString("IDS_INTRODLG_TITLE"));

        centralPanel.add(operationLabel, null);
        centralPanel.add(introTextLabel, null);

    }
}
