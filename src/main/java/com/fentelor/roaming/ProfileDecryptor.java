/*
 * Unwraps a profile in two layers: the data is decrypted with firstKey, checked and stripped of
 * its hash, and the result is decrypted again with secondKey and checked the same way. Between the
 * layers, decryptProfile stores the result of Tools.deepCopy on the stripped inner data in the
 * static RoamingSession.symmetricKey, so any code reading that field sees state from the last
 * call. decryptWithFirstKey does only the first layer and leaves that field alone.
 */
package com.fentelor.roaming;

import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.security.DecryptionException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;

/*
 * Decryption of the user profile from the server reply message
 *  
 */
class ProfileDecryptor {
    private static final Log log = Log.getInstance(ProfileDecryptor.class.getName());
    
    private byte[] firstKey;
    private byte[] secondKey;

    ProfileDecryptor(byte[] firstKey, byte[] secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    byte[] decryptProfile(byte[] encryptedData) throws VerisignException {
        byte[] data = CryptoUtil.decrypt(firstKey, encryptedData);
        
        // The first layer must decrypt to exactly 40 bytes; any other size is reported as
        // corrupted data before the integrity check runs.
        if (data.length != 40) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_PROFILE_DATA_CORRUPTED, "Cannot decrypt profile");
            log.error("Error: Cannot Decrypt Profile", de);
            throw de;
        }
        // A failed integrity check is reported as a wrong password rather than as corruption.
        if (!CryptoUtil.integrityOK(data)) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_INVALID_PASSWORD, "Wrong Password");
            log.error("Error: Wrong Password", de);
            throw de;
        }
        
        data = CryptoUtil.stripHash(data);
        // Set before the second decryption, so the field is already updated even if the later
        // checks throw.
        RoamingSession.symmetricKey = Tools.deepCopy(data);
        
        data = CryptoUtil.decrypt(secondKey, data);
        
        // The inner plaintext only needs at least 20 bytes, not a fixed size.
        if (data.length < 20) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_PROFILE_DATA_CORRUPTED, "Cannot decrypt profile");
            log.error("Error: Cannot Decrypt Profile", de);
            throw de;
        }
        if (!CryptoUtil.integrityOK(data)) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_INVALID_PASSWORD, "Wrong Password");
            log.error("Error: Wrong Password", de);
            throw de;
        }
        
        return CryptoUtil.stripHash(data);
    }

    // Decrypt with first key
    byte[] decryptWithFirstKey(byte[] encryptedData) throws VerisignException {
        byte[] data = CryptoUtil.decrypt(firstKey, encryptedData);
        
        if (data.length != 40) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_PROFILE_DATA_CORRUPTED, "Cannot decrypt profile");
            log.error("Error: Cannot Decrypt Profile", de);
            throw de;
        }
        if (!CryptoUtil.integrityOK(data)) {
            DecryptionException de = new DecryptionException(VerisignException.ERR_INVALID_PASSWORD, "Wrong Password");
            log.error("Error: Wrong Password", de);
            throw de;
        }
        
        return CryptoUtil.stripHash(data);
    }
}
