/*
 * Selects which stored certificates the current operation may use. setPreferences copies the
 * search criteria out of the shared preferences. doOp runs every certificate from storage through
 * filter, which sorts matches into default, valid, renewable and expired buckets, and filterCerts
 * returns the highest-priority non-empty bucket or throws. doOp publishes the result as ValidCerts
 * and then either picks the sole certificate as SelectedCert or throws SelectionRequiredException;
 * unDoOp clears those keys again according to the controller's state. A nested modal AWT dialog
 * with two listeners shows one message and closes on OK or on window close.
 */
package com.fentelor.pta.operation;

import com.fenlalix.security.x509.Certificate;
import com.fenlalix.security.x509.X500Name;
import com.fenlalix.security.x509.AttributeTypeAndValue;
import com.fentelor.pta.applet.AppletRegistry;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.ui.awt.MultilineLabel;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.VerisignException;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class EnumerateId extends Operation {
    private static final Log log = Log.getInstance(Controller.class.getName());
    /**
     * Splits attributes both in search DN strings and in the stored default issuer DN, so both
     * parse the same way.
     */
    private static final String SEARCHCRIT_DN_DELIMITER = ";";
    /**
     * Fallback used only by isCertToBeRenewed; isCertUpForRenewal reads DaysToRenew with no
     * default.
     */
    private static final int DEFAULT_DAYS_TO_RENEW = 30;

    /**
     * Search criteria loaded in setPreferences, where null disables a criterion. The two sign
     * fields are compared in isValidDate against '<', '=' and '>'.
     */
    private String searchSerialNumber;
    private String searchIssuerDN;
    private String searchSubjDN;
    private String searchEmail;
    private Date searchExpDate;
    private Character searchExpSign;
    private Date searchEffDate;
    private Character searchEffSign;
    private Boolean searchRenewFlag;
    private Integer searchKeySize;
    private Boolean searchDefaultCert;

    /**
     * Buckets filled by filter. A certificate can sit in both validCerts and defaultCerts, since
     * every default certificate is also added as valid.
     */
    Vector validCerts = new Vector();
    Vector expiredCerts = new Vector();
    Vector defaultCerts = new Vector();
    Vector renewableCerts = new Vector();

    public EnumerateId() {
    }

    /**
     * Criteria are copied into fields once here, so filter works from these copies rather than
     * rereading the preferences.
     */
    public void setPreferences(Preferences p) {
        super.setPreferences(p);

        searchSerialNumber = preferences.getString("SrchCritSerNum");
        searchIssuerDN = preferences.getString("SrchCritIssuerDN");
        searchSubjDN = preferences.getString("SrchCritSubjectDN");
        searchEmail = preferences.getString("SrchCritEmail");
        searchExpDate = preferences.getDate("SrchCritExpDate");
        searchExpSign = preferences.getCharacter("SrchCritExpDateEquality");
        searchEffDate = preferences.getDate("SrchCritEffDate");
        searchEffSign = preferences.getCharacter("SrchCritEffDateEquality");
        searchRenewFlag = preferences.getBoolean("SrchCritRenewed");
        searchKeySize = preferences.getInteger("SrchCritKeySize");
        searchDefaultCert = preferences.getBoolean("UseDefaultCert");
    }

    /**
     * Calls getProperties and then filter on each certificate, then returns one bucket or throws.
     * It never returns null or an empty vector.
     */
    private Vector filterCerts(Vector certs) throws VerisignException {
        Enumeration certEnum;
        certEnum = certs.elements();

        while (certEnum.hasMoreElements()) {
            StoredCertificate certificate = (StoredCertificate) certEnum.nextElement();
            certificate.getProperties();
            filter(certificate);
        }

        Vector returnCerts = null;

        // Priority is default, then valid, then renewable. Because default entries are also valid
        // ones, choosing defaultCerts narrows the list to the default certificate.
        if (!defaultCerts.isEmpty()) {
            returnCerts = defaultCerts;
        } else if (!validCerts.isEmpty()) {
            returnCerts = validCerts;
        } else if (!renewableCerts.isEmpty()) {
            returnCerts = renewableCerts;
        } else if (!expiredCerts.isEmpty()) {
            // Only expired matches exist, so the expired list travels inside the exception.
            throw new AllCertsExpiredException(expiredCerts);
        } else {
            // Nothing matched: the registered applet is sent back to its page and initial state
            // before NoMatchingCertException propagates.
            PtaApplet applet = AppletRegistry.getApplet("PtaApplet");
            applet.showURL();
            applet.setInitialState();
            throw new NoMatchingCertException();
        }
        return returnCerts;
    }
    
    /**
     * Asks the storage database whether this certificate's private key can be used. Certificates
     * failing this are left out of every bucket.
     */
    private boolean isPrivateKeyAccessible(StoredCertificate cert) {
        return ((AbstractStorage)preferences.get("Storage")).getDB().isPrivateKeyAccessible(cert);
    }

    private void filter(StoredCertificate cert) throws VerisignException {
        // Folds the email criterion into the subject DN search as an EmailAddress attribute,
        // joined to any existing DN with "; ". For example, "CN=A" becomes "CN=A; EmailAddress=x".
        if (searchEmail != null) {
            if (searchSubjDN == null) {
                searchSubjDN = "";
            } else {
                searchSubjDN += (EnumerateId.SEARCHCRIT_DN_DELIMITER + " ");
            }

            searchSubjDN += ("EmailAddress" + "=" + searchEmail);
        }

        // A certificate is bucketed only if it passes every check below. Each criterion check
        // passes when its criterion is null, and the private key must also be accessible.
        Certificate certX509 = cert.getX509();

        // check if matches all search criteria
        if (isValidSerialNo(searchSerialNumber, cert.getProperty("SerialNumber"))
               && isValidDN(searchIssuerDN, (X500Name) certX509.getIssuerDN())
               && isValidDN(searchSubjDN, (X500Name) certX509.getSubjectDN())
               && isValidDate(searchEffDate, searchEffSign, certX509.getNotBefore())
               && isValidRenewFlag(searchRenewFlag, cert.isRenewed())
               && isValidKeySize(searchKeySize, ((RsaPublicKey) certX509.getPublicKey()).getKeySize())
               && isPrivateKeyAccessible(cert)) {


            // if this operation is RenewCertificate, then we only collect certs that are up for renewal
            if (preferences.get("ActionList") != null &&
                    preferences.getString("ActionList").indexOf("RenewCertificate") != -1) {
                // With RenewCertificate in the ActionList, only certificates inside the renewal window
                // are kept, and the expiry criterion is ignored.
                if (isCertUpForRenewal(certX509.getNotAfter())) {
                    renewableCerts.addElement(cert);
                }
            } else if (searchExpDate == null || searchExpSign == null
                    || !isValidDate(searchExpDate, searchExpSign, certX509.getNotAfter())) {
                // Reached when no expiry criterion is set or the certificate's notAfter fails it.
                // Only these certificates can also become default.
                validCerts.addElement(cert);

                // if that cert is the default cert
                if (isDefaultCert(searchDefaultCert, cert.getProperty("SerialNumber"), (X500Name) certX509.getIssuerDN())) {
                    defaultCerts.addElement(cert);
                }
            } else {
                // Certificates whose notAfter satisfies the expiry criterion are kept apart. They
                // surface only through AllCertsExpiredException, when no other bucket has entries.
                expiredCerts.addElement(cert);
            }
        }

    }  // filter()

    /**
     * Exact string match on the serial number property.
     */
    private boolean isValidSerialNo(String searchSerNo, String certSerNo) {
        return (searchSerNo == null) || searchSerNo.equals(certSerNo);
    }

    /**
     * Returns true when every attribute of the parsed search DN has an equal type and value
     * somewhere in the certificate's DN, in any order. A search for CN=A and O=B matches a
     * certificate DN of O=B, CN=A, but fails against CN=A alone.
     */
    private boolean isValidDN(String searchDN, X500Name certDN) {
        if (searchDN == null) {
            return true;
        }

        X500Name searchDN_X500Name = null;

        try {
            searchDN_X500Name = new X500Name(searchDN, EnumerateId.SEARCHCRIT_DN_DELIMITER);
        } catch (IOException ioe) {
            log.warn("Invalid search criteria for DN: " + searchDN + ". Search DN filter ignored.");
            // A search DN that cannot be parsed is logged and treated as matching, so it filters
            // nothing.
            return true;
        }

        Vector searchDNArray = searchDN_X500Name.getAttributeTypeAndValue();
        Vector certDNArray = certDN.getAttributeTypeAndValue();

        Enumeration searchDNEnum = searchDNArray.elements();

        // Starting at true lets a search DN with no attributes pass.
        boolean keepTrying = true;
        while (searchDNEnum.hasMoreElements() && keepTrying) {
            AttributeTypeAndValue searchAttrTypeAndValue = (AttributeTypeAndValue) searchDNEnum.nextElement();
            Enumeration certDNEnum = certDNArray.elements();
            // Reset for each search attribute and set again only if some certificate attribute
            // equals it. The outer loop stops at the first search attribute that finds no match.
            keepTrying = false;
            while (certDNEnum.hasMoreElements()) {
                AttributeTypeAndValue certAttrTypeAndValue = (AttributeTypeAndValue) certDNEnum.nextElement();
                if (certAttrTypeAndValue.getType().equals(searchAttrTypeAndValue.getType())
                       && certAttrTypeAndValue.getValue().equals(searchAttrTypeAndValue.getValue())) {

                    keepTrying = true;
                }
            }
        }

        return keepTrying;
    }

    /**
     * Checked only when UseDefaultCert is true. The default is read as serial number and issuer DN
     * from the application record named by AppContextName. A missing context name and missing
     * storage raise VerisignExceptions with different codes.
     */
    private boolean isDefaultCert(Boolean selectionCriteria, String serNo, X500Name issuer) throws VerisignException {
        if (selectionCriteria != null && selectionCriteria.booleanValue() == true) {
            try {
                String appContextName = (String)preferences.get("AppContextName");
                AbstractStorage appStorage = (AbstractStorage) preferences.get("Storage");
                if (appContextName == null) { throw new VerisignException(16683);}
                if (appStorage == null) { throw new VerisignException(16682);}

                AppStorage storage = appStorage.getDB().getApplicationInfo(appContextName, true);

                String defCertSerNum = (String) storage.getProperties().get("DefCertSerNum");
                String defCertIssDNString = (String) storage.getProperties().get("DefCertIssDN");
                // No default is stored yet, so no certificate is the default.
                if (defCertSerNum == null || defCertIssDNString == null) { return false; }
                // The stored issuer text is parsed into an X500Name, so the comparison is made on
                // names rather than raw strings.
                X500Name defCertIssuer = new X500Name(defCertIssDNString, SEARCHCRIT_DN_DELIMITER);

                // Both the serial number and the issuer must match. Two issuers can share a serial
                // number.
                return defCertSerNum.equals(serNo)
                        && defCertIssuer.equals(issuer);

            } catch (IOException ioe) {
                log.error("caught invalid X500Name exception", ioe);
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * True only when the certificate has not expired and ends within DaysToRenew whole days.
     */
    private boolean isCertUpForRenewal(Date endValidity) {
        Date curDate = new Date();

        // The millisecond difference is divided by 86,400,000 and truncated toward zero. 36 hours
        // left gives 1 and can qualify; 20 hours left gives 0, which the test below rejects.
        int diffDays = (int) ((endValidity.getTime() - curDate.getTime()) / (1000L * 60L * 60L * 24L));
        Integer daysToRenew = preferences.getInteger("DaysToRenew");

        // if the cert is not yet expired and expires within the predefined days to renew,
        // then we will collect it for renewal
        if (diffDays > 0 && diffDays <= daysToRenew.intValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null criterion, a null sign or an unknown sign makes this return true, so the check is
     * skipped.
     */
    private boolean isValidDate(Date selectionCriteria, Character selectionCriteriaSign, Date certDate) {
        if (selectionCriteria != null && selectionCriteriaSign != null) {
            int diff = 0;
            // A diff of -1 means the criterion is earlier than the certificate's date. So '<'
            // matches when the criterion precedes it, '>' when the criterion follows it, and '='
            // only on identical milliseconds.
            if (selectionCriteria.before(certDate)) {
                diff = -1;
            } else if (selectionCriteria.equals(certDate)) {
                diff = 0;
            } else if (selectionCriteria.after(certDate)) {
                diff = 1;
            }

            switch (selectionCriteriaSign.charValue()) {
              case '<':
                return diff < 0;
              case '=':
                return diff == 0;
              case '>':
                return diff > 0;
              default:
                break;
            }
        }
        return true; // utilized if any of the above parameters are null or unrecognised
    }

    private boolean isValidRenewFlag(Boolean selectionCriteria, boolean isRenewed) {
        // renewed flag is optional
        return (selectionCriteria == null) || (selectionCriteria.booleanValue() == isRenewed);
    }

    /**
     * Compares with the RSA key size read in filter; a null criterion matches all.
     */
    private boolean isValidKeySize(Integer selectionCriteria, int keySize) {
        return (selectionCriteria == null) || (selectionCriteria.intValue() == keySize);
    }

    /**
     * Broader than isCertUpForRenewal: it also accepts an already-expired certificate, as long as
     * that certificate is not marked as renewed.
     */
    private boolean isCertToBeRenewed(StoredCertificate cert) {
        Integer daysToRenew = preferences.getInteger("DaysToRenew", new Integer(EnumerateId.DEFAULT_DAYS_TO_RENEW));
        Date currentTime = new Date();
        // With the default 30 days, the window is 30 × 86,400 × 1,000 = 2,592,000,000 ms past now.
        // Any notAfter earlier than that passes the time test.
        if (cert.getX509().getNotAfter().getTime() < (currentTime.getTime() + ((daysToRenew.longValue() * 86400L) * 1000L))
               && !cert.isRenewed()) {
            return true; // renew the cert
        } else {
            return false;
        }
    }

    public void doOp()
    throws com.fentelor.pta.util.VerisignException {

        AbstractStorage appStorage = (AbstractStorage) preferences.get("Storage");

		// HERE IS WHERE ALL THE WORK IS DONE
		Vector certs = 
		    filterCerts(appStorage.getDB().getCertificates());
        
        // The stored list is whichever bucket filterCerts chose: default, valid or renewable.
        preferences.set("ValidCerts", certs);
        StoredCertificate cert;
        String serNum;
        for (Enumeration en = certs.elements(); en.hasMoreElements();
                serNum = cert.getProperty("SerialNumber")) {
            cert = (StoredCertificate) en.nextElement();
        } // for()

        // When InternalCertDisplayRequired is true, even a single certificate goes through user
        // selection. It defaults to false.
        boolean internalCertDisplayReq =
            preferences.getBoolean("InternalCertDisplayRequired", Boolean.FALSE).booleanValue();

        // filterCerts never returns an empty vector, so this branch means exactly one certificate.
        if ((certs.size() <= 1) && !internalCertDisplayReq) {
			preferences.set("SelectedCert", certs.elementAt(0));

            // if requested, check whether the selected certificate is up for renewal
            if (preferences.getBoolean("CheckForRenew", Boolean.FALSE).booleanValue()) {
                if (isCertToBeRenewed((StoredCertificate) certs.elementAt(0))) {
                    // Raised only when CheckForRenew is true and the single certificate lies in
                    // the renewal window. SelectedCert has already been set by then.
                    throw new RenewConfirmationRequiredException();
                }
            }
            return;
        }

        // Reached with several certificates, or when internal display is required; the user must
        // pick from ValidCerts.
        log.info("EnumerateId.doOp -- throwing SelectionRequiredException");
        throw new SelectionRequiredException();
    }

    /**
     * What is undone depends on the controller's state. After single-certificate states, only the
     * search serial and the selection are dropped. After multi-certificate states, ValidCerts is
     * cleared as well. Any other state leaves the preferences untouched.
     */
    public void unDoOp(Controller theCtrl) {
        
        if ("CertificateRenewConfirmationDisplayed".compareTo(theCtrl.getState()) == 0 || "SingleValidId".compareTo(theCtrl.getState()) == 0) {
            log.info("EnumeratId.unDoOp -- current state = " + theCtrl.getState());
            preferences.clear("SrchCritSerNum");
            preferences.clear("SelectedCert");
        } else if ("IdsDisplayed".compareTo(theCtrl.getState()) == 0 || "MultipleValidIds".compareTo(theCtrl.getState()) == 0) {
            log.info("EnumeratId.unDoOp -- current state = " + theCtrl.getState());
            preferences.clear("ValidCerts");
            preferences.clear("SrchCritSerNum");
            preferences.clear("SelectedCert");           
        }
        
    }
    
    public String getName() {
        return "EnumerateId";
    }
    
    /**
     * Modal, fixed-size dialog holding a multi-line message and one OK button.
     */
    static class InvalidProfileConfirmationDialog extends Dialog {
	private final EnumerateId owner;

        public InvalidProfileConfirmationDialog(EnumerateId owner, Frame parent, Preferences preferences) {
            // Modal
            super(parent, "No Valid Cetrifcates", true);
	    this.owner = owner;

            // A null layout means the setBounds positions below are used exactly as given.
            setSize(515, 138);
            setLayout(null);


            Component confMsg = new MultilineLabel(PtaResourceUtil.getString("IDS_PROFILEDOESTNOTEXISTMSG"));
		  
            confMsg.setFont(new Font("Dialog", 0, 10));
            Button yesBtn = new Button(PtaResourceUtil.getString("IDS_OK"));
            confMsg.setBounds(56, 50, 450, 45);
            yesBtn.setBounds(180, 100, 73, 20);
            add(confMsg);
            add(yesBtn);

	    Dimension windowSize = getSize();
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the dialog and clamps each coordinate at zero. On a 1024×768 screen, the
            // 515×138 dialog lands at (254, 315).
            setLocation( java.lang.Math.max(0, (screenSize.width - windowSize.width )/2), 
			 java.lang.Math.max(0, (screenSize.height - windowSize.height )/2));

            // Both the window close and the OK button end in methods that disable the dialog and
            // then dispose of it.
            addWindowListener(new CloseWindowListener(this));
            yesBtn.addActionListener(new YesButtonListener(this));
        }

        /**
         * Behaves exactly like yesBtn_clicked, so closing the window counts the same as pressing
         * OK.
         */
        final void close_window_actionPerformed() {
            this.setEnabled(false);
            this.dispose();
        }

        final void yesBtn_clicked() {
            this.setEnabled(false);
            this.dispose();
        }
    }  

    /**
     * Forwards the window-closing event to the dialog it was built with.
     */
    static class CloseWindowListener extends WindowAdapter {
                    private final EnumerateId.InvalidProfileConfirmationDialog dialog;
		    CloseWindowListener(EnumerateId.InvalidProfileConfirmationDialog dialog) {
			this.dialog = dialog;
		    }
                    public void windowClosing(WindowEvent e) {
                        dialog.close_window_actionPerformed();
                    }
                }

    /**
     * Forwards an OK click to the dialog it was built with.
     */
    static class YesButtonListener implements ActionListener {
                private final EnumerateId.InvalidProfileConfirmationDialog dialog;
		YesButtonListener(EnumerateId.InvalidProfileConfirmationDialog dialog) {
		    this.dialog = dialog;
		}
                public void actionPerformed(ActionEvent ae) {
                    dialog.yesBtn_clicked();
                }
            }

}
