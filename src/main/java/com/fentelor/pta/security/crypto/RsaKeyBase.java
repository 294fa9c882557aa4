/*
 * Represents an RSA key as a modulus plus one exponent, and converts it to and from a flat
 * length-value byte layout: a 4-byte length, the modulus bytes, another 4-byte length, then the
 * exponent bytes. The byte-array constructor parses that layout and getLengthValueEncoded produces
 * it. Both decide which exponent field is in play by checking whether the object is an
 * RsaPkcs8PrivateKey. Subclasses built from BigIntegers set the protected fields themselves.
 */
package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.Sequence;
import com.fentelor.pta.util.Tools;

import java.math.BigInteger;

public abstract class RsaKeyBase extends Sequence 
{
    public static final int LENGTH_VALUE_ENCODING = 0x1;
    
    protected RsaKeyBase(){}
      
    // modulus + exponent
    protected BigInteger modulus;
    protected BigInteger publicExponent;
    protected BigInteger privateExponent;
    

    /**
     * Each slice is sized from its length field and copied with System.arraycopy. A length larger
     * than the bytes left throws IndexOutOfBoundsException, and a negative length throws
     * NegativeArraySizeException when the array is created.
     */
    public RsaKeyBase(byte[] encoded, int version)
    {
       int encodedIndex = 0;

       // modulus
       int modulusLength = Tools.getInt(encoded, encodedIndex, (byte)4);
       encodedIndex += 4;
      
       byte[] modulusByteArray = new byte[modulusLength];
       System.arraycopy(encoded, encodedIndex, modulusByteArray, 0, modulusLength);
       encodedIndex += modulusLength;
      
       //exponent
       int exponentLength = Tools.getInt(encoded, encodedIndex, (byte)4);
       encodedIndex += 4;

       byte[] exponentByteArray = new byte[exponentLength];
       System.arraycopy(encoded, encodedIndex, exponentByteArray, 0, exponentLength);       

       // Signum 1 makes the bytes an unsigned magnitude, so a leading byte such as 0x80 never
       // yields a negative value. Only an RsaPkcs8PrivateKey stores the exponent as private; every
       // other subclass stores it as the public exponent.
       this.modulus = new BigInteger(1, modulusByteArray);
       if (this instanceof RsaPkcs8PrivateKey)
       {
         this.privateExponent = new BigInteger(1, exponentByteArray);
       }
       else
       {
         this.publicExponent = new BigInteger(1, exponentByteArray);
       }
    }


    public byte[] getLengthValueEncoded()
    {
       BigInteger bi = null;
       
       if (this instanceof RsaPkcs8PrivateKey)
         bi = this.privateExponent;
       else 
         bi = this.publicExponent;

       byte[] modulusByteArray = Tools.getBytes(modulus);
       byte[] modulusLength = Tools.getBytes(modulusByteArray.length, (byte)4);

       byte[] exponentByteArray = Tools.getBytes(bi);
       byte[] exponentLength = Tools.getBytes(exponentByteArray.length, (byte)4);
       
       // 4-byte length followed by value, for modulus and exponent
       byte[] encoded = new byte[modulusLength.length + modulusByteArray.length
                                 + exponentLength.length + exponentByteArray.length];      
       
       // With 4-byte length fields, a 128-byte modulus and a 3-byte exponent fill 4 + 128 + 4 + 3
       // = 139 bytes, written in order at these advancing offsets.
       int index = 0;
       System.arraycopy(modulusLength, 0, encoded, index, modulusLength.length);
       index += modulusLength.length;
       
       System.arraycopy(modulusByteArray, 0, encoded, index, modulusByteArray.length);
       index += modulusByteArray.length;
       
       System.arraycopy(exponentLength, 0, encoded, index, exponentLength.length);
       index += exponentLength.length;
       
       System.arraycopy(exponentByteArray, 0, encoded, index, exponentByteArray.length);
       
       return encoded;
    }
   
}
