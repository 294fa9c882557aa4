package com.fentelor.pta.storage;

import java.util.Vector;

/**
 * The PlainStore is a storage transfer object which is used by the
 * storage layer for all of the plaintext information of the profile.
 */
public class PlainStore {

    /**
     * Both Vectors are replaced wholesale by the setters rather than copied.
     */
    private Vector certificates;
    private Vector applicationInfo;

    /** 
     * constructor
     */
    public PlainStore () {
        // Initialised empty so ProfileDatabase can enumerate them without a null check.
        certificates    = new Vector();
        applicationInfo = new Vector();
    }


    /**
     * set the vector of certificates
     * @param certs vector of certificates
     */
    void setCertificates(Vector certs) {
        certificates = certs;
    }

    /**
     * return the vector of certificates
     * @return Vector of certificates
     */
    Vector getCertificates() {
        return certificates;
    }

    /**
     * Sets the list of applicationInfos in the database.
     *
     * @param appInfos - Vector of ApplicationInfos
     */
    void setApplicationInfo(Vector appInfos) {
        // The Vector is kept by reference; ProfileDatabase.setApplicationInfo edits the one it got
        // from the getter and sets it back.
        applicationInfo = appInfos;
    }

    /**
     * Gets the list of applicationInfos in the database.
     *
     * @return Vector - a Vector containing ApplicationInfo objects.
     */
    Vector getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Returns the String representation of the PlainStore instance.
     *
     * @return String
     */
    public String toString() {
        return super.toString();
    }
}
