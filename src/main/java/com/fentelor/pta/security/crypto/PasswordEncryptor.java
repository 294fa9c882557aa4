package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.PasswordInvalidException;
import com.fentelor.pta.util.Tools;
import com.fentelor.roaming.RoamingClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * <p>Password based encryptor. A fixed header is put in front of the clear text
 * and the result is encrypted with RC4.</p>
 * <p>The 16 byte RC4 key is derived from the 20 byte pass-phrase hash. When salting
 * is enabled, the hash and the 8 byte salt are concatenated and hashed with SHA as
 * many times as the iteration count, and the first 16 bytes of the result form the
 * key. Otherwise the first 16 bytes of the pass-phrase hash are used directly.</p>
 */
public class PasswordEncryptor {

  private static final Log log = Log.getInstance(PasswordEncryptor.class.getName());

  /* Instance data members */
  Rc4Cipher cipher = new Rc4Cipher();

  /**
   * <p>This function converts the char array (password) to String.</p>
   */
  private String charsToString() {
    int p_length = password.length;
    StringBuffer encryptionKey = new StringBuffer("");
    for (int i = 0; i < p_length; i++) {
      encryptionKey.append(password[i]);
    } // endfor
    return encryptionKey.toString();
  } // charsToString()

  private static final int KEY_LENGTH = 16;

  private static final String DIGEST_ALGORITHM = "SHA";
  private static final int HASH_LENGTH = 20;
  /* A 20 byte pass-phrase hash */
  private byte[] passwordHash = new byte[HASH_LENGTH];

  private static final int SALT_LENGTH = 8;
  private byte[] salt = new byte[SALT_LENGTH];

  private static final String ROAMING_6_VERSION = "+6.0";
  private static final char[] password = {};
  private int iterationCount;
  private boolean useSalt = false; // Need to specify whether to use salt or not.

  private static final byte[] HEADER = "Acmecorp Protected Storage".getBytes();

  public void setPassword(Password password) {
    try {
      log.info("*** In PBEncryptor.java: RoamingClient.ROAMING_VERSION " + RoamingClient.ROAMING_VERSION);

      if (RoamingClient.ROAMING_VERSION.equals(ROAMING_6_VERSION)) {
        log.info("*** In PBEncryptor.java: Inside the Roaming 6.0 Log");
        String encryptionKey = charsToString();
        Password pwd = Password.createPassword(encryptionKey, encryptionKey, Integer.toString((8*1024)),3);
        byte[] phrase = pwd.getPasswordHash();
        System.arraycopy(phrase, 0, passwordHash, 0, HASH_LENGTH);
      } else {
        System.arraycopy(password.getPasswordHash(), 0, passwordHash, 0, HASH_LENGTH);
      } // endif

    } catch (PasswordInvalidException ex) {
      ex.printStackTrace();
    } // endtry/catch
  } // setPassword()

  /**
   * <p>Encrypts <code>p_clearText</code> with the header in front of it, using a key
   * derived from the pass-phrase hash. If salting is enabled, a new salt and iteration
   * count are generated first.</p>
   */
  public byte[] encrypt(byte[] p_clearText) {
    byte[] newBuffer = new byte[HEADER.length + p_clearText.length];
    /* This byte array is to be returned */

    /* Copy header into location which will be encrypted */
    System.arraycopy(HEADER, 0, newBuffer, 0, HEADER.length);
    /* Copy cleartext data in to the spot following the header */
    System.arraycopy(p_clearText, 0, newBuffer, HEADER.length, p_clearText.length);
    regenerateSalt();
    cipher.init(deriveKey(passwordHash));
    return cipher.doFinal(newBuffer);
  } // encrypt()

