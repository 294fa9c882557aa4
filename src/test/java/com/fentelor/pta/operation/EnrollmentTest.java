/*
 * Checks certificate enrollment from start to finish against a TestCa. An RSA key pair yields a
 * PKCS#10 request, the CA issues a certificate for it, and the InstallCertificate operation takes
 * that certificate out of a certs-only PKCS#7 into the profile, where SignTransaction and
 * EnumerateId then use it. All tests share one CA made once per class. setUp gives each test a new
 * file-backed profile and a Preferences object that carries inputs to the operations and results
 * back from them. The request helper stores the key pair in the profile database before install
 * adds the certificate issued for it.
 */
package com.fentelor.pta.operation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fentelor.pta.TestCa;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.storage.AbstractStorage;
import com.fentelor.pta.storage.AppStorage;
import com.fentelor.pta.storage.FileProfileStorage;
import com.fentelor.pta.storage.ProfileDatabase;
import com.fentelor.pta.storage.StoredCertificate;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;

/**
 * Enrollment against a test CA: the request CertificateService makes, the certificate installed
 * by InstallCertificate, a transaction signed with it, and certificates found by their names.
 */
public class EnrollmentTest {

    /**
     * Built once in createCa and shared by all tests, so every issued certificate chains to the
     * same CA certificate that install appends after it.
     */
    private static TestCa ca;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Slots for the operations' inputs and outputs: setUp puts the storage under "Storage", and
     * the helpers read results such as "InstalledCert" and "SelectedCert" back from it.
     */
    private Preferences preferences;
    /**
     * Database of the storage made in setUp; request stores keys in it, and tests count its
     * certificates and add application info to it.
     */
    private ProfileDatabase db;

    @BeforeClass
    public static void createCa() throws Exception {
        ca = new TestCa();
    }

    @Before
    public void setUp() {
        // A fresh Preferences is put into PtaResourceUtil before each test, apart from the one the
        // operations are given below.
        PtaResourceUtil.setPreferences(new Preferences());
        preferences = new Preferences();
        // Each test gets a new profile named "user" with password "password1" in the rule's
        // temporary folder, so certificates installed by one test are not seen by another.
        AbstractStorage storage = new FileProfileStorage("user", new Password("password1"), folder.getRoot().getPath());
        preferences.set("Storage", storage);
        db = storage.getDB();
    }

