package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * The reader of a session's files, handed to the iterables that walk through its pool files.
 */
public interface FileAccess {
}
