package com.fentelor.pta.security;

import com.fentelor.pta.util.Tools;
import com.fentelor.pta.util.VerisignException;
import com.fentelor.roaming.RoamingErrorCodes;

import java.math.BigInteger;
import java.security.SecureRandom;

/** 
 * Generates a random number and its inverse modulo (CryptoUtil.getMod() - 1).
 * The interface makes it simple to GET both the random number and its inverse.
 */
public class RandomInversePair {

  /* Data Members */
  private BigInteger random;
  /* inverse of random */
  private BigInteger inverse;
  /* Logging  */
  private static final boolean debugEnabled = false;




  /* Constructor ---------------------------------------------------------------------------- */
  /**
   * Generate a Random Number and its inverse, based on the byteSize passed.
   *
   * @param  byteSize  number of bytes of the random number
   */
  public RandomInversePair(int byteSize) throws VerisignException {
    int i = 0;
    final int MAX_TRIES = 127;

    /* loop through generation of RandomInversePair */
    inverse = null;
    // Up to MAX_TRIES (127) fresh candidates are drawn until one is coprime with modulus - 1.
    while ((inverse == null) && (i < MAX_TRIES)) {
      /* compute each new value */
      SecureRandom secRandom = new SecureRandom();
      /* build the new random value */
      random = new BigInteger(byteSize*8, secRandom);
      /* If we selected a negative integer */
      random = random.abs();
      /* MUST assure it's an ODD value */
      random = random.setBit(0); 
      /* Set to null so that while loop continues if no inverse exists */
      inverse = null;
      /*
       * modInverse() throws ArithmeticException when the random value and
       * (modulus - 1) are not relatively prime; a new value is tried then.
       */
      try { inverse = random.modInverse(CryptoUtil.getMod().subtract(BigInteger.ONE));
      } catch (ArithmeticException e) { inverse = null; }

      /* incement loop counter */
      i++;
    }

    // Reached only when every try failed. inverse then stays null, which getInverse returns.
    if ((inverse == null) && (i >= MAX_TRIES)) {
      RoamingErrorCodes.reportError(
					16758,
					"A safe Random number could noy be generated after MAX_TRIES");
    }
  } /* end Constructor */



  /* methods -------------------------------------------------------------------------------------- */
  /**
   * GET the random value.
   *
   * @return BigInteger Internal Value, an odd, non-negative random number.
   * @see java.math.BigInteger 
   */
  public BigInteger getValue() {
    return(random);
  }

  /** GET the Inverse for the internally generated value.  Value * Inverse = 1 modulo (modulus - 1)
   *
   * @return BigInteger Internal Value Inverse, null if none was found
   * @see java.math.BigInteger 
   */
  public BigInteger getInverse() {
    /* Value set in constructor */
    return(inverse);
  }

  /* test harness */
  public static void main(String[] args) throws VerisignException {
    // 20 bytes gives a random value of up to 160 bits.
    int byteSize = 20;
    RandomInversePair riPair = new RandomInversePair(byteSize);
    BigInteger rand = riPair.getValue();
    byte[] randBytes = rand.toByteArray();
    System.out.println("Random Number:         "+
		       Tools.hexDump(randBytes, (byte)1));
    BigInteger inverse = riPair.getInverse();
    byte[] inverseBytes = inverse.toByteArray();
    System.out.println("Random Number Inverse: "+
		       Tools.hexDump(inverseBytes, (byte)1));
  }
}
