/*
 * Holds the package's shared names and flags: the directory and file names for plugins, fixpacks,
 * upgrades and rollout, the server component name, and the debug switch that makes fixpack
 * deactivation log each step.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

public final class BootstrapConstants
{
	/**
	 * Read from a system property, default false; when it is on, BaseFixpackCenter logs each
	 * fixpack it deactivates.
	 */
	static final DebugFlag DEBUG_FIXPACK_INSTALLATION = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugFixpackInstallation", false);
	
	static final String LIB_DIR = "lib";
	static final String PLUGINS_DIR = "plugins";
	static final String INSTANCES_DIR = "instances";
	public static final String AGENTRES = "agentres";
	/**
	 * BundleService treats plugin files ending with this extension as bundles.
	 */
	static final String JAR_EXTENSION = ".jar";
	static final int NAME_LENGTH_LIMIT = 24;
	
	public static final String FIXPACK_INFO_XML_NAME = "fixpackinfo.xml";
	public static final String FIXPACK_CONTENT_XML_NAME = "fixpackcontent.xml";
	
	/**
	 * Bootstrapper compares its component name with this value to decide whether it runs as the
	 * server.
	 */
	public static final String DT_SERVER_COMPONENT = "Server";
	
	/**
	 * Same value as BaseFixpackCenter.FIXPACK_ROOT_DIR.
	 */
	public static final String FIXPACKS_ROOT_DIR = "updates";
	public static final String UPGRADES_ROOT_DIR = "upgrades";

	static final String UEM_DATABASE_PACKAGE_PREFIX = "com.dynatrace.diagnostics.uemdatabase.";
	
	public static final String FIXPACK_ROLLOUT_DIR = "rollout";
	
	public static final String IGNORE_VALIDATION_FOR_GIVEN_BUNDLES = "com.dynatrace.diagnotics.bootstrap.ignoreValidationForGivenBundles";
	
	private BootstrapConstants()
	{
	}
}
