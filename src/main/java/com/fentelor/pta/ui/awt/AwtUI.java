package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.ui.UI;
import com.fentelor.pta.util.Log;

import java.awt.Container;
import java.awt.Frame;

/**
 * An <b>AwtUI</b> is a PTA user interface element based on rendering directly in the PTA client's
 * AWT display container.
 * <p>
 * Other types of UI implementations are also possible by creating additional
 * classes extending UI.  There is a NullUI class providing a null implementation for exposure
 * of non-rendering UI code.
*/
public abstract class AwtUI extends UI {
    
    protected final static Log log = Log.getInstance(AwtUI.class.getName());

    /**
     * This flag indicates whether the user cancelled the entire operation.
     */
    public boolean userCancelledOperation = false;


    /**
     * Has a rollback been requested?
     */
    public boolean rollBackRequested = false;

    /**
     * Package-private so only dialogs in this package set the flag.
     */
    void setUserCancelledOperation(boolean flag) {
        userCancelledOperation = flag;
    }

    void setRollBackRequested(boolean flag) {
        rollBackRequested = flag;
    }

    public Frame getOwner() {

        Container owner = (PtaApplet)preferences.get("Applet");
        // Walks up the container chain from the applet; a chain with no Frame ancestor reaches
        // null and throws NullPointerException.
        while (!(owner instanceof Frame)) {
            owner = owner.getParent();
        }
        return (Frame)owner;
    }
}
