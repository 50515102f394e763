package com.dynatrace.diagnostics.core.datacenter.filestore.path;

/**
 * This enum tells what the type of an execution-path entry is.
 *
 */
public enum PathEntryType {
    /**
     * Only NODE, START_SUBPATH and LINKED_PATH carry a payload.
     */
    NODE,
    START_SUBPATH,
    END_SUBPATH,
    LINKED_PATH
}
