package com.fentelor.pta.ui.awt;

/**
 * Certificate request UI element.
 */
public class CertificateRequestUI extends AwtUI {

    /**
     * Renders nothing and returns immediately.
     */
    public void render() {
    }
}
