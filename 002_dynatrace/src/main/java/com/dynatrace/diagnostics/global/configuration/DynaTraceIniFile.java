/*
 * Locates an INI file and lazily builds a parser for it, with each subclass supplying the default
 * file name. The system property FILENAME_DTSERVER_INI_SYS_PROP_NAME overrides that choice. An
 * absolute value is split into a parent directory and a file name. A relative value becomes the
 * file name, placed under the Platform install location joined with "..", or under the working
 * directory's parent as a last resort.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.util.compatible.JvmInfo;
import com.dynatrace.diagnostics.util.modern.IniFileParser;
import com.dynatrace.diagnostics.util.modern.IniFileParserInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public abstract class DynaTraceIniFile {
	private static Logger logger = LoggerFactory.make();

	public static final String FILENAME_DTSERVER_INI_SYS_PROP_NAME = "com.dynatrace.diagnostics.server.ini";

	private IniFileParserInterface iniFileParser;

	public DynaTraceIniFile() {
		this(null);
	}
	
	public DynaTraceIniFile(IniFileParserInterface iniFileParser) {
		this.iniFileParser = iniFileParser;
	}
	
	public final IniFileParserInterface getIniFileParser() {

		// The parser is built on first use from getIniFilePath and getIniFileName, so the property
		// is read then; later changes to the property do not reach the cached parser.
		if (iniFileParser == null) {

			// create the INI file parser
			iniFileParser = new IniFileParser(getIniFilePath(), getIniFileName(),
					JvmInfo.isIBM());

			logger.info("created IniFileParser for path=\"" + getIniFilePath()
					+ "\", filename=\"" + getIniFileName() + "\"");
		}

		return iniFileParser;
	}

	/**
	 * Returns the ini file named by the system property {@link #FILENAME_DTSERVER_INI_SYS_PROP_NAME}
	 *
	 * @return the ini file if the system property is set, otherwise NULL
	 */
	public static File getIniFileForDtComponent() {
		// Unlike getIniFilePath, this method does not resolve a relative value against any install
		// directory.
		final String fileName = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
		if( null == fileName )
			return null;
		return new File(fileName);
	}

	public final boolean exists() {
		return getIniFileParser().iniFileExists();
	}

	public final File getIniFile() {
		return new File(getIniFilePath(), getIniFileName());
	}

	protected String getIniFilePath() {
		try {
			final String dtServerSystemProperty = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
			if( dtServerSystemProperty != null ) {
				final File iniFilePath = new File(dtServerSystemProperty);
				// An absolute value such as /a/b/server.ini yields /a/b here, and getIniFileName
				// yields server.ini.
				if (iniFilePath.isAbsolute())
					return iniFilePath.getParent();
			}
			final Location installLocation = Platform.getInstallLocation();
			if (installLocation == null) {
				logger.log(Level.WARNING, "Unable to retrieve ini file path! trying current working path.");
			} else {
				final URL iniFilePathURL = installLocation.getURL();
				if (iniFilePathURL != null) {
					// Appends ".." to the install URL's file part, so /inst/ becomes /inst/.. and
					// points one level above the install directory.
					return iniFilePathURL.getFile() + "..";
				}
			}
		} catch (Exception e) {
			// Any exception, including a failed Platform lookup, is logged and the method falls
			// through to the working-directory fallback.
			logger.log(Level.WARNING, "Unable to retrieve ini file path! trying current working path.", e);
		}

		return new File("..").getAbsolutePath();
	}

	private String getIniFileName() {
		final String dtServerSystemProperty = System.getProperty(FILENAME_DTSERVER_INI_SYS_PROP_NAME, null);
		if( dtServerSystemProperty != null ) {
			final File iniFile = new File(dtServerSystemProperty);
			if (iniFile.isAbsolute())
				return iniFile.getName();
			// A relative value is kept whole as the name, so conf/x.ini is resolved under the
			// directory that getIniFilePath returns.
			return dtServerSystemProperty;
		}
		return getDefaultIniFilename();
	}

	protected abstract String getDefaultIniFilename();
}
