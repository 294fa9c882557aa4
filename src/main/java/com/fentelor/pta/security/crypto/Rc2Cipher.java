package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.Log;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>RC2 block cipher (RFC 2268) with 8 byte blocks. The chaining mode and the
 * padding are those of <code>AbstractBlockCipher</code>; the block function is
 * the RC2 of the Java runtime, keyed with the number of effective key bits set
 * by <code>setNumEffectiveKeyBits()</code> before <code>init()</code>.</p>
 */
public final class Rc2Cipher extends AbstractBlockCipher
{
  private static final Log log = Log.getInstance(Rc2Cipher.class.getName());

  /**
   * <p>RC2 block size in bytes</p>
   */
  private static final int BLOCK_SIZE = 8;

  /**
   * <p>Number of effective key bits of the key schedule</p>
   */
  private int numEffectiveKeyBits;

  /**
   * <p>Block function for encryption</p>
   */
  private Cipher encryptor;

  /**
   * <p>Block function for decryption</p>
   */
  private Cipher decryptor;

  /**
   * Only the block size is set here. numEffectiveKeyBits stays 0 until setNumEffectiveKeyBits is
   * called, and initCipher reads it when keying.
   */
  public Rc2Cipher()
  {
    blockSize = BLOCK_SIZE;
  } // Rc2Cipher()

  /**
   * <p>Sets the number of effective key bits used by the key schedule.</p>
   *
   * @param bits Number of effective key bits
   */
  public void setNumEffectiveKeyBits(int bits)
  {
    numEffectiveKeyBits = bits;
  } // setNumEffectiveKeyBits()

  /**
   * <p>Schedules the key and keeps the initialization vector, if one is given,
   * as the one every <code>doFinal()</code> starts from.</p>
   *
   * @param inputKey The array of the bytes representing the key.
   * @param inputIv The array of the bytes representing the initialization vector.
   */
  protected void initCipher(byte[] inputKey, byte[] inputIv)
  {
    if (inputIv != null)
    {
      // Cloned so that later changes to the caller's array do not alter the IV. A null IV leaves
      // the previous one in place.
      iv = inputIv.clone();
    } // endif
    try {
      SecretKeySpec key = new SecretKeySpec(inputKey, "RC2");
      RC2ParameterSpec spec = new RC2ParameterSpec(numEffectiveKeyBits);
      // ECB with no padding makes each update a single raw block; chaining and padding come from
      // AbstractBlockCipher.
      encryptor = Cipher.getInstance("RC2/ECB/NoPadding");
      encryptor.init(Cipher.ENCRYPT_MODE, key, spec);
      // There are separate instances for each direction, keyed with the same key and effective
      // bits, so encrypting and decrypting never disturb each other's state.
      decryptor = Cipher.getInstance("RC2/ECB/NoPadding");
      decryptor.init(Cipher.DECRYPT_MODE, key, spec);
    } catch (GeneralSecurityException e) {
      log.error("Cannot initialize RC2", e);
      // Checked failures become an unchecked IllegalArgumentException because initCipher declares
      // no exceptions.
      throw new IllegalArgumentException("Cannot initialize RC2", e);
    } // endtry/catch
  } // initCipher()

  protected void encryptBlock(byte[] input, byte[] output)
  {
    cryptBlock(encryptor, input, output);
  } // encryptBlock()

  protected void decryptBlock(byte[] input, byte[] output)
  {
    cryptBlock(decryptor, input, output);
  } // decryptBlock()

  /**
   * <p>Runs one block through the given block function.</p>
   */
  private void cryptBlock(Cipher blockCipher, byte[] input, byte[] output)
  {
    try {
      // Exactly BLOCK_SIZE (8) bytes from offset 0 are processed, so both arrays must hold at
      // least 8 bytes. With ECB and no padding, 8 bytes in give 8 bytes out.
      blockCipher.update(input, 0, BLOCK_SIZE, output, 0);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("RC2 block failed", e);
    } // endtry/catch
  } // cryptBlock()

} // Rc2Cipher{}
