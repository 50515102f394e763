package com.dynatrace.diagnostics.util.modern.logging;

import com.dynatrace.diagnostics.util.modern.LogManager;

/**
 * The log manager named in the ini file of the frontend server process (java.util.logging.manager); it
 * behaves as {@link LogManager}.
 */
public class FrontendServerLogManager extends LogManager {
}
