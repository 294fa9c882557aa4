package com.fentelor.pta.security.crypto;

import com.fentelor.pta.util.Log;

import java.security.SecureRandom;

/**
 * The AbstractBlockCipher class is the abstract base class for block ciphers.
 * The main services provided are encryption and decryption of buffers using an
 * externally specified mode (Electronic Codebook, Cipher Block Chaining, or
 * Cipher Feedback), and padding of the last block.
 *
 * <p>The default padding style is byte padding, where the value of each padding
 * byte is the number of padding bytes.</p>
 */

public abstract class AbstractBlockCipher
{
  /*===========================================================================*\
  |*                     Private Instance Constants                             *|
  \*===========================================================================*/

  /**
   * The block size this engine operates on.
   */
  protected int blockSize;

  /**
   * The array of bytes which makes up the initialization vector.
   */
  protected byte[] iv = null;

  /**
   * The array of bytes which makes up an incremental block of bytes to be ciphered.
   */
  protected byte[] buffer;

  /**
   * The array of bytes which result from a partial ciphering (chaining, feedback), different than the buffer.
   */
  protected byte[] chain;

  /**
   * The number of bytes currently held in the buffer.
   */
  protected int bufferOffset;

  /**
   * The number of bytes already processed.
   */
  protected int processed;

  /**
   * Electronic codeBook mode for enciphering bytes.
   */
  protected static final int MODE_ECB = 0;

  /**
   * Cipher Block Chaining mode for enciphering bytes.
   */
  protected static final int MODE_CBC = 1;

  /**
   * Cipher Feedback mode for enciphering bytes.
   */
  protected static final int MODE_CFB = 2;

  /**
   * Used to determine operation mode, i.e. decryption or encryption.
   */
  public static final int ENCRYPT_MODE = 1;

  /**
   * Used to determine operation mode, i.e. decryption or encryption.
   */
  public static final int DECRYPT_MODE = 0;

  /*===========================================================================*\
  |*                            Private Attributes                             *|
  \*===========================================================================*/

  /**
   * The operation mode determines the ciphering process, i.e. encryption or
   * decryption.
   */
  private int opMode;

  /**
   * The chaining mode used for enciphering, i.e. electronic codeBook,
   * cipher block chaining, or cipher feedback.
   */
  private int mode = MODE_CBC;

  /**
   * The generator used for the bytes of a random initialization vector.
   */
  private SecureRandom random;

  /**
   * The padding algorithm used at the end of the ciphering block size.
   */
  private AbstractBlockCipher.Padding padding =
            new AbstractBlockCipher.Padding() {
              /**
               * Fills the last block to size with specified padding scheme.
               *
               * @return Indication of whether the buffer has been filled.
               */
              protected boolean fillPadding()
              {
                int gap;
                if (bufferOffset != 0) {
                  gap = blockSize - bufferOffset;
                } else {
                  gap = blockSize;
                } // endif
            
                /* Fill end of input buffer with gap bytes each of value gap  */
                for (int i=0; i < gap; i++) {
                  buffer[bufferOffset+i] = (byte)gap;
                } // endfor

                return true;
              } // fillPadding()

              /**
               * Sets the size of the ciphered buffer, after removing any padding
               * applied.
               *
               * @param b Ciphered buffer (array of bytes) to find the padded length
               * of the unpadded version.
               * @return The size of the unpadded version.
               */
              protected int unpaddedLength(byte[] b)
              {
                return blockSize - b[b.length-1];
              } // unpaddedLength()
            };

  /**
   * Minimum length of the last part of the text to parse.
   */
  private int minTail = 1;

  /**
   * Indication of whether an initialization vector is used or not.
   */
  private boolean useIv = true;

  private static final Log log = Log.getInstance(AbstractBlockCipher.class.getName());

  /*===========================================================================*\
  |*                              Behaviors                                    *|
  \*===========================================================================*/

