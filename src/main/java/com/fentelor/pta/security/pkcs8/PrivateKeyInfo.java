/*
 * Wraps raw private key bytes in an ASN.1 sequence of version 0, an algorithm identifier and an
 * octet string holding those bytes. It also decodes such a sequence back into the identifier and
 * the bytes.
 */
package com.fentelor.pta.security.pkcs8;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.OctetString;
import com.fenlalix.security.x509.AlgorithmIdentifier;

public class PrivateKeyInfo extends Sequence
{
    private AlgorithmIdentifier algorithmId;
    private byte[] encodedKey;

    public PrivateKeyInfo(AlgorithmIdentifier algorithmId, byte[] encodedKey)
    {
       // version
       addComponent(new AsnInteger(0));

       this.algorithmId = algorithmId;
       addComponent(this.algorithmId);

       // The caller's array is kept by reference, so getEncodedKey returns that same array and
       // later changes to it show through.
       this.encodedKey = encodedKey;
       addComponent(new OctetString(this.encodedKey));
    }


    public PrivateKeyInfo(byte[] encoded) throws Asn1Exception
    {
       decodeFrom(encoded);

       // the version component at index 0 is skipped
       this.algorithmId = new AlgorithmIdentifier(((Sequence)elements.elementAt(1)).encode());

       this.encodedKey = ((OctetString)elements.elementAt(2)).getBytes();
    }

    public AlgorithmIdentifier getAlgorithmId()
    {
      return algorithmId;
    }

    public byte[] getEncodedKey()
    {
      return encodedKey;
    }
    
    // not implemented; always returns null
    public byte[] encrypt()
    {
      return null;
    }
}
