/*
 * Adapts window-closing events on an OKDialog to its close_window_actionPerformed.
 */
package com.fentelor.pta.ui.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OKDialogWindowListener extends WindowAdapter {
  private final OKDialog dialog;

  OKDialogWindowListener (final OKDialog dialog) {
    this.dialog = dialog;
  }

  public void windowClosing (final WindowEvent e) {
    dialog.close_window_actionPerformed ();
  }
}
