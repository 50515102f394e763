package com.dynatrace.diagnostics.client;

import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.File;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Static helpers that prepare folders and start OSGi bundles when the client runs UI tests or a
 * simulation. Test mode is fixed when the class loads. Only the presence of the system properties
 * "testBundle" and "simulation" counts, not their values.
 */
public class ClientTestEnvironment {
	
	private static Logger logger = LoggerFactory.make();
	
	private static final String UI_TEST_BUNDLE = "com.dynatrace.diagnostics.client.tests";
	private static final String UI_TEST_FRAMEWORK_BUNDLE = UI_TEST_BUNDLE + ".framework";
	private static final String SIMULATION_FRAMEWORK_BUNDLE = "osgi.simulation.framework";
	private static final String UI_TEST_BUNDLE_PATH = "../../com.dynatrace.diagnostics.client.tests/";
	private static final String DATA_ROOT_FOLDER = "data";
	// path for test specific data
	private static final String DATA_TEST_SPECIFIC_DATA_PATH = "testData";
	private static final String DATA_DASHBOARD_PATH = "dashboards";
	private static final String DATA_SESSION_PATH = "sessions";
	private static final String DATA_PROFILE_PATH = "systemProfiles";
	private static final String RESTART_INFO = "restartInfo.txt";
	
	private static final String SCREENSHOTS_FAILED_PATH = "screenshotsFailed";
	
	// runtime data is temporary data during runtime of tests &
	// has to be cleaned by tests themselves
	private static final String RUNTIME_DATA_ROOT_PATH = "runtimedata";
	// path for test specific runtime data
	private static final String RUNTIME_TEST_SPECIFIC_FOLDER = "testSpecificRuntime";
	private static final String REDIRECT_CLIENT_SESSION_PATH = "clientSessions";
	
	private static final String REDIRECT_CLIENT_CONFIG_PATH = "clientconf";
	private static final String REDIRECT_SERVER_CONFIG_PATH = "serverconf";
	
	public static final String IGNORE_OVERVIEW_XML_RESULT_FILE = "com.dynatrace.diagnostics.qa.util.ignore.overview.file";
	public static final String IGNORE_OVERVIEW_ENABLED = "com.dynatrace.diagnostics.qa.util.ignore.overview.enabled";
	public static final String TEST_BUNDLE_ARGUMENT = "testBundle";
	private static final String SIMULATION_ARGUMENT = "simulation";
	public static final String TEST_BUNDLE_VM_PROPERTY = "testBundle";
	protected static final boolean RUNNING_UI_TESTS = System.getProperty(TEST_BUNDLE_ARGUMENT) != null;
	protected static final boolean RUNNING_SIMULATION = System.getProperty(SIMULATION_ARGUMENT) != null;
	private static final String SUPPRESS_EXIT_CONFIRM_DLG_ARGUMENT = "com.dynatrace.diagnostics.client.suppressExitConfirmDlg";
	/**
	 * Exit confirmation is suppressed by its own property or whenever either test mode is active.
	 */
	public static final boolean SUPPRESS_EXIT_CONFIRM_DLG = System.getProperty(SUPPRESS_EXIT_CONFIRM_DLG_ARGUMENT) != null || RUNNING_UI_TESTS || RUNNING_SIMULATION;
	
	private static final String PREVIOUS_GLOBAL_EXITCODE_STRING = "Previous global exit code:";

	protected static boolean isRunningAClientTestBundle() {
		return RUNNING_UI_TESTS || RUNNING_SIMULATION;
	}
	
	
	/**
	 * Both redirect copies land under the runtime data folder. They must run after
	 * initRuntimeData, which deletes and recreates that folder, or they would be wiped.
	 */
	protected static void initTestConfiguration() {
		// the failed screenshots folder is only cleaned if the client was not restarted,
		// so it is retained across restarts of a test run
		if(!clientTestWasRestarted()) {
			initScreenshotsFailed();			
		}
		// clean runtime data folder always as it does not have to be retained between test run restarts
		initRuntimeData();
		// set folder to redirect to
		copyClientConfFolderToRedirectFolder(getClientConfigPath());
		copyClientSessionFolderToRedirectFolder(getClientSessionsPath());
		logger.info("Copied client conf and session folder: " + getClientSessionsPath());
		
	}

	protected static void loadTestBundle() {
		// The same test as RUNNING_SIMULATION, but re-read from the system properties at call
		// time.
		if (System.getProperty(SIMULATION_ARGUMENT) != null) {
			startSimulationFramework();
		}
		
		// the UI test framework is started last
		if (RUNNING_UI_TESTS) {
			startAutomatedUITestsBundle();
		}
	}

