package com.fentelor.pta.ui.awt;

/**
 * Certificate renewal UI element.
 */
public class CertificateRenewUI extends AwtUI {
    /**
     * Renders nothing and returns immediately.
     */
    public void render() {
        // TODO: Implement this com.fentelor.pta.ui.UI abstract method
    }
}
