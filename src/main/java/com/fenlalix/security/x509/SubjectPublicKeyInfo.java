package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.BitString;
import com.fenlalix.security.asn1.Sequence;

/**
 * X.509 SubjectPublicKeyInfo: SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 */
public class SubjectPublicKeyInfo extends Sequence {

   private AlgorithmIdentifier algorithmId;
   private byte[] encodedKey;

   public SubjectPublicKeyInfo(byte[] encoded) throws Asn1Exception {
      decodeFrom(encoded);
      // The algorithm component is encoded again and parsed, so its identifier can be read with
      // getOid.
      algorithmId = new AlgorithmIdentifier(((Asn1Object) elements.elementAt(0)).encode());
      // For an RSA key these bytes are the PKCS#1 RSAPublicKey that Certificate passes to
      // RsaPublicKey.
      encodedKey = ((BitString) elements.elementAt(1)).getBytes();
   }

   /**
    * @param algorithmId The key algorithm.
    * @param encodedKey The key encoding (for RSA the PKCS#1 RSAPublicKey), put in the BIT STRING.
    */
   public SubjectPublicKeyInfo(AlgorithmIdentifier algorithmId, byte[] encodedKey) {
      this.algorithmId = algorithmId;
      addComponent(algorithmId);
      // The caller's array is stored as given, so getEncodedKey returns that same array.
      this.encodedKey = encodedKey;
      addComponent(new BitString(encodedKey));
   }

   public AlgorithmIdentifier getAlgorithmId() {
      return algorithmId;
   }

   /**
    * Returns the contents of the BIT STRING.
    */
   public byte[] getEncodedKey() {
      return encodedKey;
   }
}