	private static void startSimulationFramework() {
		logger.info("Starting simulation framework.");

		Bundle simulationFrameworkBundle = Platform.getBundle(SIMULATION_FRAMEWORK_BUNDLE);
		try {
			// A failed start ends the JVM with status -1 instead of throwing.
			simulationFrameworkBundle.start();
		} catch (BundleException e) {
			logger.severe("Could not start simulation framework.");
			e.printStackTrace();
			// TODO: start shutdown of client with certain exit code to signal system that client can not be started
			System.exit(-1);
		}
	}

	private static void startAutomatedUITestsBundle() {
		logger.info("Starting Client tests framework.");
		
		Bundle testBundle = Platform.getBundle(UI_TEST_FRAMEWORK_BUNDLE);
		// A missing bundle throws, while a failed start below exits the process.
		if(testBundle == null) {
			String message = "Could not find bundle " + UI_TEST_FRAMEWORK_BUNDLE + ". See .log file for details."; 
			logger.severe(message);
			throw new RuntimeException(message);
		}
		try {
			testBundle.start();
		} catch (BundleException e) {
			logger.severe("Could not start UI test framework.");
			e.printStackTrace();
			// TODO: start shutdown of client with certain exit code to signal system that client can not be started
			System.exit(-1);
		}		
	}

	/**
	 * Delete any existing redirect path and copy the current client conf folder to the redirect folder.
	 * Exits the process if the copy failed for any reason.
	 */
	private static void copyClientConfFolderToRedirectFolder(String redirectClientConfPath) {
		try {
			File redirectedClientConfFolder = new File(redirectClientConfPath);
			// The source is resolved against the working directory. The target comes through
			// getAbsoluteClientTestPath.
			File clientConfFolder = new File("./conf");
			
			if(!clientConfFolder.exists()) {
				throw new Exception("Could not find original client conf folder for redirect");
			}
			
			// if old redirected client configuration is present delete it and all of its contents first
			if(redirectedClientConfFolder.exists() && !FileTools.deleteDirectory(redirectedClientConfFolder)) {
				throw new Exception("Could not delete old redirected client conf folder");
			}
			// create redirected client configuration folder
			redirectedClientConfFolder.mkdirs();
			
			// copy folder to redirect client configuration folder,
			// excluding client.config.xml, client.properties and .svn
			FileTools.copyDirectoryFast(clientConfFolder, redirectedClientConfFolder,
					new String[] { "client.config.xml", "client.properties", ".svn"});
		} catch(Exception e) {
			System.err.println("Exception: " + e.getMessage());
			System.exit(-1);
		}
	}
	
	/**
	 * Delete any existing redirect path and copy the current client session folder to the redirect folder.
	 * Exits the process if the copy failed for any reason.
	 */
	private static void copyClientSessionFolderToRedirectFolder(String redirectClientSessionPath) {
		try {
			File redirectedClientSessionFolder = new File(redirectClientSessionPath);
			// This is the "sessions" folder in the working directory, not getDataSessionsPath.
			File clientSessionFolder = new File(DATA_SESSION_PATH);
			
			if(!clientSessionFolder.exists()) {
				throw new Exception("Could not find original client session folder for redirect: " + clientSessionFolder.getAbsolutePath());
			}
			
			// if old redirected client session folder is present delete it and all of its contents first
			if(redirectedClientSessionFolder.exists() && !FileTools.deleteDirectory(redirectedClientSessionFolder)) {
				throw new Exception("Could not delete old redirected client session folder: " + redirectedClientSessionFolder.getAbsolutePath());
			}
			// create redirected client session folder
			boolean mkdirs = redirectedClientSessionFolder.mkdirs();
			// The folder was just deleted, so false means creation really failed rather than that
			// it already existed.
			if(!mkdirs) {
				throw new Exception("Could not create redirect folder: " + redirectedClientSessionFolder.getAbsolutePath());
			}
			
			// copy folder to redirect client session folder, excluding .svn
			FileTools.copyDirectoryFast(clientSessionFolder, redirectedClientSessionFolder,
					new String[] {".svn"});
		} catch(Exception e) {
			System.err.println("Exception: " + e.getMessage());
			// TODO: start shutdown of client with certain exit code to signal system that client can not be started
			System.exit(-1);
		}
	}
	
	/**
	 * Static input data, e.g. "dashboards" becomes data/dashboards under the base folder.
	 */
	private static String getDataPathOfSubFolder (String folder) {
		return getAbsoluteClientTestPath(DATA_ROOT_FOLDER + "/" +  folder);
	}
	
	/**
	 * Data produced while tests run, e.g. "clientconf" becomes runtimedata/clientconf under the
	 * base folder.
	 */
	private static String getRuntimeDataPathOfSubfolder (String folder) {
		return getAbsoluteClientTestPath(RUNTIME_DATA_ROOT_PATH + "/" +  folder);
	}

