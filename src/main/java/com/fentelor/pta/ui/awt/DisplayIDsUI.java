/*
 * Lists the certificates held in the "ValidCerts" preference in a table and draws the selected one
 * as a card on a double-buffered canvas. It then passes the user's choice on to the registered
 * "PtaApplet". jbInit fills the table model and certList in the same order, so a table row index
 * is also an index into certList. The canvas reads the owner's selected row each time it paints,
 * and the row-selection listener triggers those repaints. Continue stores the selected serial
 * number and then either starts renewal through showURL or signs a challenge and calls showUI.
 * Previous and cancel set preference flags and hand control back to the applet.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.ImageFetcher;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.Tools;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A graphical credential viewer. This class represents the underlying UI presentation for a stored
 * certificate. This class also handles post operation notifications and calls to next steps in
 * the flow as managed by the internal applet.
 */
public class DisplayIDsUI extends AbstractPtaDialog
{
    /**
     * Returns no properties.
     */
    public Properties getProperties()
    {
        return null;
    }

    // Certificate display (simulation of card front)
    final int CERT_X_OFFSET = 20;
    final int CERT_Y_OFFSET = 50;
    private static final int WIDTH = 312, HEIGHT = 180;
    private final String THRU_SEPERATOR = " - ";
    private final Color TRANSPARENT_COLOR = Color.magenta;
    private final int TRANSPARENT_COLOR_RGB = TRANSPARENT_COLOR.getRGB();
    private final int ARC_SIZE = 6;

    /**
     * Single-selection table whose row indices line up with certList; its selected row decides
     * both what the canvas draws and which serial number continue sends.
     */
    private JTable certNameTable;
    /**
     * StoredCertificate objects appended by jbInit in the same order as the table rows, so element
     * i belongs to row i.
     */
    private Vector certList;

    private CertificateCanvas certCanvas;

    private MultilineLabel operationalText;

    // Canvas to display per-certificate information
    private static class CertificateCanvas extends Canvas
    {
        // Text output font sizes
        private final int FONT_SIZE = 20;

        /**
         * Style 0 is plain; this small font is used only for the validity label.
         */
        private final Font SANS_SERIF_SMALL = new Font("SansSerif", 0, 8);
        private final Font SANS_SERIF_MEDIUM = new Font("SansSerif", Font.BOLD, 14);
        private final Font MONOSPACED = new Font("Monospaced", Font.BOLD, 14);

        private Color certColor = Color.white;

        /**
         * Back buffer kept between updates and recreated only when the canvas size no longer
         * matches it.
         */
        Image offScreenBuffer;

        private final DisplayIDsUI owner;

        public CertificateCanvas(DisplayIDsUI ui)
        {
            owner = ui;

            // The central panel uses a null layout, so these fixed bounds (310 by 180) are the
            // panelWidth and panelHeight that paintCertificate scales its layout from.
            setBounds(20, 50, 310, 180);
        }

        /**
         * A selected row of -1 means nothing is selected, and the card is left undrawn; otherwise
         * the row index picks the certificate straight out of certList.
         */
        public void paint(Graphics graphics)
        {
            // Get the current selected Row
            int selectedRow = owner.certNameTable.getSelectedRow();
            if (selectedRow >= 0)
            {
                // do nothing if no certificates are available for rendering
                StoredCertificate certificate = (StoredCertificate)owner.certList.elementAt(selectedRow);
                paintCertificate(certificate, graphics);
            }
        }

        /**
         * Overriding update skips AWT's default clearing of the background before paint; the card
         * is drawn off screen and copied in one drawImage, which avoids flicker on each repaint.
         */
        public void update(Graphics graphics)
        {
            // Create the off-screen buffer if it's not there.
            if (offScreenBuffer == null
                || offScreenBuffer.getWidth(this) != getSize().width
                || offScreenBuffer.getHeight(this) != getSize().height)
            {
                // createImage sizes the buffer to the current canvas, so a resize gets a new
                // buffer instead of clipping or stretching the old one.
                offScreenBuffer = createImage(getSize().width, getSize().height);
            }

            // Paint into the back buffer
            Graphics bufferGraphics = offScreenBuffer.getGraphics();
            paint(bufferGraphics);
            // The buffer's Graphics is created for every update, so it is disposed here rather
            // than kept.
            bufferGraphics.dispose();

            // Copy it onto the screen
            graphics.drawImage(offScreenBuffer, 0, 0, this);
        }

