package com.fentelor.pta.security.crypto;

/**
 * Base for key specs that carry an encoded key; the bytes are copied in and copied out, so neither
 * the caller's array nor a returned array can change the stored key.
 */
public abstract class AbstractEncodedKeySpec implements RsaKeySpec {

    private byte[] encoded;

    /**
     * Creates a new KeySpec with the given encoded key.
     *
     * @param encoded the key, which is assumed to be
     * encoded according to the format specified by {@link #getFormat}
     *
     * @exception NullPointerException if <code>encoded</code>
     * is null.
     */
    public AbstractEncodedKeySpec(byte[] encoded)  {
        try {
            this.encoded = encoded.clone();
        } catch (Throwable t) {
            // A null argument's NullPointerException is thrown on unchanged, not wrapped.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The cast to T is erased, so any Throwable leaves unchanged without being declared; this
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T) t;
    }

    /**
     * Returns the encoded key.
     *
     * @return the encoded key. Returns a new array
     * each time this method is called.
     */
    public byte[] getEncoded() throws CloneNotSupportedException {
        return encoded.clone();
    }

    /**
     * Returns the name of the encoding format.
     *
     * @return a string representing the encoding format.
     */
    public abstract String getFormat();
}
