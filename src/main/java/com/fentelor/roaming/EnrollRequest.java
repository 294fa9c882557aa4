package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;

class EnrollRequest extends RoamingRequest {
    /*
     * Builds an "enroll" request carrying the encrypted key, the IV, the encrypted data and the nonce.
     */
    EnrollRequest(RoamingSession rs, byte[] encryptedKey, byte[] iv, byte[] encryptedData, byte[] nonce) {
	super(ServerCommunication.OP_ENROLL, rs);

	// All four fields are added with a new HascCoder, in the order key, IV, data, nonce.
	addEncoded("encrypted_key", encryptedKey, new HascCoder());
	addEncoded("iv", iv, new HascCoder());
	addEncoded("encrypted_data", encryptedData, new HascCoder());
	addEncoded("nonce", nonce, new HascCoder());
    }
}
