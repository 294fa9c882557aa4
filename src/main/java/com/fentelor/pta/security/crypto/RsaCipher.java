package com.fentelor.pta.security.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 *
 * A class to RSA encrypt and decrypt data.<p>
 * <p/>
 *
 * With padding block type 2, encryption uses the public key and decryption
 * the private key. With padding block type 1, encryption uses the private key
 * and decryption the public key.<p>
 * <p/>
 *
 * Only PKCS#1 V1.5 padding is implemented.<p>
 */
public class RsaCipher {

  /**
   * Values compared against the opmode given to init.
   */
  public static final int ENCRYPT_MODE = 1;
  public static final int DECRYPT_MODE = 0;

  private int mode;
  protected Key rsaKey;
  protected byte[] input;
  protected SecureRandom random;

  private ByteArrayOutputStream buffer;
  private RsaPadding padding;

  private static final byte PKCS1_BLOCK_TYPE_1 = 0x01;
  private static final byte PKCS1_BLOCK_TYPE_2 = 0x02;

  /**
   * Block type 2 unless setMode picks otherwise.
   */
  private byte paddingType = PKCS1_BLOCK_TYPE_2;

  /**
   * specify the hint to use to interpret a block of data.
   *
   * @param type "1" or "2", the PKCS#1 padding block type
   */
  public void setMode(String type) {
    // Any other string leaves the current type; it must be set before init, because initialize
    // hands it to the new RsaPadding.
    if (type.equals("1")) {
      paddingType = PKCS1_BLOCK_TYPE_1;
    }
    else if (type.equals("2")) {
      paddingType = PKCS1_BLOCK_TYPE_2;
    }
  }

  private BigInteger modulus;

  protected int getOutputSize(int inputLength) {
    return input.length + inputLength;
  }

  /**
   *
   * @param opmode ENCRYPT_MODE or DECRYPT_MODE
   * @param key - an RSA Key, either public or private.
   *
   * @throws InvalidKeyException if this cipher does not implement a valid
   *         key mechanism for the operation mode for this key type
   */
  public void init(int opmode, Key key)
      throws InvalidKeyException {
    initialize(opmode, key, new SecureRandom());
  }

  /**
   *
   * @param opmode ENCRYPT_MODE or DECRYPT_MODE
   * @param key - an RSA Key, either public or private.
   * @param random - a source of random numbers for padding.
   */
  protected void initialize(int opmode, Key key, SecureRandom random)
      throws InvalidKeyException {

    mode = opmode;
    input = new byte[0];
    this.random = random;
    // Each init starts a fresh buffer and padding, dropping any data buffered before.
    buffer = new ByteArrayOutputStream();

    padding = new RsaPadding(this, paddingType);

    if (!key.getAlgorithm().equals("RSA")) {
      throw new InvalidKeyException("Not an RSA Key");
    }

    // A public key may encrypt with type 2 or decrypt with type 1, never decrypt with type 2.
    if (key instanceof PublicKey) {

      // verify the encrypt model and padding type are correct
      if (opmode == DECRYPT_MODE && paddingType == PKCS1_BLOCK_TYPE_2) {
        throw new InvalidKeyException("Public Key decrypt not supported");
      }

      // Any failure to rebuild the key is reported only as "Bad Key encoding".
      try {
        // re-create the public key from its X.509 encoding
        rsaKey =
            new RsaKeyFactory().generatePublic(
            new X509KeySpec(key.getEncoded()));
        modulus = ((RsaPublicKey) rsaKey).getModulus();
      }
      catch (Exception e) {
        throw new InvalidKeyException("Bad Key encoding");
      }
    }
    else if (key instanceof PrivateKey) {
        // verify the encrypt model and padding type are correct
      if (opmode == DECRYPT_MODE && paddingType == PKCS1_BLOCK_TYPE_1) {
        throw new InvalidKeyException("Private Key decrypt not supported");
      }

      // Other PrivateKey classes fail here with ClassCastException.
      rsaKey = (RsaPkcs8PrivateKey) key;
      modulus = ((RsaPkcs8PrivateKey) rsaKey).getModulus();
    }
  }

  /**
   * Finishes a multiple-part RSA encrypt or decrypt operation.
   *
   * Depending on how this cipher was initialized, the data in input array is
   * encrypted or decrypted. The result will be stored in the specified output
   * array. The size of the output should be up to the modulus byte length.
   *
   * @param input the buffer with the last input data.
   * @param inputOffset the offset in input where the input actually starts.
   * @param inputLength the size of the input.
   * @param output the buffer where the result is to be stored.
   * @param outputOffset the offset in output where the result is to be stored.
   *
   * @exception RsaException if operation fails.
   *
   * @return the length of the encrypted/decrypted data.
   */
  public int doFinal(byte[] input, int inputOffset, int inputLength,
                     byte[] output, int outputOffset) throws RsaException {

    // All data passed to update and doFinal is collected and processed as one block.
    update(input, inputOffset, inputLength);

    byte[] out = new byte[0];

    // The buffer is reset after its bytes are taken, so the cipher can be used again without init.
    try {
      buffer.flush();
      this.input = buffer.toByteArray();
      buffer.reset();
    }
    catch (IOException e) {
    }

    // Modulus length in bytes, e.g. a 1024-bit modulus gives (1024 + 1) / 8 = 128.
    int keyLength = (modulus.bitLength() + 1) / 8;

    // determine mode of operation (encrypt / decrypt )
    if (mode == ENCRYPT_MODE) {

      // block type 2 encrypts with the public key,
      // block type 1 signs with the private key
      if (paddingType == PKCS1_BLOCK_TYPE_2) {
        out = publicOperation(padding.pad(keyLength, this.input));
      }
      else {
        out = privateOperation(padding.pad(keyLength, this.input));
      }
      // BigInteger results lose leading zero bytes; ciphertext is left-padded back to keyLength.
      if (out.length < keyLength) {
        byte[] temp = out;
        out = new byte[keyLength];
        System.arraycopy(temp, 0, out, (keyLength - temp.length), temp.length);
      }
    }
    else if (mode == DECRYPT_MODE) {

      if (paddingType == PKCS1_BLOCK_TYPE_2) {
        // Decrypted output is not left-padded; unpad expects the block with its leading zero
        // removed.
        out = padding.unpad(keyLength, privateOperation(this.input));
      }
      else {
        out = padding.unpad(keyLength, publicOperation(this.input));
      }
    }

    // output must have room for out.length bytes from outputOffset.
    System.arraycopy(out, 0, output, outputOffset, out.length);

    return out.length;
  }

