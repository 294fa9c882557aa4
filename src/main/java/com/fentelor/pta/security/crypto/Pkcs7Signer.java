package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.bu;
import com.fenlalix.security.asn1.f;
import com.fenlalix.security.asn1.g;
import com.fenlalix.security.asn1.i;
import com.fenlalix.security.asn1.n;
import com.fenlalix.security.asn1.s;
import com.fenlalix.security.asn1.w;
import com.fenlalix.security.asn1.z;
import com.fenlalix.security.provider.o;
import com.fenlalix.security.x509.q;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

public class Pkcs7Signer {

  private static final Log log = Log.getInstance(Pkcs7Signer.class.getName());
  protected byte[] signature = null;

  public Pkcs7Signer(RsaPkcs8PrivateKey privKey, byte[] stuff, String digestAlg) {
    byte[] digest = null;
    
    // munge digest information if neccessary
    if (digestAlg.startsWith("MD5")) {
        digestAlg = "MD5";
    }
    else if (digestAlg.startsWith("SHA")) {
        digestAlg = "SHA";
    }

    // compute the digest
    try {
      digest = CryptoUtil.getDigest(stuff, digestAlg);
    } catch (VerisignException e) {
      log.error("could not get a digest of data bytes", e);
    }

    f algoId = algorithmIdentifier(digestAlg);
    z digestBytes = new z(digest);

    f digestInfo = new f();
    digestInfo.addComponent(algoId);
    digestInfo.addComponent(digestBytes);

    // get a byte[] of the digestInfo structure
    byte[] digestAlgData = digestInfo.encode();

    // encrypt this buffer with the signer's privatekey
    try {
      signature = CryptoUtil.rsaEncrypt(digestAlgData, privKey);
    } catch (VerisignException e) {
      log.error("Could not encrypt data for signature construction: ", e);
    }
  }

  // Summary of content types
  // contentType                  oid for contentInfo field
  // -------------------------------------------------------------------------
  // Data                 		{ pkcs-7 1 }
  // Signed-data          		{ pkcs-7 2 }
  // Enveloped-data               { pkcs-7 3 }
  // Digested-data                { pkcs-7 5 }
  // Encrypted-data               { pkcs-7 6 }
  public f createPKCS7(String digestAlg, StoredCertificate signerCert) {

    return createPKCS7(null, digestAlg, signerCert);
  }

  /**
   * create a pkcs7 structure with the given data in the encapChildInfo.
   *
   * @param encapContent		data to put in encapChildInfo structure
   * @param digestAlg		digest alg used to create the signature
   * @param certificate		signer's certificate, needed for the sub fields of the signerInfo
   * @return 			sequence containing: ContentInfo for pkcs7 structure
   */
  public f createPKCS7(byte[] encapContent, String digestAlg,
      StoredCertificate certificate) {

    f contentInfo = null;

    // fields below are listed in the same order as the asn.1 for pkcs7

    // Store the issuer DN and the serial number of the signer's certificate
    // for pkcs7 encoding.
    RsaPublicKey key = (RsaPublicKey) certificate.getX509().getPublicKey();

    g issuerAndSerialNumber = new f();
    q issuerX500Name = (q) certificate.getX509().getIssuerDN();
    i serialNum = new i(certificate.getX509().getSerialNumber());
    issuerAndSerialNumber.addComponent(issuerX500Name);
    issuerAndSerialNumber.addComponent(serialNum);

    // Store DERSequence(DERObject,DERNull) object ID of Message Digest Algorithm in
    // a DERObject for pkcs7 encoding.
    f digestAlgorithm = algorithmIdentifier(digestAlg);

    // Store DERSequence(DERObject,DERNull) object ID of Digital Signature Algorithm in
    // a DERObject for pkcs7 encoding.
    f digestEncryptionAlgor = algorithmIdentifier("RSA");

    // derEncoded signature bytes
    z encryptedDigest = new z(signature);

    // version info
    i version = new i(1);

    //Digest Algorithms Set (PKCS7 1.5 tag) storing the Message Digest Algorithm DERSequence object
    g digestAlgo = new s();
    digestAlgo.addComponent(digestAlgorithm);

    //Encapsulated ContentInfo Sequence
    g encapChildInfo = new f();
    String oidString = o.getAlgOid("id-data");
    n dataOid = new n(oidString);
    encapChildInfo.addComponent(dataOid);

    if (encapContent != null) {
      z buffer = new z(encapContent);
      g context = new bu((byte) 0x80, 0);
      context.addComponent(buffer);

      encapChildInfo.addComponent(context);
    }

    //add encapsulated certificate
    g certContext = new bu((byte) 0x80, 0);
    certContext.addComponent(certificate.getX509().getCert());

    // integer - signerInfo version 1
    i ver = new i(1);
    g signerInfo = new f();
    signerInfo.addComponent(ver);
    signerInfo.addComponent(issuerAndSerialNumber);
    signerInfo.addComponent(digestAlgorithm);
    signerInfo.addComponent(digestEncryptionAlgor);
    signerInfo.addComponent(encryptedDigest);

    // signerInfoSet = DERSet(DERSequence(SignerInfo))
    g signerInfoSet = new s();
    signerInfoSet.addComponent(signerInfo);

    g sequenceA = new f();       //  sequence A
    sequenceA.addComponent(version);
    sequenceA.addComponent(digestAlgo);
    sequenceA.addComponent(encapChildInfo);
    sequenceA.addComponent(certContext);
    sequenceA.addComponent(signerInfoSet);

    // now add the init data section of the contentInfo SEQUENCE
    f sequenceB = new f();

    // add OID to content info sequence
    oidString = o.getAlgOid("id-signedData");
    n oidVal =
        new n(oidString);

    g contextA = new bu((byte) 0x80, 0);
    contextA.addComponent(sequenceA);

    // contentInfo starts to become available in a DERSequence
    sequenceB.addComponent(oidVal);
    sequenceB.addComponent(contextA);
    contentInfo = sequenceB;

    return contentInfo;
  }

  private f algorithmIdentifier(String shortName) {

    String oidString = o.getAlgOid(shortName);

    f algoId = new f();
    n oid = new n(oidString);
    w nullItem = new w();
    algoId.addComponent(oid);
    algoId.addComponent(nullItem);

    return algoId;
  }

  /**
   * access raw signature data bytes.
   *
   * @return the signature bytes
   */
  public byte[] getSignatureBytes() {
    return signature;
  }
}