  public void setPadding(String paddingName)
  {
    if (paddingName.equals("PKCS5Padding")) {
      padding = new AbstractBlockCipher.Padding() {
        /**
         * Fills the last block to size with specified padding scheme.
         *
         * @return Indication of whether the buffer has been filled.
         */
        protected boolean fillPadding()
        {
          int gap;
          if (bufferOffset != 0) {
            gap = blockSize - bufferOffset;
          } else {
            gap = blockSize;
          } // endif
      
          /* Fill end of input buffer with gap bytes each of value gap  */
          for (int i=0; i < gap; i++) {
            buffer[bufferOffset+i] = (byte)gap;
          } // endfor
      
          return true;
        } // fillPadding()
     
        /**
         * Sets the size of the ciphered buffer, after removing any padding applied.
         *
         * @param b Ciphered buffer (array of bytes) to find the padded length of
         * the unpadded version.
         * @return The size of the unpadded version.
         */
        protected int unpaddedLength(byte[] b)
        {
          return blockSize - b[b.length-1];
        } // unpaddedLength()
      };
      minTail = 1;
    } else if (paddingName.equals("NoPadding")) {
      padding = new AbstractBlockCipher.Padding() {
        /**
         * Fills the last block to size with specified padding scheme.
         *
         * @return Indication of whether the buffer has been filled.
         */
        protected boolean fillPadding()
        {
          if (bufferOffset != 0) {
            reset();
            throw new IllegalStateException("Input length is not a multiple of the block size");
          } // endif
          return false;
        } // fillPadding()
      
        /**
         * Sets the size of the ciphered buffer, after removing any padding applied.
         *
         * @param b Ciphered buffer (array of bytes) to find the padded length of
         * the unpadded version.
         * @return The size of the unpadded version.
         */
        protected int unpaddedLength(byte[] b)
        {
          return blockSize;
        } // unpaddedLength()
      };
    } else if (paddingName.equals("Zeroes")) {
      padding = new AbstractBlockCipher.Padding() {
        /**
         * Fills the last block to size with specified padding scheme.
         *
         * @return Indication of whether the buffer has been filled.
         */
        protected boolean fillPadding()
        {
          if (bufferOffset == 0) {
            return false;
          } // endif

          int gap;
          if (bufferOffset != 0) {
            gap = blockSize - bufferOffset;
          } else {
            gap = 0;
          } // endif
      
          /* Fill end of input buffer with gap zero bytes */
          for (int i=0; i < gap; i++) {
            buffer[bufferOffset+i] = 0;
          } // endfor
      
          return true;
        } // fillPadding()
      };
      minTail = 1;
    } // endif
  } // setPadding()

  /**
   * Sets the chain mode utilized for ciphering process.
   *
   * @param modeName Chaining mode, i.e. Electronic CodeBook, Cipher Block Chaining,
   * or Cipher FeedBack.
   */
  public void setMode(String modeName)
  {
    if (modeName.equals("CBC"))
    {
      mode = MODE_CBC;
      useIv = true;
    } else if (modeName.equals("ECB"))
    {
      mode = MODE_ECB;
    } else if (modeName.equals("CFB"))
    {
      mode = MODE_CFB;
      useIv = true;
    }
  } // setMode()


  /**
   * Returns the block size.
   *
   * @return Block size.
   */
  protected int getBlockSize()
  {
    return blockSize;
  } // getBlockSize()

  /**
   * Returns the size of the ciphering buffer.
   *
   * @param inputLen The size of the input buffer with the plaintext.
   * @return The size of the ciphering buffer.
   */
  protected int getOutputSize(int inputLen)
  {
    int outputLen = bufferOffset + inputLen;

    if (opMode == ENCRYPT_MODE)
    {
      outputLen += blockSize - outputLen % blockSize;
    } // endif

    return outputLen;
  } // getOutputSize()

  /**
   * Returns the initialization vector.
   *
   * @return The array of bytes for the initialization vector.
   */
  protected byte[] getIv()
  {
    return iv;
  } // getIv()


  /**
   * Encipher the string of bytes with the block size set in the ciphered buffer.
   *
   * @param input The array of bytes representing the plaintext to be ciphered.
   * @param output The array of bytes where the ciphertext is stored.
   */
  protected abstract void encryptBlock(byte[] input, byte[] output);

  /**
   * Decipher the string of bytes with the block size set in the ciphered buffer.
   *
   * @param input The array of bytes representing the ciphertext to be deciphered.
   * @param output The array of bytes where the plaintext is stored.
   */
  protected abstract void decryptBlock(byte[] input, byte[] output);


  /**
   * Initializes the block cipher specific algorithm with the key and
   * initialization vector.
   *
   * @param inputKey The array of the bytes representing the key.
   * @param inputIv The array of the bytes representing the initialization vector.
   */
  protected abstract void initCipher(byte[] inputKey, byte[] inputIv);

  /**
   * Empty hook; does nothing.
   */
  protected static void applyParam(String aName, byte[] someBytes)
  {
  } // applyParam()

  /**
   * Initializes the cipher to a specific operation mode using a key and an
   * initialization vector.
   *
   * @param opmode The operation mode, i.e. encryption or decryption.
   * @param inputKey The array of bytes representing the encryption key to
   * use for ciphering the plaintext.
   * @param inputIv The array of bytes representing the initialization vector.
   */
  public void init(int opmode, byte[] inputKey, byte[] inputIv)
  {
    startCipher(opmode, inputKey, inputIv, new SecureRandom());
  } // init()

