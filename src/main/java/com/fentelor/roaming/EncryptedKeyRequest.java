package com.fentelor.roaming;

import com.fentelor.pta.util.Base64Coder;
import com.fentelor.pta.util.HascCoder;

class EncryptedKeyRequest extends RoamingRequest {
    /*
     * Builds a request with the nonce, a verifier (nonce_verifier or
     * verifier), the encrypted key, an optional second encrypted key, the
     * encrypted data and, when given, the new verifier. For protocol version
     * "+6.0" the verifier path also sends verifier2.
     */
    EncryptedKeyRequest(String op, RoamingSession rs, byte[] nonce,
            byte[] nonceVerifier, byte[] encryptedKey, byte[] encryptedKey2,
            byte[] encryptedData, boolean isEncrypted, byte[] newVerifier) {
        super(op, rs);

        addNonce(nonce);

        // With isEncrypted false, nonceVerifier goes out as "verifier", and for "+6.0" newVerifier
        // is also sent as verifier2.
        if (isEncrypted) {
            // Use nonceVerifier if specified through the isEncrypted
            // flag
            addEncoded("nonce_verifier", nonceVerifier, new HascCoder());
        } else {
            // Otherwise use version-dependent field for verifier
            addEncoded("verifier", nonceVerifier, new HascCoder());

            if (rs.getVersion().equals(ServerCommunication.VERSION_6)) {
                addEncoded("verifier2", newVerifier, new HascCoder());
            }
        }

        // Keys and data are Base64-encoded, while verifiers use HascCoder.
        addEncoded("encrypted_key", encryptedKey, new Base64Coder());

        if (encryptedKey2 != null) {
            addEncoded("encrypted_key2", encryptedKey2, new Base64Coder());
        }
        addEncoded("encrypted_data", encryptedData, new Base64Coder());

        if (newVerifier != null) {
            addEncoded("new_verifier", newVerifier, new HascCoder());
        }
    }

    // Same as the full constructor, without a second encrypted key.
    EncryptedKeyRequest(String op, RoamingSession rs, byte[] nonce,
            byte[] nonceVerifier, byte[] encryptedKey, byte[] encryptedData,
            boolean isEncrypted, byte[] newVerifier) {
        this(op, rs, nonce, nonceVerifier, encryptedKey, null, encryptedData,
                isEncrypted, newVerifier);
    }

    // Builds a request with an empty nonce, sending the given bytes as
    // verifier and no new verifier.
    EncryptedKeyRequest(String op, RoamingSession rs, byte[] verifierBytes,
            byte[] encryptedKey, byte[] encryptedData) {
        // The nonce is the default-charset bytes of an empty string, isEncrypted is false, and
        // newVerifier is null.
        this(op, rs, "".getBytes(), verifierBytes, encryptedKey,
                encryptedData, false, null);
    }
}
