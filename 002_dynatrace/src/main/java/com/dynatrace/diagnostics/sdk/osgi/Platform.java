/*
 * Finds the server's root directory and turns relative runtime paths into absolute files. The root
 * is taken from one of three places, checked in this order: an integration test system property,
 * the running OSGi configuration location, or the working directory. The root is the parent of
 * that location. getRootDirectory computes it on first use and keeps it in a static field, so
 * later calls do not see changed properties. Absolute paths are returned unchanged. Relative paths
 * resolve against the runtime data property when it is set, and otherwise against that cached
 * root.
 */
package com.dynatrace.diagnostics.sdk.osgi;

import com.dynatrace.diagnostics.sdk.file.TempFiles;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.service.datalocation.Location;

public class Platform {
	private static final Logger log = Logger.getLogger(Platform.class.getName());

	public static final String INTEGRATIONTEST_OSGI_CONFIG_ROOT_PATH_PROPERTY_NAME = "com.dynatrace.diagnostics.integrationtest.osgi.platform.configurationlocation";

	public static final String INTEGRATIONTEST_RUNTIME_DATA_PATH_PROPERTY_NAME = "com.dynatrace.diagnostics.integrationtest.runtimedata"; 

	private static File rootPath = null;

	private Platform() {
		// just hide the constructor
	}
	
	public static boolean isIntegrationTestInProcessDtServer() {
		return System.getProperty(INTEGRATIONTEST_OSGI_CONFIG_ROOT_PATH_PROPERTY_NAME) != null;
	}
	
	public static boolean isRunning() {
		return org.eclipse.core.runtime.Platform.isRunning();
	}

	public static String getRootPath() {
		String osgiConfigRoot = null;

		if (isIntegrationTestInProcessDtServer()) {
			osgiConfigRoot = System.getProperty(INTEGRATIONTEST_OSGI_CONFIG_ROOT_PATH_PROPERTY_NAME);
			log.info("Using integrationtest OSGI configuration location root path: '" + osgiConfigRoot + "'");
		}
		else 
		if (org.eclipse.core.runtime.Platform.isRunning()) {
			Location configLocation = org.eclipse.core.runtime.Platform.getConfigurationLocation();
			if (configLocation != null) {
				osgiConfigRoot = configLocation.getURL().getFile();
			}
			else {
				osgiConfigRoot = ".";
				log.warning("Unexpected OSGI configuration location root path fallback: '" + osgiConfigRoot +"'"); 
			}
		}
		else {
			osgiConfigRoot = ".";
			log.warning("Using plain JUnit fallback for OSGI configuration location root path: '" + osgiConfigRoot +"'");
		}

		// Returns the parent of the absolute location. A location of "/opt/srv/config/" gives
		// "/opt/srv". The fallback "." gives the working directory itself, because its absolute
		// form ends in "/.".
		return new File(osgiConfigRoot).getAbsoluteFile().getParent();
	}

	/**
	 * Returns the root path like getRootPath if an in-process integration test is run
	 * or the OSGi platform is running.
	 *
	 * Otherwise it returns a new temporary location.
	 * 
	 * @param subDirs the subdirectories to create on the temporary location
	 * @return the root path, or the temporary location with created subDirs
	 */
	public static String getRootPathWithTemporaryFallback(String subDirs) {
		
  		if(!isIntegrationTestInProcessDtServer() && !org.eclipse.core.runtime.Platform.isRunning()) {
  			try {
  				File tempFile = TempFiles.newTempDir().getTempFile();
  				File serverConfDir = null;
  				if (subDirs != null && !subDirs.equals("")) {
  					// subDirs is joined by plain string concatenation. "/conf" creates
  					// tempDir/conf, while "conf" would create a sibling directory named
  					// tempDirconf.
  					serverConfDir = new File(tempFile.getAbsolutePath() + subDirs);
  					serverConfDir.mkdirs();
  				}
  				// Returns the temporary directory itself, not the subdirectory created inside it.
  				return tempFile.getAbsolutePath();
			} catch (IOException e) {
				log.log(Level.WARNING, "couldn't create temporary directory", e);
				// Callers receive null when no temporary directory could be created.
				return null;
			}
  		}
  		
  		return getRootPath();
	}

	
	public static File getRootDirectory() {
		if (rootPath == null) {
			rootPath = new File(getRootPath());
		}

		return rootPath;
	} 

	public static File getAbsoluteRuntimePath(File customRootDir, String path) {
		if (customRootDir == null) {
			return getAbsoluteRuntimePath(path);
		} else {
			File file = new File(path);
			if (file.isAbsolute()) {
				return file;
			}
			// A relative path goes under the given directory. A null directory defers to the
			// standard resolution.
			return new File(customRootDir, path);
		}
	}
	
	public static File getAbsoluteRuntimePath(String path) {
		return getAbsoluteRuntimePath(path, true);
	}

	public static File getAbsoluteRuntimePath(String path, boolean considerIntegrationtestPath) {
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		String runtimeRoot = System.getProperty(INTEGRATIONTEST_RUNTIME_DATA_PATH_PROPERTY_NAME);
		// When considerIntegrationtestPath is false, the runtime data property is ignored and the
		// cached root is used instead.
		if (considerIntegrationtestPath && runtimeRoot != null) {
			try {
				return new File(runtimeRoot, path).getAbsoluteFile().getCanonicalFile();
			} catch (IOException e) {
				log.log(Level.WARNING, "IOException when retrieving canonical file of "+new File(runtimeRoot, path), e);
			}
			// Reached only when canonicalizing failed. The warning has been logged, and the
			// absolute but non-canonical path is returned.
			return new File(runtimeRoot, path).getAbsoluteFile();
		}
		return new File(getRootDirectory(), path);
	}
}
