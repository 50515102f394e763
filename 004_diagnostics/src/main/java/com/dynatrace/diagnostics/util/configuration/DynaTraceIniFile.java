/*
 * Locates a component's ini file and rewrites its osgi.bundles and java.util.logging.manager
 * entries when they differ from what the subclass expects. Subclasses supply the default file
 * name, the bundle list and the logging manager class. Path and name come from the
 * com.dynatrace.diagnostics.server.ini property when it is set, otherwise from the platform
 * install location. The parser is created lazily unless one was injected, and fixupIniFile reads
 * and writes through it.
 */
package com.dynatrace.diagnostics.util.configuration;

import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.dynatrace.diagnostics.util.modern.IniFileParser;
import com.dynatrace.diagnostics.util.modern.IniFileParserInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/** Represents a dynaTrace ini file and allows managing its content w.r.t. bundles and logmanager */
public abstract class DynaTraceIniFile
{
	private static Logger log = LoggerFactory.make();

	public static final String FILENAME_DTSERVER_INI_SYS_PROP_NAME = "com.dynatrace.diagnostics.server.ini";

	private IniFileParserInterface iniFileParser;

	public DynaTraceIniFile()
	{
		this(null);
	}

	public DynaTraceIniFile(IniFileParserInterface iniFileParser)
	{
		this.iniFileParser = iniFileParser;
	}

	public final IniFileParserInterface getIniFileParser()
	{
		// Path and name are resolved only on the first call, so later changes to the system
		// property do not affect an existing parser.
		if (iniFileParser == null)
			iniFileParser = createIniFileParser(getIniFilePath(), getIniFileName());

		return iniFileParser;
	}

	protected IniFileParser createIniFileParser(String iniFilePath, String iniFileName)
	{
		return new IniFileParser(iniFilePath, iniFileName);
	}

	/**
	 * Returns null when the property is unset, and a relative value stays relative here.
	 */
	public static File getIniFileForDtComponent()
	{
		final String iniFileName = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
		if(iniFileName == null) return null;
		return new File(iniFileName);
	}

	public final boolean exists()
	{
		return getIniFileParser().iniFileExists();
	}

	public final File getIniFile(){
		return new File(getIniFilePath(), getIniFileName());
	}
	/**
	 * Returns ini file path, defaulting to the absolute path of <code>".."</code> in case it cannot be found
	 * @see #getIniFileName()
	 */
	protected String getIniFilePath()
	{
		try
		{
			final String iniFileName = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
			if(iniFileName != null)
			{
				final File iniFile = new File(iniFileName);
				// A relative property value falls through, so getIniFileName appends it to the
				// install-based directory.
				if(iniFile.isAbsolute()) return iniFile.getParent();
			}
			final Location installLocation = Platform.getInstallLocation();

			if (installLocation == null)
			{
				log.log(Level.WARNING,  "Unable to retrieve ini file path! trying current working path.");
			}
			else
			{
				final URL url = installLocation.getURL();
				// Appending .. gives the install directory's parent; for example, /opt/dt/server/
				// becomes /opt/dt/server/..
				if (url != null)
					return url.getFile() + "..";
			}
		}
		catch (Exception e)
		{
			log.log(Level.WARNING, "Unable to retrieve ini file path! trying current working path.", e);
		}

		// Reached when the install location or its URL is missing, or when any lookup throws.
		return new File("..").getAbsolutePath();
	}

	private String getIniFileName()
	{
		final String iniFileName = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
		if(iniFileName != null)
		{
			File iniFile = new File(iniFileName);
			// For /etc/dt/custom.ini this yields custom.ini, which is paired with /etc/dt from
			// getIniFilePath; a relative conf/custom.ini is kept whole.
			return iniFile.isAbsolute()? iniFile.getName() : iniFileName;
		}
		return getDefaultIniFilename();
	}

	protected abstract String getDefaultIniFilename();

	/**
	 * Returns true if at least one entry was rewritten. It returns false when nothing changed,
	 * when upgrading is off or when the file is missing, and it throws when a needed rewrite
	 * cannot be written.
	 */
	public boolean fixupIniFile() throws CannotUpdateBundleConfigException
	{
		// Upgrading stays on unless the com.dynatrace.diagnostics.upgradeIniFile property turns it
		// off.
		if (!SystemPropertyUtil.getBooleanSystemProperty("com.dynatrace.diagnostics.upgradeIniFile", true))
		{
			log.log(Level.INFO, "ini file upgrade disabled");
			return false;
		}
		
		final IniFileParserInterface iniFileParser = getIniFileParser();

		if (!(iniFileParser.iniFileExists()))
		{
			log.log(Level.SEVERE, "ini file " + iniFileParser.getIniFileAbsolutePath() + " doesn't exist");
			return false;
		}

		// The non-short-circuit |= makes sure both entries are checked even after the first one
		// was rewritten.
		boolean updatedIni = false;

		// reconfigure osgi.bundles
		updatedIni |= new ReconfigurableIniFileParameter("osgi.bundles", getExpectedBundles()).upgrade(iniFileParser);
		
		// reconfigure java.util.logging.manager
		updatedIni |= new ReconfigurableIniFileParameter("java.util.logging.manager", getExpectedLogManager()).upgrade(iniFileParser);
		
		return updatedIni;
	}

	
	@Nonnull
	protected abstract String getExpectedBundles();
	
	@Nonnull
	protected abstract String getExpectedLogManager();
	
	/** represents one ini file parameter that needs to be fixed up */
	private static final class ReconfigurableIniFileParameter {
		private final String name;
		private final String expected;

		public ReconfigurableIniFileParameter(String name, String expected) {
			this.name = name;
			this.expected = expected;
		}
		
		/** adds the D prefix to the parameter name before reading and writing */
		public boolean upgrade(IniFileParserInterface iniFileParser) throws CannotUpdateBundleConfigException {
			// Entries carry a D prefix, so osgi.bundles is read and written as Dosgi.bundles.
			final String configured = iniFileParser.getParameter("D" + name);
			// Exact string equality is used, and a null configured value also counts as a mismatch
			// and gets written.
			if (!expected.equals(configured))
			{
				// parameter line needs to be rewritten
				assertIniWritable(iniFileParser);
				log.log(Level.INFO, "reconfiguring '" + name + "' to " + expected);
				iniFileParser.setParameter("D" + name, expected);
				return true;
			}
			return false;
		}

		/**
		 * Writability is checked only once a rewrite is needed, so an unchanged read-only file
		 * passes without error.
		 */
		private void assertIniWritable(IniFileParserInterface iniFileParser) throws CannotUpdateBundleConfigException
		{
			if (!(iniFileParser.canWrite()))
			{
				throw new CannotUpdateBundleConfigException(iniFileParser.getIniFileAbsolutePath());
			}
		}
	}
}
