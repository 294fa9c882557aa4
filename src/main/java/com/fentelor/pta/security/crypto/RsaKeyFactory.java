/*
 * Turns RSA key specifications into key objects and back, choosing each branch by the spec's
 * runtime type. Public keys come from a modulus/exponent pair or an X.509 SubjectPublicKeyInfo
 * encoding. Private keys come from component specs, raw encoded bytes or a PKCS#8 PrivateKeyInfo
 * wrapper. Parse failures and unknown spec types come out as CryptoKeyException codes.
 */
package com.fentelor.pta.security.crypto;

import com.fenlalix.security.x509.SubjectPublicKeyInfo;
import com.fentelor.pta.security.pkcs8.PrivateKeyInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RsaKeyFactory {

  public RsaKeyFactory() {}

  public PublicKey generatePublic(RsaKeySpec keySpec)
      throws CryptoKeyException {

    if (keySpec instanceof RsaPublicKeySpec) {

      RsaPublicKeySpec rsaKeySpec = (RsaPublicKeySpec) keySpec;

      return new RsaPublicKey(rsaKeySpec.getModulus(),
          rsaKeySpec.getPublicExponent());
    }
    else if (keySpec instanceof X509KeySpec) {
        // Any parse or construction failure is printed and reported as code 16650, so
        // RsaCipher.initialize, which catches every exception here, sees a single error.
        try {
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo(((X509KeySpec)keySpec).getEncoded());
        return new RsaPublicKey(keyInfo.getEncodedKey());
      } catch(Exception e) {
          e.printStackTrace();
          throw new CryptoKeyException(16650);
      }
    }
    else {
      throw new CryptoKeyException(
          16648);
    }
  }

  public PrivateKey generatePrivate(RsaKeySpec keySpec)
      throws CryptoKeyException {

    // Tested before RsaPrivateKeySpec so a spec matching both takes this path; only p and q are
    // passed, with no prime exponents or coefficient.
    if (keySpec instanceof RsaPrivateCrtKeySpec) {

      RsaPrivateCrtKeySpec rsaKeySpec = (RsaPrivateCrtKeySpec) keySpec;

      return new RsaPkcs8PrivateKey(rsaKeySpec.getModulus(),
          rsaKeySpec.getPublicExponent(),
          rsaKeySpec.getPrivateExponent(),
          rsaKeySpec.getPrimeP(),
          rsaKeySpec.getPrimeQ());
    }
    else if (keySpec instanceof RsaPrivateKeySpec) {

      RsaPrivateKeySpec rsaKeySpec = (RsaPrivateKeySpec) keySpec;

      return new RsaPrivateCrtKey(rsaKeySpec.getModulus(),
          rsaKeySpec.getPrivateExponent());
    }
    else if (keySpec instanceof X509KeySpec) {
       // The X.509 spec's bytes go to RsaPkcs8PrivateKey as they are, while the PKCS#8 branch
       // below first unwraps the PrivateKeyInfo envelope.
       try {
           return new RsaPkcs8PrivateKey(((X509KeySpec)keySpec).getEncoded());
       } catch(Exception e) {
           e.printStackTrace();
           throw new CryptoKeyException(16650);
       }
    }
    else if (keySpec instanceof Pkcs8EncodedKey) {
        try {
            PrivateKeyInfo pcs8pki = new PrivateKeyInfo(((Pkcs8EncodedKey)keySpec).getEncoded());
            return new RsaPkcs8PrivateKey(pcs8pki.getEncodedKey());
        } catch(Exception e) {
            throw new CryptoKeyException(16650);
        }
    }

    throw new CryptoKeyException(
         16648);
  }

  public RsaKeySpec getKeySpec(Key key, Class cls)
      throws CryptoKeyException {
       if (!key.getAlgorithm().equals("RSA")) throw new CryptoKeyException(16649);
       // Target classes are matched by name against the java.security.spec types, but the specs
       // returned are this package's own; the public-spec path casts key to RsaPublicKey.
       if (cls.getName().equals("java.security.spec.X509EncodedKeySpec")) return new X509KeySpec(key.getEncoded());
       else if (cls.getName().equals("java.security.spec.RSAPublicKeySpec")) return new RsaPublicKeySpec(((RsaPublicKey)key).getModulus(),((RsaPublicKey)key).getPublicExponent());
       else throw new CryptoKeyException(16648);

  }

  // stub only
  public Key translateKey(Key key) throws InvalidKeyException  {
       // Always throws; no key is translated.
       throw new InvalidKeyException("Not yet supported");
   }
}
