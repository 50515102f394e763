/*
 * Starts or attaches to a separate self-monitoring collector and arranges for the monitored
 * process to carry an agent pointing at it. launch chooses a collector config, then checks the
 * collector lock file. If a collector holds the lock, it attaches. Otherwise it checks the port,
 * prepares the working directory, launches the collector and waits for it. Then it injects the
 * agent if needed and restarts the process. Each reason for stopping early is reported through
 * SkipHandler, and file, port and process work is delegated to SelfMonitoringSystem.
 */
package com.dynatrace.diagnostics.sdk.selfmonitoring;

import com.dynatrace.diagnostics.core.MultiStartupProtector;
import com.dynatrace.diagnostics.global.configuration.CollectorConfig;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.net.HostAndPort;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;

public final class SelfMonitoringLauncher
{

	private static final Logger logger = Logger.getLogger(SelfMonitoringLauncher.class.getName());
	private static final DebugLogger debugLogger = //
		DebugLogger.useLoggerOfThisClass().logIfAnyDebugFlagIsActive(
			"com.dynatrace.diagnostics.selfmonitoring.debugAgentBasedSelfMonitoring");

	static final String agentDirName = "agent";
	static final String profilesDirName = "profiles";
	static final String libDirName = "lib";
	static final String lib64DirName = "lib64";
	static final String libdtagentSoName = "libdtagent.so";
	static final String libdtagentcoreSoName = "libdtagentcore.so";
	static final String dtagentDllName = "dtagent.dll";
	static final String dtagentcoreDllName = "dtagentcore.dll";
	static final String dtselfmonName = "dtselfmon";
	static final String dtselfmonExeName = "dtselfmon.exe";
	static final String javaName = "java";
	static final String javaExeName = "java.exe";
	static final String dtselfmonIniName = "dtselfmon.ini";
	static final String keystoreName = "keystore.jks";

	/**
	 * Read once at class load from a system property, default 0, and passed on unchanged to the
	 * collector as a -D argument.
	 */
	private static final int portOffset = SystemPropertyUtil.getIntSystemProperty("com.dynatrace.diagnostics.PortOffset", 0);

	private static final String baseDirArg = "-basedir";
	private static final String logDirArg = "-logdir";
	private static final String selfMonitoringArg = "-selfmonitoring";
	private static final String vmArg = "-vm";
	private static final String vmArgsArg = "-vmargs";
	private static final String javaHomeProperty = "java.home";

	private final File processExecutable;
	private final SelfMonitoringSystem system;
	private final SelfMonitoredProcess process;

	/**
	 * Maximum wait for the launched collector to bind its port, in seconds, default 90.
	 */
	private static final int startupTimeoutSec = Integer.getInteger(
		"com.dynatrace.diagnostics.selfmonitoring.startupCollectorTimeoutSec", 90);
	/**
	 * One value feeds both -Xms and -Xmx, so the collector starts with its whole heap; default
	 * "256M".
	 */
	private static final String heapSize = System.getProperty("com.dynatrace.diagnostics.selfmonitoring.Xmx", "256M");

	public SelfMonitoringLauncher(SelfMonitoringSystem system, SelfMonitoredProcess process) {
		this.system = system;
		this.process = process;

		File selfMonitoringWorkingDir = process.getSelfMonitoringWorkingDir();
		// Fixed at construction from the working directory that process reports at that moment.
		processExecutable = new File(selfMonitoringWorkingDir, executableName(system.isWindows()));
	}

	String agentLibraryName(boolean isWindows) {
		return isWindows ? dtagentDllName : libdtagentSoName;
	}

	String agentCoreLibraryName(boolean isWindows) {
		return isWindows ? dtagentcoreDllName : libdtagentcoreSoName;
	}

	String libraryDirName(boolean is64BitVM) {
		return is64BitVM ? lib64DirName : libDirName;
	}

	String executableName(boolean isWindows) {
		return isWindows ? dtselfmonExeName : dtselfmonName;
	}

	String javaExecutableName(boolean isWindows) {
		return isWindows ? javaExeName : javaName;
	}

