package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;

class VerifierRequest extends RoamingRequest {
    /*
     * Builds a request with the nonce, the nonce verifier, the verifier and,
     * when given, the opmac.
     */
    VerifierRequest(String op, RoamingSession rs, byte[] verifier,
            byte[] nonce, byte[] nonceVerifier, byte[] opmac) {
        super(op, rs);

        addNonce(nonce);

        // Fields are added in the order nonce, nonce_verifier, verifier, then opmac when given.
        addEncoded("nonce_verifier", nonceVerifier, new HascCoder());

        addEncoded("verifier", verifier, new HascCoder());

        if (opmac != null) {
            addEncoded("opmac", opmac, new HascCoder());
        }
    }
}
