package com.fentelor.pta.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Password {

    private static final Log log = Log.getInstance(Password.class.getName());
    // The password is stored internally in 2 hashed forms as unicode and utf8
    private byte[] unicodePasswordHash = new byte [20];
    private byte[] utf8PasswordHash    = new byte [20];

    private static final int hashLen = 20;
    private static final String hashAlg    = "SHA";

    // Method that returns the unicode password hash.
    public byte[] getPasswordHash()
    {
        return getPasswordHash(UNICODE_HASH);
    }
    public static final int UNICODE_HASH = 1;
    public static final int UTF8_HASH    = 2;
    public byte[] getPasswordHash(int hashType)
    {
        byte[] retval = null;
        if(hashType == UNICODE_HASH){
            // The stored array itself is returned, so writing into it alters this Password.
            retval = unicodePasswordHash;
        }
        else if(hashType == UTF8_HASH){
            retval = utf8PasswordHash;
        }
        else // Unknown hash type, null is returned
            log.error("Unknown password hash type: " + hashType);
        return retval;
    }

    //object level equals method for Password.java class
    //returns true if the hash is identical
    public boolean equals(Password P)
    {
        // Only the unicode hashes are compared. This overloads equals(Object) rather than
        // overriding it, so callers holding an Object never reach it. A null P throws
        // NullPointerException.
        return Tools.areEqual(this.getPasswordHash(), P.getPasswordHash());
    }

    /**
     * Stores the password in 2 hashed forms: SHA of the null-terminated
     * little-endian unicode bytes, and SHA of the default-encoded bytes.
     * @param passwdText
     */
    public Password(String passwdText) {
        byte[] passwdHash = new byte[hashLen];
        try {
            // UnicodeLittleUnmarked is UTF-16LE without a byte-order mark, so each char gives two
            // bytes.
            byte[] passwdData = passwdText.getBytes("UnicodeLittleUnmarked");
            // Two trailing zero bytes act as a UTF-16 terminator. "ab" becomes 4 data bytes plus 2
            // zeros, and all 6 bytes are hashed.
            byte[] passwdData_Nullterminated = new byte[passwdData.length+2];
            System.arraycopy(passwdData, 0, passwdData_Nullterminated, 0, passwdData.length);
            MessageDigest md = MessageDigest.getInstance(hashAlg);
            passwdHash = md.digest(passwdData_Nullterminated);
        } catch (java.io.UnsupportedEncodingException ue) {
                byte[] passwdData = passwdText.getBytes();
                System.arraycopy(passwdData, 0, passwdHash, 0, Math.min(passwdData.length, hashLen));
        } catch (NoSuchAlgorithmException ae) {
                byte[] passwdData = passwdText.getBytes();
                System.arraycopy(passwdData, 0, passwdHash, 0, Math.min(passwdData.length, hashLen));
        }
        // Copies into the fixed 20-byte field. SHA is SHA-1, whose digest is exactly hashLen
        // bytes.
        System.arraycopy(passwdHash, 0, unicodePasswordHash, 0, hashLen);

        byte[] passwdHash_utf8 = new byte[hashLen];
        try {
            // getBytes() uses the platform default charset, so this matches UTF-8 only where that
            // default is UTF-8. No terminator is appended for this form.
            byte[] passwdData = passwdText.getBytes();
            MessageDigest md = MessageDigest.getInstance(hashAlg);
            passwdHash_utf8 = md.digest(passwdData);
        } catch (java.security.NoSuchAlgorithmException ag) {
                log.warn("Password UTF8_hash MessageDigest returned " + hashAlg + " NoSuchAlgorithm");
                byte[] passwdData = passwdText.getBytes();
                System.arraycopy(passwdData, 0, passwdHash_utf8, 0, Math.min(passwdData.length, hashLen));
        }
        // Unlike the unicode form, the digest array itself becomes the field.
        utf8PasswordHash = passwdHash_utf8;
    }

    //constants to set Password Quality Access criteria

    //No password required
    public static final int PASSWDQUAL_REQUIRENOPASS              = 0x0000;
    //Optional Password
    public static final int PASSWDQUAL_OPTIONALPASS               = 0x1000;
    //Any password charset,length
    public static final int PASSWDQUAL_ANYPASSWDOK                = 0x2000;
    //Only Numeric....w/o any user requirements.
    public static final int PASSWDQUAL_NUMERICONLY                = 0x3000;
    //AlphaNumeric
    public static final int PASSWDQUAL_ALPHANUMERIC               = 0x4000;
    //AlNum w/o any restrictions on the positioning of Numeric characters anywhere in the password
    public static final int PASSWDQUAL_ALPHANUMERIC_NOPOSREQS     = 0x0000;

    //AlNum 'Numericals' not allowed at the beginning of the password which is alphanumeric
    public static final int PASSWDQUAL_ALPHANUMERIC_NUMNOTATBEGIN = 0x0010;

    //AlNum Numericals not allowed at the end of the alphanumeric password
    public static final int PASSWDQUAL_ALPHANUMERIC_NUMNOTATEND   = 0x0020;

    //AlNum Numericals not allowed in the beginning and end of the password
    public static final int PASSWDQUAL_ALPHANUMERIC_NUMNOTATBEGINEND   = 0x0030;


    //The quality value is decoded by masking it with these bit masks

    //bitmask for Password Quality
    public static final int PASSWDQUAL_PASSWDTYPE_BASE            = 0xF000;
    //bitmask for the no of numbers in the password
    public static final int PASSWDQUAL_NOOFNUM_BASE               = 0x0F00;
    //bitmask for the positional based criteria for numeric characters in an alphanum pass
    public static final int PASSWDQUAL_POSOFNUM_BASE              = 0x00F0;

    //Number of bits the Password No is right shift....
    public static final int PASSWDQUAL_NOOFNUM_SHIFT_POSITION     = 0x0008;


    public static final String ALPHANUMERIC_POSITIONAL_PASSWORD_QUALITY = "AlphaNumeric_Num";  

    /**
     * Create a new Password object, if password and confirm match
     * and the password meets the quality criteria.
     * 
     * @param password - the new password.
     * @param confirm - the confirmation of the new password.
     * @param passwdQual - the password quality criteria as a decimal string.
     * @param minPasswordLength - the minimum password length.
     * @return new Password object, if password and confirm match
     * 		   and the quality criteria are met.
    */
    public static Password createPassword(String password, String confirm,
            String passwdQual, int minPasswordLength) throws PasswordInvalidException {
        Password passwordObj = null;
        boolean  success = false;
        //The Mask is the 4-hex digit required for masking w/ the passwdqualaccess int.

        int passwdQualType =  Integer.parseInt(passwdQual) & Password.PASSWDQUAL_PASSWDTYPE_BASE;

        // passwdQual is a decimal string that packs hex fields. "17184" is 0x4320, which gives
        // type 0x4000 (alphanumeric), at least 3 digits (0x0300 >>> 8) and position code 0x0020
        // (no digit at the end). A non-decimal string throws NumberFormatException here, before
        // the confirmation is compared.
        int alNumNumCharCount = (Integer.parseInt(passwdQual)  & Password.PASSWDQUAL_NOOFNUM_BASE) >>> Password.PASSWDQUAL_NOOFNUM_SHIFT_POSITION;

        if(password.equals(confirm)) {

            //now to check for the specific password quality criteria....

            if (passwdQualType ==  Password.PASSWDQUAL_ANYPASSWDOK) {
                // checkLength throws below the minimum and never returns false.
                if(checkLength(password.length(), minPasswordLength)) {
                    success = true;
                }
            }
            else if (passwdQualType == Password.PASSWDQUAL_NUMERICONLY) {
                if(checkLength(password.length(), minPasswordLength)) {
                    success = checkNumericOnly(password);
                }
            }
            else if(passwdQualType   == Password.PASSWDQUAL_ALPHANUMERIC) {
                if(checkLength(password.length(), minPasswordLength)) {
                    success = checkAlphaNumeric(password, passwdQual, alNumNumCharCount);
                }
            }
            else {
                // Types 0x0000 (no password) and 0x1000 (optional) also land here and are
                // rejected, as are 0x5000 to 0xF000.
                throw new PasswordInvalidException( new String(passwdQual + PasswordInvalidException.PASSWORD_QLTY_UNKNOWN), new java.io.IOException()); 
            }
            if (success) {
                passwordObj = new Password(password);
            }
            // Every check either throws or yields true, so this never returns null.
            return passwordObj;
        }
        else{
            throw new PasswordInvalidException( new String("password  and  confirmation" + PasswordInvalidException.PASSWORD_MISMATCH), new java.io.IOException());
        }
    }

    /**
     * Any exception, including NumberFormatException from a bad passwdQual, yields false. A
     * Password is still built and hashed, then discarded.
     */
    public static boolean checkPasswordQuality(String password, String confirm,
            String passwdQual, int minPasswordLength){
        try{
            createPassword(password,confirm,passwdQual,minPasswordLength);
            return true;
        }
        catch(Exception e){
           return false;
        }
    }

    /**
     * A length of 0 passes when minPasswordLen is 0 or less. This method never returns false.
     */
    private static boolean checkLength(int passwordLen, int minPasswordLen) throws PasswordInvalidException {
        if (passwordLen < minPasswordLen ) {
            if (passwordLen != 0) {
                throw new PasswordInvalidException( new String((new StringBuffer()).append("Length of Password::").append(passwordLen).append(PasswordInvalidException.PASSWORD_LESS_THAN_MIN_LENGTH).toString()), new java.io.IOException());
            }
            else {
                throw new PasswordInvalidException( new String((new StringBuffer()).append("Length of password::").append(passwordLen).append(PasswordInvalidException.PASSWORD_LESS_THAN_MIN_LENGTH).toString()), new java.io.IOException());
            }
        }
        else{
            return true;
        }
    }

    private static boolean checkNumericOnly(String password) throws PasswordInvalidException {
        // isDigit accepts any Unicode decimal digit, not only 0 to 9. An empty password passes.
        for (int i = 0 ; i < password.length() ; i ++) {
            if (!Character.isDigit(password.charAt(i))) {
                throw new PasswordInvalidException( new String((new StringBuffer()).append("password").append(PasswordInvalidException.PASSWORD_NOT_NUMERIC).toString()), new java.io.IOException());
            }
        }
        return true;
    }

    private static boolean checkAlphaNumeric(String password, String passwdQual, final int alNumNumCharCount) throws PasswordInvalidException {
        int numCharCount = 0;
        boolean success = false;
        int type = 0;

        for (int i = 0 ; i < password.length() ; i ++ ) {
            type =  Character.getType(password.charAt(i));
            // Decimal digits, connector punctuation such as '_' and letters of any script are
            // accepted. Characters outside the Basic Multilingual Plane arrive as surrogate chars
            // and are rejected.
            if (type == Character.DECIMAL_DIGIT_NUMBER ||
                type == Character.CONNECTOR_PUNCTUATION || Character.isLetter(password.charAt(i))) {
                // Character is the right type. Continue.
                if(Character.isDigit(password.charAt(i))) {
                    numCharCount++;
                }
            }
            else{
                // Character not the right type. Exception.
                throw new PasswordInvalidException( new String((new StringBuffer()).append("password").append(PasswordInvalidException.PASSWORD_NOT_ALPHANUMERIC_CHARACTER).toString()), new java.io.IOException());
            }
        }    //Single Traversal of the Password Characters for Alphabet and Numeral Test

        //Check if the password has the prescribed no of numbers in it for this criteria to match
        if (numCharCount >= alNumNumCharCount) {

            //Now to check if the passwd conforms to a particular numeral on where the Numeral placement should be acceptable
            int alNumPosCode = (Integer.parseInt(passwdQual) & Password.PASSWDQUAL_POSOFNUM_BASE);

            if (alNumPosCode == Password.PASSWDQUAL_ALPHANUMERIC_NOPOSREQS) {
                success = true;  //no positional requirement for alphanums
            }
            else if (alNumPosCode == Password.PASSWDQUAL_ALPHANUMERIC_NUMNOTATBEGIN) {
                // An empty password gets here when minPasswordLength is 0 or less and no digits
                // are required. charAt(0) then throws StringIndexOutOfBoundsException, not
                // PasswordInvalidException.
                if (Character.isDigit(password.charAt(0)) ) {
                    throw new PasswordInvalidException( new String((new StringBuffer()).append("password").append(PasswordInvalidException.PASSWORD_NOT_NUM_ATBEGIN).toString()), new java.io.IOException());
                }
                else{
                    success = true;
                }
            }
            else if (alNumPosCode ==  Password.PASSWDQUAL_ALPHANUMERIC_NUMNOTATEND) {
                if (Character.isDigit(password.charAt(password.length()-1))) {
                    throw new PasswordInvalidException( new String((new StringBuffer()).append("password").append(PasswordInvalidException.PASSWORD_NOT_NUM_ATEND).toString()), new java.io.IOException());
                }
                else{
                    success = true;
                }
            }
            else if (alNumPosCode == Password.PASSWDQUAL_ALPHANUMERIC_NUMNOTATBEGINEND) {
                if (Character.isDigit(password.charAt(0)) || Character.isDigit(password.charAt(password.length()-1))) {
                    throw new PasswordInvalidException( new String((new StringBuffer()).append("password").append(PasswordInvalidException.PASSWORD_NOT_NUM_ATBEGINEND).toString()), new java.io.IOException());
                }
                else{
                    success = true;
                }
            }
            else {
                // Position nibbles 0x0040 to 0x00F0 are rejected here.
                throw new PasswordInvalidException( new String((new StringBuffer()).append(passwdQual).append(PasswordInvalidException.PASSWORD_ALPHANUMERIC_QLTY_UNKNOWN).toString()), new java.io.IOException());
            }
        }
        else {
            //the Password does not contain the min no of numericals in it to be alphanumeric
            throw new PasswordInvalidException( new String((new StringBuffer()).append("password ").append(PasswordInvalidException.PASSWORD_LESS_THAN_REQ_NUM_NUMERIC_DIGITS).toString()), new java.io.IOException());
        }
        return success;
    }

    public static void main(String[] args) {
    }
}
