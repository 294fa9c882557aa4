/*
 * Writes a password-protected profile to a temporary folder in the steps the profile operations
 * use, then reopens it to check what survives: application settings, the certificate with its
 * property, and the private key found for that certificate. saveProfile sets the fields dir, keys
 * and certificate that open and the assertions rely on, so each test that opens a profile calls it
 * first. A wrong password is expected to fail in load with a CryptoStorageException. A save whose
 * encoding fails must leave the last good save readable.
 */
package com.fentelor.pta.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fentelor.pta.security.crypto.RsaKeyPairGenerator;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;
import com.fentelor.pta.security.crypto.RsaPublicKey;
import com.fentelor.pta.util.Password;
import com.fentelor.pta.util.Preferences;
import com.fentelor.pta.util.PtaResourceUtil;
import com.fentelor.pta.util.VerisignException;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.RSAPublicKeySpec;
import java.time.Instant;
import java.util.Date;
import java.util.Hashtable;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A local profile as CreateProfile, RequestCertificate, InstallCertificate and
 * SaveProfile write it, and as OpenProfile and ChangePassword read it again.
 */
public class ProfileStorageTest {

    /**
     * The name holds an apostrophe and a space, so profile names that are not plain letters are
     * exercised.
     */
    private static final String PROFILE = "alice's Example";
    private static final String PASSWORD = "secret12";
    private static final String ANY_PASSWORD_QUALITY = "8192";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Folder path ending in the platform separator, set by saveProfile and used by every open.
     */
    private String dir;
    private KeyPair keys;
    private byte[] certificate;

    private void saveProfile() throws Exception {
        PtaResourceUtil.setPreferences(new Preferences());
        dir = folder.getRoot().getPath() + File.separator;

        // CreateProfile
        FileProfileStorage.reserveUserName(PROFILE, dir);
        // The password goes through createPassword with itself as the confirmation.
        FileProfileStorage storage = new FileProfileStorage(PROFILE,
                Password.createPassword(PASSWORD, PASSWORD, ANY_PASSWORD_QUALITY, 4), dir);
        AppStorage pta = new AppStorage(AppStorage.PTA_APP, AppStorage.PTA_HOST, new Hashtable());
        pta.setProperty("Timeout_Period", Integer.valueOf(15));
        pta.setProperty("Invalid_Tries", Integer.valueOf(0));
        // The false and true flags keep the two application entries apart, and the reads in
        // profileReopensWithItsPasswordOnly use the same flags to get each back.
        storage.getDB().setApplicationInfo(pta, false);
        AppStorage epta = new AppStorage(AppStorage.PTA_ENC_APP, AppStorage.PTA_HOST, new Hashtable());
        epta.setProperty("Unlock_Period", Integer.valueOf(30));
        // Stored as text in this local-time pattern and expected back as a Date at 19:08:56 UTC,
        // the PDT time plus seven hours.
        epta.setProperty("Last_Invalid_Try", "2001.07.04 AD at 12:08:56 PDT");
        storage.getDB().setApplicationInfo(epta, true);
        // Saved once before any keys exist and again below, so the second save writes over a
        // profile already on disk.
        storage.save();

        // RequestCertificate, InstallCertificate, SaveProfile
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        storage.getDB().storeKeys(keys);
        certificate = issueCertificate((RsaPublicKey) keys.getPublic());
        // The certificate is wrapped directly rather than installed through the operation, so its
        // CertStore property is set by hand.
        StoredCertificate stored = new StoredCertificate(certificate);
        stored.setProperty("CertStore", "MY");
        storage.getDB().getCertificates().addElement(stored);
        storage.save();
    }

