/*
 * Holds an RSA private key with a modulus and private exponent, and, when built from five values,
 * the primes p and q as well. The protected five-value constructor adds the same nine ASN.1
 * integer components as RsaPkcs8PrivateKey, including three CRT values it computes. It keeps only
 * p and q as fields, so the CRT values exist solely inside the sequence. The protected byte[]
 * constructor decodes a sequence, reads elements 1 to 5 and ignores the rest.
 */
package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.AsnInteger;

import java.math.BigInteger;
import java.security.PrivateKey;

public class RsaPrivateCrtKey extends RsaKeyBase implements PrivateKey 
{
    private BigInteger primeP;
    private BigInteger primeQ;   
    private static BigInteger ONE = BigInteger.valueOf(1); 

    public RsaPrivateCrtKey(byte[] data, int version)
    {
       super(data, version);
    }


    /**
     * Adds no ASN.1 components and leaves primeP and primeQ null.
     */
    public RsaPrivateCrtKey(BigInteger modulus, BigInteger privateExponent)
    {
       this.modulus = modulus;
       this.privateExponent = privateExponent;
    }


    protected RsaPrivateCrtKey(BigInteger modulus, BigInteger publicExponent, 
                               BigInteger privateExponent, 
                               BigInteger primeP, BigInteger primeQ)
    {
       addComponent(new AsnInteger(BigInteger.valueOf(0L)));

       this.modulus = modulus;
       addComponent(new AsnInteger(modulus));

       this.publicExponent = publicExponent;
       addComponent(new AsnInteger(publicExponent));

       this.privateExponent = privateExponent;
       addComponent(new AsnInteger(privateExponent));

       this.primeP = primeP;
       addComponent(new AsnInteger(primeP));

       // After q, the three CRT values d mod (p-1), d mod (q-1) and q inverse mod p are computed
       // inline and added without being stored. A p or q of 1, or a q with no inverse mod p,
       // throws ArithmeticException.
       this.primeQ = primeQ;
       addComponent(new AsnInteger(primeQ));

       //we need to calculate d mod (p-1), d mod (q-1) and q**-1 mod p for our ASN1 block
       addComponent(new AsnInteger(privateExponent.mod(primeP.subtract(ONE))));

       addComponent(new AsnInteger(privateExponent.mod(primeQ.subtract(ONE))));

       // calc q**-1 mod p
       addComponent(new AsnInteger(primeQ.modInverse(primeP)));
    }


    public String getAlgorithm() 
    { 
        return "RSA";
    }

    public String getFormat() 
    {
        return "PKCS#8";
    }

    public BigInteger getModulus() 
    { 
        return modulus;
    }

    public BigInteger getPrivateExponent() 
    { 
        return privateExponent;
    }

    /**
     * Always returns null, so this key yields no external encoding even when its sequence holds
     * components.
     */
    public byte[] getEncoded() 
    {      
       return null;
    }


    protected RsaPrivateCrtKey(byte[] encoded) throws Asn1Exception
    {
       decodeFrom(encoded);         
       modulus = ((AsnInteger)elements.elementAt(1)).getBigInteger();
       publicExponent = ((AsnInteger)elements.elementAt(2)).getBigInteger();
       privateExponent = ((AsnInteger)elements.elementAt(3)).getBigInteger();
       primeP = ((AsnInteger)elements.elementAt(4)).getBigInteger();
       primeQ = ((AsnInteger)elements.elementAt(5)).getBigInteger();
    }    

}
