package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;

class Verifier2Request extends RoamingRequest {
    /*
     * Builds a request with the nonce, the nonce verifier, the verifier sent
     * as verifier2 and, when given, the opmac.
     */
    Verifier2Request(String op, RoamingSession rs, byte[] verifier,
            byte[] nonce, byte[] nonceVerifier, byte[] opmac) {
        super(op, rs);
        addNonce(nonce);

        addEncoded("nonce_verifier", nonceVerifier, new HascCoder());

        // verifier goes out under the name verifier2; the order is nonce, nonce_verifier,
        // verifier2, opmac.
        addEncoded("verifier2", verifier, new HascCoder());

        if (opmac != null) {
            addEncoded("opmac", opmac, new HascCoder());
        }
    }
}
