package com.fentelor.pta.storage;

/**
 * Version of a profile format or of the PTA that wrote it: major, minor,
 * revision and build, compared in that order.
 **/
public class FormatVersion {

    /**
     * The fields are set only by the constructor, so a version never changes after it is built.
     */
    private int major;
    private int minor;
    private int revision;
    private int build;

    public FormatVersion(int major, int minor, int revision, int build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    public int getBuild() {
        return build;
    }

    /**
     * Compares major, then minor, then revision, then build.
     *
     * @param other version to compare with
     * @return negative, zero or positive as this version is lower than,
     * equal to or higher than the other
     **/
    public int compareTo(FormatVersion other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        if (revision != other.revision) {
            return Integer.compare(revision, other.revision);
        }
        return Integer.compare(build, other.build);
    }
}
