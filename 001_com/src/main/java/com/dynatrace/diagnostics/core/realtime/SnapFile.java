/*
 * Holds one snapshot: a version plus per-system-profile, per-application transaction counters.
 * SnapFileSerializer builds it on load and takes it apart on save. equals and hashCode compare
 * both parts, so a file read back can be compared with the one that was written.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.core.realtime.TransactionSplitter.TagsCounter;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Map;
import java.util.Objects;

/**
 * Represents the content of a snap file.
 * It contains all transactions for each system profile and application
 * as well as the version of the snapshot.
 */
class SnapFile {
    private final Version version;
    /**
     * Nesting is system profile name, then application, then TransactionKey, then a
     * TagsCounter-to-TagsCounter map. The map is stored and returned as the same reference that
     * was passed in.
     */
    private final Map<String, Map<String,Map<TransactionSplitter.TransactionKey, Map<TagsCounter, TagsCounter>>>> systemProfiles;

    /**
     * Both arguments must be non-null; a null throws NullPointerException here rather than later
     * during save.
     */
    SnapFile(final Version version, final Map<String, Map<String, Map<TransactionSplitter.TransactionKey, Map<TagsCounter, TagsCounter>>>> systemProfiles) {
        this.version = Objects.requireNonNull(version);
        this.systemProfiles = Objects.requireNonNull(systemProfiles);
    }

    Map<String, Map<String, Map<TransactionSplitter.TransactionKey, Map<TagsCounter, TagsCounter>>>> getSystemProfiles() {
        return systemProfiles;
    }

    Version getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal snap files give equal hash
        // codes.
        return Objects.hash(version, systemProfiles);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        // The exact-class check above means a subclass instance never equals a SnapFile.
        final SnapFile other = (SnapFile) obj;
        if (!Objects.equals(systemProfiles, other.systemProfiles)) {
            return false;
        }
        if (!Objects.equals(version, other.version)) {
            return false;
        }
        return true;
    }
}
