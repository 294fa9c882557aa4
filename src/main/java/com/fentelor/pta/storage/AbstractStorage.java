package com.fentelor.pta.storage;

import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Asn1Object;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;

/** AbstractStorage is used as the base class for all storage types.
 *  Storage types are able to load, save, and delete the data contained
 *  in storage.
 **/
public abstract class AbstractStorage {

    /** Used to log.  */
    private static final Log log = Log.getInstance(AbstractStorage.class.getName());

    /** Device type name for roaming profiles.
     **/
    public static final String ROAMING = "Roaming";

    /** Device type name for local profiles.
     **/
    public static final String LOCAL   = "Local";

    /** Timeout setting of this storage. */
    protected int timeout = 0;

    /** The profile database that is used by this storage device.  */
    protected ProfileDatabase database;

    /** The codec used by this storage device to encode/decode. */
    protected StorageCodec codec;

    /** Password that is associated with this database.  */
    private Password password = null;

    /** Default constructor which will allocate the space for the profile
     *	database and initialize the internals of the storage device.
     **/
    protected AbstractStorage () {
	database = new ProfileDatabase ();
	codec    = new AsnStorageCodec (database);
    }

    /** Load will load the data that is contained in the profile
     *	into the profile database.
     * @throws StorageException
     **/
    public abstract void load () throws StorageException;

    /** Save will save the data that is contained in the profile
     *	database into the persistent storage medium.
     * @throws StorageException
     **/
    public abstract void save () throws StorageException;

    /** Forces the storage device to erase it's own data.  */
    public abstract void delete () throws StorageException; 

    /** Set the timeout of this storage.
     * @param t timeout
     **/
    public void setTimeout (int t) {
        timeout = t;
    }

    /** Set the password for this storage.  If a different password
     *	was already set, the storage is loaded under the old password
     *	and saved again under the new one.
     * @param p Password for this storage
     **/
    public void setPassword (Password p) throws StorageException {
        // Re-reading under the old password must happen before the database switches to the new
        // one, or the stored data could not be decrypted.
        if ( password != null && !password.equals(p) ) {
            this.load ();
        }

	database.setPassword (p);

        // Saving only after the switch writes the data back encrypted under the new password; the
        // first password set skips both load and save.
        if ( password != null && !password.equals(p) ) {
            this.save ();
        }

        // Recorded last, so if load or save throws, the old password stays remembered and a retry
        // repeats the re-encryption.
        password = p;
    }

    /** Access method for the underlying profile database.  This ensures
     *	that there is no deep copy of this object.
     * @return ProfileDatabase
     **/
    public ProfileDatabase getDB () {
	return database;
    }

    /** This method will dump the contents of the underlying storage
     *	device to standard out.  This is provided for debugging
     *	purposes.
     **/
    public void dump () {
        try {
            ((Sequence) Asn1Object.decode (codec.encode ())).info ();
        } catch ( Exception e ) {
            // Failures are logged, not thrown, so a debug dump never interrupts the caller.
            log.error (
                    "Couldn't dump storage " + this +
                    " to the system output stream.", e
                    );
        }
    }

    /** Always returns null.
     *	@param v value of the string.
     *	@return null
     **/
    private static byte[] stringToBytes (String v) {
	return null;
    }

    /** Does nothing. */
    static void initialize () {}

    /** This static method does nothing.
     * @param argv Not used.
     **/
    public static void main (String argv[]) {}

    /** toString Method.  This returns the name of the class
     *	by default.
     * @return String
     **/
    public String toString() {
        return super.toString ();
    }
}
