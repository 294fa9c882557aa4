/*
 * Asks the user a yes-or-no question in a modal AWT dialog when a profile already exists. render
 * creates the dialog over the UI's owner frame, and show blocks until a button or the window close
 * disposes it. After that it throws UserCancelledOperationException if the inherited
 * userCancelledOperation flag is set. Each button records its answer under
 * "UseExistingProfileConfirmation". The no button also sets a new action list, resets the applet,
 * selects the login UI and starts signChallenge. Closing the window writes no preference.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.operation.UserCancelledOperationException;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This user interface is used to confirm to the user that he has
 * tried to create a new profile while a profile already exists.
 */
public class UseExistingProfileConfirmationUI extends AwtUI {
    public void render() throws UserCancelledOperationException {
        UseExistingProfileConfirmationDialog dialog = new UseExistingProfileConfirmationDialog(this, getOwner());
        // The dialog is modal, so this call returns only after the dialog has been disposed.
        dialog.show();
        // The flag is checked only once the dialog has closed.
        if (userCancelledOperation) throw new UserCancelledOperationException();
    }
    
    
    static class UseExistingProfileConfirmationDialog extends Dialog {
        private final UseExistingProfileConfirmationUI ui;
        
        public UseExistingProfileConfirmationDialog(UseExistingProfileConfirmationUI ui,
        Frame owner) {
            // The final true makes the dialog modal, which is what lets render wait for an answer.
            super(owner, PtaResourceUtil.getString("PTADialogTitle"), true);
            this.ui = ui;
            
            boolean thisIsNetscape = PtaResourceUtil.needsNetscapeUIAdjustment();
            // When the adjustment is needed, the height grows from 118 to 138, and the label and
            // buttons below move down 20 pixels to match.
            setSize(515, (thisIsNetscape) ? 138 : 118);
            setLayout(null);
            
            //setup the content
            MultilineLabel label = new MultilineLabel(PtaResourceUtil.getString("IDS_PROFILEEXISTMSG"));
            label.setFont(new Font("Dialog", Font.PLAIN, 10));
            Button yesbutton = new Button(PtaResourceUtil.getString("IDS_YES"));
            Button nobutton = new Button(PtaResourceUtil.getString("IDS_NO"));
            label.setBounds(56, (thisIsNetscape) ? 50 : 30, 450, 45);
            yesbutton.setBounds(180, (thisIsNetscape) ? 100 : 80, 73, 20);
            nobutton.setBounds(262, (thisIsNetscape) ? 100 : 80, 73, 20);
            
            add(label);
            add(yesbutton);
            add(nobutton);
            
            // center the window relative to the screen
            Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
            // The dialog is centred on the screen. For a 1024 by 768 screen and a 515 by 118
            // dialog, x is (1024-515)/2=254 and y is (768-118)/2=325. Math.max clamps either value
            // to 0 when the dialog is larger than the screen.
            setLocation(Math.max(0, (screensize.width - getSize().width) / 2),
            Math.max(0, (screensize.height - getSize().height) / 2));
                        
            //register Event Handlers
            addWindowListener(new WindowAdapter() {
                // Closing from the window frame only disposes; no answer is stored.
                public void windowClosing(WindowEvent e) {
                    close_window_actionPerformed();
                }
            });
            
            yesbutton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    yesBtn_clicked();
                }
            });
            
            nobutton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    noBtn_clicked();
                }
            });
        }
        
        final void close_window_actionPerformed() {
            setEnabled(false);
            dispose();
        }
        
        final void yesBtn_clicked() {
            ui.preferences.set("UseExistingProfileConfirmation", "no");
            setEnabled(false);
            dispose();
        }
        
        /**
         * The dialog is disposed before the applet is restarted, so the modal show in render can
         * return.
         */
        final void noBtn_clicked() {
            ui.preferences.set("UseExistingProfileConfirmation", "true");
            // The action list is a single comma-separated string naming two steps.
            ui.preferences.set("ActionList", "RequestCertificate,SaveProfile");
            setEnabled(false);
            dispose();
            final PtaApplet appletToStart = AppletRegistry.getApplet("PtaApplet");
            
            appletToStart.setInitialState();
            // "DISPLAY_UI" is set after setInitialState and just before signChallenge starts with
            // an empty challenge.
            ui.preferences.set("DISPLAY_UI", "LoginUI");
            appletToStart.signChallenge("");
            
        }
    }
    
    
}
