package com.fentelor.pta.security;

/********************************************************************************

DecryptionException-- data could not be decrypted, or decrypted to the wrong
result (wrong password)

********************************************************************************/

public class DecryptionException extends PtaSecurityException {

    /**
     * Passes the code and message unchanged to PtaSecurityException; no default code is supplied
     * here.
     */
    public DecryptionException(int errorCode, String message) {

        super(errorCode, message);
    }
}
