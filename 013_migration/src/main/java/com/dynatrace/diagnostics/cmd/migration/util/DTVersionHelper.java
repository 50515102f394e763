package com.dynatrace.diagnostics.cmd.migration.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * Helper which is used to detect DT version(s)
 */
public class DTVersionHelper {

	/** Logging */
	private static final Logger log = Logger.getLogger(DTVersionHelper.class
			.getSimpleName());

	/**
	 * Stripped from the folder name to get the version: "update_6.3.0.1234" gives "6.3.0.1234".
	 */
	private static final String UPDATE_PREFIX = "update_";

	/**
	 * Checks for an update under the folder. (there can be which are sub
	 * directories to an 'updates' folder which is marked as active in it itself)
	 * 
	 * @param baseDir
	 *            folder to start looking for updates
	 * @return if a active updates is deployed to the folder, return the version
	 *         string (the folder name), else returns null.
	 */
	private static String getActiveUpdate(File baseDir) {
		// Stays null when there is no updates folder or no folder carries the ".active" marker.
		String activeVersion = null;
		File updatesFolder = new File(baseDir, "updates");
		if (updatesFolder.exists()) {
			File[] updateFolders = updatesFolder.listFiles();

			String folderName;
			if(updateFolders != null) {
				// The first marked folder in listFiles order wins. That order is unspecified, so
				// with several marked folders the choice is not defined.
				for (File childFolder : updateFolders) {
					folderName = childFolder.getName();
					if (childFolder.isDirectory()
							&& folderName.startsWith(UPDATE_PREFIX)
							&& new File(childFolder, ".active").exists()) {
						
						activeVersion = folderName.substring(UPDATE_PREFIX.length());
						break;
					}
				}
			} else {
				// Reached when "updates" exists but listFiles returns null, i.e. it is not a
				// directory or could not be read.
				log.warning("Updates folder non existent: " + updatesFolder);
			}
		}

		return activeVersion;
	}

	/**
	 * @param baseDir
	 *            the basedir: sub-directories: "lib/agentres.jar"
	 * @return version string of a Dynatrace baseInstall, which was not updated
	 *         at all
	 * @throws IOException
	 * @throws IllegalStateException
	 *             if version cannot be derived
	 * @throws IllegalArgumentException
	 *             if baseDir is null or non-existent
	 */
	private static String getAgentresInstallVersion(File baseDir)
			throws IOException {
		if (baseDir == null || !baseDir.exists()) {
			throw new IllegalArgumentException(
					"baseDir cannot be null or non-existent!");
		}

		File activeAgentRes = new File(baseDir, "lib/agentres.jar");
		if (!activeAgentRes.exists() || !activeAgentRes.isFile()
				|| !activeAgentRes.canRead()) {
			throw new IllegalStateException(
					"Error determining installer version from: "
							+ activeAgentRes.getCanonicalPath());
		}

		// Closed in finally, so the jar is released on every exit, including the exceptions below.
		FileInputStream fileStream = new FileInputStream(activeAgentRes);
		JarInputStream jarStream;
		try {
			jarStream = new JarInputStream(fileStream);
		} catch (IOException e) {
			fileStream.close();
			throw e;
		}
		try {
			Manifest manifest = jarStream.getManifest();
			if (manifest == null) {
				// A missing manifest throws IllegalArgumentException, while a missing version
				// throws IllegalStateException.
				throw new IllegalArgumentException(
						"Invalid agentres (no manifest found): "
								+ activeAgentRes);
			}
			
			// check for agentres version
			String implVersion = manifest.getMainAttributes().getValue("Implementation-Version");
			if(implVersion == null || implVersion.isEmpty()) {
				throw new IllegalStateException("Agentres did not contain a valid version! file=" + activeAgentRes 
						+ ", version=" + implVersion);
			}
			
			return implVersion;
		} finally {
			jarStream.close();
		}
	}

