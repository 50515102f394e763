package com.dynatrace.diagnostics.server.deployment;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;

/**
 * Result of a plugin installation query
 * contains whether the installation was successful as well as an error message
 * and whether the server has to restart to complete the installation
 * 
 */
public interface PluginInstallationResultInterface {
	/**
	 * When the installation result was successful, this should contain the
	 * information about the installed plugin, never null
	 *
	 * otherwise null
	 */
	PluginDesc getInstalledPlugin();
	
	/** 
	 * Whether the installation was successful.
	 */
	boolean isSuccess();
	/**
	 * When the plugin was successfully installed this method indicates whether the 
	 * server needs to be restarted for the installation to take effect
	 * 
	 */
	boolean isServerRestartNecessary();
	
	/**
	 * When the plugin was successfully installed this method indicates whether the 
	 * collector needs to be restarted for the installation to take effect
	 */
	boolean isCollectorRestartNecessary();
	
	/**
	 * Error message. In case of {@link #isSuccess()} == <code>true</code> 
	 * the message is undefined, potentially null or an empty string.
	 * 
	 * The message is not "translatable", it could be in any language. 
	 */
	String getRawErrorMessage();
	/**
	 * Never null
	 */
	String getLocalizedErrorMessage();
	/**
	 * Never null
	 */
	String getEnglishErrorMessage();
}