	/**
	 * Starts the self-monitoring collector if required and configures the corresponding agent properties.
	 *
	 * @return the AgentParameterInfo of the self-monitoring agent if the self-monitoring collector is already
	 *         running and listening, otherwise null will be returned
	 *
	 * @throws IOException
	 *             if the self-monitoring collector start process fails
	 */
	public IniFileAgentInjector.AgentParameterInfo launch(CollectorConfig collectorConfig, SkipHandler skipHandler) throws IOException {
		// The presence of this property alone, whatever its value, disables self-monitoring.
		if (System.getProperty("com.dynatrace.diagnostics.instance") != null) {
			logger.info("Self-monitoring is not available for instance servers");
			return null;
		}

		File selfMonitoringWorkingDir = process.getSelfMonitoringWorkingDir();
		File confDir = new File(selfMonitoringWorkingDir, "conf");

		String agentPath = agentExecutablePath();
		String agentName = process.getAgentName();

		// The config stored in the self-monitoring conf directory wins; the caller's config is
		// used only when loading returns null.
		CollectorConfig config = selectConfig(process.loadCollectorConfig(confDir), collectorConfig);
		HostAndPort selfmonEndpoint = HostAndPort.fromParts(config.getAgentListenAddress(), config.getAgentListenPort());

		// The lock file is located by conf directory and listen port, so a collector on another
		// port does not count as running.
		if (system.isSelfMonCollectorRunning(MultiStartupProtector.getCollectorLockFile(confDir, selfmonEndpoint.getPort()))) {
			return attachToRunningCollector(agentPath, agentName, selfmonEndpoint, skipHandler);
		}

		debugLogger.info("No self-monitoring collector is running");

		// No collector holds the lock but the port is taken, so another program owns it and
		// nothing is started.
		if (system.isPortBound(selfmonEndpoint.getPort())) {
			skipHandler.portAlreadyInUse(selfmonEndpoint.getPort());
			return null;
		}

		// The working directory, conf files, lib and plugins must exist before the collector is
		// launched from it.
		prepareDirectories(selfMonitoringWorkingDir, confDir, config);
		InjectedAgentState injectedAgentState = process.getInjectedAgentState(selfmonEndpoint);

		// DIFFERENT_AGENT_USED aborts. SELFMON_AGENT_CONFIG_CHANGED only logs and falls through to
		// default, so it continues like the other states.
		switch (injectedAgentState) {
			case DIFFERENT_AGENT_USED:
				skipHandler.otherAgentInUse();
				return null;
			case SELFMON_AGENT_CONFIG_CHANGED:
				debugLogger.debugLogFormat(Level.INFO, "The configuration of the self-monitoring agent changed");
			default: // nothing to do
		}

		if (!startCollector(selfmonEndpoint)) {
			skipHandler.collectorStartupFailed();
			return null;
		}

		// Injection depends on the state, but restart runs on every path that reaches here. The
		// method returns null because the agent takes effect through the restart rather than the
		// returned info.
		if (injectedAgentState.isInjectionRequired()) {
			process.injectAgent(agentPath, selfmonEndpoint, process.getAgentWaitTime());
		}

		process.restart();
		return null;
	}

	private boolean startCollector(HostAndPort selfmonEndpoint) throws IOException {
		// Canonical absolute paths keep the command line independent of the working directory the
		// child is started in.
		String collectorPath = processExecutable.getCanonicalFile().getAbsolutePath();
		File logDir = new File(process.getLogDir(), "selfmonitoring").getCanonicalFile().getAbsoluteFile();

		File workingDir = process.getWorkingDir();
		system.launchProcess(workingDir, buildCommandLine(collectorPath, logDir));
		logger.info(String.format("Waiting for self-monitoring Collector startup (max: %s seconds)", startupTimeoutSec));

		SelfMonitoringSystemImpl.SelfmonCollectorStartUpState startupState = system.waitForCollectorStart(
			selfmonEndpoint.getPort(), startupTimeoutSec, TimeUnit.SECONDS);

		// The startup state is turned into a boolean here, and a failed or late collector is also
		// terminated.
		return handleStartupState(startupState);
	}

