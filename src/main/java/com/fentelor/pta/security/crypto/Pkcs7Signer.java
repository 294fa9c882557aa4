package com.fentelor.pta.security.crypto;

import com.fenlalix.security.asn1.TaggedObject;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.ObjectIdentifier;
import com.fenlalix.security.asn1.AsnSet;
import com.fenlalix.security.asn1.AsnNull;
import com.fenlalix.security.asn1.OctetString;
import com.fenlalix.security.provider.AlgorithmTable;
import com.fenlalix.security.x509.X500Name;
import com.fentelor.pta.security.CryptoUtil;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Log;
import com.fentelor.pta.util.VerisignException;

/**
 * The constructor computes the signature once; createPKCS7 only wraps that stored signature, so
 * the two must use the same digest algorithm.
 */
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
      // On failure the digest stays null and construction goes on.
      log.error("could not get a digest of data bytes", e);
    }

    Sequence algoId = algorithmIdentifier(digestAlg);
    OctetString digestBytes = new OctetString(digest);

    // DER DigestInfo SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }; its encoding, not the
    // bare digest, is what is encrypted with the private key.
    Sequence digestInfo = new Sequence();
    digestInfo.addComponent(algoId);
    digestInfo.addComponent(digestBytes);

    // get a byte[] of the digestInfo structure
    byte[] digestAlgData = digestInfo.encode();

    // encrypt this buffer with the signer's privatekey
    try {
      signature = CryptoUtil.rsaEncrypt(digestAlgData, privKey);
    } catch (VerisignException e) {
      // On failure signature stays null, and getSignatureBytes and createPKCS7 then see null.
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
  public Sequence createPKCS7(String digestAlg, StoredCertificate signerCert) {

    // With null content the data is left out of the structure.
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
  public Sequence createPKCS7(byte[] encapContent, String digestAlg,
      StoredCertificate certificate) {

    Sequence contentInfo = null;

    // fields below are listed in the same order as the asn.1 for pkcs7

    // Store the issuer DN and the serial number of the signer's certificate
    // for pkcs7 encoding.
    RsaPublicKey key = (RsaPublicKey) certificate.getX509().getPublicKey();

    Constructed issuerAndSerialNumber = new Sequence();
    X500Name issuerX500Name = (X500Name) certificate.getX509().getIssuerDN();
    AsnInteger serialNum = new AsnInteger(certificate.getX509().getSerialNumber());
    issuerAndSerialNumber.addComponent(issuerX500Name);
    issuerAndSerialNumber.addComponent(serialNum);

    // Store DERSequence(DERObject,DERNull) object ID of Message Digest Algorithm in
    // a DERObject for pkcs7 encoding.
    Sequence digestAlgorithm = algorithmIdentifier(digestAlg);

    // Store DERSequence(DERObject,DERNull) object ID of Digital Signature Algorithm in
    // a DERObject for pkcs7 encoding.
    Sequence digestEncryptionAlgor = algorithmIdentifier("RSA");

    // derEncoded signature bytes
    OctetString encryptedDigest = new OctetString(signature);

    // version info
    AsnInteger version = new AsnInteger(1);

    //Digest Algorithms Set (PKCS7 1.5 tag) storing the Message Digest Algorithm DERSequence object
    Constructed digestAlgo = new AsnSet();
    // digestAlgorithms lists the one digest used by the single signer below.
    digestAlgo.addComponent(digestAlgorithm);

    //Encapsulated ContentInfo Sequence
    Constructed encapChildInfo = new Sequence();
    String oidString = AlgorithmTable.getAlgOid("id-data");
    ObjectIdentifier dataOid = new ObjectIdentifier(oidString);
    encapChildInfo.addComponent(dataOid);

    // Content present goes in an explicit [0] tag; without it only the id-data OID is written.
    if (encapContent != null) {
      OctetString buffer = new OctetString(encapContent);
      Constructed context = new TaggedObject(Asn1Object.TAG_CLASS_CONTEXT, 0);
      context.addComponent(buffer);

      encapChildInfo.addComponent(context);
    }

    //add encapsulated certificate
    Constructed certContext = new TaggedObject(Asn1Object.TAG_CLASS_CONTEXT, 0);
    certContext.addComponent(certificate.getX509().getCert());

    // integer - signerInfo version 1
    AsnInteger ver = new AsnInteger(1);
    // SignerInfo fields in ASN.1 order; no authenticated attributes are written, so
    // encryptedDigest covers the content digest directly.
    Constructed signerInfo = new Sequence();
    signerInfo.addComponent(ver);
    signerInfo.addComponent(issuerAndSerialNumber);
    signerInfo.addComponent(digestAlgorithm);
    signerInfo.addComponent(digestEncryptionAlgor);
    signerInfo.addComponent(encryptedDigest);

    // signerInfoSet = DERSet(DERSequence(SignerInfo))
    Constructed signerInfoSet = new AsnSet();
    signerInfoSet.addComponent(signerInfo);

    // SignedData fields must stay in this order: version, digestAlgorithms, encapsulated content,
    // certificates, signerInfos.
    Constructed sequenceA = new Sequence();       //  sequence A
    sequenceA.addComponent(version);
    sequenceA.addComponent(digestAlgo);
    sequenceA.addComponent(encapChildInfo);
    sequenceA.addComponent(certContext);
    sequenceA.addComponent(signerInfoSet);

    // now add the init data section of the contentInfo SEQUENCE
    Sequence sequenceB = new Sequence();

    // add OID to content info sequence
    oidString = AlgorithmTable.getAlgOid("id-signedData");
    ObjectIdentifier oidVal =
        new ObjectIdentifier(oidString);

    // ContentInfo carries the SignedData inside an explicit [0] tag after the signedData OID.
    Constructed contextA = new TaggedObject(Asn1Object.TAG_CLASS_CONTEXT, 0);
    contextA.addComponent(sequenceA);

    // contentInfo starts to become available in a DERSequence
    sequenceB.addComponent(oidVal);
    sequenceB.addComponent(contextA);
    contentInfo = sequenceB;

    return contentInfo;
  }

  /**
   * Builds AlgorithmIdentifier SEQUENCE { OID, NULL }, with NULL as the parameters.
   */
  private Sequence algorithmIdentifier(String shortName) {

    String oidString = AlgorithmTable.getAlgOid(shortName);

    Sequence algoId = new Sequence();
    ObjectIdentifier oid = new ObjectIdentifier(oidString);
    AsnNull nullItem = new AsnNull();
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
