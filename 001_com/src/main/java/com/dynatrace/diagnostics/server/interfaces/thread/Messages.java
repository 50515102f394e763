/*
 * Holds the localized texts used by ThreadDumpAccessor for progress and error messages. The static
 * initializer has NLS.initializeMessages fill these public static String fields from the bundle
 * named by BUNDLE_NAME when the class loads.
 */
package com.dynatrace.diagnostics.server.interfaces.thread;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.server.interfaces.thread.messages"; //$NON-NLS-1$

    /**
     * NLS assigns each field the bundle entry whose key equals the field name, so renaming a field
     * requires renaming its key in the properties file.
     */
    public static String ThreadDumpAccessor_COMPARING_DUMP_PROGRESS_INFO;
    public static String ThreadDumpAccessor_FAILED_TO_READ_THREAD_DUMP_WITH_ID_AND_EXCEPTION_PROGRESS_INFO;
    public static String ThreadDumpAccessor_FAILED_TO_READ_THREAD_DUMP_WITH_ID_PROGRESS_INFO;
    public static String ThreadDumpAccessor_UNABLE_ACCESS_THREAD_DUMP_DIRECTORY_NOT_EXIST_PROGRESS_INFO;
    public static String ThreadDumpAccessor_UNABLE_TO_COMPARE_THREAD_DUMPS_NO_DUMPS_SELECTED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
