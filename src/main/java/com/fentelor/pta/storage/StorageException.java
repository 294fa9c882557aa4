package com.fentelor.pta.storage;

import com.fentelor.pta.util.VerisignException;

/** This exception class is the base class for all of the exceptions
 * used by the storage layer.
 **/
public class StorageException extends VerisignException {

    /** Constructor which takes the PTA error code for the exception that
     *  occurred.
     * @param errCode PTA Error code.
     **/
    StorageException (int errCode) {
	// Package-private, so only storage exceptions in this package can be built directly on this
	// base.
	super(errCode);
    }

    /** Constructor which takes the PTA error code for the exception
     *	occurred as well as exception that caused the error condition.
     * @param errCode PTA Error code.
     * @param e Exception that caused this exception
     **/
    StorageException (int errCode, Exception e) {
	super(errCode, e);
    }

    /** Constructor which takes a VerisignException so that we can use
     *	it to maintain the information contained in the exception.
     * @param e Exception that caused this exception. 
     **/
    StorageException (VerisignException e) {
	// Keeps the wrapped exception's information rather than assigning a new error code.
	super(e);
    }

}
