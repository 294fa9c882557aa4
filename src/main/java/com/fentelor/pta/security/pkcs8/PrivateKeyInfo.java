package com.fentelor.pta.security.pkcs8;

import com.fenlalix.security.asn1.bv;
import com.fenlalix.security.asn1.f;
import com.fenlalix.security.asn1.i;
import com.fenlalix.security.asn1.z;
import com.fenlalix.security.x509.m;

/**
 * PKCS#8 wrapper: version 0, algorithm identifier, and the key bytes as an octet string.
 */
public class PrivateKeyInfo extends f
{
    private m algorithmId;
    private byte[] encodedKey;

    public PrivateKeyInfo(m algorithmId, byte[] encodedKey)
    {
       // version
       addComponent(new i(0));

       this.algorithmId = algorithmId;
       addComponent(this.algorithmId);

       this.encodedKey = encodedKey;
       addComponent(new z(this.encodedKey));
    }


    public PrivateKeyInfo(byte[] encoded) throws bv
    {
       b(encoded);

       // the version component at index 0 is skipped
       this.algorithmId = new m(((f)a.elementAt(1)).encode());

       // Element 2 must decode as an octet string, or the cast throws ClassCastException.
       this.encodedKey = ((z)a.elementAt(2)).getBytes();
    }

    public m getAlgorithmId()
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
