/*
 * Builds a certificate renewal request for the certificate chosen in preferences. It generates an
 * RSA key pair, stores it in the open profile and wraps it in a PKCS#10 request. It then signs a
 * fixed message as PKCS#7 with the old certificate's private key. Both results are Base64-encoded
 * and placed in preferences and in the renewal properties, together with the old certificate's
 * serial number and issuer DN. It relies on OpenProfile having put Storage into preferences. When
 * the UI method is not "awt", the applet page then moves to jpta.html.
 */
package com.fentelor.pta.operation;

import com.fenlalix.security.asn1.Asn1Object;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.security.crypto.Pkcs7Signer;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;
import com.fentelor.pta.security.pkcs10.CertificationRequestInfo;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Properties;

public class RenewCertificate extends Operation {

    private static final Log log = Log.getInstance(RenewCertificate.class.getName());
    static final String RENEW_MSG = "Renew Digital ID";
    private static final String DIRECT_ENROLLMENT = "Direct";
    private static final String INDIRECT_ENROLLMENT = "Indirect";  

    public void doOp() throws VerisignException {
	
	
	// Storage is the profile that OpenProfile placed in preferences after a successful open.
	AbstractStorage storage = (AbstractStorage)preferences.get( "Storage" );
	String x509Extension = preferences.getString( "x509Extension" );

	Integer keySize = preferences.getInteger( "KeySize" );
	StoredCertificate selectedCert = (StoredCertificate)preferences.get( "SelectedCert" );
        String signHashAlg = preferences.getString( "SignHashAlg" );
	Properties renewalProperties = preferences.getProperties( "RenewalProperties" );
	URL certRenewURL = preferences.getURL( "CertRenewPostURL" );

	if ( storage == null || 
	     keySize == null || 
	     selectedCert == null ||
	     signHashAlg == null ||
	     renewalProperties == null
	     )
	  throw new VerisignException(16682);

	int keySizeVal = keySize.intValue();
	
	String serialNumber = selectedCert.getProperty("SerialNumber");
	String origCertIssuerDN = 
	    selectedCert.getX509().getIssuerDN().getName();
	
	ProfileDatabase db = storage.getDB();
	
	// The new key pair is created and stored in the profile database before the request that
	// carries its public key is built.
	KeyPair keyPair = CertificateService.generateRSAKeyPair(keySizeVal);
	PrivateKey p5PrivateKey = keyPair.getPrivate();
	db.storeKeys(keyPair);
	
	CertificationRequestInfo cri = CertificateService.createCertReqInfo(keyPair, x509Extension);
	Asn1Object p10 = CertificateService.createPKCS10(cri,p5PrivateKey);
	// The DER encoding of the PKCS#10 request is Base64-encoded and turned into a String using the
	// platform default charset.
	String strCertReq = new String((new Base64Coder()).encode(p10.encode()));
	preferences.put("CertificateRenewalP10", strCertReq);
	
	// The old certificate's private key signs the renewal message, tying the request to the
	// certificate being renewed.
	RsaPkcs8PrivateKey p8 = db.getPrivateKey(selectedCert);
	
	byte[] p7Array = sign(RENEW_MSG.getBytes(), p8, signHashAlg);
	String strPkcsReq = new String((new Base64Coder()).encode(p7Array));
	preferences.put("CertificateRenewalP7", strPkcsReq);

	renewalProperties.put("public_key", strCertReq);
	renewalProperties.put("pkcsInformation", strPkcsReq);
	
	// Identifies the certificate being renewed by serial number and issuer DN.
	renewalProperties.put("orig_cert_serial", serialNumber);
	renewalProperties.put("orig_cert_issuerdn", origCertIssuerDN);
    Properties props = new Properties(renewalProperties);
	
	
	String uiMethod = this.preferences.getString("UIMethod");
	
		
	// UIMethod is not among the values checked above, so it must be present here or this call
	// fails.
	if (!uiMethod.equals("awt"))
	{
	    String redirectURL = 
		((PtaApplet)preferences.get("Applet")).getCodeBase().toString() + "jpta.html";
	    
	    // "_self" loads jpta.html into the applet's own window, replacing the current page.
	    try {
		((PtaApplet)preferences.get("Applet")).getAppletContext().showDocument(new URL(redirectURL), "_self");
	    }
	    catch (MalformedURLException e) {
		e.printStackTrace();
	    }
	}

	
	
  }

  /**
   * Runs after success and after most failures (see Operation.execute), so KeySize and
   * RenewalProperties must be supplied again for each renewal.
   */
  public void cleanUp() {
	   preferences.clear( "KeySize" );
	   
	   preferences.clear( "RenewalProperties" );
  }

  public String getName() {
    return RENEW_CERTIFICATE;
  }

  /**
   * Signs data with the given PKCS#8 key and hash algorithm. It reads SelectedCert from
   * preferences again so that certificate goes into the PKCS#7 structure, and returns the DER
   * encoding.
   */
  public byte[] sign(byte[] data,		
					 RsaPkcs8PrivateKey privateKey,
					 String signHashAlg)
 {
   Pkcs7Signer p7Signer = new Pkcs7Signer( privateKey, data, signHashAlg );
   StoredCertificate selectedCert = (StoredCertificate)preferences.get( "SelectedCert" );
   Asn1Object p7OfRenewMsg = p7Signer.createPKCS7( signHashAlg, selectedCert );

	return p7OfRenewMsg.encode();
  }
}
