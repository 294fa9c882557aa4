package com.fentelor.roaming;

import com.fentelor.pta.security.PtaSecurityException;
import com.fentelor.pta.storage.CryptoStorageException;
import com.fentelor.pta.storage.StorageDataException;
import com.fentelor.pta.util.EncodingException;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

import java.util.Hashtable;

/**
 * Maps numeric roaming error codes to exception types and readable messages. Codes are grouped in
 * ranges off ERR_BASE, and reportError relies on those range bounds.
 */
public class RoamingErrorCodes {

    private static final Log log =
	Log.getInstance(RoamingErrorCodes.class.getName());

	public static final int SUCCESS = 0;
	/**
	 * Every code below is an offset from this base. For example, ERR_BASE+80 = 0x4150 and
	 * ERR_BASE+144 = 0x4190.
	 */
	public static final int ERR_BASE =                        0x4100;

	public static final int ERR_UNKNOWN=                      ERR_BASE+1;             // unknown error
	public static final int ERR_INTERNAL=                     ERR_BASE+2;             // some internal error
	public static final int ERR_NULL_PARAMETER=               ERR_BASE+3;             // NULL pointer passed instead of valid data structure
    public static final int ERR_OUT_OF_MEMORY=                ERR_BASE+4;             // out of memory
	public static final int ERR_INVALID_INPUT=                ERR_BASE+5;             // some input is invalid
    public static final int ERR_INDEX_OUT_OF_BOUND=           ERR_BASE+6;             // Index out of Bound
    
    public static final int ERR_FLATTEN_NV_TO_BUFFER=         ERR_BASE+7;             // could not flatten a NameValuePair list to a buffer

	public static final int ERR_CREATE_THREAD=                ERR_BASE+8;             // fail to create thread
    public static final int ERR_ENTRY_NOT_FOUND=        	  ERR_BASE+9;             // Cannot find a entry in a hash table

    // Roaming server connector errors
    public static final int ERR_NULL_SERVER_INFO=             ERR_BASE+10;             // null server information - no servers defined
    public static final int ERR_NULL_SERVER_INFO_SIG=         ERR_BASE+11;             // The signature for the server information can't be found
    public static final int ERR_BAD_FORMAT_SERVER_INFO=       ERR_BASE+12;             // The roaming server information bad format
    public static final int ERR_SERVER_INFO_MISS_DATA =       ERR_BASE+13;             // The roaming server information miss public keys or urls etc.
    public static final int ERR_SERVER_INFO_SIG_MISMATCH=     ERR_BASE+14;             // The signature for the server information didn't match the server information
    public static final int ERR_EXTRACT_PUBLIC_KEY_FROM_CERT= ERR_BASE+15;             // cannot extract public key from signing certificate
    public static final int ERR_VERSION_MISSING =             ERR_BASE+16;             // version missing from server response
    public static final int ERR_VERSION_NOT_SUPPORTED =       ERR_BASE+17;             // version in server response not supported
    public static final int ERR_SERVER_ID_MISSING =           ERR_BASE+18;             // server id missing from server response

	// Encoding errors
	public static final int ERR_ENCODE=                       ERR_BASE+80;             //0x4050
	/**
	 * Shares the value of ERR_ENCODE, so the two codes cannot be told apart at runtime.
	 */
	public static final int ERR_BASE64_ENCODE=                ERR_ENCODE;              //0x4050         // Base 64 encoding failed.
	public static final int ERR_BASE64_DECODE=                ERR_BASE+81;             //0x4051         // Base 64 decoding failed.
	public static final int ERR_BASE64_NOT_ENOUGH_BUFFER_SPACE = ERR_BASE + 82;             // the buffer isn't large enough to store the decoded data
	public static final int ERR_DECODE_BASE64_INVALID_CHAR=   ERR_BASE + 83;             // invalid char encountered when base64 decoding
	public static final int ERR_HASC_ENCODE=                  ERR_BASE + 84;             // HASC encoding failed.
	public static final int ERR_HASC_DECODE=                  ERR_BASE + 85;             // HASC decoding failed.
	public static final int ERR_INVALID_NUMBER=               ERR_BASE + 86;             // format error
	public static final int ERR_UNSUPPORT_ENCODE_ALG=         ERR_BASE + 87;             // encoding not supported
	public static final int ERR_UNICODE_TO_UTF8=              ERR_BASE + 88;             // Conversion from Unicode string to UTF8 failed.
	public static final int ERR_UTF8_TO_UNICODE=              ERR_BASE + 89;             // Conversion from UTF8 string to a Unicode string failed.

