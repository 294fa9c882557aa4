package com.fentelor.pta.operation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window close button of the dialog to its close handler.
 */
class EnumerateId$1 extends WindowAdapter {
                    private final EnumerateId.InvalidProfileConfirmationDialog dialog;
		    EnumerateId$1(EnumerateId.InvalidProfileConfirmationDialog dialog) {
			this.dialog = dialog;
		    }
                    public void windowClosing(WindowEvent e) {
                        dialog.close_window_actionPerformed();
                    }
                }
