package com.fentelor.roaming;

import com.fentelor.pta.util.Tools;

class ClearPendingRequest extends RoamingRequest {
    // Asks the server to clear a pending operation.
    // Fields: nonce,
    // original_op = the interrupted operation,
    // error = the error code taken from the given exception
    ClearPendingRequest(RoamingSession rs, byte[] nonce, String operation,
            Exception e) {
        super(ServerCommunication.OP_CLEAR_PENDING, rs);
        // The same error code is used both as the request status and as the "error" field.
        int errcode = Tools.getErrCode(e);

        setStatus(errcode);
        addNonce(nonce);
        addString("original_op", operation);
        addString("error", new Integer(errcode).toString());
    }
}
