package com.fentelor.pta.security;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoUtilTest {

    /**
     * RC2-CBC with a 20-byte key (160 effective bits) and PKCS#5 padding, as the
     * roaming servers read it; encrypt returns its second doFinal, which must
     * start again from the IV.
     */
    @Test
    public void rc2EncryptIsStandardCbcAndDecryptsBack() throws Exception {
        byte[] key = CryptoUtil.getDigest("key".getBytes());
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        for (int length : new int[] {20, 40}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) i;
            }
            Cipher rc2 = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC2"), new RC2ParameterSpec(160, iv));

            byte[] encrypted = CryptoUtil.encrypt(data, key, iv);
            assertArrayEquals(rc2.doFinal(data), encrypted);
            assertArrayEquals(data, CryptoUtil.decrypt(encrypted, key, iv));
        }
    }
}
