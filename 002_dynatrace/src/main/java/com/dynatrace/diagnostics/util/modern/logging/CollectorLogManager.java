package com.dynatrace.diagnostics.util.modern.logging;

import com.dynatrace.diagnostics.util.modern.LogManager;

/**
 * The log manager named in the ini file of the collector process (java.util.logging.manager); it
 * behaves as {@link LogManager}.
 */
public class CollectorLogManager extends LogManager {
}
