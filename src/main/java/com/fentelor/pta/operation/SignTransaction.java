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

/**
 * Signs "DataToSign" only after the user has confirmed via "SignIt", and stores the base64 result
 * under "DataSignature".
 */
public class SignTransaction extends Operation{

    private static final Log log = Log.getInstance(SignTransaction.class.getName());
    private SLARecorder slaRecorder = SLARecorder.getInstance(SignTransaction.class.getName());

    /**
     * This method performs document signature.
     * @see      com.fentelor.pta.operation.Operation#doOp()
     * @exception VerisignException
     */
    public void doOp() throws VerisignException {

        // check if the user wants signing the transaction
        Boolean sign = preferences.getBoolean("SignIt");
        // No answer yet: sets the message to show and throws so the caller can ask the user,
        // whereas an explicit false skips signing without error.
        if (sign == null) {
            preferences.set("ShowErrorMsg", new Integer(OperationErrorCodes.SIGNATURE_CONFIRMATION_INVALID_INPUT));
            throw new SignatureConfirmationRequiredException();
        } else if (!sign.booleanValue()) return;

        // get the storage handle
        AbstractStorage s = (AbstractStorage)preferences.get("Storage");
        StoredCertificate userCert = (StoredCertificate) preferences.get("SelectedCert");
        byte[] dataToSign = (byte[])preferences.get("DataToSign");
        String hashAlg = preferences.getString("SignHashAlg");
        // True means the signed data is embedded in the PKCS#7 result.
        Boolean isAttached = preferences.getBoolean("IsAttachedPkcs7");

        if (dataToSign == null) throw new VerisignException(16683);
        if ((s == null) || (userCert == null) || (hashAlg == null) || (isAttached == null))
            throw new VerisignException(16682);

        boolean attachedSignature = isAttached.booleanValue();

        // Timing starts after all checks, so rejected calls are not recorded.
        slaRecorder.start();

        // get the private key
        RsaPkcs8PrivateKey privateKey = s.getDB().getPrivateKey(userCert);
        byte[] signature = sign(privateKey, dataToSign, hashAlg, attachedSignature);

        // encode the data signature in base64
        byte[] encoded = (new Base64Coder()).encode(signature);
        preferences.set("DataSignature", encoded);

        slaRecorder.stop();
        slaRecorder.recordSLA("ATS::PTS::SLA_SIGNTRANSACTION");

        log.debug("Signature constructed.");

    }

    /**
     * This routine digitally signs the data with the private key of the authorized signer.
     * @param privateKey RSAPrivateKey to sign the data.
     * @param data       byte[] Data to be signed.
     * @param algID      String algorithm of the digest.
     * @param attached   boolean Is the signature attached or detached?
     * @return byte[] Signature computed over the data.
     */
    public byte[] sign(RsaPkcs8PrivateKey privateKey, byte[] data, String algID, boolean attached) throws VerisignException {

        Pkcs7Signer signer = new Pkcs7Signer(privateKey, data, algID);
        StoredCertificate cert = (StoredCertificate) preferences.get("SelectedCert");
        if (cert == null) throw new VerisignException(16682);

        Asn1Object ci = null;
        // Attached form passes the data to embed; otherwise only the signer's digest is in the
        // output.
        if (attached) ci = signer.createPKCS7(data, algID, cert);
        else          ci = signer.createPKCS7(algID, cert);

        return ci.encode();
    }
    /**
     * This method is for releasing resources after the execution of the operation.
     *
     */
    public void cleanUp() {
        // Exceptions from clearing are ignored so cleanup never fails the operation.
        try {
            // Free up the memory in the preferences if you don't need it further.
            preferences.clear("Base16DataToSign");
            preferences.clear("Base64DataToSign");
            preferences.clear("IsAttachedPkcs7");
            preferences.clear("SignIt");
        } catch (Exception e) {
            ;
        }
    }

    /**
     *  This method returns the name of the opearation.
     *  @return String, the name of this operation.
     */
    public String getName() { return "SignTransaction"; }

}
