package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfig;

import java.io.File;

/**
 * {@link Feature} helper that checks for plugin jars below {@link ClientConfig#directoryRoot}
 * with the given names without the file-extension
 */
public class FeatureEnablement {
	
	private static final String PLUGINS_DIR = "/conf/plugins";

	/** 
	 * the automation feature
	 */
	public static final Feature PLUGIN_AUTOMATION = new Feature("ajax.dynatrace.automation");
	
	
	/** a feature that is enabled by its plugin jar
	 */
	public static class Feature {
		
		/** the feature name */
		String name;

		/**
		 * create a new activatable feature
		 * @param name - the plugin name without the file-extension
		 */
		public Feature(String name){	
			
			this.name = name;
			
		}
		
		/** return true if the Feature is available in the Plugin directory or the client runs in debug mode, otherwise false**/
		public boolean isEnabled(){
			// Looks for <directoryRoot>/conf/plugins/<name>.jar, e.g.
			// ajax.dynatrace.automation.jar for PLUGIN_AUTOMATION. The file is checked on every
			// call, so a jar added later is seen without caching.
			File plugin = new File(ClientConfig.directoryRoot + PLUGINS_DIR, name + ".jar");
			// Debug mode enables every feature, whether or not the jar exists.
			return plugin.exists() || com.dynatrace.diagnostics.client.Client.isDebugMode(); 
		}
	}
}
