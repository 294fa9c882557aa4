package com.fentelor.pta.storage;

/**
 * <code>StorageEncodeException</code> is thrown when an error is encountered
 * during encoding an object to storage.
 *
 **/
public class StorageEncodeException extends StorageException
{
   /**
     * Creates a new StorageEncodeException with the specified subcode and
     * cause.
     * @param subcode
     * @param cause
     */
    public StorageEncodeException(int subcode, Exception cause) {
        // Passes the subcode and cause unchanged to StorageException.
        super(subcode, cause);
    }
}
