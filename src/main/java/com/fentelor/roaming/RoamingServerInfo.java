package com.fentelor.roaming;

import com.fenlalix.security.x509.Certificate;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.net.URL;
import java.security.PublicKey;

/**
 * The roaming servers and the storage server a session talks to, read from the RoamingClientInfo
 * and RoamingClientInfoSig preferences. The info is the Base64 text of a name/value message in the
 * form of a server response: version, the "Server Data" fields of RoamingMessage (roam1_url,
 * roam2_url, store_url, roam1_pubkey and roam2_pubkey as DER RSAPublicKey, signing_cert as a DER
 * certificate) and jurisdiction_hash, company and dept. The sig is the Base64 text of the
 * signature over that message by the key of signing_cert.
 */
public class RoamingServerInfo {
    private static final Log log = Log.getInstance(RoamingServerInfo.class.getName());

    /**
     * The storage server shares the keys of this roaming server: "epd enroll" goes to it encrypted
     * under that server's key, and the storage server id is that server's id.
     */
    private static final int SHARED_ROAMING_SERVER_INDEX = 0;

    private String roamingVersion;
    private URL[] roamingServerURLs;
    private URL storageServerURL;
    private RsaPublicKey[] roamingServerPublicKeys;
    private byte[][] roamingServerIds;
    private byte[] storageServerId;
    private String jurisdictionHash;
    private String company;
    private String department;

    /**
     * A missing, malformed or incomplete info throws 16675; an info whose signature does not
     * match throws 16677.
     */
    public RoamingServerInfo(byte[] serverData, byte[] serverKeyData) throws VerisignException {
	byte[] info;
	byte[] signature;
	PublicKey signingKey;

	// Every step that can fail is in this try, so any decode, parse, URL, key or certificate
	// failure is reported as the single bad-format error, before the signature is checked.
	try {
	    Base64Coder base64Coder = new Base64Coder();
	    info = base64Coder.decode(serverData);
	    signature = base64Coder.decode(serverKeyData);
	    ResponseMessage fields = new ResponseMessage(info);

	    roamingVersion = fields.getString(RoamingMessage.VERSION);
	    // Index 0 is roam1 and index 1 is roam2, here and in the key array, so
	    // getRoamingServerCount is always 2.
	    roamingServerURLs = new URL[] { new URL(fields.getString(RoamingMessage.ROAM1_URL)),
		    new URL(fields.getString(RoamingMessage.ROAM2_URL)) };
	    storageServerURL = new URL(fields.getString(RoamingMessage.STORE_URL));
	    roamingServerPublicKeys = new RsaPublicKey[] {
		    new RsaPublicKey(fields.getBytes(RoamingMessage.ROAM1_PUBKEY)),
		    new RsaPublicKey(fields.getBytes(RoamingMessage.ROAM2_PUBKEY)) };
	    // The signing key comes from the info's own signing_cert, so the certificate must parse
	    // before the signature can be checked.
	    signingKey = new Certificate(fields.getBytes(RoamingMessage.SIGNING_CERT)).getPublicKey();
	    jurisdictionHash = fields.getString(RoamingMessage.JURISDICTION_HASH);
	    company = fields.getString(RoamingMessage.COMPANY);
	    department = fields.getString(RoamingMessage.DEPT);
	} catch (Exception e) {
	    VerisignException ve = new VerisignException(VerisignException.ERR_BAD_FORMAT_SERVER_INFO, e);
	    log.error("Error: The format of the roaming server info is bad", ve);
	    throw ve;
	}

	// The signature is checked over the decoded info bytes, not over their Base64 text.
	if (!CryptoUtil.verifySignature(info, signature, signingKey)) {
	    VerisignException ve = new VerisignException(VerisignException.ERR_SERVER_INFO_SIG_MISMATCH);
	    log.error("Error: The roaming server info signature does not match", ve);
	    throw ve;
	}
	// There is one id slot per roaming server, all null until setRoamingServerId fills them; the
	// slots are made only once the signature matches.
	roamingServerIds = new byte[roamingServerURLs.length][];
    }

    public String getRoamingVersion() {
	return roamingVersion;
    }

    int getRoamingServerCount() {
	return roamingServerURLs.length;
    }

    URL getRoamingServerURL(int index) {
	return roamingServerURLs[index];
    }

    URL getStorageServerURL() {
	return storageServerURL;
    }

    RsaPublicKey getRoamingServerPublicKey(int index) {
	return roamingServerPublicKeys[index];
    }

    /*
     * The id a roaming server sent in its last key init reply; null before the first.
     */
    byte[] getRoamingServerId(int index) {
	return roamingServerIds[index];
    }

    void setRoamingServerId(byte[] id, int index) {
	roamingServerIds[index] = id;
    }

    /*
     * Takes the storage server id from the shared roaming server, so it is known only after a key
     * init.
     */
    void computeStorageServerId() {
	// This is null while the shared server's id is unset; it is the same array as that id, not a
	// copy.
	storageServerId = roamingServerIds[getSharedRoamingServerIndex()];
    }

    byte[] getStorageServerId() {
	return storageServerId;
    }

    int getSharedRoamingServerIndex() {
	return SHARED_ROAMING_SERVER_INDEX;
    }

    String getJurisdictionHash() {
	return jurisdictionHash;
    }

    String getCompany() {
	return company;
    }

    String getDepartment() {
	return department;
    }
}
