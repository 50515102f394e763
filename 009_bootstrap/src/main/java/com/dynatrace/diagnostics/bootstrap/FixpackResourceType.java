package com.dynatrace.diagnostics.bootstrap;

/**
 * The kinds of resources a fixpack brings.
 */
public enum FixpackResourceType {
	/** an OSGi bundle jar of the core */
	CORE_BUNDLE,
	/** a bundle that is a folder of files */
	FOLDER_BUNDLE,
	/** the agent resources bundle */
	AGENTRES
}
