/*
 * Key spec for an RSA private key that, beyond the modulus and private exponent held by the
 * parent, keeps the public exponent and the two primes.
 */
package com.fentelor.pta.security.crypto;

import java.math.BigInteger;

/**
 * Holds n, e, d and the primes p and q as given, with no checks.
 */
public class RsaPrivateCrtKeySpec extends RsaPrivateKeySpec
{
   private BigInteger publicExponent;
   private BigInteger primeP;
   private BigInteger primeQ;
   
   public RsaPrivateCrtKeySpec(BigInteger modulus, BigInteger publicExponent,
                               BigInteger privateExponent, BigInteger primeP,
                               BigInteger primeQ)
   {
      // The parent keeps the modulus and private exponent; the other three are stored only here.
      super(modulus, privateExponent);
      this.publicExponent = publicExponent;
      this.primeP = primeP;
      this.primeQ = primeQ;
   }
   
   public BigInteger getPublicExponent()
   {
      return publicExponent;
   }
   
   public BigInteger getPrimeP()
   {
      return primeP;
   }
   
   public BigInteger getPrimeQ()
   {
      return primeQ;
   }
}
