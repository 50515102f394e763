/*
 * Reports usable bytes on the partition that holds a given file or directory, by default the
 * platform root directory.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.sdk.osgi.Platform;

import java.io.File;
import java.util.Objects;

public class OsgiDiskSpace extends DiskSpace {

    private final File fileOrDirInPartion;

    public OsgiDiskSpace() {
        this(Platform.getRootDirectory());
    }

    public OsgiDiskSpace(File fileOrDirInPartion) {
        super(fileOrDirInPartion);
        // A null argument throws NullPointerException here rather than later in getUsableSpace.
        this.fileOrDirInPartion = Objects.requireNonNull(fileOrDirInPartion);
    }

    @Override
    public long getUsableSpace() {
        return fileOrDirInPartion.getUsableSpace();
    }
}