    @Test
    public void profileReopensWithItsPasswordOnly() throws Exception {
        saveProfile();
        ProfileDatabase db = open(PASSWORD).getDB();

        assertEquals(Integer.valueOf(15),
                db.getApplicationInfo(AppStorage.PTA_APP, false).getProperty("Timeout_Period"));
        assertEquals(Integer.valueOf(30),
                db.getApplicationInfo(AppStorage.PTA_ENC_APP, true).getProperty("Unlock_Period"));
        assertEquals(Date.from(Instant.parse("2001-07-04T19:08:56Z")),
                db.getApplicationInfo(AppStorage.PTA_ENC_APP, true).getProperty("Last_Invalid_Try"));
        assertEquals(1, db.getCertificates().size());
        StoredCertificate cert = (StoredCertificate) db.getCertificates().elementAt(0);
        assertArrayEquals(certificate, cert.getEncoded());
        assertEquals("MY", cert.getProperty("CertStore"));
        // The key is looked up from the certificate, and its modulus and private exponent must
        // equal the generated pair's.
        RsaPkcs8PrivateKey key = db.getPrivateKey(cert);
        RsaPkcs8PrivateKey saved = (RsaPkcs8PrivateKey) keys.getPrivate();
        assertEquals(saved.getModulus(), key.getModulus());
        assertEquals(saved.getPrivateExponent(), key.getPrivateExponent());
        // a profile that does not hold the certificate's key
        assertNull(new ProfileDatabase().getPrivateKey(cert));

        assertRefused("wrong");
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        saveProfile();
        FileProfileStorage storage = open(PASSWORD);
        // No save call follows setPassword, yet the new password must open the profile and the old
        // one must be refused.
        storage.setPassword(Password.createPassword("newpass9", "newpass9", ANY_PASSWORD_QUALITY, 4));

        assertEquals(1, open("newpass9").getDB().getCertificates().size());
        assertRefused(PASSWORD);
    }

    @Test
    public void saveThatCannotEncodeKeepsTheSavedProfile() throws Exception {
        saveProfile();
        FileProfileStorage storage = open(PASSWORD);
        // The codec is swapped for one whose encode always throws, so this save fails while the
        // file from saveProfile is on disk.
        storage.codec = new StorageCodec(storage.getDB()) {
            public void decode(byte[] encodedData) {
            }
            public byte[] encode() throws StorageEncodeException {
                throw new StorageEncodeException(VerisignException.ERR_STORAGE_ENCODE_OCTET_STRING, null);
            }
        };
        try {
            storage.save();
            fail("saved without an encoding");
        } catch (StorageEncodeException e) {
        }

        // The reopened profile still holds its one certificate, which shows the failed save left
        // the earlier file intact.
        assertEquals(1, open(PASSWORD).getDB().getCertificates().size());
    }

    @Test
    public void storageDirectoryGetsASeparatorBeforeTheProfileName() {
        // A '/' is appended whether the path is relative or absolute.
        assertEquals("profiles/", FileProfileStorage.deriveStoragePath("profiles"));
        assertEquals("/profiles/", FileProfileStorage.deriveStoragePath("/profiles"));
    }

    @Test
    public void versionsBelowTheMinimumAreNotSupported() {
        ProfileDatabase db = new ProfileDatabase();
        assertFalse(db.isVersionSupported(new FormatVersion(1, 9, 9, 9)));
        assertTrue(db.isVersionSupported(new FormatVersion(2, 0, 0, 0)));
    }

    // OpenProfile
    private FileProfileStorage open(String password) throws Exception {
        // Opening needs only the name, the password and the folder; load reads the saved file and
        // throws when the password does not open it.
        FileProfileStorage storage = new FileProfileStorage(PROFILE, new Password(password), dir);
        storage.load();
        return storage;
    }

    // OpenProfile takes a CryptoStorageException as a wrong password
    private void assertRefused(String password) throws Exception {
        try {
            open(password);
            fail("profile opened with password " + password);
        } catch (CryptoStorageException e) {
            assertEquals(16658, e.getErrCode());
        }
    }

    private static byte[] issueCertificate(RsaPublicKey subjectKey) throws Exception {
        // A throwaway CA key pair made here signs the certificate; only the subject key ties the
        // certificate to the profile.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair ca = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        // Validity runs from one day before now to 365 days after, with serial 7 and subject
        // CN=alice; the subject key is rebuilt as a JCA key from its modulus and public exponent.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new X500Name("CN=Test CA"), BigInteger.valueOf(7),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L),
                new X500Name("CN=alice"),
                KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(subjectKey.getModulus(), subjectKey.getPublicExponent())));
        return builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(ca.getPrivate()))
                .getEncoded();
    }
}
