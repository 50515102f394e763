/*
 * Answers bundle questions from two sources. At construction it scans the plugins directory once,
 * parsing the manifest of each jar or directory into a map from symbolic name to version, which
 * isCoreBundle consults; later changes to the directory are not seen. File lookups instead query
 * the installed bundles through the OSGi context and resolve each bundle's location with
 * FileLocator.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BundleManifest;
import com.dynatrace.diagnostics.bootstrap.hook.OSGiBundleUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class BundleService
{
	private static final LogMultiplexer logger = LogMultiplexer.create(BundleService.class.getName());
	private final BundleContext bundleContext;
	private final Map<String,Version> bundleVersions;
	
	BundleService(final BundleContext bundleContext, final File pluginDir)
	{
		this.bundleContext = bundleContext;
		this.bundleVersions = readBundleVersions(pluginDir);
	}
	
	/**
	 * A missing directory throws IllegalArgumentException. Entries whose manifest cannot be parsed
	 * are skipped. If two entries share a symbolic name, the one listed later wins, and listFiles
	 * guarantees no particular order.
	 */
	private static Map<String,Version> readBundleVersions(final File pluginDir)
	{
		if (!pluginDir.exists())
			throw new IllegalArgumentException(String.format("The 'plugins' directory '%s' does not exist", pluginDir.getAbsolutePath()));
		
		final File[] pluginFiles = pluginDir.listFiles();
		final Map<String,Version> versions = new HashMap<>();
		for (final File file : pluginFiles)
		{
			// Directories and jar files are treated as bundles.
			if (!file.isFile() || file.getName().endsWith(BootstrapConstants.JAR_EXTENSION))
			{
				final BundleManifest manifest = BundleManifest.parseManifestForFile(file);
				if (!manifest.hasParsingFailed())
				{
					versions.put(manifest.getSymbolicName(), manifest.getVersion());
				}
			}
		}
		
		return versions;
	}
	
	/**
	 * Returns the first of all files for the given bundle symbolic name and version.
	 * @param bundleSymbolicName
	 * @param version the bundle version, or null for any version
	 * @return the file for the bundle with given symbolic name and version, or null if there is none
	 */
	public File getBundleFile(final String bundleSymbolicName, final String version)
	{
		// getBundleFiles returns null when nothing matches, so both null and empty are checked
		// here.
		final Collection<File> bundleFiles = getBundleFiles(bundleSymbolicName, version);
		return bundleFiles == null || bundleFiles.isEmpty() ? null : bundleFiles.iterator().next();
	}

	//symbolic name, version
	Collection<File> getBundleFiles(final String symbolicName, final String version)
	{
		// Returns null rather than an empty list when no bundle matches. A version string is
		// parsed with Version.parseVersion, which throws IllegalArgumentException on bad syntax.
		// Bundles without a file are logged and skipped, and an IOException ends the loop,
		// returning the files found so far.
		final Collection<Bundle> bundles = OSGiBundleUtil.getBundlesByNameAndVersion(symbolicName, version == null ? null : Version.parseVersion(version), this.bundleContext);
		if (bundles.isEmpty())
		{
			return null;
		}
		else
		{
			final List<File> files = new ArrayList<>(bundles.size());
			try
			{
				for (final Bundle bundle : bundles)
				{
					final File file = FileLocator.getBundleFile(bundle);
					if (file == null)
					{
						logger.log(Level.WARNING, String.format("Cannot find a matching file for bundle '%s'", bundle));
					}
					else
					{
						files.add(file); 
					}
				}
			}
			catch (IOException e)
			{
				logger.logWithCause(Level.WARNING, String.format("Cannot read file for bundle %s (%s)", symbolicName, version), e);
			}
			return files;
		}
	}
	
	/**
	 * Answers only from the startup scan of the plugins directory, not from the installed bundles.
	 */
	public boolean isCoreBundle(final String bundleSymbolicName)
	{
		return this.bundleVersions.containsKey(bundleSymbolicName);
	}
}
