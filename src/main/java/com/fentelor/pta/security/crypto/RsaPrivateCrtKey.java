package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.bv;
import com.fenlalix.security.asn1.i;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Private RSA key that writes its CRT fields in the order version, n, e, d, p, q, d mod (p-1), d
 * mod (q-1), q^-1 mod p, and reads n through q back from the same positions.
 */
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
     * Only n and d are set here; nothing is added as a component, so encode() has no fields to
     * write.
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
       // The leading zero is the version element, so every later field sits one index higher when
       // decoded.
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
       addComponent(new i(privateExponent.mod(primeP.subtract(ONE))));

       // For example, d = 7 and q = 5 give 7 mod 4 = 3.
       addComponent(new i(privateExponent.mod(primeQ.subtract(ONE))));

       // calc q**-1 mod p
       addComponent(new i(primeQ.modInverse(primeP)));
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
     * Always returns null; the encoded form comes from encode() inherited from the ASN.1 base.
     */
    public byte[] getEncoded() 
    {      
       return null;
    }


    /**
     * Positions 1 to 5 hold n, e, d, p and q, matching the order written by the five-argument
     * constructor. The CRT values after them are not read back.
     */
    protected RsaPrivateCrtKey(byte[] encoded) throws bv
    {
       b(encoded);         
       modulus = ((i)a.elementAt(1)).getBigInteger();
       publicExponent = ((i)a.elementAt(2)).getBigInteger();
       privateExponent = ((i)a.elementAt(3)).getBigInteger();
       primeP = ((i)a.elementAt(4)).getBigInteger();
       primeQ = ((i)a.elementAt(5)).getBigInteger();
    }    

}