  /**
   * Starts the cipher for an operation mode, generating a random initialization
   * vector if one is used.
   *
   * @param opmode The operation mode, i.e. encryption or decryption.
   * @param inputKey The array of bytes representing the encryption key to
   * use for ciphering the plaintext.
   * @param inputRandom The random number generator utilized for generating random
   * numbers.
   */
  protected void startCipherRandomIv(int opmode, byte[] inputKey, SecureRandom inputRandom)
  {
    opMode = opmode;
    random = inputRandom;

    if (useIv)
    {
      /* Generate an IV at random */
      iv = new byte[blockSize];
      random.nextBytes(iv);
    } // endif

    initCipher(inputKey, null);
    reset();
  } // startCipherRandomIv()

  /**
   * Starts the cipher for an operation mode with the given initialization vector.
   *
   * @param opmode The operation mode, i.e. encryption or decryption.
   * @param inputKey The array of bytes representing the encryption key to
   * use for ciphering the plaintext.
   * @param inputIv The initialization vector
   * @param inputRandom The random number generator utilized for generating random
   * numbers.
   */
  protected void startCipher(int opmode, byte[] inputKey, byte[] inputIv, SecureRandom inputRandom)
  {
    opMode = opmode;
    random = inputRandom;
    initCipher(inputKey, inputIv);
    reset();
  } // startCipher()

  /**
   * Process the input of a specified size and starting offset from the
   * beginning of the buffer.
   *
   * @param input The array of bytes to process.
   * @param offset The starting offset into the input.
   * @param length The size of the input to process starting from its offset.
   * @return The bytes of all complete blocks processed.
   */
  protected byte[] processBytes(byte[] input, int offset, int length)
  {
    byte[] output = new byte[getOutputSize(length)];
    int outOffset = 0;
    int total = processBlocks(input, offset, length, output, outOffset);

    byte[] result = new byte[total];
    System.arraycopy(output, 0, result, 0, total);
    return result;
  } // processBytes()

  /* ------------------------------------------------------------------------ */

  /**
   * The data is processed block per block. The received data is appended to a
   * buffer; each time the buffer holds a complete block it is ciphered and
   * written to the output. The rest stays in the buffer.
   *
   * @param input Byte array containing the input
   * @param inOff Offset of the input
   * @param inputLen Length of the input
   * @param output Byte array that receives the output
   * @param outOff Offset into the output
   * @return Number of bytes written to the output
   */
  protected int processBlocks(byte[] input, int inOff, int inputLen,
                               byte[] output, int outOff)
  {
    int resultLen = 0;
    int inputLenConsumed = 0;
    byte[] b = new byte[blockSize];

    /* Check operation mode to either decrypt or encrypt */
    if (opMode == ENCRYPT_MODE)
    {
      int gap;
      while (inputLenConsumed <= (inputLen - (gap = (blockSize - bufferOffset))) )
      {
        System.arraycopy(input, inOff+inputLenConsumed, buffer, bufferOffset, gap);
        if (mode == MODE_CBC )
        {
          for (int i=0; i < blockSize; i++) {
            buffer[i] ^= chain[i];
          } // endfor
          encryptBlock(buffer, chain);
          System.arraycopy(chain, 0, output, resultLen+outOff, blockSize);
        } else if (mode == MODE_ECB )
        {
          encryptBlock(buffer, chain);
          System.arraycopy(chain, 0, output, resultLen+outOff, blockSize);
        } else if (mode == MODE_CFB )
        {
          encryptBlock(chain, b);
          for (int i=0; i < blockSize; i++){
             chain[i] = (byte) (buffer[i] ^ b[i]);
          } // endfor
          System.arraycopy(chain, 0, output, resultLen+outOff, blockSize);
        } // endif: mode

        bufferOffset = 0;
        resultLen += blockSize;
        inputLenConsumed += gap;
      } // endwhile
      System.arraycopy(input, inOff+inputLenConsumed, buffer, bufferOffset,
                        (inputLen - inputLenConsumed));
      bufferOffset += (inputLen - inputLenConsumed);
    } else if (opMode == DECRYPT_MODE)
    {
      int gap;
      // At least minTail bytes stay in the buffer for the final block
      while (inputLenConsumed <=
          (inputLen - minTail - (gap = (blockSize - bufferOffset))) )
      {
        System.arraycopy(input, inOff+inputLenConsumed, buffer, bufferOffset, gap);
        if (mode == MODE_CBC )
        {
          decryptBlock(buffer, b);
          for (int i=0; i < blockSize; i++) {
            output[outOff+resultLen+i] = (byte) (chain[i] ^ b[i]);
          } // endfor
          System.arraycopy(buffer, 0, chain, 0, blockSize);
        } else if (mode == MODE_ECB )
        {
          decryptBlock(buffer, b);
          System.arraycopy(b, 0, output, outOff+resultLen, blockSize);
        } else if (mode == MODE_CFB ) {
          encryptBlock(chain, b);
          for (int i=0; i < blockSize; i++) {
            output[outOff+resultLen+i] = (byte) (buffer[i] ^ b[i]);
          } // endfor
          System.arraycopy(buffer, 0, chain, 0, blockSize);
        } // endif: mode

        bufferOffset = 0;
        resultLen += blockSize;
        inputLenConsumed += gap;
      } // endwhile

      System.arraycopy(input, inOff+inputLenConsumed, buffer, bufferOffset,
                        (inputLen - inputLenConsumed));
      bufferOffset += (inputLen - inputLenConsumed);
    } // endif

    return resultLen;
  } // processBlocks()


