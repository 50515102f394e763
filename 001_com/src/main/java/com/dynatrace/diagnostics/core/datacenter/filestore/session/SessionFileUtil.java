package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord.AgentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.blob.BlobPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaclass.MetaClassSessionStorageEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MeasurePoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricGroupPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.MetricPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.TimeSeriesRecordPoolEntryFactory;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.util.modern.FileTools;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * helper methods for stored sessions
 */
public final class SessionFileUtil {

	private static Logger logger = Logger.getLogger(SessionFileUtil.class.getName());
	/**
	 * Suffix of the untouched profile copy that storeApplicationConfig makes before it first
	 * overwrites a profile.
	 */
	private final static String originalProfileSuffix = ".profile.orig.xml";

	// list of all files belonging to a session
	private static Set<String> validSessionFileNames;

	static {
		// Names of the files every session directory must contain. The set cannot be changed after
		// class initialization.
		Set<String> fileNames = new HashSet<String>();

		fileNames.add(StringPoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(PathMetaIndexPoolEntryFactory.getInstance().defaultFileName());

		fileNames.add(BlobPoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(MetaClassSessionStorageEntryFactory.getInstance().defaultFileName());
		fileNames.add(AgentPoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(TimeSeriesRecordPoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(MeasurePoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(MetricPoolEntryFactory.getInstance().defaultFileName());
		fileNames.add(MetricGroupPoolEntryFactory.getInstance().defaultFileName());

		fileNames.add("apiCache.dtsf");

		fileNames.add("session.dtsf");

		validSessionFileNames = Collections.unmodifiableSet(fileNames);
	}

	/**
	 * verifies whether the specified file / directory is a valid session directory
	 *
	 * @return <code>true</code> if the given file / directory represents a valid session directory
	 */
	public static boolean isValidSessionDir(File sessionDir) {
		return isValidSessionDir(sessionDir, validSessionFileNames);
	}

	/**
	 * verifies whether the specified file / directory is a valid session directory
	 *
	 * @param sessionDir       the file / directory to verify
	 * @param requiredFileList list of files the session dir must contain
	 * @return <code>true</code> if the given file / directory represents a valid session directory
	 */
	public static boolean isValidSessionDir(File sessionDir, Collection<String> requiredFileList) {
		// A null path, a missing path or a plain file is never a session directory.
		if (sessionDir == null || !sessionDir.exists() || !sessionDir.isDirectory()) {
			return false;
		}

		File[] fileList = sessionDir.listFiles();
		// listFiles returns null on an I/O error; that counts as invalid.
		if (fileList == null) return false;

		// The copy leaves the caller's collection untouched. Each file found is removed from it,
		// and the directory is valid once none remain. Extra files are allowed, and an empty
		// required list accepts any existing directory.
		Collection<String> validFileNames = new HashSet<String>(requiredFileList);
		for (File file : fileList) {
			validFileNames.remove(file.getName());
			if (validFileNames.isEmpty()) break;
		}
		return validFileNames.isEmpty();
	}

	/**
	 * extracts the profile name of an application config file.
	 *
	 * @param profileFile the file to extract the profile name from
	 * @return the profile name
	 */
	public static String getApplicationConfigName(File profileFile) {
		// Example: "MyProfile.profile.xml" gives "MyProfile". The last occurrence is used and
		// anything after it is dropped, so "x.profile.xml.bak" gives "x".
		int index = profileFile.getName().lastIndexOf(".profile.xml");
		if (index < 0) {
			throw new IllegalArgumentException("The file " + profileFile.getAbsolutePath() + " is not a valid application config file");
		}
		return profileFile.getName().substring(0, index);
	}

	/**
	 * returns the system profile file of a session.
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the system profile xml.
	 * @throws IOException in case a file reading error occures
	 */
	public static File getApplicationConfigFile(File sessionDir) throws IOException {
		// Returns null, with a logged warning, when zero or several profile files match.
		return findSingleFile(sessionDir, SessionFileFilters.PROFILE_FILE_FILTER, false,
				"Unable to get system profile of session in directory ''{0}''",
				"The specified session directory ''{0}'' is not valid. Unable to find exactly one system profile.");
	}

	/**
	 * returns the infrastructure information file of an session
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the cmdb xml. Might be null, if there is no infrastructure information file for this sessions.
	 * @throws IOException in case a file reading error occures
	 */
	public static File getCmdbConfigFile(File sessionDir) throws IOException {
		// Returns null when no file matches.
		return findSingleFile(sessionDir, SessionFileFilters.CMDB_FILE_FILTER, true,
				"Unable to get infrastructure information of session in directory ''{0}''",
				"The specified session directory ''{0}'' doesn''t contain exactly one infrastructure information.");
	}

	/**
	 * returns the infrastructure information file of an session
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the infrastructure information. Might be null, if there is no infrastructure information file for this session.
	 * @throws IOException in case a file reading error occures
	 */
	@SuppressWarnings("unused")
	public static File getInfrastructureConfigFile(File sessionDir) throws IOException {
		return findSingleFile(sessionDir, SessionFileFilters.INFRASTRUCTURE_FILE_FILTER, true,
				"Unable to get infrastructure information of session in directory ''{0}''",
				"The specified session directory ''{0}'' doesn''t contain exactly one infrastructure information.");
	}

	/**
	 * returns the availability center information file of an session
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the availability center information xml.
	 * @throws IOException in case a file reading error occures
	 */
	public static File getAvailabilityCenterFile(File sessionDir) throws IOException {
		// Required file: returns null, with a logged warning, when zero or several files match.
		return findSingleFile(sessionDir, SessionFileFilters.AVAILABILITYCENTER_FILE_FILTER, false,
				"Unable to get availability center information of session in directory ''{0}''",
				"The specified session directory ''{0}'' doesn''t contain exactly one availability center information. Agent type information not available.");
	}


	/**
	 * returns the status center information file of an session
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the availability center information xml.
	 * @throws IOException in case a file reading error occures
	 */
	public static File getStatusCenterFile(File sessionDir) throws IOException {
		return findSingleFile(sessionDir, SessionFileFilters.STATUSCENTER_FILE_FILTER, false,
				"Unable to get availability center information of session in directory ''{0}''",
				"The specified session directory ''{0}'' doesn''t contain exactly one availability center information. Agent type information not available.");
	}

	public static File getRealtimeAnalysisMappingCenterFile(File sessionDir) throws IOException {
		// Returns null when no file matches. Several matches also give null, after a warning.
		return findSingleFile(sessionDir, SessionFileFilters.REALTIME_ANALYSIS_MAPPING_FILE_FILTER, true,
				"Unable to get realtime analysis mapping center information of session in directory ''{0}''",
				"The specified session directory ''{0}'' doesn''t contain exactly one realtime analysis mapping center information.");
	}

	/**
	 * Returns the only file that matches. A directory that cannot be listed throws IOException. An
	 * optional lookup with no match returns null. Any other count than one logs validationMessage
	 * and returns null. Both patterns receive the directory as {0}.
	 */
	private static File findSingleFile(File sessionDir, FileFilter filter, boolean optional, String errorMessage, String validationMessage) throws IOException {
		File[] fileList = sessionDir.listFiles(filter);
		if (fileList == null) { // dir could not be listed -> IO error
			throw new IOException(MessageFormat.format(errorMessage, sessionDir));
		}
		if (optional && fileList.length == 0) {
			return null;
		}
		if (fileList.length != 1) {
			// wrong file layout -> invalid file
			logger.warning(MessageFormat.format(validationMessage, sessionDir));
			return null;
		}
		return fileList[0];
	}

	/**
	 * returns the sensors xml of a session. Can be a directory in case e.g. JMX plugins have been stored
	 *
	 * @param sessionDir the directory which contains the session files
	 * @return the file representing the sensors xml. Might be a directory in case e.g. JMX plugins have been stored
	 */
	public static File getSensorsFile(File sessionDir) {
		// The archive file wins over the plugins directory. Returns null when neither exists.
		File sensors = new File(sessionDir, "sensorsplugins.dtsa");
		if (sensors.exists()) return sensors;
		sensors = new File(sessionDir, "plugins");
		if (sensors.exists()) return sensors;
		return null;
	}


	/**
	 * checks if for the specified session a backup of the system profile exists.
	 *
	 * @param sessionInfo the session info
	 * @return true if a backup exists and it is a backup stored as part of a session file. false otherwise.
	 */
	public static boolean systemProfileBackupExists(PurePathSessionInfo sessionInfo) {
		return hasProfileBackup(sessionInfo.getSystemProfileId(), sessionInfo.getDirectory());
	}

	/**
	 * returns whether a profile backup for the specified system profile exists in the specified directory.
	 *
	 * @param profileName the target profile name
	 * @param dir         the directory which stores the profiles
	 * @return true if a backup exists and it is a backup stored as part of a session file. false otherwise.
	 */
	private static boolean hasProfileBackup(String profileName, File dir) {
		// The backup sits next to the profiles and is named <profile>.profile.orig.xml.
		return new File(dir, profileName + originalProfileSuffix).exists();
	}

	private static void backupProfile(ApplicationConfig applicationConfig, File targetDir) throws IOException {
		File profile = new File(targetDir, applicationConfig.getName() + ".profile.xml");

		File mainProfileBackup = new File(targetDir, applicationConfig.getName() + originalProfileSuffix);
		FileTools.copy(profile, mainProfileBackup);
	}

	/**
	 * stores the application config into the target directory.
	 *
	 * @param applicationConfig the profile to store
	 * @param targetDir         the target directory
	 * @throws IOException in case the profile could not be stored.
	 */
	public static void storeApplicationConfig(ApplicationConfig applicationConfig, File targetDir) throws IOException {
		// The first store into a directory copies the existing profile to the backup. Later stores
		// only overwrite the profile, so the backup keeps the state from before the first change.
		File profile = new File(targetDir, applicationConfig.getName() + ".profile.xml");

		boolean hasOriginal = hasProfileBackup(applicationConfig.getName(), targetDir);
		if (!hasOriginal) backupProfile(applicationConfig, targetDir);

		XMLConfig.storeApplicationConfig(applicationConfig, profile, null);
	}

}
