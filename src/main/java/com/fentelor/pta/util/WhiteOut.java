package com.fentelor.pta.util;

/**
 * Zeroes byte arrays in place, so every reference to the same array sees the wipe.
 */
public class WhiteOut {
  
    
  /*
   * an attempt to expunge byte arrays from Java memory
   */
  public static final void clear(byte[] array) {
    
    // A null array is ignored. The overwrite uses a new zero-filled buffer of equal length.
    if (array != null ){
      /* zero-filled buffer of the same length */
      final byte[] writeBytes = new byte[array.length];

      /* overwrite array in place */
      System.arraycopy(writeBytes, 0, array, 0, array.length);
    }
  }
}
