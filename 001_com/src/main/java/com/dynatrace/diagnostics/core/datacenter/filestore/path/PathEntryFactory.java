/*
 * Maps a payload class and a file format version to the file entry that reads and writes that
 * class in a path file. One shared instance is handed out by getInstance. getEntry takes the major
 * version from getDefaultMajorVersion, passes minor version -1, and lets the matching
 * forMinorVersion method build the entry.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class PathEntryFactory {
    private static final PathEntryFactory instance = new PathEntryFactory();

    public static PathEntryFactory getInstance() {
        return instance;
    }

    /**
     * The class is ignored, so every payload type defaults to major version 2.
     */
    public <T> int getDefaultMajorVersion(final Class<T> clazz) {
        return 2;
    }

    /**
     * The unchecked casts hold because each branch is picked by clazz equality, so the returned
     * entry handles the requested type T.
     */
    @SuppressWarnings("unchecked")
    public <T> PoolFileEntryInterface<T, Long> getFileEntryFor(final Class<T> clazz, final int majorVersion, final int minorVersion) throws UnsupportedVersionException {
        if (clazz.equals(ExecPathInfo.class)) {
            switch (majorVersion) {
            case 1:
                return (PoolFileEntryInterface<T, Long>) ExecPathFileEntry1.forMinorVersion(minorVersion);
            case 2:
                return (PoolFileEntryInterface<T, Long>) ExecPathFileEntry2.forMinorVersion(minorVersion);
            default:
                break;
            }
        } else if (clazz.equals(RootExecPathInfo.class)) {
            switch (majorVersion) {
            case 1:
                return (PoolFileEntryInterface<T, Long>) RootExecPathFileEntry1.forMinorVersion(minorVersion);
            case 2:
                return (PoolFileEntryInterface<T, Long>) RootExecPathFileEntry2.forMinorVersion(minorVersion);
            default:
                break;
            }
        } else if (clazz.equals(ExecPathNodeInfo.class)) {
            // Node entries use one entry class for major versions 1 and 2; the path-link branch
            // below does the same.
            switch (majorVersion) {
            case 1:
            case 2:
                return (PoolFileEntryInterface<T, Long>) ExecPathNodeFileEntry1.forMinorVersion(minorVersion);
            default:
                break;
            }
        } else if (clazz.equals(PathLinkInfo.class)) {
            switch (majorVersion) {
            case 1:
            case 2:
                return (PoolFileEntryInterface<T, Long>) RootPathLinkNodeFileEntry1.forMinorVersion(minorVersion);
            default:
                break;
            }
        }

        // Reached for any class other than the four listed, or an unlisted major version, for
        // example ExecPathInfo with major version 3.
        throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion + " for class " + clazz.getName());
    }

    public <T> PoolFileEntryInterface<T, Long> getEntry(final Class<T> clazz) throws UnsupportedVersionException {
        return getFileEntryFor(clazz, getDefaultMajorVersion(clazz), -1);
    }

}
