package com.dynatrace.diagnostics.cmd.migration.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Provides methods to handle PID files for Dynatrace.
 *
 */
public class PidFileHelper {
	private final static Logger log = Logger.getLogger(PidFileHelper.class.getSimpleName());

	/**
	 * Matches any name ending in "pid", with or without a dot.
	 */
	private static final FileFilter PID_FILE_FILTER = new SuffixFileFilter("pid");
	/**
	 * Find all PID files inside the given Dynatrace installation.
	 * @param dthome
	 * @return A list of Files that point to PID files. The list can be empty but never null.
	 */
	public static List<File> findPIDFiles(File dthome) throws IOException {
		// Result order is server conf, collector conf, server instances, then collector instances.
		List<File> pidFiles = new LinkedList<>();

		File serverConf = new File(dthome, "server/conf/");
		// listFiles returns null for a missing or unreadable directory, so such locations are
		// skipped silently.
		File serverConfPids[] = serverConf.listFiles(PID_FILE_FILTER);
		if (serverConfPids != null)
			Collections.addAll(pidFiles, serverConfPids);

		File collectorConf = new File(dthome, "collector/conf/");
		File[] collectorConfPids = collectorConf.listFiles(PID_FILE_FILTER);
		if (collectorConfPids != null)
			Collections.addAll(pidFiles, collectorConfPids);

		File serverInstancesConf = new File(dthome, "server/instances/");
		pidFiles.addAll(findInstancePidFiles(serverInstancesConf));

		File collectorInstancesConf = new File(dthome, "collector/instances/");
		pidFiles.addAll(findInstancePidFiles(collectorInstancesConf));

		return pidFiles;
	}

	/**
	 * Logs the absolute location of all .pid files.
	 * @param dtHome
	 */
	public static void logPidFiles(File dtHome) throws IOException {
		List<File> pidFiles = PidFileHelper.findPIDFiles(dtHome);

		// Nothing is logged when no pid files exist.
		if (!pidFiles.isEmpty()) {
			log.info("Found these pid files: ");
			for (File pidfile : pidFiles)
				log.info(" "+pidfile.getAbsolutePath());
		}
	}

	private static List<File> findInstancePidFiles(File instancesDir) throws IOException {
		List<File> pidFiles = new LinkedList<>();
		// A missing instances directory yields an empty list, but one that exists and cannot be
		// listed throws.
		if (instancesDir.exists()) { // no instances == no pid files. makes sense.
			File[] instancesDirList = instancesDir.listFiles();
			if (instancesDirList == null)
				throw new IOException("Instance file listing failed for: "+instancesDir);

			for (File instanceDir : instancesDirList) {
				// Every entry is treated as an instance directory. Plain files give a null listing
				// and are skipped.
				File instConf = new File(instanceDir, "conf/");
				File instPids[] = instConf.listFiles(PID_FILE_FILTER);
				if (instPids != null)
					Collections.addAll(pidFiles, instPids);
			}
		}

		return pidFiles;
	}
}
