package com.fentelor.pta.storage;

/**
 * Exception class which encapsulates errors encountered in the
 * data of a storage.
 **/
public class StorageDataException extends StorageException {

    /**
     * Constructor which takes the PTA error code of the error that
     * was encountered.
     * @param errCode PTA Error code.
     **/
    public StorageDataException (int errCode) {
        // The error code is passed through unchanged; this class adds no state of its own, only a
        // distinct type callers can catch apart from other storage failures.
        super (errCode);
    }

    /**
     * Constructor which takes the PTA error code and a cause
     * @param errCode PTA Error code.
     * @param e cause of exception
     **/
    public StorageDataException (int errCode, Exception e) {
        super (errCode, e);
    }

}
