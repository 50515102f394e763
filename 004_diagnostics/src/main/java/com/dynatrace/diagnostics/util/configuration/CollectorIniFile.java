/*
 * Supplies the collector's ini settings: the file dtcollector.ini, its osgi.bundles list and the
 * collector logging manager class. Only the no-argument base constructor is used, so the parser is
 * always created lazily from the resolved path.
 */
package com.dynatrace.diagnostics.util.configuration;

import com.dynatrace.diagnostics.util.modern.logging.CollectorLogManager;

/** represents the dtcollector.ini file and allows managing its content w.r.t. bundles and logmanager */
public class CollectorIniFile extends DynaTraceIniFile {
	@Override
	protected String getDefaultIniFilename() {
		return "dtcollector.ini";
	}

	@Override
	protected String getExpectedBundles()
	{
		return "org.eclipse.equinox.common@2:start, "
			+ "org.eclipse.update.configurator@2:start, "
			+ "org.eclipse.equinox.event@3:start, "
			+ "com.dynatrace.diagnostics.collectorbootstrap@5:start";
	}

	@Override
	protected String getExpectedLogManager()
	{
		return CollectorLogManager.class.getName();
	}
}
