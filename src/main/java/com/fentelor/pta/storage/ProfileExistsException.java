package com.fentelor.pta.storage;

/**
 * Error indicating that a profile with the same name exists in storage
 */
public class ProfileExistsException extends StorageException {
	/**
	 * The error code is passed up unchanged; callers use 16665 for this case.
	 */
	public ProfileExistsException( int error ) {
		super( error );
	}

}