	/**
	 * With the OSGi platform running, paths resolve under the test bundle folder two levels above
	 * the working directory. Otherwise they resolve in the working directory. For example, with
	 * working directory /a/b/c, "runtimedata" gives
	 * /a/b/c/../../com.dynatrace.diagnostics.client.tests/runtimedata. The "..": segments are not
	 * resolved.
	 */
	private static String getAbsoluteClientTestPath(String folder) {
		if(Platform.isRunning()) {
			return new File(UI_TEST_BUNDLE_PATH + "/" + folder).getAbsolutePath();
		} else {
			return new File(folder).getAbsolutePath();
		}
	}
	
	private static String getRuntimeDataPath () {
		return getAbsoluteClientTestPath(RUNTIME_DATA_ROOT_PATH);
	}
	
	/***************************************************************************
	 ** Test Data path get methods
	 ***************************************************************************/
	
	public static String getDataPathForTests () {
		return getDataPathOfSubFolder(DATA_TEST_SPECIFIC_DATA_PATH);
	}
	
	public static String getRuntimeDataPathForTests () {
		return getRuntimeDataPathOfSubfolder(RUNTIME_TEST_SPECIFIC_FOLDER);
	}
	
	public static String getDataDashboardsPath () {
		return getDataPathOfSubFolder(DATA_DASHBOARD_PATH);
	}
	
	public static String getDataSessionsPath () {
		return getDataPathOfSubFolder(DATA_SESSION_PATH);
	}
	
	public static String getDataProfilePath () {
		return getDataPathOfSubFolder(DATA_PROFILE_PATH);
	}
	
	/***************************************************************************
	 ** Test Runtime data paths
	 ***************************************************************************/
	
	public static String getClientSessionsPath() {
		return getRuntimeDataPathOfSubfolder(REDIRECT_CLIENT_SESSION_PATH);
	}
	
	public static String getServerConfigPath() {
		return getRuntimeDataPathOfSubfolder(REDIRECT_SERVER_CONFIG_PATH);
	}
	
	public static String getClientConfigPath() {
		return getRuntimeDataPathOfSubfolder(REDIRECT_CLIENT_CONFIG_PATH);
	}
	
	public static String getScreenshotsFailedPath() {
		return getAbsoluteClientTestPath(SCREENSHOTS_FAILED_PATH);
	}
	
	public static String getRestartInfoPath() {
		// Same split as getAbsoluteClientTestPath, but the file sits directly in the base folder.
		// With working directory /w and no platform running, this gives /w/./restartInfo.txt.
		if(Platform.isRunning())
		return new File(UI_TEST_BUNDLE_PATH + "/" + RESTART_INFO).getAbsolutePath();
		else 
			return new File(".").getAbsolutePath() + "/" + RESTART_INFO;
	}
	
	public static String getPreviousGlobalExitCodeString() {
		return PREVIOUS_GLOBAL_EXITCODE_STRING;
	}
	
	/***************************************************************************
	 ** Methods which can be called by tests
	 ***************************************************************************/
	
	/**
	 * Deletes all content from the test bundle runtime data folder.
	 * This method shall be called before a test and after a test to prohibit side
	 * effects from previous tests.
	 * Runtime data is data which was generated during test execution which only
	 * has relevance in its test context.
	 * 
	 * @return true if successfully cleaned folder, false otherwise
	 */
	public static boolean clearTestSpecificRuntimeData() {
		return FileTools.clearDirectory(new File(getRuntimeDataPathForTests()));
	}
	
	/***************************************************************************
	 ** Methods which init subfolders of the test data directory
	 ***************************************************************************/
	
	private static void initScreenshotsFailed() {
		initFolder(getScreenshotsFailedPath());
	}
	
	private static void initRuntimeData() {
		initFolder(getRuntimeDataPath());
	}
	
	/**
	 * Deletes and recreates the per-test runtime folder, creating missing parents. Failures throw
	 * RuntimeException.
	 */
	public static void initTestSpecificRuntimeData() {
		initFolder(getRuntimeDataPathForTests());
	}
	
	/**
	 * Deletes any existing folder with its contents, then recreates it with parents. Unlike the
	 * copy helpers, failure throws instead of exiting the process.
	 */
	private static void initFolder(String folder) {
		File file = new File(folder);
		if(file.exists()) {
			boolean deleted = FileTools.deleteDirectory(file);
			if(!deleted) {
				throw new RuntimeException("Could not delete folder: " + 
						file.getAbsolutePath() + ". This error may be caused by a test which hasn't closed all file streams.");
			}
		} 
		// mkdirs also returns false for an existing folder, but the folder was removed just above.
		if(!file.mkdirs()) {
			throw new RuntimeException("Could not create folder: " + file.getAbsolutePath());
		}
	}
	
	/* we return if there is a restarted file or not */
	public static boolean clientTestWasRestarted() {
		// Only the file's existence counts. Its content is not read here.
		File restartInfo = new File(ClientTestEnvironment.getRestartInfoPath());
		return restartInfo.exists();
	}
}
