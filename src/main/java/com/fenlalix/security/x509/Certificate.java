package com.fenlalix.security.x509;

import com.fenlalix.security.asn1.Asn1Exception;
import com.fenlalix.security.asn1.Asn1Object;
import com.fenlalix.security.asn1.Constructed;
import com.fenlalix.security.asn1.TaggedObject;
import com.fentelor.pta.security.crypto.RsaPublicKey;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

/**
 * X.509 Certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue }.
 */
public class Certificate {

   private Asn1Object cert;
   private X509Certificate x509;
   private X500Name issuer;
   private X500Name subject;
   private RsaPublicKey publicKey;

   /**
    * Parses a DER-encoded certificate; any parse failure is thrown as an Asn1Exception.
    */
   public Certificate(byte[] encoded) throws Asn1Exception {
      // The JDK parser runs first, so any encoding it rejects throws before the decode below.
      // Dates and serial number come from it.
      try {
         x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(encoded));
      }
      catch (CertificateException e) {
         // Only the exception's text is carried into the Asn1Exception.
         throw new Asn1Exception(e.toString());
      }
      cert = Asn1Object.decode(encoded);

      // The names are taken from the certificate's own encoding: the JDK's X500Principal
      // re-encodes them, and an issuer must match the certificate byte for byte.
      Vector tbs = ((Constructed) ((Constructed) cert).getComponents().elementAt(0)).getComponents();
      // tbsCertificate: [0] version (optional), serialNumber, signature, issuer, validity,
      // subject, subjectPublicKeyInfo, ...
      int index = (tbs.elementAt(0) instanceof TaggedObject) ? 3 : 2;
      issuer = new X500Name(((Asn1Object) tbs.elementAt(index)).encode());
      subject = new X500Name(((Asn1Object) tbs.elementAt(index + 2)).encode());
      // The key bytes always go to RsaPublicKey. The algorithm identifier is not checked here.
      publicKey = new RsaPublicKey(new SubjectPublicKeyInfo(((Asn1Object) tbs.elementAt(index + 3)).encode()).getEncodedKey());
   }

   /**
    * Returns the decoded certificate; its encode() gives back the bytes it was parsed from.
    */
   public Asn1Object getCert() {
      return cert;
   }

   /**
    * Returns the issuer as an X500Name.
    */
   public Principal getIssuerDN() {
      return issuer;
   }

   /**
    * Returns the subject as an X500Name.
    */
   public Principal getSubjectDN() {
      return subject;
   }

   public Date getNotBefore() {
      return x509.getNotBefore();
   }

   public Date getNotAfter() {
      return x509.getNotAfter();
   }

   public BigInteger getSerialNumber() {
      return x509.getSerialNumber();
   }

   /**
    * Returns the subject's key as an RsaPublicKey.
    */
   public PublicKey getPublicKey() {
      return publicKey;
   }
}
