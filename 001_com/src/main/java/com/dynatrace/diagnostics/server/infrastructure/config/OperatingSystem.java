/*
 * Operating system categories, each with a lowercase tag name and a display name; display names
 * come from Messages, except for Any, whose two names are both the literal "(any)". resolveName
 * maps stored tag names back to constants, while getOperatingSystem classifies free-form system
 * names by substring. Both methods fall back to Any when nothing matches.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import javax.annotation.Nullable;

public enum OperatingSystem {
    Any("(any)", "(any)"),
    Aix("aix", Messages.OperatingSystem_LABEL_AIX),
    Darwin("darwin", Messages.OperatingSystem_LABEL_DARWIN),
    HPux("hpux", Messages.OperatingSystem_LABEL_HP_UX),
    Linux("linux", Messages.OperatingSystem_LABEL_LINUX),
    Solaris("solaris", Messages.OperatingSystem_LABEL_SOLARIS),
    Windows("windows", Messages.OperatingSystem_LABEL_WINDOWS),
    ZOs("zos", Messages.OperatingSystem_LABEL_ZOS);

    private String tagName;
    private String readableName;

    private OperatingSystem(String tagName, String readableName) {
        this.tagName = tagName;
        this.readableName = readableName;
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getReadableName() {
        return this.readableName;
    }

    /**
     * Exact, case-sensitive comparison against each tag, so "linux" gives Linux but "Linux" gives
     * Any; name must not be null, since equals is called on it.
     */
    public static OperatingSystem resolveName(String name) {
        if (name.equals(Aix.getTagName())) {
            return Aix;
        } else if (name.equals(Any.getTagName())) {
            return Any;
        } else if (name.equals(Darwin.getTagName())) {
            return Darwin;
        } else if (name.equals(HPux.getTagName())) {
            return HPux;
        } else if (name.equals(Linux.getTagName())) {
            return Linux;
        } else if (name.equals(Solaris.getTagName())) {
            return Solaris;
        } else if (name.equals(Windows.getTagName())) {
            return Windows;
        } else if (name.equals(ZOs.getTagName())) {
            return ZOs;
        }
        // default
        return Any;
    }

    /**
     * Checks substrings in a fixed order and returns the first hit, case-sensitively: "Windows 10"
     * gives Windows, while "Mac OS X" gives Any because no check leads to Darwin. A null name also
     * gives Any.
     */
    public static OperatingSystem getOperatingSystem(@Nullable String aOsName) {
        if (null == aOsName) {
            return OperatingSystem.Any;
        } else if (aOsName.contains("Windows")) {//$NON-NLS-1$
            return OperatingSystem.Windows;
        } else if (aOsName.contains("Linux")) {//$NON-NLS-1$
            return OperatingSystem.Linux;
        } else if (aOsName.contains("Solaris")) {//$NON-NLS-1$
            return OperatingSystem.Solaris;
        } else if (aOsName.contains("AIX")) {//$NON-NLS-1$
            return OperatingSystem.Aix;
        } else if (aOsName.contains("HP-UX")) {//$NON-NLS-1$
            return OperatingSystem.HPux;
        } else if (aOsName.contains("z/OS")) {//$NON-NLS-1$
            return OperatingSystem.ZOs;
        }
        return OperatingSystem.Any;
    }
}
