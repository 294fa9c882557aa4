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
            byte[] nonceVerifier, byte[] verifier, byte[] key1key2,
            byte[] encryptedData, boolean isEncrypted, byte[] opmac) {
        super(op, rs);

        addNonce(nonce);

        // With isEncrypted false, nonceVerifier goes out as "verifier", and for "+6.0" opmac is
        // also sent as verifier2.
        if (isEncrypted) {
            // Use nonceVerifier if specified through the isEncrypted
            // flag
            addEncoded("nonce_verifier", nonceVerifier, new HascCoder());
        } else {
            // Otherwise use version-dependent field for verifier
            addEncoded("verifier", nonceVerifier, new HascCoder());

            if (rs.getVersion().equals(ServerCommunication.VERSION_6)) {
                addEncoded("verifier2", opmac, new HascCoder());
            }
        }

        // The parameter named verifier is sent as encrypted_key. Keys and data are Base64-encoded,
        // while verifiers use HascCoder.
        addEncoded("encrypted_key", verifier, new Base64Coder());

        if (key1key2 != null) {
            addEncoded("encrypted_key2", key1key2, new Base64Coder());
        }
        addEncoded("encrypted_data", encryptedData, new Base64Coder());

        if (opmac != null) {
            // opmac, when given, is sent as new_verifier.
            addEncoded("new_verifier", opmac, new HascCoder());
        }
    }

    // Same as the full constructor, without a second encrypted key.
    EncryptedKeyRequest(String op, RoamingSession rs, byte[] nonce,
            byte[] nonceVerifier, byte[] verifier, byte[] encryptedData,
            boolean isEncrypted, byte[] opmac) {
        this(op, rs, nonce, nonceVerifier, verifier, null, encryptedData,
                isEncrypted, opmac);
    }

    // Builds a request with an empty nonce, sending the given bytes as
    // verifier and no new verifier.
    EncryptedKeyRequest(String op, RoamingSession rs, byte[] verifierBytes,
            byte[] encryptedKey, byte[] encryptedData) {
        // The nonce is the default-charset bytes of an empty string, isEncrypted is false, and
        // opmac is null.
        this(op, rs, "".getBytes(), verifierBytes, encryptedKey,
                encryptedData, false, null);
    }
}
