/*
 * Holds an RSA private key with its two primes and CRT values, and serialises it as an ASN.1
 * sequence wrapped in PrivateKeyInfo. The protected five-value constructor derives the remaining
 * values and adds nine integer components in this order: version 0, modulus, public exponent,
 * private exponent, p, q, d mod (p-1), d mod (q-1) and q inverse mod p. The public byte[]
 * constructor decodes such a sequence and reads elements 1 to 8 back in that same order. The other
 * two constructors only set inherited fields and add no components.
 */
package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.x509.AlgorithmIdentifier;
import com.fentelor.pta.security.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.PrivateKey;

public class RsaPkcs8PrivateKey extends RsaKeyBase implements PrivateKey 
{
    private BigInteger primeP,
                       primeQ,
                       primeExponentP,
                       primeExponentQ,
                       crtCoefficient;    
    private static BigInteger ONE = BigInteger.valueOf(1); 

    public RsaPkcs8PrivateKey(byte[] data, int version)
    {
       super(data, version);
    }


    public RsaPkcs8PrivateKey(BigInteger modulus, BigInteger privateExponent)
    {
       this.modulus = modulus;
       this.privateExponent = privateExponent;
    }


    /**
     * Example with p = 61, q = 53, n = 3233, e = 17, d = 2753: d mod 60 = 53, d mod 52 = 49, and
     * 53 inverse mod 61 = 38, since 53 * 38 = 2014 = 33 * 61 + 1.
     */
    protected RsaPkcs8PrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, 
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

       this.primeQ = primeQ;
       addComponent(new AsnInteger(primeQ));

       //we need to calculate d mod (p-1), d mod (q-1) and q**-1 mod p for our ASN1 block
       this.primeExponentP = privateExponent.mod(primeP.subtract(ONE));
       addComponent(new AsnInteger(primeExponentP));
       
       // Both mod calls need a positive modulus, so a p or q of 1 throws ArithmeticException. The
       // modInverse below also throws it when q has no inverse mod p, for instance when p equals
       // q.
       this.primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
       addComponent(new AsnInteger(primeExponentQ));

       // calc q**-1 mod p
       crtCoefficient = primeQ.modInverse(primeP);
       addComponent(new AsnInteger(crtCoefficient));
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


    public BigInteger getPublicExponent() 
    {
        return publicExponent;
    }

    public BigInteger getPrivateExponent() 
    { 
        return privateExponent;
    }

    public BigInteger getPrimeP() 
    { 
        return primeP;
    }

    public BigInteger getPrimeQ() 
    { 
        return primeQ;
    }

    public BigInteger getPrimeExponentP() 
    { 
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() 
    { 
        return primeExponentQ;
    }

    public BigInteger getCrtCoefficient() 
    { 
        return crtCoefficient;
    }


    public byte[] getEncoded() 
    {
       
       try 
       {
          // Wraps the sequence encoding in a PrivateKeyInfo with the given algorithm identifier.
          // On any exception the message is printed to standard output and null is returned.
          return new PrivateKeyInfo(new AlgorithmIdentifier("1.2.840.113549.1.1.1"), encode()).encode();
       }
       catch (Exception e) 
       {
          System.out.println(e.toString());
       }
       return null;
    }


    /**
     * Element 0, the version, is not read. A non-integer element at indices 1 to 8 fails the
     * AsnInteger cast with ClassCastException.
     */
    public RsaPkcs8PrivateKey(byte[] encoded) throws Asn1Exception 
    {
       decodeFrom(encoded);         
       modulus = ((AsnInteger)elements.elementAt(1)).getBigInteger();
       publicExponent = ((AsnInteger)elements.elementAt(2)).getBigInteger();
       privateExponent = ((AsnInteger)elements.elementAt(3)).getBigInteger();
       primeP = ((AsnInteger)elements.elementAt(4)).getBigInteger();
       primeQ = ((AsnInteger)elements.elementAt(5)).getBigInteger();
       primeExponentP = ((AsnInteger)elements.elementAt(6)).getBigInteger();
       primeExponentQ = ((AsnInteger)elements.elementAt(7)).getBigInteger();
       crtCoefficient = ((AsnInteger)elements.elementAt(8)).getBigInteger();
    }
}
