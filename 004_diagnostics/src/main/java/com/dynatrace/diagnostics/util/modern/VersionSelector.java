package com.dynatrace.diagnostics.util.modern;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers versions under their truncation to a given level and selects the registered version matching a
 * requested version at that level. If no registered version matches, the newest registered version is returned.
 * Registering two versions with the same truncated version is not allowed.
 */
public class VersionSelector {

    private final Version.Level level;
    private final Map<Version, Version> map = new HashMap<>();
    private Version max;

    public VersionSelector(Version.Level level) {
        this.level = level;
    }

    public void put(Version version) {
        Version old = map.put(truncate(version), version);
        if (old != null) {
            throw new IllegalArgumentException(String.format("Attempting to override %s with %s", old, version));
        }
        // max is compared on the full version, not the truncated key.
        if (max == null || version.compareTo(max) > 0) {
            max = version;
        }
    }

    public Version get(Version version) {
        Version result = map.get(truncate(version));
        // Unmatched requests fall back to the newest registered version. If nothing was
        // registered, this returns null.
        return result != null ? result : max;
    }

    private Version truncate(Version version) {
       return version.truncateToLevel(level);
    }


    public static class Builder {

        public static VersionSelector build(Version.Level level, Version... versions) {
            VersionSelector result = new VersionSelector(level);
            for (Version version : versions) {
                result.put(version);
            }
            return result;
        }
    }

}
