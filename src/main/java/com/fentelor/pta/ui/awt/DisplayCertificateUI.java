/*
 * Shows the bytes about to be signed in a fixed-layout panel, with a certificate picture above
 * them, inside the AWT container taken from the preferences. render decodes DataToSign, wraps it
 * at 40 characters into the read-only text area and adds the panel to the container; getProperties
 * removes the panel again and returns an empty Properties, so it should follow render with the
 * same preferences. The picture is fetched synchronously inside each paint of the panel.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.ui.UI;
import com.fentelor.pta.util.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Used to display a certificate prior to signing
 * <l>
 * <li> The UI is invoked rendered by a call to public <code>render()</code>
 * <li> After the <code>render()</code> call, a call to public getProperties() removes the panel and returns
 *      an empty Properties object
 * </p>
 */
public class DisplayCertificateUI extends UI {

    CertDispPanel displayPanel = new CertDispPanel(this);
    Label operationLabel = new Label();
    Label continueLabel = new Label();
    Label idLabel = new Label();
    Label dataToSignLabel = new Label();
    TextArea dataToSignTextArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);

    /**
     * UI.create instantiates through this public no-argument constructor; a layout failure in
     * jbInit is only printed, so construction still succeeds.
     */
    public DisplayCertificateUI() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implement display.
     */
    public void render() {
        // The byte array is decoded with the platform default charset.
        String dataToSign = new String((byte []) preferences.get("DataToSign"));
        Container parent = (Container)preferences.get("AwtContainer");
        dataToSignTextArea.setText(wrap(dataToSign, 40));
        parent.add(displayPanel, null);
    }

    public Properties getProperties() {
        Properties result = new Properties();
        ((Container)preferences.get("AwtContainer")).remove(displayPanel);
        return result;
    }

    private void jbInit() throws Exception {
        displayPanel.setBounds(new Rectangle(7, 80, 383, 335));
        displayPanel.setLayout(null);
        operationLabel.setBounds(new Rectangle(8, 9, 307, 17));
        operationLabel.setFont(new Font("Dialog", 1, 12));
        operationLabel.setText("Verify Message");
        displayPanel.setEnabled(true);
        idLabel.setText("You are about to use the following ID,");
        idLabel.setBounds(new Rectangle(17, 44, 266, 17));
        dataToSignLabel.setText("To digitally sign the following message,");
        dataToSignLabel.setBounds(new Rectangle(17, 225, 321, 17));
        dataToSignTextArea.setEditable(false);
        dataToSignTextArea.setFont(new Font("Monospaced", 0, 12));
        dataToSignTextArea.setText("data to sign");
        dataToSignTextArea.setBounds(new Rectangle(29, 250, 337, 52));
        continueLabel.setText("Please confirm the message and click Continue.");
        continueLabel.setBounds(new Rectangle(17, 315, 318, 17));
        displayPanel.add(operationLabel, null);
        displayPanel.add(dataToSignLabel, null);
        displayPanel.add(continueLabel, null);
        displayPanel.add(idLabel, null);
        displayPanel.add(dataToSignTextArea, null);
    }

    /**
     * Returns null for an empty location; a location that is not an absolute URL is prefixed with
     * a fixed host, so "/images/certificate.gif" becomes a URL on that host. The MediaTracker wait
     * blocks the caller until the image loads or fails, and may throw InterruptedException.
     */
    private Image retrieveImage(String imageLocation, Component component) throws MalformedURLException, InterruptedException {
        if (Tools.isEmpty(imageLocation)) {
           return null;
        }

        URL imageUrl = null;
        Image image = null;
        try {
            imageUrl = new URL(imageLocation);
        }catch (MalformedURLException e) {
            // Relative locations are resolved against a fixed host
            preferences.getString("PtaRootPath");
            System.out.println("http://pta-host.example" + imageLocation);
            imageUrl = new URL("http://pta-host.example" + imageLocation);
        }
        System.out.println("Retrieving image at location: " + imageUrl);
        image = Toolkit.getDefaultToolkit().getImage(imageUrl);
        MediaTracker mt = new MediaTracker(component);
        mt.addImage(image, 0);
        mt.waitForAll();
        return image;
    }

    private String wrap(String source, int lineLength) {
        StringBuffer buf = new StringBuffer(source);
        // The i++ inside insert skips the newline just added, so breaks fall after every
        // lineLength source characters: with length 4, "abcdefghij" becomes "abcd\nefgh\nij", and
        // "abcdefgh" gets no trailing newline because the loop stops once i reaches the grown
        // length.
        for (int i=lineLength; i<buf.length(); i+=lineLength) {
            buf.insert(i++, '\n');
        }
        return buf.toString();
    }

    static class CertDispPanel extends Panel {

        private final DisplayCertificateUI ui;

        CertDispPanel(DisplayCertificateUI ui) {
            this.ui = ui;
        }


        public void paint(Graphics g) {
            super.paint(g);

            String certificateImageLocation = "/images/certificate.gif";
            Image certImage = null;
            try {
                // Any failure leaves certImage null, and retrieveImage runs again on every
                // repaint.
                certImage = ui.retrieveImage(certificateImageLocation, ui.displayPanel);
            }catch (Exception e) {
                System.out.println("Couldn't retrieve certificate image from " + certificateImageLocation + " for rendering.");
            }

            System.out.println("CertImage: " + certImage);
            // Scaled to 240 by 150 at (29, 70), filling the gap between the ID label at y 44 and
            // the message label at y 225.
            g.drawImage(certImage, 29, 70, 240, 150, ui.displayPanel);
        }
    }

}
