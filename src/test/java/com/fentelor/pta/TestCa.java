package com.fentelor.pta;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.CollectionStore;

/**
 * A certificate authority for tests: a self-signed CA that issues certificates for PKCS#10
 * requests and wraps certificates in a certs-only PKCS#7, as an enrollment server does.
 * Issued certificates are valid from a day ago for a year (or the days asked for) and carry a
 * critical basicConstraints.
 */
public class TestCa {

    /**
     * The escaped comma keeps "Test Trust, Inc." as a single O value; every certificate issued
     * here carries this name as its issuer.
     */
    public static final String NAME = "C=US, O=Test Trust\\, Inc., CN=Test CA, E=ca@test.example";

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final KeyPair keys;
    private final X500Name name = new X500Name(NAME);
    private final byte[] certificate;
    /**
     * The counter goes up by one for each certificate: the CA's own takes 1000 and the first
     * issued one 1001.
     */
    private long serial = 1000;

    public TestCa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Self-signed: build always uses the CA name as issuer and signs with the CA's own private
        // key.
        certificate = build(name, SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()), true, 365);
    }

    /** The CA's own certificate (DER). */
    public byte[] getCertificate() {
        return certificate;
    }

    /** Issues a certificate (DER) for the subject and key of a DER PKCS#10 request. */
    public byte[] issue(byte[] pkcs10Der) throws Exception {
        // A null literal can only match the String overload, so this uses the request's subject
        // and 365 days.
        return issue(pkcs10Der, null);
    }

    /** Issues a certificate (DER) for the subject and key of a DER PKCS#10 request, valid for that many more days. */
    public byte[] issue(byte[] pkcs10Der, int days) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(pkcs10Der);
        return build(request.getSubject(), request.getSubjectPublicKeyInfo(), false, days);
    }

    /**
     * Issues a certificate (DER) for the key of a DER PKCS#10 request, with the given subject
     * (e.g. "CN=Alice, E=alice@test.example"), or the request's subject if null.
     */
    public byte[] issue(byte[] pkcs10Der, String subject) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(pkcs10Der);
        return build(subject == null ? request.getSubject() : new X500Name(subject),
                     request.getSubjectPublicKeyInfo(), false, 365);
    }

    /** Base64 of a certs-only PKCS#7 (SignedData without signers) holding the certificates in order. */
    public static String certsOnlyPkcs7Base64(byte[]... certificates) throws Exception {
        List<X509CertificateHolder> holders = new ArrayList<>();
        for (byte[] certificate : certificates) {
            holders.add(new X509CertificateHolder(certificate));
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addCertificates(new CollectionStore<>(holders));
        // BER as BouncyCastle writes it: indefinite lengths, the certificates in the given order
        return Base64.getEncoder().encodeToString(generator.generate(new CMSAbsentContent()).getEncoded());
    }

    private byte[] build(X500Name subject, SubjectPublicKeyInfo key, boolean ca, int days) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.valueOf(serial++),
                new Date(now - DAY), new Date(now + days * DAY), subject, key);
        // Marked critical; cA is true only for the CA's own certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        return builder.build(signer).getEncoded();
    }
}
