/*
 * Performs the operating-system work of self-monitoring: file and directory copies, symbolic
 * links, directory creation, port checks and launching the collector. The launched collector is
 * kept in one field shared by launchProcess, waitForCollectorStart and terminateSelfmonCollector.
 * waitForCollectorStart therefore needs launchProcess to have run first. Whether a collector runs
 * elsewhere is decided by trying to lock its lock file.
 */
package com.dynatrace.diagnostics.sdk.selfmonitoring;

import com.dynatrace.diagnostics.communication.tcp.socket.SocketUtils;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.util.compatible.JvmInfo;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.google.common.base.Stopwatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.spi.FileSystemProvider;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

public final class SelfMonitoringSystemImpl implements SelfMonitoringSystem
{
	private static final DebugLogger LOG = //
		DebugLogger.useLoggerOfThisClass().logIfAnyDebugFlagIsActive(
			"com.dynatrace.diagnostics.selfmonitoring.debugAgentBasedSelfMonitoring");

	/**
	 * Last process started by launchProcess; null until then, and each launch replaces it.
	 */
	private Process collectorProcess;

	@Override
	public void copyFile(File fileFrom, File fileTo) throws IOException {
		FileTools.copy(fileFrom, fileTo);
	}

	@Override
	public void createDirectoryLink(File linkDir, File linkName) throws IOException {
		try {
			// Creates linkName as a link pointing at linkDir. UnsupportedOperationException is
			// turned into IOException so callers handle a missing symlink feature like any other
			// I/O failure.
			Files.createSymbolicLink(linkName.toPath(), linkDir.toPath());
		} catch (UnsupportedOperationException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void copyDirectory(File dirFrom, File dirTo) throws IOException {
		FileTools.copyDirectory(dirFrom, dirTo);
	}

	@Override
	public void ensureDirExists(File dir) throws IOException {
		if (!dir.exists()) {
			// mkdirs can return false when the directory appeared meanwhile; isDirectory then
			// accepts it instead of throwing.
			if (!dir.mkdirs() && !dir.isDirectory()) {
				throw new IOException("Could not create directory " + dir);
			}
		}
	}

	@Override
	public boolean isPortBound(int port) {
		return !SocketUtils.isPortAvailable(port);
	}

	@Override
	public boolean isFileExisting(File file) {
		return file.exists();
	}

	private String[] wrapWithCmd(String... cmdArray) {
		// Prepends the Windows command interpreter from ComSpec and /c, e.g. [a, b] becomes
		// [ComSpec, /c, a, b].
		String[] newArray = new String[cmdArray.length + 2];
		for (int i = 0; i < cmdArray.length; i++) {
			newArray[i + 2] = cmdArray[i];
		}
		newArray[0] = System.getenv("ComSpec");
		newArray[1] = "/c";
		return newArray;
	}

	@Override
	public void launchProcess(File workingDir, String... cmdArray) throws IOException {
		LOG.debugLogFormat(Level.INFO,
			"Launching self-monitoring collector in working directory '%s' using following commands: %s",
			workingDir, Arrays.toString(cmdArray));
		// Standard error is merged into the piped standard output, so waitForCollectorStart sees
		// both through getInputStream.
		collectorProcess = new ProcessBuilder(cmdArray)
			.directory(workingDir)
			.redirectOutput(ProcessBuilder.Redirect.PIPE)
			.redirectErrorStream(true)
			.start();
	}

	enum SelfmonCollectorStartUpState
	{
		FINE, FAILED, TIMEOUT;
	}

	/**
	 * Waits for the self-monitoring collector start.
	 *
	 * @param port
	 *            the port on which the collector listens
	 * @param startupTimeout
	 *            the max period to wait for the collector start
	 * @param timeUnit
	 *            the unit of {@code startupTimeout}
	 *
	 * @return {@code FINE}, if the collector has been started, {@code FAILED} if the collector terminated
	 *         unexpectedly, and {@code TIMEOUT} if the collector did not start within the given timeout
	 *
	 * @throws IOException
	 *             if an I/O error occurs while reading data from the self-monitoring collector process' standard out
	 */
	@Override
	public SelfmonCollectorStartUpState waitForCollectorStart(final int port, long startupTimeout, TimeUnit timeUnit)
		throws IOException {
		Stopwatch stopwatch = Stopwatch.createStarted();
		InputStream inputStream = collectorProcess.getInputStream();
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		try {
			streamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(streamReader);
			// Each pass checks, in this order, for process exit, a bound port, and then at most
			// one output character. ready() keeps read from blocking past the timeout.
			StringBuilder lineBuffer = new StringBuilder();
			// With 90 seconds the loop keeps going until more than 90000 ms have passed; the
			// checks are polled without sleeping.
			while (stopwatch.elapsed(TimeUnit.MILLISECONDS) <= timeUnit.toMillis(startupTimeout)) {
				if (!isRunning(collectorProcess)) {
					LOG.debugLog(Level.WARNING, "Self-Monitoring Collector terminated unexpectedly");
					return SelfmonCollectorStartUpState.FAILED;
				}
				if (isPortBound(port)) {
					return SelfmonCollectorStartUpState.FINE;
				}
				if (!bufferedReader.ready()) {
					continue;
				}
				int c = bufferedReader.read();
				// Characters are collected until a newline or end of stream; then the finished
				// line is checked and the buffer cleared. A line containing the termination
				// message ends the wait as FAILED.
				if (c != -1 && c != '\n') {
					lineBuffer.append((char) c);
					continue;
				}
				String line = lineBuffer.toString();
				lineBuffer.setLength(0);
				if (line.contains("dynaTrace Collector terminated")) {
					return SelfmonCollectorStartUpState.FAILED;
				}
			}
			return SelfmonCollectorStartUpState.TIMEOUT;
		} finally {
			IOUtils.closeQuietly(streamReader);
			IOUtils.closeQuietly(bufferedReader);
		}
	}

	/**
	 * exitValue throws IllegalThreadStateException while the process is alive, so the exception
	 * means running.
	 */
	private boolean isRunning(Process process) {
		try {
			process.exitValue();
		} catch (IllegalThreadStateException e) {
			return true;
		}
		return false;
	}

	@Override
	public void terminateSelfmonCollector() {
		if (collectorProcess == null) return;

		// destroy is followed by waitFor, so the method returns only after the process has exited;
		// an interrupt is restored on the thread.
		collectorProcess.destroy();
		try {
			collectorProcess.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean isWindows() {
		return SystemUtils.IS_OS_WINDOWS;
	}

	@Override
	public boolean is64BitVM() {
		return JvmInfo.is64BitVM();
	}

	@Override
	public boolean isSelfMonCollectorRunning(Path selfMonCollectorLock) {
		boolean lockFileExists = Files.exists(selfMonCollectorLock);
		// No lock file means no collector.
		if (!lockFileExists) return false;

		FileSystemProvider provider = selfMonCollectorLock.getFileSystem().provider();
		FileChannel fileChannel = null;
		FileLock fileLock = null;
		try {
			fileChannel = provider.newFileChannel(selfMonCollectorLock, EnumSet.of(StandardOpenOption.WRITE, StandardOpenOption.READ));
			// tryLock returns null when another process holds the lock, meaning the collector is
			// running. A lock this method gets itself means no holder, so the result is false.
			fileLock = fileChannel.tryLock();
			return fileLock == null;
		} catch (IOException e) {
		} catch (OverlappingFileLockException e) {
			return true;
		} finally {
			try {
				if (fileLock != null) fileLock.release(); // must be before closeQuietly()
			} catch (IOException e) {
			}

			IOUtils.closeQuietly(fileChannel);
		}

		return false;
	}

	@Override
	public Integer findFreePort(Integer selfmonPort, int startPort, int maxRetries) {
		// The given port is kept when free. Otherwise SocketUtils searches from startPort with up
		// to maxRetries attempts, and null is returned when nothing is found.
		if (selfmonPort != null && !isPortBound(selfmonPort)) {
			return selfmonPort;
		}

		LOG.debugLogFormat(Level.INFO, "Checking port range from %s to %s for an open port", startPort, maxRetries);
		return SocketUtils.findFreePort(startPort, maxRetries).orNull();
	}

}
