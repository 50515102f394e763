package com.dynatrace.diagnostics.cmd.migration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Version information of the currently executed tool.
 *
 */
public class Version {
	private static final Logger log = Logger.getLogger(Version.class.getSimpleName());
	/**
	 * Built on the first call to get() and cached for every later call.
	 */
	private static Version instance;
	
	/**
	 * version, set in MANIFEST.MF
	 */
	private final String implementationVersion;
	/**
	 * build date, set in MANIFEST.MF
	 */
	private final String buildTime;
	/**
	 * major of implementationVersion
	 */
	private final int major;
	/**
	 * minor of implementationVersion
	 */
	private final int minor;
	
	/**
	 * Copyright string
	 */
	private static final String COPYRIGHT = "Copyright (C) 2004-" + Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Company name
	 */
	private static final String COMPANY = "Example Corp";
	
	public static Version get() {
		if (instance == null) {
			Manifest ourManifest = null;
			
			try {
				// find the appropriate manifest file (i.e. the one belonging to this app, not some random jar)
				Enumeration<URL> matchingRes = Version.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
				
				while (matchingRes.hasMoreElements()) {
					InputStream mfStream = matchingRes.nextElement().openStream();
					try {
						Manifest manifest = new Manifest(mfStream);
						Object mainClass = manifest.getMainAttributes().get(Attributes.Name.MAIN_CLASS);
						// The first manifest whose Main-Class is MigrationToolImpl wins. Manifests
						// from other jars on the class path are skipped.
						if (mainClass != null && mainClass.toString().equals(MigrationToolImpl.class.getName())) {
							ourManifest = manifest;
							break;
						}
					} finally {
						mfStream.close();
					}
				}
			} catch (IOException e) {
				// A manifest that cannot be read is fatal, and the caller gets an
				// IllegalStateException.
				throw new IllegalStateException("Manifest of migration tool could not be read!", e);
			}
			
			Object versionAttribute = null;
			Object buildTimeAttribute = null;
			// If no manifest matches, the version and build time both stay "Unknown", which makes
			// major and minor 0.
			if (ourManifest != null) {
				versionAttribute = ourManifest.getMainAttributes().get(Attributes.Name.IMPLEMENTATION_VERSION);
				buildTimeAttribute = ourManifest.getMainAttributes().get(new Attributes.Name("Build-Time"));
			}
			
			final String version = versionAttribute != null ? versionAttribute.toString() : "Unknown";
			final String buildTime = buildTimeAttribute != null ? buildTimeAttribute.toString() : "Unknown";
			
			instance = new Version(version, buildTime);
		}
		return instance;
	}
	
	private Version(final String implementationVersion, final String buildTime) {
		this.implementationVersion = implementationVersion;
		this.buildTime = buildTime;
		
		// Major and minor are read from the first two dot-separated parts, and at least two dots
		// are required. For example, "6.3.0" gives 6 and 3, while "6.3" and "Unknown" give 0 and
		// 0.
		final int first = implementationVersion.indexOf('.');
		final int second = implementationVersion.indexOf('.', first + 1);
		
		if (first == -1 || second == -1) {
			this.major = 0;
			this.minor = 0;
			
		} else {
			final String majorString = implementationVersion.substring(0, first);
			final String minorString = implementationVersion.substring(first + 1, second);
			// A part that is not numeric falls back to 0 and logs the error. For example, "6.x.1"
			// gives 6 and 0.
			this.major = (int)Version.toNumber(majorString, 0);
			this.minor = (int)Version.toNumber(minorString, 0);
		}
	}

	/**
	 * Get build time and date couple.
	 * @return String
	 */
	public final String getBuildTime() {
		return this.buildTime;
	}

	/**
	 * Get version number
	 * @return String
	 */
	public final String getVersion() {
		return this.implementationVersion;
	}

	/**
	 * Major version number as int.
	 * @return int
	 * <br><b>Example:</b> 1.2.3 -&gt; 1
	 */
	public final int getMajor() {
		return this.major;
	}

	/**
	 * Minor version number as int.
	 * @return int
	 * <br><b>Example:</b> 1.2.3 -&gt; 2
	 */
	public final int getMinor() {
		return this.minor;
	}

	/**
	 * Get copyright string
	 * @return String
	 */
	public final String getCopyright() {
		return Version.COPYRIGHT;
	}

	/**
	 * Get company name
	 * @return String
	 */
	public final String getCompany() {
		return Version.COMPANY;
	}
	
	/**
	 * Long.parseLong accepts a leading sign. Any text it rejects is logged at SEVERE and returns
	 * the fallback.
	 */
	private static long toNumber(final String str, final long fallback) {
		try {
			return Long.parseLong(str);
		
		} catch (NumberFormatException e) {
			log.log(Level.SEVERE, "Error", e);
			
			return fallback;
		}
	}
}
