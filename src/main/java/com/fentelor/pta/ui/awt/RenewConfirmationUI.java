/*
 * Asks a user whether to renew, replacing the standard buttons with renew and next buttons. The
 * renew path sets RenewConfirmation to true, calls the applet's Renewal, and sends the browser to
 * client/userRenewalJava.htm under the applet's code base. The next path sets it to false and
 * stores a signature. It then shows the next UI only when ActionList lacks SignTransaction. The
 * inherited continue, cancel and setupButtons hooks do nothing.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

public class RenewConfirmationUI extends AbstractPtaDialog {
  protected MultilineLabel introTextLabel =  new MultilineLabel(
      PtaResourceUtil.getString("IDS_RENEW_INTRO")) ;
  Button yesBtn = new Button(PtaResourceUtil.getString("IDS_RENEW")) ;
  Button noBtn = new Button(PtaResourceUtil.getString("IDS_NEXT")) ;
  PtaApplet ptaApplet = null ;

  public RenewConfirmationUI(Preferences prefs) {
    super (prefs) ;
    ptaApplet = AppletRegistry.getApplet("PtaApplet") ;
    jbInit () ;
    log.debug ("login dialog constructed") ;
  }

  protected Dimension getCentralPanelDimension(Preferences prefs){
    return new Dimension(360, 230) ;
  }

  protected void setWizardTitle(){
    wizardLabel.setText(PtaResourceUtil.getString("IDS_CREATEDLG_TITLE"));
  }

  private void yesBtn_clicked () {
    appPreferences.set("RenewConfirmation", "true");
    ptaApplet.Renewal () ;

    // The applet here comes from the Applet preference rather than from ptaApplet, and the page
    // path is appended straight onto its code base string.
    StringBuffer url = new StringBuffer(((PtaApplet)appPreferences.get("Applet")).getCodeBase().toString());
      url.append("client/")
     .append("userRenewalJava.htm");

    // "_self" asks the applet context to replace the current browser page with the renewal page.
    try {
      (((PtaApplet)appPreferences.get("Applet")).getAppletContext()).showDocument(new URL(url.toString()), "_self");
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  private void noBtn_clicked () {
    appPreferences.set("RenewConfirmation", "false");
    // The signature is stored before ActionList is examined, so SIGNATURE is set on both outcomes.
    String sign = ptaApplet.signChallenge("");
    appPreferences.set("SIGNATURE", sign);


    String actionList = appPreferences.getString("ActionList");
    // When ActionList contains SignTransaction, nothing more happens here; otherwise POST_URL is
    // set and the applet shows the next UI.
    if (actionList.indexOf("SignTransaction") == -1) {
    	appPreferences.set("POST_URL", "/vsadmin/post");
        ptaApplet.showUI () ;
        return;
    }
  }

  protected void setupButtons () {

  }

  void jbInit() {
    // Both panels are cleared before adding, so only the intro text and the two custom buttons
    // remain on them.
    centralPanel.removeAll () ;
    introTextLabel.setBounds (20, 32, 324, 180) ;
    introTextLabel.setFont (new Font ("Dialog", 0, 11)) ;
    centralPanel.setLayout (null) ;
    centralPanel.add (introTextLabel);
    actionButtonPanel.removeAll();
    actionButtonPanel.add(yesBtn);
    actionButtonPanel.add(noBtn);

    yesBtn.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        RenewConfirmationUI.this.yesBtn_clicked ();
      }
    });

    noBtn.addActionListener (new ActionListener() {
      public void actionPerformed (ActionEvent e) {
        RenewConfirmationUI.this.noBtn_clicked ();
      }
    });
  }

  protected void continueButton_actionPerformed () {

  }

  protected void cancelButton_actionPerformed () {

  }
 }