	// crypto errors
	public static final int ERR_CRYPTO=                       ERR_BASE + 112;             // 0x4070 // RSA CRYPTO errors
	public static final int ERR_FIND_PRIME=                   ERR_BASE + 113;             // Fail to find prime
	public static final int ERR_MOD_EXP=                      ERR_BASE + 114;             // mod exp failed.
	public static final int ERR_KEY_CREATION=                 ERR_BASE + 115;             // Key creation failed.
	public static final int ERR_COMPUTE_DIGEST=               ERR_BASE + 116;             // compute message digest failed.
	public static final int ERR_COMPUTE_XOR=                  ERR_BASE + 117;             // compute XOR failed.
	public static final int ERR_COMPUTE_RANDOM=               ERR_BASE + 118;             // computing random value failed.
	public static final int ERR_COMPUTE_RANDOM_INVERSE=       ERR_BASE + 119;             // computing inverse failed.
	public static final int ERR_ENCRYPT=                      ERR_BASE + 120;             // encryption error
	public static final int ERR_DECRYPT=                      ERR_BASE + 121;             // decryption error
	public static final int ERR_DECRYPT_SK=                   ERR_BASE + 122;             // Fail to decrypt symmetric key
	public static final int ERR_KEY_NULL=                     ERR_BASE + 123;             // Null RSA key passed in
	public static final int ERR_SIG_MISMATCH=                 ERR_BASE + 124;             // Signature mis-match in verify function
	public static final int ERR_UNSUPPORT_DIGEST_ALG=         ERR_BASE + 125;             // digest algorithm not supported
	public static final int ERR_READ_CERT=                    ERR_BASE + 126;             // fail to read certificate
	public static final int ERR_BAD_RSA_KEY_BUFFER=           ERR_BASE + 127;             // Error converting RSA key bytes to usable inner components.

	// TCP connection errors
	public static final int ERR_CONNECT=                      ERR_BASE + 144;             // 0x4090 // connection error
	/**
	 * Same value as ERR_CONNECT, so it lands in the same branch of reportError.
	 */
	public static final int ERR_BAD_URL=                      ERR_CONNECT;             // bad URL format or hostname
	public static final int ERR_UNSUPPORT_URL_SCHEME=         ERR_BASE + 145;             // Url scheme isn't supported
	public static final int ERR_OPEN_SESSION=                 ERR_BASE + 146;             // fail to open session
	public static final int ERR_CONNECT_URL=                  ERR_BASE + 147;             // fail to connect to URL
	public static final int ERR_OPEN_REQUEST=                 ERR_BASE + 148;             // fail to open http request
	public static final int ERR_SEND_REQUEST=                 ERR_BASE + 149;             // fail to send http request
	public static final int ERR_END_REQUEST=                  ERR_BASE + 150;             // fail to end http request
	public static final int ERR_READ_HTTP_RESPONSE=           ERR_BASE + 151;             // fail to read from http response stream
	public static final int ERR_QUERY_SERVER_STATUS=          ERR_BASE + 152;             // fail to query server response status
	public static final int ERR_QUERY_SERVER_RESPONSE_HEADER=  ERR_BASE + 153;            // 0x4099 fail to query server response header
	public static final int ERR_REQUESTED_URL_NOT_FOUND=      ERR_BASE + 154;             // The requested URL can't be found at the server.
	public static final int ERR_BAD_REQUEST=                  ERR_BASE + 155;             // Bad request (some erroneous data or unable to process)
	public static final int ERR_UNKNOWN_SERVER_ERROR=         ERR_BASE + 156;             // Unknown Server Error
	public static final int ERR_SERVER_CAPACITY_REACHED=      ERR_BASE + 157;             // Server Capacity has been reached.
	public static final int ERR_SERVER_RESPONSE_DATA_UNRECOGNIZED=  ERR_BASE + 158;            // Received data from server cannot be recognized.
	public static final int ERR_HTTP_VERSION_NOT_SUPPORTED=   ERR_BASE + 159;

