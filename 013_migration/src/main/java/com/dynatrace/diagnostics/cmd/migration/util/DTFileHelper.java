package com.dynatrace.diagnostics.cmd.migration.util;

import com.dynatrace.diagnostics.cmd.migration.CommandExecutionException;
import com.dynatrace.diagnostics.cmd.migration.Constants;
import com.dynatrace.diagnostics.cmd.migration.args.Parameter;
import com.dynatrace.diagnostics.cmd.migration.io.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Provides some helper operations related strictly to the file(path) of method
 * parameters.
 */
public class DTFileHelper implements Constants {

	/** Filename for Dynatrace bootstrap */
	private static final String DTSERVER_FILENAME_WIN = "dtserver.exe";
	private static final String DTCOLLECTOR_FILENAME_WIN = "dtcollector.exe";
	
	/** Filename for Dynatrace bootstrap */
	public static final String DTSERVER_FILENAME_NIX = "dtserver";
	public static final String DTCOLLECTOR_FILENAME_NIX = "dtcollector";

	/** Directory String paths relative to DTHOME */
	private static final String MIGRATION_BASE_LOG_DIR = "log/migration/";
	/** Path to server */
	private static final String PATH_SERVER = "server"
			+ Constants.DIRSEP;
	/** Path to collector */
	private static final String PATH_COLLECTOR = "collector"
			+ Constants.DIRSEP;
	/** Path to server instances */
	private static final String PATH_SERVER_INSTANCE = PATH_SERVER + "instances"
			+ Constants.DIRSEP;
	/** Path to collector instances */
	private static final String PATH_COLLECTOR_INSTANCE = PATH_COLLECTOR + "instances"
			+ Constants.DIRSEP;

	/**
	 * 
	 * @param relPath
	 * @return true if the platform-slashed path contains a collector directory
	 *         or a "collector." file name part
	 * @see PathUtil#toPlatformSlash(String)
	 */
	public static boolean isCollectorFile(String relPath) {
		// Plain substring test, so "server/conf/collector.ini" also counts as a collector file. A
		// path can be both a server and a collector file.
		relPath = PathUtil.toPlatformSlash(relPath);
		return relPath.contains("collector"
				+ Constants.DIRSEP)
				|| relPath.contains("collector" + ".");
	}

	/**
	 * 
	 * @param relPath
	 * @return true if the platform-slashed path contains a server directory or
	 *         a "server." file name part
	 * @see PathUtil#toPlatformSlash(String)
	 */
	public static boolean isServerFile(String relPath) {
		relPath = PathUtil.toPlatformSlash(relPath);
		// Matches "server" followed by the separator or a dot anywhere in the path. Example:
		// "conf/server.ini" is true.
		return relPath.contains("server" + Constants.DIRSEP)
				|| relPath.contains("server" + ".");
	}

	/**
	 * Checks if the given path points to a server instance file. Works only
	 * correctly if given relPath is to be relative to DTHOME, otherwise result
	 * can be weird (can not say if our instance or not)
	 * 
	 * @param relPath
	 *            the relative path to be checked
	 * @return true if pathString points to a server instance file (relative to
	 *         DTHOME, otherwise can give strange results)
	 */
	public static boolean isServerInstanceFile(String relPath) {
		relPath = PathUtil.toPlatformSlash(relPath);
		// The instance prefix is built with DIRSEP, so the path must be converted to platform
		// slashes first, or the match fails.
		return relPath.contains(PATH_SERVER_INSTANCE);
	}

	/**
	 * Checks if the given path points to a collector instance file. Works only
	 * correctly if given relPath is to be relative to DTHOME, otherwise result
	 * can be weird (can not say if our instance or not)
	 * 
	 * @param relPath
	 *            the relative path to be checked
	 * @return true if pathString points to a collector instance file (relative
	 *         to DTHOME, otherwise can give strange results)
	 */
	public static boolean isCollectorInstanceFile(String relPath) {
		relPath = PathUtil.toPlatformSlash(relPath);
		return relPath.contains(PATH_COLLECTOR_INSTANCE);
	}