        /**
         * Tiles the image from the top-left corner, stepping by the image's own width and height
         * until the canvas is covered. For example, a 64 by 64 texture on the 310 by 180 canvas is
         * drawn at x 0, 64, 128, 192 and 256 and at y 0, 64 and 128, which gives 15 tiles, with
         * the last ones cut off by the canvas edge and the clip.
         */
        private void drawTexture(Graphics graphics, Image image) throws InterruptedException
        {
            int panelWidth = getSize().width;
            int panelHeight = getSize().height;
            int imageWidth = image.getWidth(this);
            int imageHeight = image.getHeight(this);

            // Draw the texture from end-to-end
            for (int x = 0; x < panelWidth; x += imageWidth)
            {
                for (int y = 0; y < panelHeight; y += imageHeight)
                {
                    // With a null observer, each tile shows whatever pixels of the image are
                    // loaded at the moment of the call.
                    graphics.drawImage(image, x, y, null);
                }
            }
        }

        /**
         * Paints an individual certificate to the provided graphics.
         */
        private void paintCertificate(StoredCertificate certificate, Graphics graphics)
        {
            // Get the sizes of the drawing canvas to control the proportions
            int panelWidth = getSize().width;
            int panelHeight = getSize().height;

            // Get the certificate text elements from the certificate
            String issuedDate = certificate.getNotBefore();
            String expiryDate = certificate.getNotAfter();
            // Friendly name, logo and texture come from named certificate properties, which can be
            // absent and then give null.
            String displayName = certificate.getProperty("FrndlyName");
            String logoUrl = certificate.getProperty("LogoUrl");
            String textureUrl = certificate.getProperty("TextureUrl");
            String certName = certificate.getCertName();

            // Handle some null cases
            displayName = (displayName == null ? "" : displayName);
            certName = (certName == null ? "" : certName);
            issuedDate = issuedDate == null ? "" : issuedDate;
            expiryDate = expiryDate == null ? "" : expiryDate;

            Image logoImage = null, textureImage = null;

            // Both images are fetched again on every paint. If the logo fetch throws, the texture
            // is not attempted, and both stay null after the warning.
            ImageFetcher fetcher = new ImageFetcher();
            try
            {
                logoImage = fetcher.retrieveImage(logoUrl, "", this);
                textureImage = fetcher.retrieveImage(textureUrl, "", this);
            }
            catch (Exception e)
            {
                log.warn("Could not retrieve image for rendering.", e);
            }

            // Position of the logo
            int x0 = 10;
            int y0 = 10;

            // Set some positions for the other elements
            int infoX = panelWidth * 19 / 40;
            int infoLabelX = panelWidth * 19 / 40;
            int infoY = panelHeight * 6 / 40;
            int expiryLabelX = panelWidth * 7 / 40;
            int expiryLabelY = panelHeight * 28 / 40;
            int dateX = panelWidth * 5 / 40;
            int dateY = panelHeight * 31 / 40;
            int certX = panelWidth * 5 / 40;
            int logoX = panelWidth * 32 / 40;
            int certY = panelHeight * 35 / 40;

            // Compute some drawing parameters
            int arcSize = Math.min(panelWidth, panelHeight) / 6;

            // Draw a black shadow two pixels away
            graphics.setColor(Color.black);
            graphics.fillRoundRect(1, 1, panelWidth - 3, panelHeight - 3, arcSize, arcSize);
            graphics.fillRoundRect(2, 2, panelWidth - 3, panelHeight - 3, arcSize, arcSize);

            // Draw the background color
            graphics.setColor(certColor);
            // The background is four pixels smaller than the canvas while the shadow reaches three
            // pixels in from an offset of two, so a strip of shadow stays visible.
            graphics.fillRoundRect(0, 0, panelWidth - 4, panelHeight - 4, arcSize, arcSize);

            // Draw the border
            graphics.setColor(Color.black);
            graphics.drawRoundRect(0, 0, panelWidth - 3, panelHeight - 3, arcSize, arcSize);

            // Set the clip region to be within the borders of the card
            graphics.setClip(new RoundRectangle2D.Double(2.0, 2.0, panelWidth - 4, panelHeight - 4, arcSize, arcSize));

            // Draw the texture
            if (textureImage != null)
            {
                try
                {
                    drawTexture(graphics, textureImage);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // The texture and logo are fetched again on each paint, so flushing them after
                // drawing releases their pixel data instead of keeping a copy from every repaint.
                textureImage.flush();
            }

            // Draw the logo
            if (logoImage != null)
            {
                graphics.drawImage(logoImage, x0, y0, this);
                logoImage.flush();
            }

            // Draw the friendly name
            graphics.setFont(SANS_SERIF_MEDIUM);
            graphics.drawString(displayName, infoX, infoY);

            // Draw the dates
            if (!Tools.isEmpty(issuedDate) || !Tools.isEmpty(expiryDate))
            {
                graphics.setFont(SANS_SERIF_SMALL);
                graphics.drawString(PtaResourceUtil.getString("IDS_VALIDITYLBL"), expiryLabelX, expiryLabelY);

                String dateRange = issuedDate + " - " + expiryDate;
                graphics.setFont(MONOSPACED);
                graphics.drawString(dateRange, dateX, dateY);
            }

            // Draw certificate name
            graphics.setFont(SANS_SERIF_MEDIUM);
            graphics.drawString(certName, certX, certY);
        }
    }

