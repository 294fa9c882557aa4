package com.fentelor.pta.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.fenlalix.security.asn1.AsnInteger;
import com.fenlalix.security.asn1.BmpString;
import com.fenlalix.security.asn1.Sequence;
import com.fenlalix.security.asn1.UtcTime;
import com.fentelor.pta.security.crypto.Rc2Cipher;
import com.fentelor.pta.security.crypto.RsaCipher;
import com.fentelor.pta.security.crypto.RsaKeyPairGenerator;
import com.fentelor.pta.security.crypto.RsaPkcs8PrivateKey;

public class CryptoUtilTest {

    /** SHA1PRNG seed whose first 256-bit primes p and q have 65537 dividing (p-1)(q-1). */
    private static final long SEED = 113525L;

    /**
     * RC2-CBC with a 20-byte key (160 effective bits) and PKCS#5 padding, as the
     * roaming servers read it; encrypt returns its second doFinal, which must
     * start again from the IV.
     */
    @Test
    public void rc2EncryptIsStandardCbcAndDecryptsBack() throws Exception {
        byte[] key = CryptoUtil.getDigest("key".getBytes());
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        // With PKCS#5 padding, 20 bytes encrypt to 24 and 40 bytes, already whole blocks, to 48.
        for (int length : new int[] {20, 40}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) i;
            }
            Cipher rc2 = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            // 160 effective bits match the 20-byte key, so both ciphers use all of it.
            rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(160, iv));

            byte[] encrypted = CryptoUtil.encrypt(data, key, iv);
            assertArrayEquals(rc2.doFinal(data), encrypted);
            assertArrayEquals(data, CryptoUtil.decrypt(encrypted, key, iv));
        }
    }

    /**
     * Cipher feedback mode by its name, and no padding, as the Java runtime's RC2 gives them:
     * the last block is fed back too, a cipher used again starts from the IV, and input that is
     * not whole blocks is refused.
     */
    @Test
    public void rc2FeedbackModeAndNoPaddingAsTheJavaRuntime() throws Exception {
        byte[] key = CryptoUtil.getDigest("key".getBytes());
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] data = "sixteen bytes!!!".getBytes();
        Rc2Cipher rc2 = new Rc2Cipher();
        rc2.setNumEffectiveKeyBits(160);
        // Padding is left at its default, which matches the runtime's PKCS5Padding.
        rc2.setMode("CFB");
        // 1 is Cipher.ENCRYPT_MODE.
        rc2.init(1, key, iv);
        assertArrayEquals(runtime("RC2/CFB/PKCS5Padding", key, iv, data), rc2.doFinal(data));

        rc2.setMode("CBC");
        rc2.setPadding("NoPadding");
        // Initialized again after the mode and padding change.
        rc2.init(1, key, iv);
        byte[] expected = runtime("RC2/CBC/NoPadding", key, iv, data);
        assertArrayEquals(expected, rc2.doFinal(data));
        // The same result twice: each doFinal starts again from the IV.
        assertArrayEquals(expected, rc2.doFinal(data));
        try {
            // With no padding, 12 bytes are not a whole number of 8-byte blocks.
            rc2.doFinal("twelve bytes".getBytes());
            fail("a part block was dropped");
        } catch (IllegalStateException e) {
            // The refused call leaves the cipher usable and still starting from the IV.
            assertArrayEquals(expected, rc2.doFinal(data));
        }
    }

    private static byte[] runtime(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(160, iv));
        return cipher.doFinal(data);
    }

    /**
     * A key pair whose first primes have (p-1)(q-1) sharing a factor with e = 65537 (as this
     * seed gives them) still has prime p and q and decrypts what its public key encrypts; a
     * cipher signs a second message alone, and signatures keep the key's length.
     */
    @Test
    public void rsaKeyPairAndCipher() throws Exception {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(SEED);
        RsaKeyPairGenerator generator = new RsaKeyPairGenerator();
        generator.initialize(512, random);
        KeyPair keys = generator.generateKeyPair();
        RsaPkcs8PrivateKey privateKey = (RsaPkcs8PrivateKey) keys.getPrivate();
        assertTrue(privateKey.getPrimeP().isProbablePrime(40) && privateKey.getPrimeQ().isProbablePrime(40));
        byte[] data = "data".getBytes();
        assertArrayEquals(data, CryptoUtil.rsaDecrypt(CryptoUtil.rsaEncrypt(data, keys.getPublic()), privateKey));

        // For a 512-bit modulus (512 + 1) / 8 gives 64, and a 511-bit one also gives 64.
        int keyLength = (privateKey.getModulus().bitLength() + 1) / 8;
        RsaCipher signer = new RsaCipher();
        signer.setMode("1");
        signer.init(RsaCipher.ENCRYPT_MODE, privateKey);
        byte[] first = signer.doFinal("first".getBytes());
        // The second message signs as if it were the first, so nothing is carried over from the
        // earlier call.
        assertArrayEquals(CryptoUtil.rsaEncrypt(data, privateKey), signer.doFinal(data));
        // Tries two-byte messages 0, 1, 2, ... until a signature starts with a zero byte, which
        // must still be kept.
        for (int i = 0; first[0] != 0; i++) {
            data = new byte[] {(byte) (i >> 8), (byte) i};
            first = signer.doFinal(data);
        }
        byte[] output = new byte[keyLength];
        assertEquals(keyLength, signer.doFinal(data, 0, data.length, output, 0));
        assertArrayEquals(first, output);
    }

    /**
     * Reading ASN.1 values: a UTC time of this century in UTC whatever the local zone, a
     * BMPString as UTF-16, and a sequence encoded again after a component is added.
     */
    @Test
    public void asn1TimeTextAndSequence() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone far from UTC shows that the parsed time does not depend on the local zone; the
        // finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            expected.clear();
            expected.set(2025, Calendar.JANUARY, 2, 3, 4, 5);
            // The two-digit year "25" is read as 2025.
            assertEquals(expected.getTime(), new UtcTime("250102030405Z").getDate());
        } finally {
            TimeZone.setDefault(zone);
        }
        // Two bytes per character, high byte first.
        assertEquals("Ab", new BmpString(new byte[] {0, 'A', 0, 'b'}).getName());

        Sequence sequence = new Sequence();
        sequence.addComponent(new AsnInteger(1));
        // Encoding before the second component shows that a later encode includes it.
        sequence.encode();
        sequence.addComponent(new AsnInteger(2));
        Sequence expected = new Sequence();
        expected.addComponent(new AsnInteger(1));
        expected.addComponent(new AsnInteger(2));
        assertArrayEquals(expected.encode(), sequence.encode());
    }
}
