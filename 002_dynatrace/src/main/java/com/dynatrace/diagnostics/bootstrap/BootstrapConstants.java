/*
 * Holds shared names and flags for the bootstrap package: folder names, XML file names and the
 * server component name. It also holds the debug flag that switches on extra logging during
 * fixpack handling.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

public final class BootstrapConstants {
	/**
	 * Read from the named system property and off by default. When on, it adds info logging to
	 * fixpack deactivation and bundle validation.
	 */
	static final DebugFlagUtils.DebugFlag debugFixpackInstallation = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugFixpackInstallation", false);
	static final String libDir = "lib";
	static final String pluginsDir = "plugins";
	static final String instancesDir = "instances";
	public static final String AGENTRES = "agentres";
	static final String jarExtension = ".jar";
	static final int hoursPerDay = 24;
	public static final String FIXPACK_INFO_XML_NAME = "fixpackinfo.xml";
	public static final String FIXPACK_CONTENT_XML_NAME = "fixpackcontent.xml";
	public static final String DT_SERVER_COMPONENT = "Server";
	/**
	 * Same value as BaseFixpackCenter.FIXPACK_ROOT_DIR.
	 */
	public static final String FIXPACKS_ROOT_DIR = "updates";
	public static final String UPGRADES_ROOT_DIR = "upgrades";
	public static final String FIXPACK_ROLLOUT_DIR = "rollout";

	private BootstrapConstants() {
	}
}