    /**
     * Sets up and renders a simulated view of the appropriate credential.
     * 
     * @param preferences
     *                The user preferences.
     */
    public DisplayIDsUI(Preferences preferences)
    {
        super(preferences);
        jbInit();
    }

    public void certNameList_itemStateChanged(ItemEvent ie)
    {
        certCanvas.repaint();
    }

    /**
     * Requires a selected row, because getSelectedRow returns -1 without one and elementAt(-1)
     * would throw; jbInit selects row 0 so that a row is selected from the start.
     */
    public void continueButton_actionPerformed()
    {
        String redirectUrl = "";
        String certNum = ((StoredCertificate)(certList.elementAt(certNameTable.getSelectedRow()))).getProperty("SerialNumber");
        log.info("The Selected No is -->" + certNum);
        // The serial number goes into "SrchCritSerNum" for the applet to pick up in the next step
        // of the flow.
        appPreferences.put("SrchCritSerNum", certNum);

        PtaApplet ptaApplet = AppletRegistry.getApplet("PtaApplet");
        // Built from the applet's code base plus "client/userRenewalJava.htm", and used only as
        // CANCEL_URL in the renewal branch.
        String redirectHtml = ptaApplet.getCodeBase().toString() + "client/" + "userRenewalJava.htm";

        // Renewal is chosen when "RenewCertificate" appears anywhere in the action list, or when
        // there is no action list, which setupButtons also labels as renew. setupButtons only
        // tests the start of the list, so the button label and this branch can disagree.
        if (appPreferences.getString("ActionList") == null || appPreferences.getString("ActionList").indexOf("RenewCertificate") != -1)
        {
            appPreferences.set("CANCEL_URL", redirectHtml);
            // redirectUrl is still the empty string at this point, so RENEWAL_DATA is always set
            // to "" here.
            appPreferences.set("RENEWAL_DATA", redirectUrl);
            ptaApplet.showURL();
        }
        else
        {
            // Outside renewal, the applet signs an empty challenge. A non-empty result is stored
            // as SIGNATURE together with the "/vsadmin/post" path before showUI; an empty result
            // changes nothing and the dialog stays as it is.
            redirectUrl = ptaApplet.signChallenge("");
            if (!redirectUrl.equals(""))
            {
                appPreferences.set("SIGNATURE", redirectUrl);
                appPreferences.set("POST_URL", "/vsadmin/post");
                ptaApplet.showUI();
            }
        }
    }

    protected Dimension getCentralPanelDimension(Preferences preferences)
    {
        // With more than one certificate the panel is 304 high, which makes room for the table
        // panel placed at y 240 with height 52 (its bottom edge is at 292). A single certificate
        // gets 244, since no table is added.
        return ((((Vector)appPreferences.get("ValidCerts")).size()) > 1 ? (new Dimension(360, 304)) : (new Dimension(360, 244)));
    }

  /**
   * Method required by <code>AbstractPtaDialog</code>. Sets the title for the "wizard"
   * <code>Label</code>
   * All implementing <code>Dialogs</code> must define a title that appears in the title bar of the
   * Dialog.
   */
  protected void setWizardTitle()
    {
        wizardLabel.setText(PtaResourceUtil.getString("IDS_LGNDLG_TITLE"));
    }

