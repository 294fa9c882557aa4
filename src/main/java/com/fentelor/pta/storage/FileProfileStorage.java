package com.fentelor.pta.storage;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.VerisignException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Profile file I/O  
 * <p>
 * The <i>Profile Storage</i> consists of several components.  It supports a
 * map of raw certificate data, protected and unprotected application
 * information, a set of opaque data related to the user password and several 
 * private keys.
 * <p>
 * This class allows for the serialization and deserialization of this 
 * profile. This code implements a simple transport layer for the 
 * <code>StorageCodec</code> class.
 * 
 * @see StorageCodec
 * @see ProfileDatabase
 */
public class FileProfileStorage extends AbstractStorage {
    
    private static final Log logger = 
        Log.getInstance(FileProfileStorage.class.getName());
    private static final String PROFILE_SUFFIX = " Profile.pta";
    private static final String WINDOWS_SEPARATOR = new String("\\");
    private static final String UNIX_SEPARATOR = new String("/");
    
    private File profileFile;
    private String storagePath;
    private long lastModified;

    /**
     * Constructor
     * @param userName The common name of the user associated with the profile
     * @param password The password used to protect the profile contents
     */
    public FileProfileStorage(String userName, Password password, String storageDirectory) {
        // The password is set last because it needs the file and path fields already built.
        super();
	//If '/' or '\\' are not at the end of the name, add them.
        storagePath = deriveStoragePath(storageDirectory);
        profileFile = buildProfileFile( storagePath, userName );

        try {
            // A StorageException from setPassword is ignored, so construction always completes.
            setPassword(password);
        } catch (StorageException e) {
        }
    }
	
    /**
     * Makes sure the directory ends with a separator, so a file name can be appended directly.
     */
    public static String deriveStoragePath( String storageDirectory ) {
		String path = null;
		// If the directory already ends in either separator, it is returned unchanged.
		if ( !storageDirectory.endsWith( WINDOWS_SEPARATOR ) &&
		    !storageDirectory.endsWith( UNIX_SEPARATOR ) ) {
		    int wIndex = storageDirectory.lastIndexOf( WINDOWS_SEPARATOR );
		    int uIndex = storageDirectory.lastIndexOf( UNIX_SEPARATOR );
		    // The separator style already in use is reused: a "\\" anywhere gives "\\", and
		    // otherwise "/" is added, also to a name with no separator.
		    if (wIndex >= 0)
			path = storageDirectory.concat(WINDOWS_SEPARATOR);
		    else
			path = storageDirectory.concat(UNIX_SEPARATOR);
		}else
			path = storageDirectory;
		return path;
        
	}

    /**
     * The file is built as path + name + " Profile.pta".
     */
    private static File buildProfileFile( String path, String name ) {
	String expectedName = new StringBuffer().append( name ).append( PROFILE_SUFFIX ).toString();
	File file = new File( new StringBuffer().append( path ).append( expectedName ).toString() );
	// If the name contains a separator, File.getName sees only its last part and the check fails.
	// This keeps the profile inside the storage directory.
	if ( !file.getName().equals( expectedName ) )
		throw new IllegalArgumentException( "Invalid profile name: " + name );
	return file;
    }
    /**
    *   static method to reserve profile name in the given storage directory.
    * @param userName profile name to be reserved
    * @param storageDirectory storage directory where the profile name is to be reserved.
    * @throws VerisignException
    */

    public static void reserveUserName( String userName, String storageDirectory ) 
    throws VerisignException {

	// The path is resolved in the constructor, outside the privileged block, so a bad name fails
	// before any file system access.
	class ProfileReserver implements PrivilegedExceptionAction {
		private String path;
		private String fileName;
		ProfileReserver() {

			path = FileProfileStorage.deriveStoragePath( storageDirectory );
			fileName = FileProfileStorage.buildProfileFile( path, userName )
					.getPath();
		}
		public Object run() throws VerisignException {
			File storageDirFile = new File( path );
			// Only the directory is created here. The profile file itself is not written until
			// save.
			if (!storageDirFile.exists() )
				storageDirFile.mkdirs();

			File profileFile = new File( fileName );
			// The name counts as taken only if a file with that name already exists.
			if ( profileFile.exists() )
				throw new ProfileExistsException( 16665 );
			return null;
		}
	} //end class ProfileReserver

	try {
		AccessController.doPrivileged( new ProfileReserver() );
	}catch( PrivilegedActionException pae ) {
		// run only throws VerisignException, so this cast always succeeds.
		throw (VerisignException)pae.getException();
	}
    }

    /**
     * Indicate that the profile file name should change.
     * On some systems, no new file is created. On others,
     * one may be created when the user attempts to load/save
     * a profile.
     */
    public void setProfileName( String profileName ) {
	profileFile = buildProfileFile( storagePath, profileName );
	// File.lastModified returns 0 when the file does not exist yet.
	lastModified = profileFile.lastModified();
    }
    
    /**
     * Implements the stub in AbstractStorage.
     * @throws StorageException if there is an error reading the datafile
     */

    public void load()
        throws StorageException {


	class FileProfileReader implements PrivilegedExceptionAction { 
		public Object run() throws StorageException {
			InputStream in = null;
			try {
				// The timestamp is taken before the read, so it describes the version that was
				// decoded.
				lastModified = profileFile.lastModified();
				// The buffer is sized to the current file length, which must fit in an int.
				byte buffer[] = new byte[(int) profileFile.length()];
				in = new BufferedInputStream(
						new FileInputStream(profileFile));

				in.read(buffer);
				// Decoding happens inside the privileged block, so its storage exceptions surface
				// through the cast below.
				codec.decode(buffer);
			} catch (FileNotFoundException e) {
				throw new StorageDataException(16660, e);
			} catch (IOException e) {
				throw new StorageException(16661, e);
			} finally {
				// Close failures are ignored so they cannot hide the original exception.
				try {
					if (in != null)
						in.close();
				} catch (IOException e2) {
				}
			}
			return null;
		}
	} //end class FileProfileReader

	try {
		AccessController.doPrivileged( new FileProfileReader() );
	}catch( PrivilegedActionException pae ) {
		throw (StorageException)pae.getException();
	}

    }

    /**
     * Implements the stub in <code>AbstractStorage</code>.
     * @throws StorageException if there is an I/O error writing the file.
     */
    public void save() throws StorageException {
	class FileProfileWriter implements PrivilegedExceptionAction {
		public Object run() throws VerisignException {
			OutputStream out = null;
			try {
				// The profile is encoded before FileOutputStream truncates the existing file, so a
				// failed encode leaves the stored profile as it was.
				byte[] encoded = codec.encode();
				out = new BufferedOutputStream(new FileOutputStream(
						profileFile));
				// The whole profile is encoded in memory first and then written in one call.
				out.write(encoded);
			} catch (FileNotFoundException e) {
				throw new StorageException(16660, e);
			} catch (IOException e) {
				throw new StorageException(16661, e);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e2) {
				}
			}
			return null;
		}
	} //end class FileProfileWriter

	try {
		AccessController.doPrivileged( new FileProfileWriter() );
	}catch( PrivilegedActionException pae ) {
		throw (StorageException)pae.getException();
	}
    }

    /**
     * Implements the stub in <code>AbstractStorage</code>.
     * @throws StorageException if deletion fails.
     */
    public void delete() throws StorageException {
        if (!this.profileFile.delete())
            throw new StorageException(16661);
    }
    
}