	/**
	 * FAILED and TIMEOUT both terminate the launched collector and return false; only TIMEOUT logs
	 * a warning. Any other enum value throws.
	 */
	private boolean handleStartupState(SelfMonitoringSystemImpl.SelfmonCollectorStartUpState startupState) {
		switch (startupState) {
			case FAILED:
				system.terminateSelfmonCollector();
				return false;
			case TIMEOUT:
				logger.warning(String.format(
					"Self-monitoring Collector did not start within %s seconds - the process is terminated",
					startupTimeoutSec));
				system.terminateSelfmonCollector();
				return false;
			case FINE:
				return true;
		}
		throw new IllegalStateException(String.format("The startup state '%s' is not supported", startupState));
	}

	/**
	 * With defaults the result is: collector path, -vm, the Java executable, -selfmonitoring,
	 * -basedir ., -logdir with the log path, then -vmargs -Xms256M -Xmx256M
	 * -Dcom.dynatrace.diagnostics.PortOffset=0 -Dosgi.clean=true. The VM arguments stay last,
	 * after -vmargs.
	 */
	private String[] buildCommandLine(String executableFilePath, File logDir) {
		ImmutableList.Builder<String> builder = ImmutableList.builder();
		builder.add(executableFilePath);
		builder.add(vmArg, javaExecutablePath());
		builder.add(selfMonitoringArg);
		builder.add(baseDirArg, ".");
		builder.add(logDirArg, logDir.getAbsolutePath());
		builder.add(vmArgsArg, initialHeapArg(), maxHeapArg(), portOffsetArg(), osgiCleanArg());
		return builder.build().toArray(new String[0]);
	}

	/**
	 * Uses the Java installation of the JVM running this code, e.g. java.home plus bin/java.exe on
	 * Windows.
	 */
	private String javaExecutablePath() {
		return FileUtils.getFile(System.getProperty(javaHomeProperty), "bin",
			javaExecutableName(system.isWindows())).getAbsolutePath();
	}

	private String portOffsetArg() {
		return "-Dcom.dynatrace.diagnostics.PortOffset=" + portOffset;
	}

	private String initialHeapArg() {
		return "-Xms" + heapSize;
	}

	private String maxHeapArg() {
		return "-Xmx" + heapSize;
	}

	private String osgiCleanArg() {
		return "-Dosgi.clean=true";
	}

	private IniFileAgentInjector.AgentParameterInfo attachToRunningCollector(String agentPath, String agentName,
		HostAndPort selfmonEndpoint, SkipHandler skipHandler) throws IOException {
		// The lock says a collector is running, so a bound port is taken as that collector
		// listening.
		if (system.isPortBound(selfmonEndpoint.getPort())) {
			if (shouldInjectAgent(agentName, selfmonEndpoint)) {
				debugLogger.info("Self-monitoring collector is running, but the agent is not injected or the injected "
					+ "agent is not configured correctly");
				process.injectAgent(agentPath, selfmonEndpoint, process.getAgentWaitTime());
				process.restart();
			}
			// Both a fresh injection and an already valid agent end here, and the returned info
			// describes the agent for this endpoint.
			skipHandler.processAlreadyRunning();
			return new IniFileAgentInjector.AgentParameterInfo(agentPath, selfmonEndpoint.getHostText(),
				selfmonEndpoint.getPort(), agentName, true, process.getAgentWaitTime());
		}
		// The lock is held but the port is free, so the collector is treated as not usable and
		// null is returned.
		skipHandler.collectorIsRunningButNotListenToPort(selfmonEndpoint.getPort());
		return null;
	}

	private boolean shouldInjectAgent(String agentName, HostAndPort selfmonEndpoint) {
		InjectedAgentState injectedAgentState = process.getInjectedAgentState(selfmonEndpoint);

		// Injection is needed when no agent is present or the self-monitoring agent's config
		// changed; a valid or foreign agent is left alone. A state not listed here throws.
		switch (injectedAgentState) {
			case NO_AGENT_PRESENT:
			case SELFMON_AGENT_CONFIG_CHANGED:
				return true;
			case VALID_SELFMON_AGENT_INJECTED:
			case DIFFERENT_AGENT_USED:
				return false;
		}
		throw new IllegalArgumentException(String.format("The injected agent status '%s' is not supported", injectedAgentState));
	}

	private CollectorConfig selectConfig(CollectorConfig config1, CollectorConfig config2) {
		// Returns config2 only when config1 is null; both null yields null.
		CollectorConfig config = config1 == null ? config2 : config1;
		return config;
	}

