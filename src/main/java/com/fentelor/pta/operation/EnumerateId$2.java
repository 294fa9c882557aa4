package com.fentelor.pta.operation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the dialog's OK button to its click handler.
 */
class EnumerateId$2 implements ActionListener {
                private final EnumerateId.InvalidProfileConfirmationDialog dialog;
		EnumerateId$2(EnumerateId.InvalidProfileConfirmationDialog dialog) {
		    this.dialog = dialog;
		}
                public void actionPerformed(ActionEvent ae) {
                    dialog.yesBtn_clicked();
                }
            }