	/**
	 * Checks if the given path points to a instance file. Works only correctly
	 * if given relPath is to be relative to DTHOME, otherwise result can be
	 * weird (can not say if our instance or not)
	 * 
	 * @param relPath
	 *            the relative path to be checked
	 * @return true if pathString points to a instance file (relative to DTHOME,
	 *         otherwise can give strange results)
	 */
	public static boolean isInstanceFile(String relPath) {
		return isServerInstanceFile(relPath)
				|| isCollectorInstanceFile(relPath);
	}

	/**
	 * Checks if the given path is indeed a server - DTHOME. NOTE: SERVER and
	 * COLLECTOR can not be on the same folder!
	 * 
	 * @param dTHome
	 *            directory to check
	 * @return true if dTHome contains a dtserver launcher
	 */
	public static boolean isServerHome(File dTHome) {
		// A null or non-directory argument returns false rather than throwing.
		if (dTHome == null || !dTHome.isDirectory()) {
			return false;
		}

		File dtserver_win = new File(dTHome.getAbsolutePath(),
				DTSERVER_FILENAME_WIN);
		File dtserver_nix = new File(dTHome.getAbsolutePath(),
				DTSERVER_FILENAME_NIX);
		// Either launcher name is enough, whatever the current OS is.
		return dtserver_win.exists() || dtserver_nix.exists();
	}

	/**
	 * Checks if the given path is indeed a collector - home. NOTE: SERVER and
	 * COLLECTOR can not be on the same folder!
	 * 
	 * @param dTHome
	 *            directory to check
	 * @return true if dTHome contains a dtcollector launcher
	 */
	public static boolean isCollectorHome(File dTHome) {
		if (dTHome == null || !dTHome.isDirectory()) {
			return false;
		}

		File dtcollector_win = new File(dTHome.getAbsolutePath(),
				DTCOLLECTOR_FILENAME_WIN);
		File dtcollector_nix = new File(dTHome.getAbsolutePath(),
				DTCOLLECTOR_FILENAME_NIX);
		return dtcollector_win.exists() || dtcollector_nix.exists();
	}

	/**
	 * Checks if the given path is indeed dthome (can be either collector or
	 * server)
	 * 
	 * @param dTHome
	 *            directory to check
	 * @return true if dTHome IS a server or collector home
	 * @see #isServerHome(File)
	 * @see #isCollectorHome(File)
	 */
	public static boolean isDTHome(File dTHome) {
		return isServerHome(dTHome) || isCollectorHome(dTHome);
	}

	/**
	 * Transforms an instance-relative path to a default relative path by:
	 * "server/instances/MyServer/config.xml => server/config.xml"
	 * "collector/instances/MyServer/bootstrap.properties =>
	 * collector/bootstrap.properties"<br>
	 * (does only handle collector and server based instances, nothing else,
	 * directory and files are working without difficulties above stated)
	 * 
	 * @param relativePath
	 *            for instance: "<server|collector>/instances/<instname>/path/..."
	 *            (if the path does not match the instance pattern it is
	 *            returned as it is)
	 * @return path with removed "instances/<instname>" subfolders (works only
	 *         for st. under "collector" or "server")
	 * @see PathUtil#toPlatformSlash(String)
	 */
	public static String convertInstanceFileToDefault(String relativePath) {
		if (relativePath == null || relativePath.isEmpty()) {
			throw new IllegalArgumentException("Invalid relative path: " + relativePath);
		}
		if(isInstanceFile(relativePath)) {
			// Works on the unconverted input. Example: "server/instances/MyServer/conf/server.ini"
			// gives component "server", then "instances/MyServer/conf/server.ini", then
			// "MyServer/conf/server.ini".
			int componentSlashIndex = PathUtil.indexOfAnySlashEx(relativePath);
			String component = relativePath.substring(0, componentSlashIndex);
			relativePath = relativePath.substring(componentSlashIndex + 1);
	
			int instancesSlashIndex = PathUtil.indexOfAnySlashEx(relativePath);
			relativePath = relativePath.substring(instancesSlashIndex + 1);
	
			int instNameSlashIndex = PathUtil.indexOfAnySlash(relativePath);
			// The path named only the instance folder, e.g. "server/instances/MyServer" becomes
			// "server".
			if(instNameSlashIndex == -1) {
				relativePath = component;
			} else {
				relativePath = component + DIRSEP + relativePath.substring(instNameSlashIndex + 1);
			}
		}

		// Non-instance paths are also returned converted to platform slashes, not exactly as
		// given.
		return PathUtil.toPlatformSlash(relativePath);
	}
	