    @Test
    public void requestIsASignedPkcs10WithTheRequestedExtensions() throws Exception {
        KeyPair keys = CertificateService.generateRSAKeyPair(1024);
        // The extension text holds two entries split by ':'. The first, with iscritical=true and
        // value "0a ff", is expected back as a critical extension with octets 0x0a 0xff. The
        // second, with no flags, is expected as non-critical.
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(CertificateService.createPKCS10(
                CertificateService.createCertReqInfo(keys, "oid=1.2.3.4,iscritical=true,value=0a ff:oid=1.2.3.5"),
                keys.getPrivate()).encode());

        // The request is signed with the generated private key, so its signature checks against
        // the public key it carries.
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
        // The subject is the fixed name CN=vsc1enroll, which is also the name installed
        // certificates later report.
        assertEquals(new X500Name("CN=vsc1enroll"), request.getSubject());
        // The library key and the JCA key are different types, so the moduli are compared to tie
        // the request to the generated key.
        assertEquals(((RsaPublicKey) keys.getPublic()).getModulus(),
                     ((RSAPublicKey) request.getPublicKey()).getModulus());

        // The extensions are read as the first value of the first attribute stored under this OID
        // in the request.
        Extensions extensions = Extensions.getInstance(request.getAttributes(
                new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.14"))[0].getAttrValues().getObjectAt(0));
        Extension critical = extensions.getExtension(new ASN1ObjectIdentifier("1.2.3.4"));
        assertTrue(critical.isCritical());
        assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, critical.getExtnValue().getOctets());
        assertFalse(extensions.getExtension(new ASN1ObjectIdentifier("1.2.3.5")).isCritical());
    }

    @Test
    public void issuedCertificateInstallsAndComesBackThroughStoredCertificate() throws Exception {
        KeyPair keys = CertificateService.generateRSAKeyPair(1024);
        byte[] issued = ca.issue(request(keys));
        StoredCertificate installed = install(issued);
        X509CertificateHolder expected = new X509CertificateHolder(issued);

        // taken out of the PKCS#7 byte for byte; the CA certificate after it is kept for the chain
        assertArrayEquals(issued, installed.getEncoded());
        // One install leaves two certificates in the database: the issued one and the CA
        // certificate that followed it in the PKCS#7.
        assertEquals(2, db.getCertificates().size());

        assertEquals("CN=vsc1enroll", installed.getProperty(StoredCertificate.SUBJECT_DN));
        assertEquals("vsc1enroll", installed.getCertName());
        // The issuer name is read back as semicolon-separated parts with EmailAddress spelled out,
        // not in the comma form of X.500 names.
        assertEquals("C=US; O=Test Trust, Inc.; CN=Test CA; EmailAddress=ca@test.example",
                     installed.getProperty(StoredCertificate.ISSUER_DN));
        assertEquals(expected.getSerialNumber(), installed.getX509().getSerialNumber());
        assertEquals(expected.getNotBefore(), installed.getX509().getNotBefore());
        assertEquals(expected.getNotAfter(), installed.getX509().getNotAfter());
        assertEquals(((RsaPublicKey) keys.getPublic()).getModulus(),
                     ((RsaPublicKey) installed.getX509().getPublicKey()).getModulus());
        // The key hashes are taken over getLengthValueEncoded of the public key, not the whole
        // certificate, and the stored properties are expected in lower-case hex as HexFormat.of()
        // writes it.
        byte[] key = ((RsaPublicKey) keys.getPublic()).getLengthValueEncoded();
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(key)),
                     installed.getProperty(StoredCertificate.MD5_HASH_PUBLIC_KEY));
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(key)),
                     installed.getProperty(StoredCertificate.SHA1_HASH_PUBLIC_KEY));

        // each read first on a certificate not parsed yet, as a reopened profile holds it
        assertEquals("CN=vsc1enroll", new StoredCertificate(issued).getProperty(StoredCertificate.SUBJECT_DN));
        assertEquals(installed.getShortDescription(), new StoredCertificate(issued).getShortDescription());
        assertEquals(installed.getNotBefore(), new StoredCertificate(issued).getNotBefore());
        assertEquals(installed.getNotAfter(), new StoredCertificate(issued).getNotAfter());
    }

    @Test
    public void signedTransactionVerifiesAndNamesTheCertificate() throws Exception {
        byte[] issued = ca.issue(request(CertificateService.generateRSAKeyPair(1024)));
        byte[] data = "pay 100 to Bob".getBytes();
        preferences.set("SelectedCert", install(issued));
        preferences.set("DataToSign", data);
        // algorithm names are matched without regard to case
        preferences.set("SignHashAlg", "sha1");
        // With IsAttachedPkcs7 set to true the data travels inside the signature, which is why the
        // signed content can be read back below.
        preferences.set("IsAttachedPkcs7", "true");
        preferences.set("SignIt", "true");
        Operation.create("SignTransaction", preferences).execute();

        // DataSignature comes back as MIME Base64 bytes, so the MIME decoder, which skips line
        // breaks, is used.
        CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode((byte[]) preferences.get("DataSignature")));
        assertArrayEquals(data, (byte[]) signed.getSignedContent().getContent());
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder certificate = new X509CertificateHolder(issued);
        // The signer identifier must match the issued certificate, and that certificate must be
        // carried in the message, so the signature verifies without any other input.
        assertTrue(signer.getSID().match(certificate));
        assertEquals(certificate, signed.getCertificates().getMatches(signer.getSID()).iterator().next());
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
    }

    @Test
    public void enumerateIdFindsCertificatesByNamesGivenAsText() throws Exception {
        // The two certificates get different subjects from the two-argument issue, so each search
        // below can pick out just one.
        StoredCertificate alice = install(ca.issue(request(CertificateService.generateRSAKeyPair(1024)),
                                                   "CN=Alice, E=alice@test.example"));
        StoredCertificate bob = install(ca.issue(request(CertificateService.generateRSAKeyPair(1024)),
                                                 "CN=Bob, E=bob@test.example"));

        // the e-mail criterion is matched as "EmailAddress=..." in the subject
        assertSame(bob, enumerate("SrchCritEmail", "bob@test.example", "SrchCritIssuerDN", "CN=Test CA; O=Test Trust, Inc."));

        // the default certificate is named by the IssuerDN text of its certificate
        Hashtable properties = new Hashtable();
        // DefCertSerNum and DefCertIssDN are copied from alice's properties into the application
        // entry "app" that EnumerateId is told to use.
        properties.put("DefCertSerNum", alice.getProperty("SerialNumber"));
        properties.put("DefCertIssDN", alice.getProperty("IssuerDN"));
        db.setApplicationInfo(new AppStorage("app", "test.example", properties), true);
        // assertSame shows EnumerateId selects the very StoredCertificate object that install
        // returned, not an equal copy.
        assertSame(alice, enumerate("AppContextName", "app", "UseDefaultCert", "true"));
    }

    /** Makes new keys and a DER PKCS#10 request for them, as RequestCertificate does. */
    private byte[] request(KeyPair keys) throws Exception {
        // Storing the key pair first puts it in the same profile database that install later adds
        // the certificate to.
        db.storeKeys(keys);
        return CertificateService.createPKCS10(CertificateService.createCertReqInfo(keys, null), keys.getPrivate()).encode();
    }

    /** Installs the certificate, followed by the CA certificate, through InstallCertificate. */
    private StoredCertificate install(byte[] certificate) throws Exception {
        // The PKCS#7 lists the issued certificate before the CA certificate, and install returns
        // whatever the operation leaves under InstalledCert.
        preferences.set("Base64CertInstallList", TestCa.certsOnlyPkcs7Base64(certificate, ca.getCertificate()));
        Operation.create("InstallCertificate", preferences).execute();
        return (StoredCertificate) preferences.get("InstalledCert");
    }

    /** Runs EnumerateId with the given criteria (name, value, ...) and returns the selected certificate. */
    private StoredCertificate enumerate(String... criteria) throws Exception {
        // Criteria from an earlier call are cleared first, so each search uses only the pairs
        // given here.
        preferences.clearSearchCriteria();
        // Criteria come as name and value pairs; an odd count makes criteria[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < criteria.length; i += 2) {
            preferences.set(criteria[i], criteria[i + 1]);
        }
        Operation.create("EnumerateId", preferences).execute();
        return (StoredCertificate) preferences.get("SelectedCert");
    }
}
