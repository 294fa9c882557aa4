package com.fentelor.roaming;

import com.fentelor.pta.util.Coder;

class EncryptedDataRequest extends RoamingRequest {
    /*
     * Builds a request for the given operation that carries only the
     * encrypted data, encoded with the given coder.
     */
    EncryptedDataRequest(String op, RoamingSession rs, byte[] encryptedData,
            Coder coder) {
        // The caller chooses the coder, unlike the other requests, which fix HascCoder or
        // Base64Coder.
        super(op, rs);
        addEncoded("encrypted_data", encryptedData, coder);
    }
}
