/*
 * Holds an RSA modulus and public exponent as given, unchecked; RsaKeyFactory builds a public key
 * from it and returns one from getKeySpec.
 */
package com.fentelor.pta.security.crypto;

import java.math.BigInteger;

public class RsaPublicKeySpec implements RsaKeySpec {

    private BigInteger modulus;
    private BigInteger publicExponent;


    public RsaPublicKeySpec(BigInteger modulus,BigInteger publicExponent) {
      this.modulus = modulus;
      this.publicExponent = publicExponent;
    }


    public BigInteger getModulus() {
      return modulus;
    }


    public BigInteger getPublicExponent() {
      return publicExponent;
    }

}
