/*
 * Declares the operations for reading and editing an ini file of parameter lines and VM arguments:
 * heap sizes in MB, "-D" properties, language, GC settings, debug flags, deprecation and removal
 * of settings. DeprecatedFlag carries the flag and note for deprecateFlags.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

public interface IniFileParserInterface {

    int getXmx();

    void setXmx(int size);

    int getXms();

    void setXms(int size);

    void setLanguage(Locale locale);

    String getStringValue(String vmFlag);

    boolean deleteFlag(String vmFlag);

    void deprecateFlags(@Nonnull Collection<DeprecatedFlag> deprecatedFlags);

    boolean iniFileExists();

    Map<String, String> getDebugFlags();

    void setDebugFlags(final Map<String, String> debugFlags);

    void setParameter(String key, String value);

    void removeXmxAndXmsSettings();

    void removeOutdatedPermGenSettings();

    String getParameter(String key);

    boolean setGC(GarbageCollectorConfiguration gc);

    void addExcludeObjectInputStreamCommand();

    boolean isExcludeObjectInputStreamCommandPresent();

    String getIniFileAbsolutePath();

    boolean canWrite();

    boolean removeReservedCodeCacheSizeParameter();

    /**
     * Immutable pair for deprecateFlags: flag is the "-D" property name without "-D", and comment
     * is the text appended after a tab to the commented-out line.
     */
    final class DeprecatedFlag {
        public final String flag;
        public final String comment;

        public DeprecatedFlag(String flag, String comment) {
            // Both fields are checked here, so a null fails at construction instead of later
            // inside deprecateFlags.
            this.flag = Objects.requireNonNull(flag);
            this.comment = Objects.requireNonNull(comment);
        }

        @Override
        public String toString() {
            return flag + ": " + comment;
        }
    }

}
