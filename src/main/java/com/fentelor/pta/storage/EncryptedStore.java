package com.fentelor.pta.storage;

import com.fentelor.pta.security.crypto.CryptoException;
import com.fentelor.pta.security.crypto.PasswordEncryptor;
import com.fentelor.pta.util.Password;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The EncryptedStore is a storage transfer object which is used by the
 * storage layer for encrypted portions of a profile.
 */
public class EncryptedStore {


    /**
     * Vector of protected application infos contained in store
     */
    private Vector applicationInfo;

    /**
     * Hashtable containing the private keys
     */
    private Hashtable privateKeys;

    /**
     * Hashtable of information blobs
     */
    private Hashtable informationBlobs;

    /**
     * Cipher used to encrypt and decrypt the contents.
     */
    private PasswordEncryptor cipher;

    /**
     * Constructor which will initialize vector and hashtables.
     */
    public EncryptedStore () {
        // All collections start empty rather than null, so getters return usable containers before
        // any load.
        applicationInfo  = new Vector();
        privateKeys      = new Hashtable();
        informationBlobs = new Hashtable();
        cipher           = new PasswordEncryptor();
    }

    /**
     * Sets the list of protected applicationInfos in the database.
     *
     * @param appInfos - Vector of ApplicationInfos
     */
    void setApplicationInfo(Vector appInfos) {
        // Stores the caller's Vector by reference; later changes to it by the caller show up here.
        applicationInfo = appInfos;
    }

    /**
     * Gets the list of protected applicationInfos in the database.
     *
     * @return Vector - a Vector containing ApplicationInfo objects.
     */
    Vector getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Sets the list of private keys for this store.
     *
     * @param keys Hashtable of private keys
     */
    void setPrivateKeys(Hashtable keys) {
        // Kept by reference, so ProfileDatabase.storeKeys can add entries through the table
        // returned by getPrivateKeys.
        privateKeys = keys;
    }

    /**
     * Sets the table of infoBlobs in the database.
     *
     * @param blobs - Hashtable of InfoBlobs
     */
    void setInformationBlobs(Hashtable blobs) {
        // Kept by reference, as with the private key table.
        informationBlobs = blobs;
    }

    /**
     * return the infoBlob table
     *
     * @return Hashtable with infoblobs
     */
    Hashtable getInformationBlobs() {
        return informationBlobs;
    }

    /**
     * Gets the list of private keys for the store
     *
     * @return a Hashtable
     */
    Hashtable getPrivateKeys() {
        return privateKeys;
    }


    /**
     * Sets the password to be used
     *
     * @param p Password
     */
    void setPassword(Password p) {
        // The password only takes effect in the cipher; this store keeps no copy of it.
        cipher.setPassword(p);
    }

    /**
     * Set the salt and iteration count
     *
     * @param salt - Salt to be used for this profile
     * @param iterationCount - Iteration count to be used for this profile
     **/
    public void setSalt(byte[] salt, int iterationCount) {
        // Salt and iteration count are held by the cipher and read back from it for encoding.
        cipher.setSalt(salt, iterationCount);
    }

    /**
     *
     * return the salt - for encoding
     *
     * @return byte[] salt
     **/
    public byte[] getSalt() {
        return cipher.getSalt();
    }



    /**
     *
     * return the iteration count - for encoding
     *
     * @return int iteration count
     **/
    public int getIterationCount() {
        return cipher.getIterationCount();
    }

    /**
     * Turn saltiness on or off
     *
     *
     * @param doSalt true of saltiness is on
     **/
    public void doSalt(boolean doSalt) {
        cipher.doSalt(doSalt);
    }

    /**
     * encrypt the stuff
     *
     * @param clear text
     * @return byte array cipher text
     **/
    byte[] encrypt(byte [] clear) {
        return cipher.encrypt(clear);
    }

    /**
     * decrypt the stuff
     *
     * @param ciphered text
     * @return byte array clear text
     * @throws CryptoStorageException
     **/
    byte[] decrypt(byte [] ciphered) throws CryptoStorageException {
        try {
            // A wrong password or corrupt data surfaces here as a CryptoException.
            return cipher.decrypt(ciphered);
        } catch ( CryptoException e ) {
            // Rewrapped so callers of the storage layer deal only in StorageException subtypes,
            // with the original exception kept as the cause.
            throw new CryptoStorageException(
                    16658, e
                    );
        }
    }

    /**
     * Returns the String representation of the EncryptedStore instance.
     *
     * @return String
     */
    public String toString() {
        return super.toString();
    }
}
