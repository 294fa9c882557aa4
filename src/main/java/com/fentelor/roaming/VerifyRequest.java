package com.fentelor.roaming;

import com.fentelor.pta.util.HascCoder;

class VerifyRequest extends RoamingRequest {
    /*
     * Builds a verify request with the nonce, the verifier and, when given,
     * the opmac and the new verifier.
     */
    VerifyRequest(String op, RoamingSession rs, byte[] nonce, byte[] verifier,
            byte[] opmac, byte[] newverifier) {
        super(op, rs);
        addNonce(nonce);

        // The enroll-verify path sends newverifier twice, as verifier2 and, when not null, as
        // new_verifier.
        if (op.compareTo(ServerCommunication.OP_ENROLL_VERIFY) == 0) {
            // For enroll-verify, we use 'verifier' instead of 'nonce_verifier'
            addEncoded("verifier", verifier, new HascCoder());

            // The new verifier is also sent as verifier2
            addEncoded("verifier2", newverifier, new HascCoder());
        } else {
            // Every other operation sends the verifier under the nonce_verifier name.
            addEncoded("nonce_verifier", verifier, new HascCoder());
        }

        if (opmac != null) {
            addEncoded("opmac", opmac, new HascCoder());
        }

        if (newverifier != null) {
            addEncoded("new_verifier", newverifier, new HascCoder());
        }
    }
}
