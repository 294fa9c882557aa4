/*
 * For each key already present in the Properties read from CertProperties, puts the selected
 * certificate's value, or a fixed error text when the certificate lacks that key. It then reloads
 * jpta.html from the applet's code base in the same window. cleanUp clears CertProperties.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class GetCertificateProperties extends Operation {
    private static final String KEY_UNKNOWN = "Error: Certificate property does not exist.";

    public GetCertificateProperties() {
    }

    public void doOp() throws VerisignException {
        Properties certProperties = preferences.getProperties("CertProperties");
        StoredCertificate selectedCert = (StoredCertificate) preferences.get("SelectedCert");

        // Needs both a selected certificate, such as the one EnumerateId stores, and a properties
        // object; either one missing gives the same error code.
        if (selectedCert == null || certProperties == null) {
            throw new VerisignException(16682);
        }

        // Initializes the hash table with values which pertain to each property key
        for (Enumeration keys = certProperties.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            certProperties.put(key, selectedCert.getProperty(key, KEY_UNKNOWN));
        }

        String url = ((PtaApplet) preferences.get("Applet")).getCodeBase().toString() + "jpta.html";

        try {
            ((PtaApplet) preferences.get("Applet")).getAppletContext().showDocument(new URL(url), "_self");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void cleanUp() {
        preferences.clear("CertProperties");
    }

    public String getName() {
        return "GetCertificateProperties";
    }
}
