/*
 * Closed interval of versions, with both ends inclusive and ordered by Version.compareTo. The
 * constructor rejects null ends and an oldest end above the newest, so every instance keeps oldest
 * <= newest. Membership, overlap and the newest common version are built on each other in that
 * order. Equality and hashing cover both ends.
 */
package com.dynatrace.diagnostics.util.modern;

public class VersionRange {

    private final Version oldest;
    private final Version newest;

    public VersionRange(Version oldest, Version newest) {
        super();
        if (oldest == null) {
            throw new IllegalArgumentException("oldest must not be null");
        }
        if (newest == null) {
            throw new IllegalArgumentException("newest must not be null");
        }
        // Equal ends are allowed, giving a range of a single version.
        if (oldest.isVersionGreater(newest)) {
            throw new IllegalArgumentException("oldest must be <= than newest");
        }
        this.oldest = oldest;
        this.newest = newest;
    }

    public Version getOldest() {
        return oldest;
    }

    public Version getNewest() {
        return newest;
    }

    /**
     * Inclusive on both sides; a null argument fails with a NullPointerException.
     */
    public boolean contains(Version version) {
        return version.isVersionGreaterOrEqual(oldest) && version.isVersionLessOrEqual(newest);
    }

    public boolean intersectsWith(VersionRange versionRange) {
        return contains(versionRange.getOldest()) || versionRange.contains(oldest);
    }

    /**
     * Returns the smaller of the two newest ends when the ranges overlap, else null; for the
     * example above that is 2.0.0.0.
     */
    public Version getNewestCommonVersion(VersionRange versionRange) {
        Version v = null;
        if (intersectsWith(versionRange)) {
            if (newest.isVersionGreater(versionRange.getNewest())) {
                v = versionRange.getNewest();
            } else {
                v = newest;
            }
        }
        return v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("version range (");
        sb.append(oldest);
        sb.append(" - ");
        sb.append(newest);
        sb.append(")");
        return sb.toString();
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        VersionRange vr = (VersionRange) obj;

        return (newest != null ? newest.equals(vr.getNewest()) : vr.getNewest() == null)
                && (oldest != null ? oldest.equals(vr.getOldest()) : vr.getOldest() == null);
    }

    @Override
    public int hashCode() {
        int result;
        // Combines the same two ends that equals compares, so equal ranges get equal hash codes.
        result = (oldest != null ? oldest.hashCode() : 0);
        result = 31 * result + (newest != null ? newest.hashCode() : 0);
        return result;
    }
}