  /**
   * Processes the last part of the data, including padding, and resets the
   * cipher.
   *
   * @param input The array of bytes representing the plaintext/ciphertext to
   * encrypt/decrypt respectively.
   * @return An array of bytes which holds the ciphertext/plaintext of the
   * corresponding input.
   */
  public byte[] doFinal(byte[] input)
  {
    return finishBytes(input, 0, input.length);
  } // doFinal()

  /**
   * See description of doFinal (the previous method).
   */
  protected byte[] finishBytes(byte[] input, int offset, int length)
  {
    byte[] output = new byte[getOutputSize(length)];
    int outOffset = 0;
    int total = finishBlocks(input, offset, length, output, outOffset);

    byte[] result = new byte[total];
    System.arraycopy(output, 0, result, 0, total);
    return result;
  } // finishBytes()

  /**
   * Processes the last part of the data of a specified size and starting offset,
   * including padding.
   *
   * @param input The array of bytes to process.
   * @param inOffset The starting offset into the input.
   * @param inputLen The size of the input to process starting from its offset.
   * @param output The output buffer.
   * @param outOffset The offset from where to store any bytes.
   * @return The number of bytes written to the output.
   */
  protected int finishBlocks(byte[] input, int inOffset, int inputLen, byte[] output, int outOffset)
  {
    int resultLen = processBlocks(input, inOffset, inputLen, output, outOffset);

    if (opMode == ENCRYPT_MODE)
    {
      // Also encrypts one block from padding() if the last block is full size
      if (! this.padding.fillPadding()) {
        reset();
        return resultLen;
      } // endif

      if (mode == MODE_CBC )
      {
        for (int i=0; i < blockSize; i++) {
          buffer[i] ^= chain[i];
        } // endfor
        encryptBlock(buffer, chain);
      } else if (mode == MODE_ECB )
      {
        encryptBlock(buffer, chain);
      } else if (mode == MODE_CFB )
      {
        byte[] b = new byte[blockSize];
        encryptBlock(chain, b);
        for (int i=0; i < blockSize; i++) {
          chain[i] = (byte) (buffer[i] ^ b[i]);
        } // endfor
      } // endif: mode
      System.arraycopy(chain, 0, output, resultLen+outOffset, blockSize);
      reset();

      return resultLen + blockSize;
    } else if (opMode == DECRYPT_MODE)
    {
      byte[] b;

      if (bufferOffset == 0) {
        reset();
        return resultLen;
      } // endif

      /* Create decrypted block */
      b = new byte[blockSize];
      decryptBlock(buffer, b);

      if (mode == MODE_CBC )
      {
        /* Transform plain text which might be padded, using the prev block */
        for (int i=0; i < blockSize; i++) {
          b[i] ^= chain[i];
        } // endfor
      } else if (mode == MODE_ECB ) {
      } else if (mode == MODE_CFB )
      {
        /* Feedback mode deciphers with the block encryption of the chain */
        encryptBlock(chain, b);
        for (int i=0; i < blockSize; i++) {
          b[i] ^= buffer[i];
        } // endfor
      } // endif: mode

      /* Unpad this block based on the cipher's padding algorithm */
      int length = padding.unpaddedLength(b);
      System.arraycopy(b, 0, output, outOffset + resultLen, length);
      reset();
      return (resultLen + length);
    } // endif

    return 0;
  } // finishBlocks()

  /**
   * Resets the buffer for parsing: a new empty buffer of the block size, no
   * buffered bytes, and the chain set to a copy of the initialization vector if
   * one is used, else to zeroes.
   */
  private void reset()
  {
    buffer = new byte[blockSize];
    bufferOffset = 0;
    processed = 0;
    if (useIv)
    {
      chain = iv.clone();
    } else
    {
      chain = new byte[blockSize];
    } // endif
  } // reset()

  /**
   * Padding scheme applied to the last block when encrypting and removed when
   * decrypting.
   */
  abstract class Padding
  {
    protected abstract boolean fillPadding();

    protected int unpaddedLength(byte[] someBytes)
    {
      return blockSize;
    } // unpaddedLength()
  } // Padding{}

} // class AbstractBlockCipher{}
