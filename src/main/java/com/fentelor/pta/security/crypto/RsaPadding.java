/*
 * Applies and removes PKCS#1 v1.5 padding for RsaCipher, which builds one per init with its block
 * type and lends its SecureRandom for type-2 filler.
 */
package com.fentelor.pta.security.crypto;

public class RsaPadding {

  private byte blockType;
  private final RsaCipher cipher;

  protected RsaPadding(RsaCipher cipher, byte blockType) {
    this.cipher = cipher ;
    this.blockType = blockType;
  }

  protected byte[] pad(int destLength, byte[] data) {

    byte[] out = new byte[destLength];
    byte[] padding;

    // Layout is 00, block type, filler, zero separator, data; with destLength 128 and 20 data
    // bytes the filler fills 2..106, 107 stays zero, data lands at 108..127.
    out[0] = 0x00;
    out[1] = blockType;

    // block type 1 pads with 0xff, other block types with random nonzero bytes
    if (blockType == 0x01) {

      for (int i = 0; i < (destLength - 3 - data.length); i++) {
        out[2 + i] = (byte) 0xff;
      }
    }
    else {
      padding = new byte[destLength - 3 - data.length];
      cipher.random.nextBytes(padding);

      // Setting the low bit keeps every filler byte nonzero so none can pass for the separator.
      for (int i = 0; i < padding.length; i++) {
        padding[i] = (byte) (padding[i] | 0x01);
      }

      System.arraycopy(padding, 0, out, 2, padding.length);
    }

    System.arraycopy(data, 0, out, destLength - data.length, data.length);

    return out;
  }

  protected byte[] unpad(int keyLength, byte[] data) throws RsaException {

    byte[] out;

    if (data == null || data.length == 0) {
      throw new RsaException(16651, true);
    }

    // RsaCipher strips the leading zero first, so data[0] should be the block type; keyLength 128
    // with 127 bytes gives start 1, and shorter input is rejected.
    int start = 2 - keyLength + data.length;
    if (start < 1) {
      throw new RsaException(16651, true);
    }

    // examine every byte so that all malformed blocks are rejected alike
    int bad = (data[0] ^ blockType) & 0xff;
    int separator = -1;
    for (int j = start; j < data.length; j++) {
      int b = data[j] & 0xff;
      if (separator < 0) {
        if (b == 0) {
          separator = j;
        }
        else if (blockType == 0x01) {
          bad |= b ^ 0xff;
        }
      }
    }

    // PKCS#1 v1.5 requires at least eight padding bytes before the separator
    if (bad != 0 || separator < 0 || separator - start < 8) {
      throw new RsaException(16651, true);
    }

    out = new byte[data.length - separator - 1];
    System.arraycopy(data, separator + 1, out, 0, out.length);

    return out;
  }
}
