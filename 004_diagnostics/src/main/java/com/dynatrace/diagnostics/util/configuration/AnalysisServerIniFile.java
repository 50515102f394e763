/*
 * Supplies the analysis server's ini settings: default file name dtanalysisserver.ini, the
 * expected osgi.bundles list and the logging manager class that the base class checks and
 * rewrites.
 */
package com.dynatrace.diagnostics.util.configuration;

import com.dynatrace.diagnostics.util.modern.LogManager;

public class AnalysisServerIniFile extends DynaTraceIniFile {

	@Override
	protected String getDefaultIniFilename()
	{
		return "dtanalysisserver.ini";
	}
	
	@Override
	protected String getExpectedBundles()
	{
		return "org.eclipse.equinox.common@2:start, "
			+ "org.eclipse.update.configurator@2:start, "
			+ "org.eclipse.equinox.event@3:start, "
			+ "com.dynatrace.diagnostics.serverbootstrap.jar@4:start, "
			+ "org.eclipse.equinox.ds@start";
	}

	@Override
	protected String getExpectedLogManager()
	{
		return LogManager.class.getName();
	}
}
