/*
 * Supplies the frontend server's ini settings: the file dtfrontendserver.ini, its own bundle list
 * and its logging manager class. It extends the backend variant but overrides all three hooks, so
 * it keeps only the lazy parser path of the no-argument constructor.
 */
package com.dynatrace.diagnostics.util.configuration;

import com.dynatrace.diagnostics.util.modern.logging.FrontendServerLogManager;

import javax.annotation.Nonnull;

/**
 * ini file to configure frontendserver instances
 */
public class FrontendServerIniFile extends BackendServerIniFile
{
	@Override
	protected String getDefaultIniFilename()
	{
		return "dtfrontendserver.ini";
	}
	
	@Override
	@Nonnull
	protected String getExpectedBundles()
	{
		return "org.eclipse.equinox.common@2:start, "
			+ "org.eclipse.update.configurator@2:start, "
			+ "org.eclipse.equinox.event@3:start, "
			+ "analysisstream-elasticsearch@4:start, "
			+ "com.dynatrace.diagnostics.serverbootstrap.jar@5:start, "
			+ "org.eclipse.equinox.ds@start";
	}

	@Override
	@Nonnull
	protected String getExpectedLogManager()
	{
		return FrontendServerLogManager.class.getName();
	}
}