  /**
   * <p>Decrypts input array using the key derived from the pass-phrase hash, checks
   * the header and returns the decrypted data without the header.</p>
   *
   * @param p_bufferToDecrypt Encrypted data
   * @throws CryptoException Inappropriate pass-phrase or encrypted data
   */
  public byte[] decrypt(byte[] p_bufferToDecrypt) throws CryptoException {
    cipher.init(deriveKey(passwordHash));
    byte[] decrypted = cipher.doFinal(p_bufferToDecrypt);
    byte[] comparisonHeader = new byte[HEADER.length];
    System.arraycopy(decrypted, 0, comparisonHeader, 0, Math.min(HEADER.length, decrypted.length));
    if (!Tools.areEqual(comparisonHeader, HEADER)) {
      throw new CryptoException(16658, new Exception());
    } // endif
    byte[] clearText = new byte[decrypted.length - HEADER.length];
    System.arraycopy(decrypted, HEADER.length, clearText, 0, clearText.length);
    return clearText;
  } // decrypt()

  /**
   * <p>Sets the salt and iteration count to be used in eventual encryption/decryption.
   * These are used only if salting is enabled with <code>doSalt(true)</code>.</p>
   * @param aByte Salt bytes
   * @param aCount Iteration count
   */
  public void setSalt(byte[] aByte, int aCount) {
    salt = aByte;
    iterationCount = aCount;
  } // setSalt()

  /**
   * Enables or disables the use of salt.
   */
  public void doSalt(boolean newUseSalt) {
    useSalt = newUseSalt;
  } // doSalt()

  public byte[] getSalt() {
    byte[] returnByte = new byte[SALT_LENGTH];
    System.arraycopy(salt, 0, returnByte, 0, SALT_LENGTH);
    return returnByte;
  } // getter for salt 

  public int getIterationCount() {
    return iterationCount;
  } // getter for iterationCount

  /**
   * <p>Derives a 16 byte key from the pass-phrase hash in <code>inputBuffer</code>,
   * using the salt and iteration count if salting is enabled.</p>
   *
   * @param inputBuffer Byte array containing the hash of our user's phrase
   */
  private byte[] deriveKey(byte[] inputBuffer) {
    /* This is the key we return */
    byte[] derivedKey = new byte[KEY_LENGTH];
    /* Starts off as 1st output of hash; its first 16 bytes are the final key */
    byte[] hashBuffer;
    /* Buffer used to pass message to hash function */
    byte[] concatBuffer;
    if (useSalt)
    {
      try {
        MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);

        /* For piecing together h(phrase hash,salt) */
        concatBuffer = new byte[HASH_LENGTH + SALT_LENGTH];
        /* Concatenate hash of passphrase and salt */
        System.arraycopy(inputBuffer, 0, concatBuffer, 0, HASH_LENGTH);
        System.arraycopy(salt, 0, concatBuffer, HASH_LENGTH, SALT_LENGTH);
        /* Calculate the hash of the concatenation, repeat with result */
        hashBuffer = digest.digest(concatBuffer);
        // We already did one repetition, so only do n-1

        for (int i = 1; i < iterationCount; i++) {
          hashBuffer = digest.digest(hashBuffer);
        } // endfor
        System.arraycopy(hashBuffer, 0, derivedKey, 0, KEY_LENGTH);
      } catch (NoSuchAlgorithmException e) {
        useSalt = false;
      } // endtry/catch
    } // endif
    if (useSalt == false)
    {
      // Without salt the key is the start of the pass-phrase hash
      System.arraycopy(inputBuffer, 0, derivedKey, 0, KEY_LENGTH);
    } // endif
    return derivedKey;
  } // deriveKey()

  /**
   * <p>If salting is enabled, generates a random salt and a random iteration
   * count.</p>
   */
  private void regenerateSalt() {
    if (this.useSalt)
    {
      // create a secure random number generator
      SecureRandom random = new SecureRandom();
      random.nextBytes(salt);
      BigInteger temp = new BigInteger(10, random);
      int offset = temp.intValue();
      // iteration count: 1 + (0..1023)
      this.iterationCount = (offset + 1);
    } // endif
  } // regenerateSalt()

} // PasswordEncryptor{}