	/**
	 * Disables the agent based self-monitoring.
	 *
	 * @param restartServer
	 *            Restart the server after disabling agent based self-monitoring
	 *
	 * @throws IOException
	 *             if an error occurred during removing the agent property from the ini file or on restarting
	 *             the server
	 */
	public void disableSelfMonitoring(boolean restartServer) throws IOException {
		debugLogger.info("Disabling agent based self-monitoring - restart server if required is "
			+ BooleanUtils.toStringOnOff(restartServer));
		// removeAgent always runs first. Restart happens only when it returns true and
		// restartServer is set.
		if (process.removeAgent() && restartServer) {
			logger.info("Agent property has been removed from ini file - the server is restarted");
			process.restart();
		}
	}

	private void prepareDirectories(File selfmonWorkingDir, File confDir, CollectorConfig config) throws IOException {
		File selfMonitoringWorkingDir = process.getSelfMonitoringWorkingDir();
		system.ensureDirExists(selfMonitoringWorkingDir);

		prepareInstallation(selfmonWorkingDir, confDir, config);
	}

	private String agentExecutablePath() {
		boolean windows = system.isWindows();
		String libraryDir = libraryDirName(system.is64BitVM());
		String agentLibraryName = agentLibraryName(windows);

		// The path is relative to the current directory. On a 64-bit Linux VM it becomes
		// ./selfmonitoring/agent/lib64/libdtagent.so.
		File agentPath = FileUtils.getFile(".", "selfmonitoring", agentDirName, libraryDir, agentLibraryName);
		return toPortablePath(agentPath);
	}

	private String toPortablePath(File file) {
		// Backslashes become forward slashes, so a Windows path such as
		// .\selfmonitoring\agent\lib\dtagent.dll is written the same way on every OS.
		return file.toString().replace('\\', '/');
	}

	/**
	 * Directories are created before the files placed in them: working dir, conf, conf/profiles.
	 * Then come the collector config, system profile and sensors, and finally lib and plugins
	 * mirrored from the process.
	 */
	void prepareInstallation(File selfMonitoringWorkingDir, File confDir, CollectorConfig config) throws IOException {
		system.ensureDirExists(selfMonitoringWorkingDir);
		system.ensureDirExists(confDir);

		File profilesDir = new File(confDir, profilesDirName);
		system.ensureDirExists(profilesDir);
		process.ensureCollectorConfigExists(confDir, config);
		process.createSelfMonitoringSystemProfile(profilesDir);
		process.copySensors(confDir);

		File libDir = new File(selfMonitoringWorkingDir, libDirName);
		linkOrCopyDirectory(process.getLibDir(), libDir);

		File pluginsDir = new File(selfMonitoringWorkingDir, "plugins");
		linkOrCopyDirectory(process.getPluginsDir(), pluginsDir);
	}

	private void linkOrCopyDirectory(File sourceDir, File targetDir) throws IOException {
		// An existing target is kept as it is and not refreshed, even if its content differs from
		// the source.
		if (system.isFileExisting(targetDir)) {
			debugLogger.debugLogFormat(Level.INFO, "Directory '%s' already exists", targetDir.getAbsolutePath());
		} else {
			try {
				system.createDirectoryLink(sourceDir, targetDir);
			} catch (IOException e) {
				// Link creation failed, including on filesystems without symlink support, so the
				// target is created and filled with a full copy.
				logger.info("Unable to create link to directory " + sourceDir.getAbsolutePath() + ". Creating a copy instead.");
				targetDir.mkdirs();
				system.copyDirectory(sourceDir, targetDir);
			}
		}
	}

	public void shutdown() {
		// Only affects a collector launched through this system object; otherwise nothing happens.
		system.terminateSelfmonCollector();
	}

	/**
	 * Receives each reason why launch or attach does not start a new collector or returns without
	 * agent info.
	 */
	public interface SkipHandler
	{
		void processAlreadyRunning();

		void portAlreadyInUse(int port);

		void otherAgentInUse();

		void collectorIsRunningButNotListenToPort(int port);

		void collectorStartupFailed();
	}

	public File getProcessExecutable() {
		return processExecutable;
	}
}
