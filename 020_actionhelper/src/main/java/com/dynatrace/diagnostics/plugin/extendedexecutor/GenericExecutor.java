package com.dynatrace.diagnostics.plugin.extendedexecutor;

import java.util.logging.Logger;

/**
 * Holds the logger that the action helpers write to.
 */
public class GenericExecutor {

	public static final Logger log = Logger.getLogger(GenericExecutor.class.getName());
}
