package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.bv;
import com.fenlalix.security.asn1.i;
import com.fenlalix.security.x509.m;
import com.fentelor.pta.security.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * PKCS#8 RSA private key. Unlike RsaPrivateCrtKey, it keeps the derived CRT values as fields and
 * can decode them again.
 */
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


    /**
     * This builds a key with no ASN.1 components and with null primes and CRT values.
     */
    public RsaPkcs8PrivateKey(BigInteger modulus, BigInteger privateExponent)
    {
       this.modulus = modulus;
       this.privateExponent = privateExponent;
    }


    protected RsaPkcs8PrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, 
                       BigInteger primeP, BigInteger primeQ)
    {
       addComponent(new i(BigInteger.valueOf(0L)));

       this.modulus = modulus;
       addComponent(new i(modulus));

       this.publicExponent = publicExponent;
       addComponent(new i(publicExponent));

       this.privateExponent = privateExponent;
       addComponent(new i(privateExponent));

       this.primeP = primeP;
       addComponent(new i(primeP));

       this.primeQ = primeQ;
       addComponent(new i(primeQ));

       //we need to calculate d mod (p-1), d mod (q-1) and q**-1 mod p for our ASN1 block
       this.primeExponentP = privateExponent.mod(primeP.subtract(ONE));
       addComponent(new i(primeExponentP));
       
       this.primeExponentQ = privateExponent.mod(primeQ.subtract(ONE));
       addComponent(new i(primeExponentQ));

       // calc q**-1 mod p
       crtCoefficient = primeQ.modInverse(primeP);
       addComponent(new i(crtCoefficient));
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
          // The RSA sequence goes inside a PrivateKeyInfo. On failure the error is printed and
          // null is returned.
          return new PrivateKeyInfo(new m("1.2.840.113549.1.1.1"), encode()).encode();
       }
       catch (Exception e) 
       {
          System.out.println(e.toString());
       }
       return null;
    }


    /**
     * Index 0 is the version; indices 1 to 8 follow the component order set by the five-argument
     * constructor.
     */
    public RsaPkcs8PrivateKey(byte[] encoded) throws bv 
    {
       b(encoded);         
       modulus = ((i)a.elementAt(1)).getBigInteger();
       publicExponent = ((i)a.elementAt(2)).getBigInteger();
       privateExponent = ((i)a.elementAt(3)).getBigInteger();
       primeP = ((i)a.elementAt(4)).getBigInteger();
       primeQ = ((i)a.elementAt(5)).getBigInteger();
       primeExponentP = ((i)a.elementAt(6)).getBigInteger();
       primeExponentQ = ((i)a.elementAt(7)).getBigInteger();
       crtCoefficient = ((i)a.elementAt(8)).getBigInteger();
    }
}
