/*
 * Enumerates update kinds, each with a locale-independent lowercase name.
 */
package com.dynatrace.diagnostics.bootstrap;

public enum UpdateType {

    FIXPACK, UPGRADE;

    public String toLowerCase() {
        // Locale.ROOT keeps UPGRADE as "upgrade" under any default locale.
        return this.name().toLowerCase(java.util.Locale.ROOT);
    }
}
