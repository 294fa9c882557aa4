/*
 * Error carrying a numeric code and optional message, both handed to VerisignException; CryptoUtil
 * logs and throws it when hashing, RSA or signature checks fail.
 */
package com.fentelor.pta.security;

import com.fentelor.pta.util.VerisignException;

/********************************************************************************

PtaSecurityException-- security exception carrying an error code

********************************************************************************/

public class PtaSecurityException extends VerisignException{

    /**
     * CryptoUtil uses 16678 for a missing hash algorithm and 16679 for RSA key or padding
     * failures.
     */
    public PtaSecurityException(int errorCode, String message) {

        super(errorCode, message);
    }

    public PtaSecurityException(int errorCode) {

        super(errorCode);
    }


}
