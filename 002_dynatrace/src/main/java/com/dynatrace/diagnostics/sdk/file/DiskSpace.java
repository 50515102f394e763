/*
 * Abstracts how many bytes of disk space are usable.
 */
package com.dynatrace.diagnostics.sdk.file;

public interface DiskSpace {

    long getUsableSpace();
}
