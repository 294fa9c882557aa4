/*
 * Shows a small non-modal AWT dialog with a centred, localized wait message over the applet's
 * frame; the applet builds it once, shows it in promptWait and hides it in removePromptWait, while
 * closing it from the title bar disables and disposes it.
 */
package com.fentelor.pta.applet;

import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PromptWaitDialog extends Dialog {
    private final PtaApplet applet;

    public PromptWaitDialog(PtaApplet applet, Frame parent) {
        super(parent, PtaResourceUtil.getString("PTADialogTitle"), false);
        this.applet = applet;
        setSize(380, 90);
        setLayout(new BorderLayout());
        this.add(new Label(PtaResourceUtil.getString("IDS_PROMPT_WAIT_TEXT"), Label.CENTER),
                 BorderLayout.CENTER);
        // For a 1024x768 screen the 380x90 dialog is placed at (322, 339); Math.max clamps either
        // coordinate to 0 when the screen is smaller than the dialog.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // center the dialog on the screen
        setLocation(
            Math.max(0, (screenSize.width - this.getSize().width) / 2),
            Math.max(0, (screenSize.height - this.getSize().height) / 2));
        this.addWindowListener(
            new WindowAdapter() {
                private final PromptWaitDialog dialog = PromptWaitDialog.this;

                public void windowClosing(WindowEvent event) {
                    dialog.dismiss();
                }
            });
    }

    private void dismiss() {
        setEnabled(false);
        dispose();
    }
}
