package com.fentelor.pta.storage;

import com.fentelor.pta.util.VerisignException;

/**
 * Exception which wraps errors that are encountered when using the
 * cryto subsystem when communicating with storage.
 * 
 **/
public class CryptoStorageException extends StorageException{
    
    /** Constructor which takes the PTA error code for the exception that
     *  occurred.
     * @param errCode PTA Error code.
     **/
    public CryptoStorageException(int errCode) {
	super(errCode);
    }

    /** Constructor which takes a VerisignException so that we can use
     *	it to maintain the information contained in the exception.
     * @param e Exception that caused this exception. 
     **/
    public CryptoStorageException(VerisignException e) {
	// Lets a crypto failure that already carries a code be rethrown as a storage exception without
	// losing it.
	super(e);
    }

    /** Constructor which takes the PTA error code for the exception
     *	occurred as well as exception that caused the error condition.
     * @param errCode PTA Error code.
     * @param e Exception that caused this exception
     **/
    public CryptoStorageException(int errCode, Exception e) {
	// Used by EncryptedStore.decrypt to wrap a CryptoException, so callers see a storage-level
	// failure with the crypto cause kept.
	super(errCode, e);
    }
    
}
