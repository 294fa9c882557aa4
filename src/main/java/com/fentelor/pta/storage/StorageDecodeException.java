package com.fentelor.pta.storage;

/**
 * <A NAME="StorageDecodeException"></A>
 * <code>StorageDecodeException</code> is thrown when an error is encountered
 * during decoding storage bytes into an object.
 */
public class StorageDecodeException extends StorageException
{
   /**
     * <p>
     * Creates a new <code>StorageDecodeException</code> with the specified
     * subcode and cause.
     * </p>
     * @param subcode
     * @param cause
     */
    public StorageDecodeException(int subcode, Exception cause) {
        // Passes the subcode and cause unchanged to StorageException.
        super(subcode, cause);
    }
}
