package com.fentelor.pta.operation;

import com.fenlalix.security.asn1.Asn1Object;
import com.fentelor.pta.applet.PtaApplet;
import com.fentelor.pta.security.pkcs10.CertificationRequestInfo;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyPair;
import java.security.PrivateKey;

/**
 * This class implements the operation to request a new X.509 certificate from
 * the certification authority.
 **/
public class RequestCertificate extends Operation
{
  private static final Log log = Log.getInstance(RequestCertificate.class.getName());
  private SLARecorder slaRecorder = SLARecorder.getInstance(RequestCertificate.class.getName());

  private static final String DIRECT_ENROLLMENT = "Direct";
  private static final String INDIRECT_ENROLLMENT = "Indirect";

  /**
   * Executes the RequestCertificate operation to generate key pairs and
   * prepare a PKCS10 request.
   *
   * @exception VerisignException if the storage or key size is missing,
   *            there is a problem generating key pairs or the PKCS10 request,
   *            or the user rolls back or cancels the operation.
   */

  public void
    doOp()
      throws VerisignException
  {
    slaRecorder.start();

    AbstractStorage storage = (AbstractStorage) preferences.get("Storage");
    String x509Extension = preferences.getString("x509Extension");
    Integer requestedKeySize = preferences.getInteger("KeySize");
    URL certReqPostURL = preferences.getURL("CertRqstPostURL");

    // Both a storage and a key size are required; the extension and post URL may be null at this
    // point.
    if ((storage == null)
        || (requestedKeySize == null)) {
      throw new VerisignException(16682);
    }

    int keySize = requestedKeySize.intValue();
    // create RSA Keypair

    ProfileDatabase pd = storage.getDB();

    KeyPair keyPair =
          CertificateService.generateRSAKeyPair(keySize);
    PrivateKey privateKey = keyPair.getPrivate();

    // The key pair is stored in the profile before the request is built, so it is kept even if a
    // rollback or cancel is thrown below.
    pd.storeKeys(keyPair);

    CertificationRequestInfo certReqInfo =
               CertificateService.createCertReqInfo(keyPair, x509Extension);

    Asn1Object pkcs10Request =
               CertificateService.createPKCS10(certReqInfo, privateKey);

    Base64Coder b64c = new Base64Coder();
    // The DER encoding of the PKCS10 request is Base64 encoded and published under
    // "CertificateRequest" for the enrollment page to pick up.
    String base64Request =
               new String(b64c.encode(pkcs10Request.encode()));

    preferences.put("CertificateRequest", base64Request);

    // Open the enrollment page in the applet's window
    String content =
      (((PtaApplet) preferences.get("Applet")).getCodeBase()).toString();
    // The page is resolved against the applet code base, so the code base must end with a slash.
    content += "jpta.html";

    try {
      ((PtaApplet) preferences.get("Applet")).getAppletContext().showDocument(
        new URL(content),
        "_self");
    }
    catch (java.net.MalformedURLException e) {
      // A malformed page URL is only printed; the operation still goes on to the rollback and
      // cancel checks.
      e.printStackTrace();
    }

    // Each flag is reset to "false" before its exception is thrown, so it fires only once. Both
    // entries must be present, or equals() throws NullPointerException.
    if (preferences.get("ROLL_BACK_REQUEST").equals("true")) {
      preferences.set("ROLL_BACK_REQUEST", "false");
      throw new RollBackRequestedException("Initial");
    } else if (preferences.get("USER_CANCEL_OPERATION").equals("true")) {
      preferences.set("USER_CANCEL_OPERATION", "false");
      throw new UserCancelledOperationException();
    }

    // The SLA is recorded only on a normal finish, not when a rollback or cancel is thrown.
    slaRecorder.stop();
    slaRecorder.recordSLA("ATS::PTS::SLA_REQUESTCERTIFICATE");
  }


  /**
   * Does nothing; this operation keeps no intermediate data to remove.
   */
  public void cleanUp() {}


  public String getName()
  {
    return "RequestCertificate";
  }
}
