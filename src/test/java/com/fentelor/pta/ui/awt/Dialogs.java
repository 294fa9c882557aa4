package com.fentelor.pta.ui.awt;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

/**
 * Drives the applet's dialogs in tests as a user does: types into a dialog's text fields, reads
 * its labels and presses its buttons, all named by their fields (e.g. "passwordField",
 * "continueButton", "previousButton", "cancelButton", "yesBtn").
 */
public final class Dialogs {

    private Dialogs() {
    }

    /** Types the text into the dialog's text field of that name. */
    public static void fill(AbstractPtaDialog dialog, String field, String text) throws Exception {
        ((TextField) component(dialog, field)).setText(text);
    }

    /** The text shown by the dialog's label of that name. */
    public static String text(AbstractPtaDialog dialog, String label) throws Exception {
        return ((Label) component(dialog, label)).getText();
    }

    /** Logs in on a login dialog: types the user name and password and presses its button. */
    public static void login(AbstractPtaDialog dialog, String user, String password) throws Exception {
        fill(dialog, "userNameField", user);
        fill(dialog, "passwordField", password);
        press(dialog, "continueButton");
    }

    /**
     * Presses the dialog's button of that name: its listeners run on the event thread as for a
     * click, and a page that the click loads (showDocument) is loaded before this returns.
     */
    public static void press(AbstractPtaDialog dialog, String button) throws Exception {
        // A field that is not a Button fails here with a ClassCastException.
        Button target = (Button) component(dialog, button);
        // A user cannot click a disabled button, so pressing one is a test error rather than a
        // silent click.
        if (!target.isEnabled()) {
            throw new IllegalStateException(button + " is disabled");
        }
        // invokeAndWait throws when called on the event thread, so press must be called from
        // another thread.
        EventQueue.invokeAndWait(() -> {
            for (ActionListener listener : target.getActionListeners()) {
                // Each listener gets its own event, with the button's label as the command.
                listener.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, target.getLabel()));
            }
        });
        // This empty task runs after anything the listeners queued, such as AppletHost's
        // invokeLater reload, so that work is done before press returns.
        EventQueue.invokeAndWait(() -> { });
    }

    /** The dialog's component of that name. */
    public static Object component(AbstractPtaDialog dialog, String name) throws Exception {
        // getDeclaredField sees only one class, so the search climbs the superclasses. A field in
        // a subclass wins over one of the same name higher up.
        for (Class<?> type = dialog.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(dialog);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name + " in " + dialog.getClass().getSimpleName());
    }
}