    /***********************************************************************************************
     * Method for setting up the buttons rendered by this UI.
     */
    protected void setupButtons()
    {
        String actionList = appPreferences.getString("ActionList");
        // The label reads Select only when an ActionList exists and does not begin with
        // "RenewCertificate"; a missing list or a list starting with it gives Renew.
        if ((actionList != null) && !actionList.startsWith("RenewCertificate")) { continueButton.setLabel(PtaResourceUtil.getString("IDS_SELECT")); }
        else { continueButton.setLabel(PtaResourceUtil.getString("IDS_RENEW")); }

        previousButton.setLabel(PtaResourceUtil.getString("IDS_PREV"));
        previousButton.setEnabled(true);
        // The previous button's listener is attached here and routes to
        // previousButton_actionPerformed.
        previousButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionevent)
            {
                previousButton_actionPerformed();
            }
        });

        cancelButton.setLabel(PtaResourceUtil.getString("IDS_CANCEL"));
    }

    protected void previousButton_actionPerformed()
    {
        // Going back raises ROLL_BACK_REQUEST and removes any stored Password before the applet
        // moves to the previous step.
        appPreferences.set("ROLL_BACK_REQUEST", "true");
        appPreferences.clear("Password");
        AppletRegistry.getApplet("PtaApplet").userPreviousAction();
    }

    protected void cancelButton_actionPerformed()
    {
        // The cancel flag is set before userCancelAction, so the applet can see that the user
        // stopped the operation.
        appPreferences.set("USER_CANCEL_OPERATION", "true");
        AppletRegistry.getApplet("PtaApplet").userCancelAction();
    }

    /**
     * Order matters here: certList and certNameTable must exist before the canvas paints, and the
     * canvas must exist before row 0 is selected, because the selection listener calls
     * certCanvas.repaint.
     */
    void jbInit()
    {
        centralPanel.setLayout(null);
        operationLabel.setBounds(new Rectangle(18, 9, 200, 17));
        operationLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        operationLabel.setText(PtaResourceUtil.getString("IDS_SELID_TITLE"));

        centralPanel.add(operationLabel, null);

        operationalText = new MultilineLabel();
        operationalText.setBounds(new Rectangle(18, 29, 320, 18));
        operationalText.setFont(new java.awt.Font("Dialog", 0, 10));
        operationalText.setText(PtaResourceUtil.getString("IDS_SELID_TEXT"));

        centralPanel.add(operationalText, null);

        // Get the valid certificate list
        Vector validCerts = (Vector)appPreferences.get("ValidCerts");

        certList = new Vector();

        Object columnNames[] = { PtaResourceUtil.getString("IDS_CERTLIST_CNCOL_HEAD"), PtaResourceUtil.getString("IDS_CERTLIST_FNCOL_HEAD"),
            PtaResourceUtil.getString("IDS_CERTLIST_EXPIRES_HEAD") };
        int rowNumber = 0;
        // The model is created with one empty row per certificate and is then filled cell by cell
        // with name, friendly name and expiry.
        DefaultTableModel tableModel = new DefaultTableModel(columnNames, validCerts.size());

        Enumeration enumCerts = validCerts.elements();
        while (enumCerts.hasMoreElements())
        {
            StoredCertificate cert = (StoredCertificate)(enumCerts.nextElement());
            tableModel.setValueAt(cert.getCertName(), rowNumber, 0);
            tableModel.setValueAt(cert.getProperty("FrndlyName"), rowNumber, 1);
            tableModel.setValueAt(cert.getNotAfter(), rowNumber, 2);
            rowNumber++;
            certList.addElement(cert);
        }

        certNameTable = new JTable(tableModel);
        JScrollPane tableScrollPane = new JScrollPane(certNameTable);

        certNameTable.getTableHeader().setBackground(SystemColor.control);

        certNameTable.setShowGrid(false);
        if (SystemColor.white.getRGB() == (SystemColor.controlLtHighlight).getRGB())
        {
            certNameTable.setSelectionBackground(Color.BLUE);
        }
        else
        {
            certNameTable.setSelectionBackground(Color.BLUE);

        }
        certNameTable.setBounds(new Rectangle(0, 0, 322, 52));

        // Single selection guarantees that getSelectedRow names exactly one certificate for the
        // canvas and for continue.
        certNameTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        certNameTable.setRowSelectionAllowed(true);
        certNameTable.setColumnSelectionAllowed(false);
        certNameTable.setFocusable(false);

        ListSelectionModel rowSelectionModel = certNameTable.getSelectionModel();
        rowSelectionModel.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (!lsm.isSelectionEmpty())
                {
                    certCanvas.repaint();
                }
            }
        });

        Panel certListPanel = new Panel(new GridLayout(1, 1));
        certListPanel.setVisible(true);
        // The table panel sits at y 240, below the card, which ends at 230 (50 plus 180).
        certListPanel.setBounds(new Rectangle(18, 240, 322, 52));
        certNameTable.setVisible(true);
        tableScrollPane.setVisible(true);
        certListPanel.add(tableScrollPane);

        // The table is shown only when there is a choice to make; with one certificate it is still
        // selected through row 0 below.
        if (validCerts.size() > 1) centralPanel.add(certListPanel, null);

        certCanvas = new CertificateCanvas(this);

        centralPanel.add(certCanvas, null);
        // Selecting row 0 fires the listener, so the first certificate appears on the card as soon
        // as the dialog shows.
        rowSelectionModel.addSelectionInterval(0, 0);
        // The button panel is sized from the dialog's size at the time jbInit runs.
        actionButtonPanel.setBounds(106, this.getSize().height - 60, this.getSize().width - 106, 45);

    }

}
