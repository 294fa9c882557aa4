/*
 * Carries the user-cancellation error code with a fixed message about breaking off to renew the
 * certificate.
 */
package com.fentelor.pta.operation;

import com.fentelor.pta.util.VerisignException;

public class UserCancelledOperationException extends VerisignException {
	private static int errCode = OperationErrorCodes.USER_CANCELLED_OPERATION;

	public UserCancelledOperationException(){
		super(errCode, "The user has chosen to renew the certificate. Break to renew.");
	}
}
