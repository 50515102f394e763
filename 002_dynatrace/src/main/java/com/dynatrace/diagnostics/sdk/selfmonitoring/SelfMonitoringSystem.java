package com.dynatrace.diagnostics.sdk.selfmonitoring;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Everything related to the system (e.g. FileSystem, Sockets or Processes) is extracted to this interface and its
 * implementation {@link SelfMonitoringSystemImpl}.
 */
public interface SelfMonitoringSystem
{
	void copyFile(File fileFrom, File fileTo) throws IOException;

	/**
	 * The link name must not exist yet.
	 */
	void createDirectoryLink(File linkDir, File linkName) throws IOException;

	/**
	 * Copies the directory content; used when a link cannot be created.
	 */
	void copyDirectory(File dirFrom, File dirTo) throws IOException;

	void ensureDirExists(File dir) throws IOException;

	boolean isPortBound(int port);

	boolean isFileExisting(File file);

	void launchProcess(File workingDir, String... cmdArray) throws IOException;

	boolean isWindows();

	boolean is64BitVM();

	/**
	 * True while another process or this JVM holds the lock on the file.
	 */
	boolean isSelfMonCollectorRunning(Path selfMonCollectorLock);

	/**
	 * Returns the preferred port if it is free, otherwise scans from startPort. Returns null if no
	 * port is free.
	 */
	Integer findFreePort(Integer port, int startPort, int maxRetries);

	void terminateSelfmonCollector();

	SelfMonitoringSystemImpl.SelfmonCollectorStartUpState waitForCollectorStart(int selfmonPort, long startupTimeout,
		TimeUnit timeUnit) throws IOException;

}