	/**
	 * @return the relative path String for the migration-log directory of
	 *         Dynatrace
	 */
	public static String getRelMigrationLogDir() {
		return MIGRATION_BASE_LOG_DIR;
	}

	/**
	 * 
	 * @param pathRelativeToDTHome
	 *            a path relative to DTHOME dir, which points to an instance
	 *            file. The correct pattern: "server/instances/MyServer/...",
	 *            slashed in platform dependent manner!
	 * @return The instance name of a path for an instance file
	 */
	public static String getInstanceName(String pathRelativeToDTHome) {
		if (pathRelativeToDTHome == null || pathRelativeToDTHome.isEmpty())
			throw new IllegalArgumentException(
					"pathRelativeToDTHome cannot be null or empty!");

		// Yields "" for a non-instance path, which the empty check below turns into an exception.
		String instanceFolder = getInstanceFolderPathRelativeToDTHome(pathRelativeToDTHome);

		// The last segment is the name: "server/instances/MyServer" gives "MyServer".
		String instanceName = new File(instanceFolder).getName();

		if (instanceFolder.trim().isEmpty()) {
			throw new IllegalArgumentException(
					"Instance name cannot be empty. pathRelativeToDTHome: "
							+ pathRelativeToDTHome);
		}

		return instanceName;
	}

	/**
	 * 
	 * @param pathRelativeToDTHome
	 *            a path relative to DTHOME dir, which points to an instance
	 *            file. The correct pattern: "server/instances/MyServer/...",
	 *            slashed in platform dependent manner!
	 * @return The instance folder in relative paths of a path for an instance
	 *         file, or an empty string if the path is no instance file
	 */
	public static String getInstanceFolderPathRelativeToDTHome(
			String pathRelativeToDTHome) {
		// Defaults to server. It is flipped only when the collector instance prefix matched.
		boolean isServerInstance = true;
		pathRelativeToDTHome = PathUtil.toPlatformSlash(pathRelativeToDTHome);

		if (!isInstanceFile(pathRelativeToDTHome)) {
			return "";
		}

		// Server is tested first, so a path matching both prefixes is treated as a server
		// instance.
		if (isServerInstanceFile(pathRelativeToDTHome)) {
			pathRelativeToDTHome = pathRelativeToDTHome.replace(
					PATH_SERVER_INSTANCE, "");
		} else if (isCollectorInstanceFile(pathRelativeToDTHome)) {
			pathRelativeToDTHome = pathRelativeToDTHome.replace(
					PATH_COLLECTOR_INSTANCE, "");
			isServerInstance = false;
		}

		// After the prefix is removed, "MyServer/conf/x" keeps only "MyServer". A leading
		// separator is dropped first. With no separator, the whole remainder is the name.
		int firstSlashIndex = pathRelativeToDTHome.indexOf(DIRSEP);
		if (firstSlashIndex == 0) {
			pathRelativeToDTHome = pathRelativeToDTHome.substring(1);
			firstSlashIndex = pathRelativeToDTHome.indexOf(DIRSEP);
		}
		if (firstSlashIndex > 0) {
			pathRelativeToDTHome = pathRelativeToDTHome.substring(0,
					firstSlashIndex);
		}

		if (isServerInstance) {
			// Re-prefixed with no trailing separator, e.g. "server/instances/MyServer" with
			// platform slashes.
			pathRelativeToDTHome = PATH_SERVER_INSTANCE + pathRelativeToDTHome;
		} else {
			pathRelativeToDTHome = PATH_COLLECTOR_INSTANCE
					+ pathRelativeToDTHome;
		}

		return pathRelativeToDTHome;
	}