	/**
	 * Determines the active version of installation under the given dir<br>
	 * 
	 * The given folder is checked for a sub-directory "updates": if updates
	 * can be found, the active update is picked based on the marker file
	 * ".active" under the update sub-folders. If no updates can be found or no
	 * folder has been marked active, the version is derived from
	 * 'agentres.jar'
	 * 
	 * @param baseDir
	 *            which contains a sub-folder 'updates' and 'lib/agentres.jar'.
	 * @return pair of:
	 *         <ol>
	 *         <li>true if an activated update has been found, false if the
	 *         install version was used (unmodified)</li>
	 *         <li>string version of last identfied and activated update
	 *         directory name if such has been found. If no update has been
	 *         found/marked as active, the version given in 'agentres.jar' will
	 *         be returned</li>
	 *         </ol>
	 * @throws IOException
	 *             on error opening agentres.jar
	 */
	private static Pair<Boolean, String> getActiveVersion(File baseDir)
			throws IOException {
		String activeVersion = getActiveUpdate(baseDir);

		// Taken before the fallback assigns activeVersion, so it reflects only whether an update
		// was found.
		boolean updateActive = activeVersion != null;
		if (activeVersion == null) {
			activeVersion = getAgentresInstallVersion(baseDir);
		}

		return Pair.create(updateActive, activeVersion);
	}

	/**
	 * @param dtHome
	 * @param instanceName
	 * @return Pair of:
	 *         <ol>
	 *         <li>true if the agent has been updated, false if the activator
	 *         jar is still versioned by the "agentres.jar" version</li>
	 *         <li>String Version of the active update or of "agentres.jar"</li>
	 *         </ol>
	 * @throws IOException
	 *             on error opening agentres.jar
	 */
	public static Pair<Boolean, String> getActiveCollectorInstanceVersion(
			File dtHome, String instanceName) throws IOException {

		if (!DTFileHelper.isCollectorHome(dtHome)) {
			throw new IllegalStateException(
					"Directory does not contain a collector installation: " + dtHome);
		}

		if (instanceName == null || instanceName.isEmpty()) {
			throw new IllegalArgumentException(
					"Instancename cannot be null or empty! dtHome=" + dtHome);
		}
		
		// Updates are looked up under the instance folder. The fallback version below comes from
		// the collector's own agentres.jar, not the instance.
		File instanceFolder = new File(dtHome, "collector/instances/" + instanceName);
		if(!instanceFolder.exists() || !instanceFolder.isDirectory()) {
			throw new IllegalArgumentException("Invalid instance folder: " + instanceFolder);
		}

		String activeVersion = getActiveUpdate(instanceFolder);
		boolean updateActive = activeVersion != null;

		if (activeVersion == null) {
			activeVersion = getAgentresInstallVersion(new File(dtHome, "collector"));
		}

		return Pair.create(updateActive, activeVersion);
	}

	/**
	 * 
	 * @param dtHome
	 *            dtHome folder
	 * @return pair of:<br>
	 *         1st arg: true if the agent has been updated, false if the
	 *         activator jar is still versioned by the "agentres.jar" version<br>
	 *         2nd arg: String Version of the active update or of
	 *         "agentres.jar"
	 */
	public static Pair<Boolean, String> getActiveCollectorVersion(File dtHome)
			throws IOException {

		if (!DTFileHelper.isCollectorHome(dtHome)) {
			throw new IllegalStateException(
					"Directory does not contain a collector installation: " + dtHome);
		}
		// The checks are delegated to getActiveVersion, so a missing or unreadable agentres.jar
		// raises IllegalStateException there.
		return getActiveVersion(new File(dtHome, "collector"));
	}

	/**
	 * @param dtHome
	 *            dtHome folder of the server
	 * @return {@link #getActiveVersion(File)} on "dtHome/server"
	 * @throws IOException 
	 */
	public static Pair<Boolean, String> getActiveServerVersion(File dtHome) throws IOException{
		if (!DTFileHelper.isServerHome(dtHome)) {
			throw new IllegalStateException(
					"Directory does not contain a server installation: " + dtHome);
		}
		
		return getActiveVersion(new File(dtHome, "server"));
	}

