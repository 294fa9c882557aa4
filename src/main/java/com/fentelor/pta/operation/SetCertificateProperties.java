package com.fentelor.pta.operation;

import com.fenlalix.security.x509.X500Name;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Each key of the "CertProperties" set names a further preferences entry, and every one of those
 * entries must identify a stored certificate by serial number and issuer DN, or the whole
 * operation fails.
 */
public class SetCertificateProperties extends Operation {

    private static final Log log = Log.getInstance(SetCertificateProperties.class.getName());
    private SLARecorder slaRecorder = SLARecorder.getInstance(SetCertificateProperties.class.getName());

    /**
     * This method is the entry point to set the specified certificate properties.
     * @see      com.fentelor.pta.operation.Operation#doOp()
     * @exception VerisignException
     */
    public void doOp() throws VerisignException {

        slaRecorder.start();  // for metrics tracking

        // get the properties saved in the preferences
        Properties certProps = preferences.getProperties("CertProperties");
        if (certProps == null) throw new VerisignException(16682);

        // get the installed certificate, if any
        StoredCertificate iCert = (StoredCertificate)preferences.get("InstalledCert");

        // find the certificate and update its properties
        Enumeration en = certProps.keys();
        String ivsn = null, iisdn = null;
        if (iCert != null) {
            ivsn =  iCert.getProperty("SerialNumber");
            iisdn = iCert.getProperty("IssuerDN");
        }
        while (en.hasMoreElements()) {
            String target = (String)en.nextElement();

            // get the properties stored under this target
            Properties props = preferences.getProperties(target);
            String sn = null, isdn = null;
            if (target.equals("NewCertProperties")) {
                // Only the "NewCertProperties" entry may leave out serial number or issuer DN;
                // missing values fall back to the installed certificate's, and stay null if none
                // is installed.
                sn =  props.getProperty("SerialNumber", ivsn);
                isdn =  props.getProperty("IssuerDN", iisdn);
            } else {
                sn =  props.getProperty("SerialNumber");
                isdn =  props.getProperty("IssuerDN");
            }

            // look up the certificate these properties apply to
            StoredCertificate cert = getSpecifiedCert(sn, isdn);
            // One unmatched target aborts the loop, so properties already written for earlier
            // targets stay written.
            if (cert == null) throw new VerisignException(16662);

            // loop through all of the properties
            Enumeration ene = props.keys();
            while (ene.hasMoreElements()) {
                String key = (String)ene.nextElement();
                // The lookup keys are not copied onto the certificate as properties.
                if ( (key.equals("SerialNumber")) ||
                     (key.equals("IssuerDN")) ) continue;

                // set the property of the cert
                String val = props.getProperty(key);
                cert.setProperty(key, val);
            }
        }
        slaRecorder.stop();  // for metrics tracking
        slaRecorder.recordSLA("ATS::PTS::SLA_SETCERTIFICATEPROPERTIES");

    }

    /**
     * This is the cleanup method for the operation.
     */

    public void cleanUp () {
	// delete some specified properties from the preferences
        Properties certProps = (Properties) preferences.get("CertProperties", new Properties());
        // Reads the same "CertProperties" set as doOp; if that entry is absent, there are no
        // target entries to clear.
        Enumeration en = certProps.keys();
        while (en.hasMoreElements()) {
            String target = (String)en.nextElement();
            preferences.clear (target);
        }
        // The target entries are cleared first because their names are only known through
        // "CertProperties".
        preferences.clear ("CertProperties");
        preferences.clear ("InstalledCert");
    }

    /**
     * Returns the first stored certificate whose serial number and issuer DN both equal the given
     * ones, or null when none does.
     */
    private StoredCertificate getSpecifiedCert(String sn, String isdn) throws VerisignException {

        StoredCertificate cert = null;

        // parse the issuer DN
        X500Name issuerName = null;
        try {
            // Empty serial number or issuer DN is rejected with the same code as an issuer DN that
            // fails to parse.
            if (Tools.isEmpty(sn) || Tools.isEmpty(isdn))
                throw new VerisignException(16663);

            int multiSep = isdn.indexOf(";");
            // A ';' in the issuer DN selects the two-argument parse with ';' as separator;
            // otherwise the default form is used.
            if (-1 == multiSep)
                issuerName = new X500Name(isdn);
            else
                issuerName = new X500Name(isdn, ";");
        } catch (Exception e) {
            throw new VerisignException(16663, e);
        }

        // get the storage handle
        AbstractStorage s = (AbstractStorage)preferences.get("Storage");
        if(s == null) throw new VerisignException(16682);

        // go through the certificates in the store
        Enumeration en = s.getDB().getCertificates().elements();
        // The loop stops as soon as cert stays non-null, so each mismatch must reset it to null
        // before continuing.
        while (en.hasMoreElements() && cert == null) {
            cert = (StoredCertificate)en.nextElement();
            X500Name certIssuerDN = (X500Name)cert.getX509().getIssuerDN();

            // select certificates which match the desired user information
            if (! cert.getProperty("SerialNumber").equals(sn)) {cert = null; continue; }
            if (!certIssuerDN.equals(issuerName)) {cert = null; continue; }
        }

        return cert;

    }

    /**
     *  This method returns the name of the opearation.
     *  @return String, the name of this operation.
     */
    public String getName() { return "SetCertificateProperties"; }

}