  public byte[] doFinal(byte[] input) throws RsaException {
    return doFinal(input, 0, input.length);
  }

  public byte[] doFinal(byte[] input, int inputOffset, int inputLength)
      throws RsaException {
    byte[] out = null;

    update(input, inputOffset, inputLength);

    try {
      buffer.flush();
      this.input = buffer.toByteArray();
      buffer.reset();
    }
    catch (IOException e) {}

    int keyLength = (modulus.bitLength() + 1) / 8;

   // determine mode of operation (encrypt / decrypt )
    if (mode == ENCRYPT_MODE) {
        if (paddingType == PKCS1_BLOCK_TYPE_2) {
            byte[] temp=null;
            temp = publicOperation(padding.pad(keyLength, this.input));
            if (temp.length < keyLength) {
                out = new byte[keyLength];

                System.arraycopy(temp,0,out,(keyLength-temp.length),temp.length);
            }
            else
                out = temp;
        }
        else {
          byte[] temp=null;
          temp = privateOperation(padding.pad(keyLength, this.input));
          if (temp.length < keyLength) {
              out = new byte[keyLength];

              System.arraycopy(temp,0,out,(keyLength-temp.length),temp.length);
          }
          else
              out = temp;
      }
    }
    else if (mode == DECRYPT_MODE) {

      if (paddingType == PKCS1_BLOCK_TYPE_2) {
        out = padding.unpad(keyLength,privateOperation(this.input));
      }
      else {

        out = padding.unpad(keyLength,publicOperation(this.input));

      }
    }

    return out;
  }

  protected int update(byte[] input, int inputOffset, int inputLength,
                       byte[] output, int outputOffset) {
    buffer.write(input, inputOffset, inputLength);

    return 0;
  }

  protected byte[] update(byte[] input, int inputOffset, int inputLength) {
    buffer.write(input, inputOffset, inputLength);

    return null;
  }

  private byte[] publicOperation(byte[] data) {

    BigInteger m = ((RsaPublicKey) rsaKey).getModulus();
    BigInteger e = ((RsaPublicKey) rsaKey).getPublicExponent();
    // Signum 1 reads data as unsigned, so a high first byte is not taken as negative.
    BigInteger in = new BigInteger(1, data);
    BigInteger out = in.modPow(e, m);

    return stripLeadingZero(out.toByteArray());
  }

  private byte[] privateOperation(byte[] data) {

    BigInteger m = ((RsaPkcs8PrivateKey) rsaKey).getModulus();
    BigInteger e = ((RsaPkcs8PrivateKey) rsaKey).getPrivateExponent();
    BigInteger out = null;

    BigInteger p = null;
    BigInteger q = null;
    BigInteger dP = null;
    BigInteger dQ = null;
    BigInteger qInv = null;

    // try for crt parameters, fall back to non-crt if necessary
    try {
      p = ((RsaPkcs8PrivateKey) rsaKey).getPrimeP();
      q = ((RsaPkcs8PrivateKey) rsaKey).getPrimeQ();
      dP = ((RsaPkcs8PrivateKey) rsaKey).getPrimeExponentP();
      dQ = ((RsaPkcs8PrivateKey) rsaKey).getPrimeExponentQ();
      qInv = ((RsaPkcs8PrivateKey) rsaKey).getCrtCoefficient();

      // compute using crt parameters
      BigInteger in = new BigInteger(1, data);
      BigInteger m1 = in.modPow(dP, p);
      BigInteger m2 = in.modPow(dQ, q);
      // Garner recombination: h = qInv * (m1 - m2) mod p, result m2 + h * q; BigInteger.mod keeps
      // h non-negative when m1 < m2.
      BigInteger h = (m1.subtract(m2)).multiply(qInv);
      h = h.mod(p);
      out = h.multiply(q).add(m2);
    }
    catch (NullPointerException npe) {
      // compute using non-crt parameters
      BigInteger in = new BigInteger(1, data);
      out = in.modPow(e, m);
    }

    return stripLeadingZero(out.toByteArray());
  }

  /**
   * Removes the one sign byte toByteArray adds when the top bit is set; a zero value gives an
   * empty array.
   */
  private byte[] stripLeadingZero(byte[] in) {
    if (in[0] == 0) {
      byte[] out = new byte[in.length - 1];
      System.arraycopy(in, 1, out, 0, out.length);
      return out;
    }
    else {
      return in;
    }
  }
}
