/*
 * Pairs an RSA modulus with a private exponent, stored as given and returned by the getters. No
 * value is checked, so null is accepted.
 */
package com.fentelor.pta.security.crypto;

import java.math.BigInteger;

public class RsaPrivateKeySpec implements RsaKeySpec 
{
   private BigInteger modulus;
   private BigInteger privateExponent;
   
   public RsaPrivateKeySpec(BigInteger modulus, BigInteger privateExponent)
   {
      this.modulus = modulus;
      this.privateExponent = privateExponent;
   }
   
   public BigInteger getModulus()
   {
      return modulus;
   }
   
   public BigInteger getPrivateExponent()
   {
      return privateExponent;
   }
}
