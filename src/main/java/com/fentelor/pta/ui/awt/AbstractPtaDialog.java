/*
 * Builds a fixed-layout wizard panel with a header strip for the title and header logo, a central
 * panel sized by the subclass, and a footer row of previous, continue and cancel buttons beside a
 * footer logo. The constructor runs init, which reads both logos and the applet from the
 * preferences, sizes and centres the panel, places each component at absolute coordinates, then
 * calls the subclass hooks. Because those hooks run inside the superclass constructor, subclass
 * overrides execute before the subclass's own field initializers.
 */
package com.fentelor.pta.ui.awt;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 Panel used as a wizard-style dialog inside the applet. It has a header with a wizard title,
 a central panel supplied by subclasses and a row of previous/continue/cancel buttons.
 Subclasses define the central panel size, the button setup, the wizard title and the
 continue/cancel actions.
*/
public abstract class AbstractPtaDialog extends Panel {

    protected Preferences appPreferences;
    /**
     * Starting header height; init may raise it for the header logo or the Netscape adjustment,
     * and all later layout reads the raised value.
     */
    protected int headerHeight = 60;
    protected int footerHeight = 54;

    private final int BORDER = 6;

    Button   continueButton = new Button(PtaResourceUtil.getString("IDS_NEXT"));
    Button   previousButton = new Button(PtaResourceUtil.getString("IDS_PREV"));
    Button   cancelButton = new Button( PtaResourceUtil.getString("IDS_CANCEL"));
    Image    footerLogoImage = null;
    Image    headerLogoImage = null;
    Panel    actionButtonPanel = new Panel();
    MultilineLabel  operationLabel = new MultilineLabel();
    Panel    centralPanel = new Panel();
    Label    wizardLabel = new Label("", Label.LEFT);

    protected Frame owner;

    ImageCanvas imgCanvas = new ImageCanvas(this) ;

    protected static final Log log = Log.getInstance(AbstractPtaDialog.class.getName());

    protected AbstractPtaDialog(Preferences p) {
        appPreferences = p;
        init();
    }

    private void init() {

        headerLogoImage = (Image)appPreferences.get("AppHeaderLogoImage");
        footerLogoImage = (Image)appPreferences.get("AppFooterLogoImage");
        if (headerLogoImage != null) {
            // The header becomes logo height plus 25 when that exceeds 60, so a 50-pixel logo
            // gives 75; while the size is still unknown getHeight returns -1, giving 24, and 60
            // stays.
            headerHeight = Math.max(headerLogoImage.getHeight(this)+25, headerHeight);
        }

        boolean needsNetscapeAdjustment = PtaResourceUtil.needsNetscapeUIAdjustment();
        if (needsNetscapeAdjustment) {
            headerHeight += 20;
        }

        Dimension d = getCentralPanelDimension(appPreferences);
        // Stacks header, footer and central area: a 500 by 300 central panel with the default
        // heights gives a 500 by 414 panel.
        setSize(d.width, headerHeight + footerHeight + d.height);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(Math.max(0, (screenSize.width-getSize().width)/2),
                    Math.max(0, (screenSize.height-getSize().height)/2));

        setLayout(null);

        operationLabel.setBackground(Color.WHITE);

        continueButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                continueButton_actionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed();
            }
        });


        // With the Netscape adjustment the title sits 40 pixels above the header bottom, at y 40
        // for an 80-pixel header; otherwise at y 20.
        wizardLabel.setBounds(BORDER + 4, needsNetscapeAdjustment?headerHeight-40:20,
                              getSize().width*6/10, 39);
        wizardLabel.setBackground(Color.WHITE);
        setWizardTitle();
        wizardLabel.setFont(new Font("Dialog", 1, 12));
        add(wizardLabel);

        operationLabel.setBackground(Color.WHITE);
        centralPanel.setBounds(0, headerHeight, d.width, d.height);
        centralPanel.setBackground(Color.WHITE);
        add(centralPanel);


        // The button row fills the bottom 45 pixels from x 106, leaving the left of the footer for
        // the logo painted at x = BORDER.
        actionButtonPanel.setBounds(100+BORDER, getSize().height-45,
                                getSize().width-100-BORDER, 45);
        actionButtonPanel.add(previousButton);
        actionButtonPanel.add(continueButton);
        actionButtonPanel.add(cancelButton);
        add(actionButtonPanel);
        // Added last, the logo canvas lies behind the other components.
        add(imgCanvas);

        setupButtons();

        // Make sure that the "please wait" prompt disappears before the dialog is shown
        ((PtaApplet)appPreferences.get("Applet")).removePromptWait();
    }


    protected abstract Dimension getCentralPanelDimension(Preferences p);
    protected abstract void setupButtons();
    protected abstract void setWizardTitle();
    protected abstract void continueButton_actionPerformed();
    protected abstract void cancelButton_actionPerformed();

    /**
     * Paints in the dialog's coordinates by translating by its own position; drawing outside its
     * 500 by 400 bounds at (10, 10) is clipped.
     */
    private static class ImageCanvas extends Canvas {
        private final AbstractPtaDialog dialog;

        public ImageCanvas(AbstractPtaDialog dialog) {
            this.dialog = dialog;
            setBounds(10, 10, 500, 400);
            setVisible(true);
        }

        /** Draws the header logo right of the title and the footer logo left of the buttons. */
        public void paint(Graphics g) {
            // in the dialog's coordinates
            g.translate(-getX(), -getY());
            Image header = dialog.headerLogoImage;
            // A height of 0 or -1 means the image has not loaded, so nothing is drawn until the
            // canvas, as image observer, is repainted.
            if (header != null && header.getHeight(this) > 0) {
                g.drawImage(header, dialog.getSize().width - header.getWidth(this) - dialog.BORDER,
                            (dialog.headerHeight - header.getHeight(this)) / 2, this);
            }
            Image footer = dialog.footerLogoImage;
            if (footer != null && footer.getHeight(this) > 0) {
                // Centres the logo in the footer strip: panel height 414, footer 54 and logo 30
                // give y = 414 - 42 = 372, spanning 372 to 402 inside 360 to 414.
                g.drawImage(footer, dialog.BORDER,
                            dialog.getSize().height - (dialog.footerHeight + footer.getHeight(this)) / 2, this);
            }
        }
    }
}
