package com.fentelor.pta.security.crypto;

/**
 * Encoded-key spec for an X.509 SubjectPublicKeyInfo encoding.
 */
public class X509KeySpec extends AbstractEncodedKeySpec {

    public X509KeySpec(byte[] encodedKey) {
        super(encodedKey);
    }
    
    /**
     * Returns a new copy each call.
     */
    public byte[] getEncoded() throws CloneNotSupportedException {
        return super.getEncoded();
    }
    
    /**
     * Returns the format for this key specification.  
     *
     * @return the string "X.509".
     */
    public final String getFormat() {
        return "X.509";
    }    
}
