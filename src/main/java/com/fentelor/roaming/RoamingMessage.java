package com.fentelor.roaming;

import com.fentelor.pta.util.Coder;
import com.fentelor.pta.util.HascCoder;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * RoamingMessage handles the details of formatting the information in a
 * message for transmission to the server.
 * A message consists of a status code and a list of name value pairs.
 */

abstract class RoamingMessage {
  // Server command parts
    static final String VERSION = "version";
    static final String OP = "op";
    static final String OPMAC = "opmac";
    static final String ORIGINAL_OP = "original_op";
    static final String TRACE_ID = "trace_id";
    static final String DATA = "data";
    static final String DATA2 = "data2";
    static final String NEW_DATA = "new_data";
    static final String ENCRYPTED_KEY = "encrypted_key";
    static final String ENCRYPTED_KEY2 = "encrypted_key2";
    static final String ENCRYPTED_DATA = "encrypted_data";
    static final String NONCE = "nonce";
    static final String VERIFIER = "verifier";
    static final String VERIFIER2 = "verifier2";
    static final String NEW_VERIFIER = "new_verifier";
    static final String NONCE_VERIFIER = "nonce_verifier";
    static final String ERROR = "error";

  // User Data
    static final String USERNAME       = "username";
    static final String FIRSTNAME      = "firstname";
    static final String LASTNAME       = "lastname";
    static final String EMAIL          = "email";
    static final String QUESTION       = "question";
    static final String JURISDICTION_HASH = "jurisdiction_hash";
    static final String COMPANY        = "company";
    static final String DEPT           = "dept";

  // Server Data
    static final String SERVER_ID = "server_id";
    static final String ROAM1_URL = "roam1_url";
    static final String ROAM2_URL = "roam2_url";
    static final String STORE_URL = "store_url";
    static final String ROAM1_PUBKEY = "roam1_pubkey";
    static final String ROAM2_PUBKEY = "roam2_pubkey";
    static final String IV = "iv";
    static final String SIGNING_CERT = "signing_cert";

    protected int status = 0;
    /**
     * Kept in insertion order, which is the order they are serialized. Duplicate names are
     * allowed.
     */
    protected Vector entries = new Vector();

    protected static final byte STATUS_LENGTH = 4;
    protected static final byte COUNT_LENGTH = 2;

    /**
     * Add a name/value pair to the list <code>entries</code>.
     * @param nvp the name/value pair to be added.
     */
    protected void addEntry(NameValuePair nvp) {
      entries.addElement(nvp);
    }

    /**
     * Add a name/value pair to the list <code>entries</code>.
     * @param name the name component of the name/value pair to be added.
     * @param value the value component of the name/value pair to be added.
     */
    protected void addString(String name, String value){
      entries.addElement(new NameValuePair(name, value));
    }

    protected void addBytes(String name, byte[] value){
      entries.addElement(new NameValuePair(name, value));
    }

    /**
     * Add a name/value pair to the list <code>entries</code>.
     * @param name the name component of the name/value pair to be added.
     * @param value the value component of the name/value pair to be added
     * before being encoded with the given coder.
     */
    protected void addEncoded(String name, byte[] value, Coder coder){
      // The coder's encoded bytes are stored as a String, so the value travels as text.
      addString(name, new String(coder.encode(value)));
    }

    /**
     * Convert the message in to a string for debugging purposes.
     */

    public String toString(){
      NameValuePair nvp;
      String result = getClass().toString() + ", status: " +
      Integer.toHexString(status) + "\n";

      Enumeration iter = entries.elements();
      while (iter.hasMoreElements()) {
        nvp = (NameValuePair) iter.nextElement();
        // Prints every value in plain form, including encoded data fields.
        result += "  " + nvp.getName() + ": " + new String(nvp.getValue()) + "\n";
      }

      return result;
    }

    /**
     * Get a string value out of the list of name value pairs.
     * @param name the name to look for inside of the list of
     * RoamingMessage.
     * @return the value as a string.
     */
    String getString(String name){
      // A missing name makes findValue return null, and constructing a String from a null array
      // throws a NullPointerException.
      return new String(findValue(name));
    }

    BigInteger getBigInteger(String name, Coder coder){
      // The stored value is read as base-16 text. A missing name or a non-hex value throws.
      String hexValue = new String(findValue(name));
      return new BigInteger(hexValue, 16);
    }

  /**
   * Get a binary value out of the name value pair list.
   * Returns null if the name can't be found.
   */
  byte[] findValue(String name){
    Enumeration iter = entries.elements();
    byte[] value = null;
    boolean found = false;
    NameValuePair nvp = null;

    // Step through each name in search of the value in question
    while (iter.hasMoreElements() && (! found)) {
      nvp = (NameValuePair) iter.nextElement();

      found = (name.compareTo(nvp.getName()) == 0);
    }
    if (found) {
      value = nvp.getValue();
    }

    return value;
  }

    /**
     * Get a value out of the list of name value pairs, decoded with
     * the given coder.
     * @param name the name to look for inside of the list of
     * RoamingMessage.
     * @return the decoded value.
     */
    byte[] getDecoded(String name, Coder coder){
      return coder.decode(findValue(name));
    }

    byte[] getNonce(){
      // The nonce is stored HASC-encoded (see addNonce) and decoded with the same coder here.
      return new HascCoder().decode(findValue(RoamingMessage.NONCE));
    }
}