	/**
	 * Returns the counterpart under the "main" instance
	 * "(/server|collector)/instances/MyInstance/conf/server.ini) =>
	 * "(/server|collector)/conf/server.ini". If the path is not an instance
	 * path, the result will be the same.
	 * 
	 * @param relativeToDTHome
	 *            a path for a file which is located under server or collector
	 *            and is an instances file: (/server|collector)/instances/...
	 * @return the "main" counter instances part of instancefile e.g.
	 *         (/server|collector)/conf/server.ini => server/conf/server.ini
	 * @see PathUtil#toPlatformSlash(String)
	 */
	public static String getPathOfMainInstanceCounterpart(
			String relativeToDTHome) {

		if (relativeToDTHome == null || relativeToDTHome.isEmpty()) {
			throw new IllegalArgumentException(
					"relativeToDTHome cannot be null or empty: "
							+ "relativeToDTHome=" + relativeToDTHome);
		}

		relativeToDTHome = PathUtil.toPlatformSlash(relativeToDTHome);

		if (isServerInstanceFile(relativeToDTHome)) {
			relativeToDTHome = relativeToDTHome.replace(PATH_SERVER_INSTANCE,
					"");
			// Drops the instance-name segment: "MyInstance/conf/server.ini" becomes
			// "conf/server.ini". If no separator remains, the name stays, giving
			// "server/MyInstance".
			int firstSlashIndex = relativeToDTHome.indexOf(DIRSEP);
			if (firstSlashIndex > -1) {
				relativeToDTHome = relativeToDTHome
						.substring(firstSlashIndex + 1);
			}

			return PATH_SERVER + relativeToDTHome;
		} else if (isCollectorInstanceFile(relativeToDTHome)) {
			relativeToDTHome = relativeToDTHome.replace(
					PATH_COLLECTOR_INSTANCE, "");
			int firstSlashIndex = relativeToDTHome.indexOf(DIRSEP);
			if (firstSlashIndex > -1) {
				relativeToDTHome = relativeToDTHome
						.substring(firstSlashIndex + 1);
			}
			return PATH_COLLECTOR + relativeToDTHome;
		}

		// Non-instance input still comes back converted to platform slashes.
		return relativeToDTHome;
	}

	/**
	 * Checks if there are running components of a DT installation and throws an
	 * {@link CommandExecutionException} in case of running components.
	 * 
	 * @param dthome
	 *            The DT Home to be checked
	 * @param dthomeName
	 *            POSSIBLE values <b>server</b> or <b>collector</b>. The
	 *            dthomeName string should the directory name of the passed
	 *            dthome. It will be taken into the error message to provide
	 *            additional information for the error.
	 * 
	 * @throws CommandExecutionException
	 *             if there are any pid files which indicate running components
	 * @throws IOException
	 *             if canonical paths cannot be resolved for good error message
	 */
	public static void checkRunning(File dthome, String dthomeName)
			throws IOException {
		// Any PID file found blocks migration. Canonical paths for the message can raise
		// IOException.
		List<File> pidFiles = PidFileHelper.findPIDFiles(dthome);

		if (pidFiles.size() != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(NEW_LINE);
			for (File pidFile : pidFiles) {
				sb.append(" ").append(pidFile.getCanonicalPath()).append(Constants.NEW_LINE);
			}
			throw new CommandExecutionException(
					"Please shut down all server, collector and instances "
							+ "before migration. Found running components in "
							+ dthomeName + " directory: " + dthome
							+ " indicated by " + sb.toString()
							+ "To override, use parameter "
							+ Parameter.SKIP_RUNNING_CHECK.getCmdForm());
		}
	}
}
