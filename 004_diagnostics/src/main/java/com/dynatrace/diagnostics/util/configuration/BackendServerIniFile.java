/*
 * Supplies the backend server's ini settings: the default file dtserver.ini, its expected
 * osgi.bundles list and its logging manager class, which the base class's fixup compares against
 * the file.
 */
package com.dynatrace.diagnostics.util.configuration;

import com.dynatrace.diagnostics.util.modern.IniFileParserInterface;
import com.dynatrace.diagnostics.util.modern.logging.BackendServerLogManager;

import javax.annotation.Nonnull;

/**
 * ini to configure backendserver instances
 */
public class BackendServerIniFile extends DynaTraceIniFile {
	/**
	 * Lets a caller supply the parser, so the default path and name lookup is skipped.
	 */
	protected BackendServerIniFile(IniFileParserInterface iniFileParser) {
		super(iniFileParser);
	}

	public BackendServerIniFile() {
		super();
	}

	@Override
	protected String getDefaultIniFilename() {
		return "dtserver.ini";
	}

	@Override
	@Nonnull
	protected String getExpectedBundles()
	{
		// Compared as one exact string, so any change in order or spacing here marks every
		// existing file as outdated.
		return "org.eclipse.equinox.common@2:start, "
			+ "org.eclipse.update.configurator@2:start, "
			+ "org.eclipse.equinox.event@3:start, "
			+ "com.dynatrace.diagnostics.rootpathcorrelation@4:start, "
			+ "com.dynatrace.diagnostics.subpathcorrelation@4:start, "
			+ "analysisstream-elasticsearch@4:start, "
			+ "com.dynatrace.diagnostics.serverbootstrap.jar@5:start, "
			+ "org.eclipse.equinox.ds@start";
	}
	
	@Override
	@Nonnull
	protected String getExpectedLogManager()
	{
		return BackendServerLogManager.class.getName();
	}
}
