package com.fentelor.pta.storage;

import com.fentelor.pta.util.Log;

/**
 * This class is responsible for serializing and reserializing the database
 * from underlying storage mechanisms
 * @see ProfileDatabase
 * @see FileProfileStorage
 */
public abstract class StorageCodec {

    /**
     * Shared by every codec subclass; each one logs through its own logger instead.
     */
    private static final Log logger =
            Log.getInstance(StorageCodec.class.getName());

    /**
     * The database that decode fills and encode reads; subclasses reach it directly.
     */
    protected ProfileDatabase profile;


    /**
     * Binds this codec to a single database for its whole lifetime.
     */
    protected StorageCodec(ProfileDatabase profile) {
        this.profile = profile;
    }

    /**
     * Replaces the database contents with what the bytes describe.
     */
    public abstract void decode(byte[] encodedData)
            throws StorageDecodeException,
            CryptoStorageException;

    /**
     * Produces bytes that decode can read back into an equal database.
     */
    public abstract byte[] encode() throws StorageEncodeException;

}
