package com.fentelor.pta.operation;

import com.fenlalix.security.asn1.Asn1Object;
import com.fentelor.pta.security.crypto.Pkcs7Signer;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.SLARecorder;
import com.fentelor.pta.util.VerisignException;

import java.net.URL;

/**
 * Signs the server challenge wrapped with a fixed disclaimer and the application server host, and
 * stores the base64 signature under "SignedChallenge".
 */
public class SignChallenge extends Operation{

    private static final Log log = Log.getInstance(SignChallenge.class.getName());
    private SLARecorder slaRecorder = SLARecorder.getInstance(SignChallenge.class.getName());

    /**
     * These exact bytes are part of what gets signed, so changing the text changes every signature
     * produced.
     */
    private final static byte[] DISCLAIMER = "The following data is for authentication purpose only.".getBytes();

    /**
     * This method performs User authentication by signing the server challenge
     * together with a disclaimer and the application server host name.
     * @see      com.fentelor.pta.operation.Operation#doOp()
     * @exception VerisignException
     */
    public void doOp() throws VerisignException {

        slaRecorder.start();

        // get the storage handle
        AbstractStorage s = (AbstractStorage)preferences.get("Storage");
        StoredCertificate userCert = (StoredCertificate) preferences.get("SelectedCert");
        String hashAlg = preferences.getString("SignHashAlg");

        // get the challenge posted by the APP server
        byte[] challenge = (byte[])preferences.get("Challenge");
        URL appServerURL = preferences.getURL("AppServerURL");
        // Missing request input and missing client setup are reported with different codes.
        if ((challenge == null) || appServerURL == null) throw new VerisignException(16683);

        if ((s == null) || (userCert == null) || (hashAlg == null))
            throw new VerisignException(16682);

        // build a new data chunk sequentially appending,
        //  (1) terms and conditions,
        //  (2) challenge, and
        //  (3) hostname
        RsaPkcs8PrivateKey privateKey = s.getDB().getPrivateKey(userCert);
        String host = appServerURL.getHost();
        byte[] webServerHost = host.getBytes();
        // Layout is disclaimer, then challenge, then host, with no separators; a 55-byte
        // disclaimer, 16-byte challenge and 11-byte host give 82 bytes.
        byte[] data = new byte[DISCLAIMER.length + challenge.length + webServerHost.length];
        int offset = 0;
        System.arraycopy(DISCLAIMER, 0, data, offset, DISCLAIMER.length);
        offset += DISCLAIMER.length;
        System.arraycopy(challenge, 0, data, offset, challenge.length);
        offset += challenge.length;
        System.arraycopy(webServerHost, 0, data, offset, webServerHost.length);
        // No timing is recorded when an exception is thrown before this point, since stop is never
        // reached.
        byte[] signature = sign(data, privateKey, hashAlg);

        // encode the signature
        byte[] encoded = (new Base64Coder()).encode(signature);
        preferences.set("SignedChallenge", encoded);

        slaRecorder.stop();
        slaRecorder.recordSLA("ATS::PTS::SLA_SIGNCHALLENGE");
    }

    /**
     * This method is for releasing resources after the execution of the operation.
     *
     */
    public void cleanUp() {
        // Only the per-request inputs are cleared; the selected certificate and storage stay for
        // later operations.
        preferences.clear("Challenge");
        preferences.clear("AppServerURL");
    }

    /**
     * This routine digitally signs the data with the private key of the user.
     * @param data       byte[] Data to be signed.
     * @param privateKey RSAPrivateKey to sign the data.
     * @param hashAlg    String algorithm of the digest.
     * @return byte[] Signature computed over the data.
     */
    public byte[] sign(byte[] data, RsaPkcs8PrivateKey privateKey, String hashAlg) {
        Pkcs7Signer signer = new Pkcs7Signer(privateKey, data, hashAlg);
        // Embeds the certificate read from "SelectedCert", not a value passed in.
        Asn1Object ci = signer.createPKCS7(hashAlg, (StoredCertificate) preferences.get("SelectedCert"));
        return ci.encode();
    }


    /**
     *  This method returns the name of the opearation.
     *  @return String, the name of this operation.
     */
    public String getName() { return "SignChallenge"; }

}