	public static final int ERR_HTTP_BAD_REQUEST=             ERR_BASE + 160;            // HTTP server could not understand the request

	/**
	 * Written as offsets from ERR_HTTP_BAD_REQUEST's value, giving ERR_BASE+161 and ERR_BASE+162.
	 */
	public static final int ERR_HTTP_DENIED =               (ERR_BASE + 160) + 1 ;                        // 0x40A1
	public static final int ERR_HTTP_FORBIDDEN =            (ERR_BASE + 160) + 2 ;                        // 0x40A2

	// Roaming connector errors
	public static final int ERR_PROTOCOL=                     ERR_CONNECT + 128;                    // 128 codes reserved for connect errors
	/**
	 * Shares the value of ERR_PROTOCOL.
	 */
	public static final int ERR_INVALID_SESSION_IDENTIFIER=   ERR_PROTOCOL;                         // bad session id
	public static final int ERR_UNSUPPORT_OPERATION=          ERR_PROTOCOL + 1;                      // unsupported operation
	public static final int ERR_NULL_PROFILE=                 ERR_PROTOCOL + 2;                      // The profile is null.
	public static final int ERR_READ_FILE=                    ERR_PROTOCOL + 3;                      // Cannot read from file on disk
	public static final int ERR_CONVERT_RESPONSE_TO_NV=       ERR_PROTOCOL + 4;                      // fail to convert server response bytes to NameValuePair list
	public static final int ERR_ROAMING_SERVER_URL_ID_CNT_MISMATCH=  ERR_PROTOCOL + 5;              // The url and id count for roaming servers are mismatch.
	public static final int ERR_STORAGE_SERVER_INFO=          ERR_PROTOCOL + 6;                      // bad service info records in the storage server
	public static final int ERR_NO_SUCH_USER=                 ERR_PROTOCOL + 7;                      // no such user in server - server error
	public static final int ERR_USER_NON_COMPLETE=            ERR_PROTOCOL + 8;                      // user not complete in server - server error
	public static final int ERR_USER_ALREADY_EXISTS=          ERR_PROTOCOL + 9;                      // user already exists - server error
	public static final int ERR_BAD_STATE =                   ERR_PROTOCOL + 10;
	public static final int ERR_USER_PENDING_STATE =          ERR_PROTOCOL + 11;
	public static final int ERR_ATTEMPT_EXCEED_THRESHOLD =    ERR_PROTOCOL + 12;
	public static final int ERR_VERIFIER_MISMATCH =           ERR_PROTOCOL + 13;
	public static final int ERR_PROFILE_DATA_CORRUPTED =      ERR_PROTOCOL + 14;                     // payload from server failed integrity check.
	public static final int ERR_WRONG_PASSWORD =              ERR_PROTOCOL + 15;
	public static final int ERR_UPDATE_LOCKOUT_THRESHOLD_CACHE_FAILED =        ERR_PROTOCOL + 16 ;   // failed in update local lockout threshold cache
	public static final int ERR_INVALID_RESPONSE_DATA_SIZE =  ERR_PROTOCOL + 17;                     // Response from server of the lockout threshold is invalid
	public static final int ERR_LOCKOUT_THRESHOLD_NOT_FOUND =  ERR_PROTOCOL + 18;                     // Lockout threshold from servers not found
	public static final int ERR_VERSION_MISMATCH=             ERR_PROTOCOL + 19;
	public static final int ERR_CHANGE_SAME_PASSWORD=         ERR_PROTOCOL + 20;
	public static final int ERR_USERNAME_TOO_LONG=            ERR_PROTOCOL + 21;
	/**
	 * Upper bound of the protocol range checked in reportError. New protocol codes added after
	 * this one fall through to the default branch unless the bound is moved.
	 */
	public static final int ERR_BAD_PASSWORD_INPUT=           ERR_PROTOCOL + 22;

	// error messages
	private static final Hashtable errorMessages = new Hashtable();
	
