package com.fentelor.pta.security.crypto;

import java.security.SecureRandom;

/**
 * <p>RC4 stream cipher. <code>init()</code> schedules the key; <code>update()</code>
 * and <code>doFinal()</code> encrypt or decrypt, either incrementally or in one
 * call.</p>
 */
public final class Rc4Cipher
{
  /*===========================================================================*\
  |*                               Attributes                                  *|
  \*===========================================================================*/

  /**
   * <p>Substitution box used to transform input; maps incoming/outgoing values</p>
   */
  private short[] sBox = new short[256];
  /**
   * <p>First index of the keystream generation</p>
   */
  private short   iIndex;
  /**
   * <p>Second index of the keystream generation</p>
   */
  private short   jIndex;

  /*===========================================================================*\
  |*                              Initializers                                 *|
  \*===========================================================================*/

  /**
   * <p>Wrapper for the 2-param variant, with a new random number generator</p>
   */
  public void init(byte[] key)
  {
    this.init(key, new SecureRandom());
  } // init()

  /**
   * <p>Sets up the cipher with the given key.</p>
   *
   * @param p_Key key utilized for cipher
   * @param p_RNG Random number generator (not used)
   */
  public void init(byte[] p_Key, SecureRandom p_RNG)
  {
    int p_Length = p_Key.length;

    for (short i = 0; i < 256; i++)
    {
      sBox[i] = i;
    } // endfor

    short mixIndex = 0;
    short kIndex = 0;
    
    for (short sIndex = 0; sIndex < 256; sIndex++)
    {
      mixIndex = (short) modulo((p_Key[kIndex] + sBox[sIndex] + mixIndex), 256);
      swap(sIndex, mixIndex);
      kIndex = (short) modulo((kIndex + 1), p_Length);
    } // endfor
    iIndex = 0;
    jIndex = 0;
  } // init()


  /*===========================================================================*\
  |*                               Crypt                                       *|
  \*===========================================================================*/

  /**
   * <p>Performs a round of the operation</p>
   *
   * @param p_Input Input byte array
   * @param p_Offset Offset into byte array, relative to beginning of array
   * @param p_Length Number of bytes to process for this run, relative to offset
   * @return <code>byte[]</code> containing output byte array (each invocation)
   */
  public byte[] update(byte[] p_Input, int p_Offset, int p_Length)
  {
    return crypt(p_Input, p_Offset, p_Length);
  } // update()

  /**
   * <p>Performs a round of the operation</p>
   *
   * @param p_Input Input byte array
   * @param p_Offset Offset into byte array, relative to beginning of array
   * @param p_Length Number of bytes to process for this run, relative to offset
   * @param p_Output Output byte array
   * @param p_OutOffset Offset into the output array
   * @return number of bytes written to the output array
   */
  public int update(byte[] p_Input, int p_Offset, int p_Length,
                     byte[] p_Output, int p_OutOffset)
  {
    byte[] p_Result = crypt(p_Input, p_Offset, p_Length);
    System.arraycopy(p_Result, 0, p_Output, p_OutOffset, p_Result.length);
    return p_Result.length;
  } // update()

  /**
   * <p>End data</p>
   *
   * @param p_Input Input byte array
   * @return <code>byte[]</code> containing bytes to write to the stream
   */
  public byte[] doFinal(byte[] p_Input)
  {
    return crypt(p_Input, 0, p_Input.length);
  } // doFinal()

  /**
   * <p>End data</p>
   *
   * @param p_Input Input byte array
   * @param p_Offset Offset into byte array, relative to beginning of array
   * @param p_Length Number of bytes to process, relative to offset
   * @return <code>byte[]</code> containing bytes to write to the stream
   */
  public byte[] doFinal(byte[] p_Input, int p_Offset, int p_Length)
  {
    return crypt(p_Input, p_Offset, p_Length);
  } // doFinal()

  /**
   * <p>End data</p>
   *
   * @param p_Input Input byte array
   * @param p_Offset Offset into byte array, relative to beginning of array
   * @param p_Length Number of bytes to process for this run, relative to offset
   * @param p_Output Output byte array
   * @param p_OutOffset Offset into byte array, relative to beginning of array
   * @return number of bytes written to the output array
   */
  public int doFinal(byte[] p_Input, int p_Offset, int p_Length, byte[] p_Output, int p_OutOffset)
  {
    byte[] p_Result = crypt(p_Input, p_Offset, p_Length);
    System.arraycopy(p_Result, 0, p_Output, p_OutOffset, p_Result.length);
    return p_Result.length;
  } // doFinal()


  /*===========================================================================*\
  |*                              Utility Methods                              *|
  \*===========================================================================*/

  /**
   * <p>Generates the keystream and XORs it with the input. The state of
   * <code>sBox</code> changes with every byte.</p>
   *
   * @param p_Input Byte array to crypt (bit-wise ^) with cipher internal state
   * @param p_Offset Offset into the array
   * @param p_Length Number of bytes to process
   * @return p_Output Processed bytes
   */
  private final byte[] crypt( byte[] p_Input, int p_Offset, int p_Length )
  {
    byte[] p_Output = new byte[p_Length];
    for (int i = 0; i < p_Length; i++) {

      /* Increment index to next entry of permutation array */
      iIndex = (short) modulo((iIndex + 1), 256);
      /* Modify index to next other entry of permutation array */
      jIndex = (short) modulo((sBox[iIndex] + jIndex), 256);
      /* swap entries of permutation array */
      swap(iIndex, jIndex);
      /* XOR with pseudo-random byte */
      p_Output[i] = (byte) (p_Input[i+p_Offset] ^ sBox[ modulo( (sBox[iIndex] + sBox[jIndex]), 256) ]);
    } // endfor
    return p_Output;
  } // crypt()

  /**
   * <p>Swaps two values in the operating array <code>sBox</code></p>
   * 
   * @param p_First Index location within <code>sBox</code>
   * @param p_Second Index location within <code>sBox</code>
   */
  private final void swap(short p_First, short p_Second)
  {
    short p_Temp = sBox[p_First];
    sBox[p_First] = sBox[p_Second];
    sBox[p_Second] = p_Temp;
  } // swap()

  /**
   * <p>Returns the non-negative remainder of <code>a</code> divided by
   * <code>n</code>.</p>
   *
   * @param a The number to reduce
   * @param n The modulus
   * @return <code>int</code> result <code>a mod n</code> within 0..n-1
   */
  private static final int modulo(int a, int n)
  {
    int p_Temp = a % n;
    if (p_Temp < 0) p_Temp = (p_Temp + n) % n;
    return p_Temp;
  } // modulo()

} // Rc4Cipher{}
