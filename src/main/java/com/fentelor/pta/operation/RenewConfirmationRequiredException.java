/*
 * Exception meaning the user must confirm renewal; it carries RENEW_CONFIRMATION_REQUIRED and a
 * fixed message through VerisignException's code-and-message constructor.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class RenewConfirmationRequiredException extends VerisignException
{
    private static int errCode = OperationErrorCodes.RENEW_CONFIRMATION_REQUIRED;
	
    public RenewConfirmationRequiredException()
    {
	super(errCode, "The user must enter whether he would like the PTA to renew this certificate for him.");    
    }
}
