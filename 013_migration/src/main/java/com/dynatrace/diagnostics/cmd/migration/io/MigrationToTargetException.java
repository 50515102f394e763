package com.dynatrace.diagnostics.cmd.migration.io;

/**
 * Unchecked, so it can pass through callers that declare no exceptions.
 */
public class MigrationToTargetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** @param message may be displayed to user */
    public MigrationToTargetException(String message) {
        super(message);
    }

} // class