	static {
	  // Only the codes listed here have a stock message. Any other code is reported with an empty
	  // message.
	  errorMessages.put(new Integer(ERR_SERVER_ID_MISSING), "Server ID is missing from server response.");
	  errorMessages.put(new Integer(ERR_PROFILE_DATA_CORRUPTED), "Incorrect encrypted profile size.");
	  errorMessages.put(new Integer(ERR_WRONG_PASSWORD), "Data hash didn't match; this is most probably due to invalid password input.");
	  errorMessages.put(new Integer(ERR_BAD_PASSWORD_INPUT), "Invalid password input.");
	  errorMessages.put(new Integer(ERR_CHANGE_SAME_PASSWORD), "The new password is found to be identical with old password");
	  errorMessages.put(new Integer(ERR_CONNECT), "IO Exception communicating with server.");
	  errorMessages.put(new Integer(ERR_CONVERT_RESPONSE_TO_NV), "Could not decode server response message");
	  errorMessages.put(new Integer(ERR_NO_SUCH_USER), "The user cannot be found in servers.");
	  errorMessages.put(new Integer(ERR_USER_ALREADY_EXISTS), "The username has been used in servers.");
	  errorMessages.put(new Integer(ERR_BAD_STATE), "Request was rejected because of mismatch state.");
	  errorMessages.put(new Integer(ERR_ATTEMPT_EXCEED_THRESHOLD), "Maximal allowed number of attempts has been reached.");
	  errorMessages.put(new Integer(ERR_VERIFIER_MISMATCH), "Verification information didn't match.");

	  errorMessages.put(new Integer(ERR_BAD_FORMAT_SERVER_INFO), "Server information was not valid");
	  errorMessages.put(new Integer(ERR_SERVER_INFO_SIG_MISMATCH), "Server information signature was not valid");
	}
	
	/**
	 * Looks up the stock message for the code and always ends by throwing. A code with no entry is
	 * reported with "".
	 */
	public static final void reportError(int errCode) throws VerisignException {
	  String errorMessage = (String) errorMessages.get(new Integer(errCode));
	  if (errorMessage != null) {
	    reportError(errCode, errorMessage);
	  }
	  else {
	    reportError(errCode, "");
	  }
	}

	/**
	 * Logs the code in hex, then always throws. Nothing returns normally from this method.
	 */
	public static final void reportError(int errCode, String safeMessage) throws VerisignException {
      log.error("Serious error: " + safeMessage + ".  Status Code:   " + Integer.toHexString(errCode));
    
	  VerisignException e;
	  // Branch order matters. Range checks come first, and the single-code checks below must
	  // precede the protocol-range check, because those codes lie inside that range and would
	  // otherwise become plain RoamingExceptions.
	  if ((errCode >= ERR_CRYPTO) && (errCode < ERR_CONNECT)) {
	    e = new PtaSecurityException(VerisignException.ERR_ROAM_CRYPTO, safeMessage);
	  }
	  else if ((errCode >= ERR_ENCODE) && (errCode < ERR_CRYPTO)) {
	    e = new EncodingException(VerisignException.ERR_ROAM_ENCODE, safeMessage);
	  }
	  else if ((errCode >= ERR_CONNECT) && (errCode < ERR_PROTOCOL)) {
	    e = new RoamingException(VerisignException.ERR_ROAM_CONNECT, safeMessage);
	  }
	  else if (errCode == ERR_NO_SUCH_USER) {
	    e = new StorageDataException(errCode);
	  }
	  else if (errCode == ERR_ATTEMPT_EXCEED_THRESHOLD) {
	    e = new RoamingException(VerisignException.ERR_ROAM_MAX_ATTEMPTS_EXCEEDED, safeMessage);
	  }
	  else if (errCode == ERR_WRONG_PASSWORD) {
	    e = new CryptoStorageException(errCode);	
	  }
	  else if (errCode == ERR_PROFILE_DATA_CORRUPTED) {
	    // No message is passed here, so safeMessage only reaches the log.
	    e = new PtaSecurityException(VerisignException.ERR_PROFILE_DATA_CORRUPTED);
	  }
	  else if ((errCode >= ERR_PROTOCOL) && (errCode <= ERR_BAD_PASSWORD_INPUT)) {
	    e = new RoamingException(VerisignException.ERR_ROAM_PROTOCOL, safeMessage);
	  }
	  else if ((errCode >= ERR_UNKNOWN) && (errCode <= ERR_ENCODE)) {
	    e = new RoamingException(VerisignException.ERR_ROAM_COMMON, safeMessage);
	  }
	  else {
	    // Codes outside every known range keep their own value as the exception code.
	    e = new RoamingException(errCode, safeMessage);
	  }
	  throw e;
	}
}
