/*
 * Holds an RSA public key as a two-integer ASN.1 sequence of modulus then public exponent, with no
 * version element. The BigInteger constructor builds that sequence, and getEncoded wraps it in
 * SubjectPublicKeyInfo. The byte[] constructor decodes such a sequence and reads elements 0 and 1
 * back.
 */
package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.x509.SubjectPublicKeyInfo;
import com.fenlalix.security.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.security.PublicKey;

public class RsaPublicKey extends RsaKeyBase implements PublicKey 
{

    public RsaPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
       this.modulus = modulus;
       this.publicExponent = publicExponent;
       
       addComponent(new AsnInteger(modulus));
       addComponent(new AsnInteger(publicExponent));
    }
  
    public String getAlgorithm() { return "RSA";}

    public String getFormat()    { return "X.509";}

    public BigInteger getModulus() { return modulus;}

    public BigInteger getPublicExponent() {return publicExponent;}

    public byte[] getEncoded() 
    {
       try 
       {
           // On any exception the message goes to standard output and null is returned.
           return new SubjectPublicKeyInfo(new AlgorithmIdentifier("1.2.840.113549.1.1.1"), encode()).encode();
       }
       catch (Exception e) {
           System.out.println(e.toString());
       }
       return null;
    }

    public RsaPublicKey(byte[] encoded) throws Asn1Exception 
    {
       decodeFrom(encoded);
       modulus = ((AsnInteger)elements.elementAt(0)).getBigInteger();
       publicExponent = ((AsnInteger)elements.elementAt(1)).getBigInteger();        
    }
  

    public int getKeySize() 
    { 
       // Counts the bits of the modulus; for example, n = 3233 gives 12, because 2048 <= 3233 <
       // 4096.
       return getModulus().bitLength(); 
    }


    public String toString() 
    {      
       return "Modulus: "+modulus+", "+"Exponent: "+publicExponent;
    }
  
}