	/**
	 * Derives the install version from the server plugins folder
	 * ("server/conf/plugins", "conf/plugins" or "plugins") by the version of
	 * the 'c.d.d.autoupdate.client.common_' plugin, or else from the version
	 * of the bootstrap hook jar in "collector/plugins".
	 * 
	 * @param dirDtHome
	 *            the location which could contain a DT installation
	 * @return the installation version or null if no correct install version
	 *         could be derived
	 */
	public static DTVersion getInstallVersion(File dirDtHome) {

		// Unlike DTFileHelper.isDTHome, an unusable directory throws here instead of returning
		// false.
		if (dirDtHome == null || !dirDtHome.isDirectory()) {
			throw new IllegalArgumentException("dirDtHome must not be null "
					+ "and must exist and be a directory! dirDtHome="
					+ dirDtHome);
		}

		// server: conf-plugins: find 'c.d.d.autoupdate.client.common'
		File dtServerConfPluginsHomeFound = null;
		// Precedence is server/conf/plugins, then conf/plugins, then plugins. The first existing
		// directory wins even if it holds no matching plugin.
		File dtServerConfPluginsHome = new File(dirDtHome.getAbsolutePath()
				+ "/server/conf/plugins");
		if (dtServerConfPluginsHome.isDirectory()) {
			dtServerConfPluginsHomeFound = dtServerConfPluginsHome;
		}

		dtServerConfPluginsHome = new File(dirDtHome.getAbsolutePath()
				+ "/conf/plugins");
		if (dtServerConfPluginsHomeFound == null
				&& dtServerConfPluginsHome.isDirectory()) {
			dtServerConfPluginsHomeFound = dtServerConfPluginsHome;
		}

		dtServerConfPluginsHome = new File(
				dirDtHome.getAbsolutePath() + "/plugins");
		if (dtServerConfPluginsHomeFound == null
				&& dtServerConfPluginsHome.isDirectory()) {
			dtServerConfPluginsHomeFound = dtServerConfPluginsHome;
		}

		// folder: "c.d.d.autoupdate.client.common_#VERSION"
		String searchDirPatten = "c.d.d.autoupdate.client.common_";
		String version;
		DTVersion parsedVersion;
		if (dtServerConfPluginsHomeFound != null) {
			
			String[] pluginsList = dtServerConfPluginsHomeFound.list();
			if(pluginsList != null) {
				
				// The first entry that parses wins. File.list order is unspecified. Entries that
				// do not parse are skipped.
				for (String subdir : pluginsList) {
					if (subdir.startsWith(searchDirPatten)) {
						// "c.d.d.autoupdate.client.common_6.3.0.1234" gives "6.3.0.1234". Any
						// trailing suffix makes parse return null.
						version = subdir.substring(searchDirPatten.length())
								.trim();
						parsedVersion = DTVersion.parse(version);
						if (parsedVersion != null) {
							return parsedVersion;
						}
					}
				}
				
			} else {
				log.warning("Plugins folder not found: " + dtServerConfPluginsHomeFound);
			}
		}

		// if not a server installation which has been detected w/ this folder -
		// and pattern look for hook jar instead
		File collectorPluginsDir = new File(dirDtHome.getAbsolutePath()
				+ "/collector/plugins");
		// search for .../com.dynatrace.diagnostics.bootstrap.hook_#UPDATE_VERSION.jar
		if (collectorPluginsDir.exists() && collectorPluginsDir.isDirectory()) {
			
			String[] pluginsList = collectorPluginsDir.list();
			if(pluginsList != null) {
				String prefix;
				int extIndex;
				for (String file : pluginsList) {
					// Reached also when a server plugins folder existed but held no parsable
					// plugin.
					prefix = "com.dynatrace.diagnostics.bootstrap.hook_";
					if (file.startsWith(prefix)) {
						version = file.substring(prefix.length());
						// Cut at the first ".jar":
						// "com.dynatrace.diagnostics.bootstrap.hook_6.3.0.1234.jar" gives
						// "6.3.0.1234".
						extIndex = version.indexOf(".jar");
						if(extIndex != -1) {
							version = version.substring(0, extIndex);
							parsedVersion = DTVersion.parse(version);
							if (parsedVersion != null) {
								return parsedVersion;
							}
						}
					}
				}
			} else {
				log.warning("Plugins folder not found: " + collectorPluginsDir);
			}

		}

		// No usable version gives null rather than an exception. Oversized version numbers can
		// still throw NumberFormatException from DTVersion.parse.
		return null;
	}

}
