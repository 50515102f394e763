package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.core.plugin.AbstractPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.ActionPluginScheduleConfig;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfigSetChangedListener;
import com.dynatrace.diagnostics.global.configuration.LoggingConfig;
import com.dynatrace.diagnostics.pdk.Action;
import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.ActionV2;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.Monitor;
import com.dynatrace.diagnostics.pdk.MonitorEnvironment;
import com.dynatrace.diagnostics.pdk.Plugin;
import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.pdk.PurePath;
import com.dynatrace.diagnostics.pdk.Sensitivity;
import com.dynatrace.diagnostics.pdk.SourceType;
import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.pdk.Task;
import com.dynatrace.diagnostics.pdk.TaskEnvironment;
import com.dynatrace.diagnostics.pdk.Violation;
import com.dynatrace.diagnostics.scheduling.api.JobCenterListener;
import com.dynatrace.diagnostics.scheduling.api.Outcome;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.HostServiceSpecificConfig;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.plugins.logging.CompressingFileHandler;
import com.dynatrace.diagnostics.sdk.plugins.logging.DelegationHandler;
import com.dynatrace.diagnostics.sdk.plugins.logging.PluginLogFormatter;
import com.dynatrace.diagnostics.sdk.plugins.logging.PluginRootLogger;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.LogManager;
import com.dynatrace.diagnostics.util.modern.logging.RootLogger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipError;

/**
 * Manager to execute User Plugins.
 * 
 */
public class UserPluginManager implements PluginTypeConfigSetChangedListener, JobCenterListener, PluginRoleListener {

	/** Text message used for veto. */
	private static final String roleBundleMissingMessage = "Role bundle missing: ";
	/** Text message used for veto. */
	private static final String pluginBundleMissingMessage = "Plugin bundle missing: ";
	private static final String pluginBundleMissingWarning = "Plugin bundle missing: ";
	/** Text message used for veto. */
	private static final String roleInfoMissingMessage = "Role information for plugin role missing: ";
	/** Text message used for veto. */
	private static final String typeInfoMissingMessage = "Type information for plugin key missing: ";
	/** Text message used for veto. */
	private static final String typeProviderMissingMessage = "Type information provider missing";
	/** Text message used for veto. */
	private static final String configurationMissingMessage = "Configuration missing";

	private static final String multipleIncidentsProperty = "com.dynatrace.diagnostics.plugins.action.multipleincidents";
	/**
	 * The two timeouts add up: a hanging tearDown holds its caller for about 40 seconds before the
	 * thread is stopped.
	 */
	private static final int threadJoinTimeoutMillis = 30000;
	private static final int threadGraceTimeoutMillis = 10000;

	private final static String debugLogPropertyName = "com.dynatrace.diagnostics.plugins.action.debugLog"; 
	private static final DebugFlagUtils.DebugFlag debugLogFlag = DebugFlagUtils.getBooleanFlag(debugLogPropertyName, false);
	
	private final Map<String, Level> loggerLevels = new HashMap<String, Level>();

	/**
	 * Logging level used for logging method calls on plugins.
	 */
	public static final Level LOG_LEVEL = Level.FINE;
	private final static Logger logger = Logger.getLogger(UserPluginManager.class.getName());

	private final PluginLogFormatter logFormatter = new PluginLogFormatter();

	/**
	 * Read from a system property at construction; setActionHandleMultipleIncidents overrides it
	 * later.
	 */
	private boolean handleMultipleIncidents = Boolean.getBoolean(multipleIncidentsProperty);

	/**
	 * Contains all plugin containers currently known.
	 * The key in this map identifies either a schedule (with a unique key and system profile)
	 * or an action environment.
	 */
	private final Map<PluginContainerIdentifier, PluginContainer> containers;
	/**
	 * Hash of each action container's property keys and values, used by refreshActionHash to
	 * detect changed rule action settings. Entries are dropped whenever the container is removed
	 * or the action is torn down.
	 */
	private final Map<PluginContainerIdentifier, Integer> actionHashes = Collections.synchronizedMap(new HashMap<PluginContainerIdentifier, Integer>());
	
	private final MonitorSubscriptionInterface monitorSubscriptions;
	private final List<NotificationEntry> notificationEntries;
	private final ServerAccessAuthority serverAccessAuthority;
	
	/** Used to load Plugin implementations. */
	private PluginInstantiator pluginInstantiator;

	/** Used to resolve Plugin keys to Plugin Config instances. */
	private PluginTypeConfigurationProvider typeConfigProvider;

	/** Handler to direct the plugin log output to the destination specified in the properties. */
	private DelegationHandler logDelegation;

	private int serverId = -1;

	/**
	 * Constructs a new UserPluginmanager instance.
	 * @param monitorSubscriptions The subscription interface to pull and push measures.
	 * @param port The port reported in the startup log message.
	 * @param pluginConfigProvider Used to resolve Plugin keys to Plugin Config instances.
	 * @param logFilePath Logpath for the pluginlogger
	 * @param config LoggingConfiguration with all relevant logging related configuration properties.
	 */
	public UserPluginManager(MonitorSubscriptionInterface monitorSubscriptions, int port, 
			PluginTypeConfigurationProvider pluginConfigProvider, String logFilePath, 
			LoggingConfig config, ServerAccessAuthority serverAccessAuthority) {

		containers = new HashMap<PluginContainerIdentifier, PluginContainer>();		
		this.monitorSubscriptions = monitorSubscriptions;
		this.notificationEntries = new LinkedList<NotificationEntry>();
		this.typeConfigProvider = pluginConfigProvider;
		this.serverAccessAuthority = serverAccessAuthority;
		pluginInstantiator = new PluginInstantiator();

		// init logging delegation and plugin root logger
		try {
			// A failure here is only logged at FINE, and construction continues.
			logDelegation = PluginRootLogger.init(config.getLogfileMaxBytes(), config.getLogfileMaxFiles(), 
					config.getLogConsoleLevel());
			logDelegation.setLogFilePath(logFilePath);
		} catch (Exception e) {
			if (logger.isLoggable(LOG_LEVEL)) {
				logger.log(LOG_LEVEL, "Error on init PluginRootLogger:" + e.toString());
			}
		}

		// The host name is used only in the startup message; "localhost" is the fallback when
		// lookup fails.
		String hostName = "localhost";
		try {
			hostName = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception e) {
		}

		hostName += ":" + port;

		if (logger.isLoggable(Level.INFO)) {
			logger.info("Plugin manager started on " + hostName);
		}
	}

	/**
	 * Sets the id for the server 
	 * @param serverId id of the server
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	
	/**
	 * Post an incident in the internal queue for execution
	 * 
	 * @param incident
	 *            the incident to be stored.
	 */
	public void addIncident(Incident incident, RuleActionConfig ruleActionConfig, String systemProfile) {
		
		// Debug logging runs before the null check so that null incidents are also reported.
		if (debugLogFlag.getValue()) {
			if (incident != null) {
				logger.info("new incident: " + incident.getIncidentRule().getName() + ", systemprofile: " + systemProfile);
				Collection<Violation> violations = incident.getViolations();
				if (violations != null) {
					for (Violation violation: violations) {
						String measureName = violation.getViolatedMeasure().getName();
						SourceType sourceType = violation.getViolatedMeasure().getSource().getSourceType();
						logger.info("-- violating measure: " + measureName + ", sourceType=" + sourceType);
					}
				} else {
					logger.info(" -- no violations --");
				}
			} else {
				logger.info("new incident: null!");
			}
		}
		
		// Incidents reach the queue only when there is a rule action config and its type is active
		// and loaded and its role is loaded. Everything else is dropped without notice.
		if (incident == null) {
			return;
		}
		if (ruleActionConfig != null) {
			PluginTypeConfig typeConfig = getPluginTypeConfigurationProvider().getPluginTypeConfig(ruleActionConfig.getKey());
			if (typeConfig == null) {
				return;
			}
			if (!typeConfig.isActive() || !typeConfig.isExtensionLoaded()) {
				return;
			}
			PluginRole roleConfig = typeConfig.getRolePlugin(ruleActionConfig.getRoleKey());
			if (roleConfig == null) {
				return;
			}
			if (!roleConfig.isExtensionLoaded()) {
				return;
			}
			NotificationEntry entry = new NotificationEntry(incident, ruleActionConfig, systemProfile);
			synchronized (notificationEntries) {
				notificationEntries.add(entry);
			}
		}
	}

	/**
	 * Shutdown the plugin manager.
	 */
	public void shutdown() {
		// Iterates without the containers lock and calls tearDown directly on this thread, with no
		// timeout. The containers stay in the map.
		Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = containers.entrySet().iterator();
		Map.Entry<PluginContainerIdentifier, PluginContainer> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			tearDownPlugin(entry.getKey(), entry.getValue());
		}

	}

	/**
	 * Executes User Plugin (Task, Monitor or Action)
	 * @param host The host on which the task is executed or <code>null</code> if this configuration is not bound to a host.
	 * @param config The plugin configuration.
	 * @param propertyConfigs Host and Service specific values for the plugin properties which match property types with the same key as property keys referenced by the dynamic elements of monitor configurations
	 * @param tryRun Indicates if this execution is part of a 'try run', or it is an actual execution during regular operation. 
	 * 							In case of a 'try run', the measures parameter contains the currently unsaved monitor measures.
	 * @param measures Monitor only. If tryRun is true, contains the list of measures currently configured for this monitor (possibly unsaved). If tryRun is false, the parameter is ignored.
	 * @param feedback the feedback of this execution, used to register the Plugins interface implementations.
	 * @return the exitstatus of the execution, if something went wrong then the statuscode is one of 
	 * <li>ErrorInternal (problem inside a plugin call) or</li>
	 * <li>ErrorDynatraceServer (Internal problem) with a message describing this problem.</li> 
	 */
	public InternalStatus executePlugin(final HostImpl host, final AbstractPluginScheduleConfig config, final List<PluginPropertyInstanceConfig> propertyConfigs, final boolean tryRun, final List<MonitorMeasure30Impl> measures, final TaskFeedbackInterface feedback) {
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();
		final int type = instanceConfig.getRoleType();
		if (typeConfigProvider == null) {
			final String msg = "No type information provider available";
			if (logger.isLoggable(Level.FINE)) {				
				logger.fine("Cannot execute Plugin: " + instanceConfig.getRoleKey() + ": " + msg);
			}
			return new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), Status.StatusCode.ErrorDynatraceServer.getBaseCode(), msg, null, null);
		}
		final PluginTypeConfig typeConfig = typeConfigProvider.getPluginTypeConfig(instanceConfig.getKey());
		if (typeConfig == null) {
			final String msg = "No type information available";
			if (logger.isLoggable(Level.FINE)) {				
				logger.fine("Cannot execute Plugin: " + instanceConfig.getRoleKey() + ": " + msg);
			}
			return new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), Status.StatusCode.ErrorDynatraceServer.getBaseCode(), msg, null, null);
		}
		final PluginRole roleImplementation = typeConfig.getRolePlugin(instanceConfig.getRoleKey());
		if (roleImplementation == null) {
			final String msg = "No role type information available";
			if (logger.isLoggable(Level.FINE)) {				
				logger.fine("Cannot execute Plugin: " + instanceConfig.getRoleKey() + ": " + msg);
			}
			return new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), Status.StatusCode.ErrorDynatraceServer.getBaseCode(), msg, null, null);
		}
		
		InternalStatus status = null;
		// role type 1: action
		if (type == 1) {
			status = executeActionIncidents(host, config, propertyConfigs, tryRun, measures, feedback, typeConfig, roleImplementation);   
		} else {
			// Use one executing plugin per Job, identified by its schedule key.
			final PluginContainerIdentifier identifier = createContainerIdentifier(host, feedback);
			// Run plugin (include everything in try-catch to avoid bad plugins to crash the server)
			status = runPlugin(host, config, propertyConfigs, tryRun, measures, feedback, typeConfig, roleImplementation, identifier, null);
		}
		
		// make sure that we return valid status objects
		if (status == null) {
			status = new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), 
					Status.StatusCode.ErrorDynatraceServer.getBaseCode(), "Invalid status", "Plugin returned null as status", null);
		}
		// Any status carrying a stack trace is also written to the server log.
		if (status.getStackTrace() != null) {
			logger.warning(status.getExceptionClassName() + " - " + 
					status.getExceptionMessage() + "\n" + 
					status.getStackTrace());
		}
		
		return status;			
	}

	private InternalStatus executeActionIncidents(final HostImpl host,
			final AbstractPluginScheduleConfig config, final List<PluginPropertyInstanceConfig> propertyConfigs,
			final boolean tryRun, final List<MonitorMeasure30Impl> measures, final TaskFeedbackInterface feedback,
			final PluginTypeConfig typeContainer, final PluginRole roleImplementation) {

		InternalStatus status = null;
		final Map<ActionEnvironmentKey, ActionEnvironment30Impl> incidentsMap =
			collectActionEnvironments(feedback, config.getPluginConfig(), typeContainer, roleImplementation, tryRun);
		for (Iterator<Map.Entry<ActionEnvironmentKey, ActionEnvironment30Impl>> it = incidentsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<ActionEnvironmentKey, ActionEnvironment30Impl> entry = it.next();
			final ActionEnvironmentKey key = entry.getKey();
			final ActionEnvironment30Impl actionEnvironment = entry.getValue();
			
			// Environments without incidents are skipped. If all of them are skipped this method
			// returns null, which executePlugin turns into an "Invalid status" error.
			if (actionEnvironment == null || actionEnvironment.getIncidents() == null || actionEnvironment.getIncidents().size() <= 0) {
				continue;
			}
			
			// Use one executing plugin per Job and per Rule Action. 
			final PluginContainerIdentifier pluginContainerIdentifier = new PluginContainerIdentifier(key);
			
			// Assign permissions if a user is set
			assignServerAccess(actionEnvironment);			
			
			if (handleMultipleIncidents) {
				if (debugLogFlag.getValue()) {
					logger.info("handling Multiple Incidents");
				}
				// Run plugin (include everything in try-catch to avoid bad plugins to crash the server)
				status = runPlugin(host, config, propertyConfigs, tryRun, measures, feedback, typeContainer, roleImplementation, 
						pluginContainerIdentifier, actionEnvironment);
			
			} else {
				// Run plugin for every incident separately
				status = executeIncidentsSeparately(host, config, propertyConfigs, tryRun, measures, feedback, typeContainer, roleImplementation, 
						pluginContainerIdentifier, actionEnvironment);
			}
		}
	
		// Only the status of the last environment iterated is returned. HashMap iteration order
		// decides which one that is.
		return status;
	}

	private InternalStatus executeIncidentsSeparately(final HostImpl host,
			final AbstractPluginScheduleConfig config, final List<PluginPropertyInstanceConfig> propertyConfigs,
			final boolean tryRun, final List<MonitorMeasure30Impl> measures, final TaskFeedbackInterface feedback,
			final PluginTypeConfig typeContainer, final PluginRole roleImplementation,
			final PluginContainerIdentifier identifier, final ActionEnvironment30Impl actionEnvironment) {

		InternalStatus status = null;
		// The incident list is copied because setIncidents replaces the environment's list during
		// the loop. The original list is restored once all incidents have run.
		final List<Incident> incidents = new ArrayList<Incident>(actionEnvironment.getIncidents());
		for (Iterator<Incident> it = incidents.iterator(); it.hasNext();) {
			final Incident incident = it.next();
			actionEnvironment.setIncidents(Collections.singletonList(incident));
			InternalStatus executionStatus = runPlugin(host, config, propertyConfigs, tryRun, measures, 
					feedback, typeContainer, roleImplementation, identifier, actionEnvironment);

			// Reset status to the status of the execution with the highest
			// error code
			logFormatter.setTaskLabel(null);
			// The overall status is the execution with the largest status code. Ties keep the
			// earlier one.
			if (status == null) {
				status = executionStatus;
			} else if (status.getStatus() < executionStatus.getStatus()) {
				status = executionStatus;
			}
		}
		actionEnvironment.setIncidents(incidents);
		return status;
	}

	private InternalStatus runPlugin(final HostImpl host, final AbstractPluginScheduleConfig config,
			final List<PluginPropertyInstanceConfig> propertyConfigs, final boolean tryRun, final List<MonitorMeasure30Impl> measures, 
			final TaskFeedbackInterface feedback, final PluginTypeConfig typeConfig, final PluginRole roleImplementation,
			final PluginContainerIdentifier identifier, final ActionEnvironment30Impl actionEnvironment) {
		String stage = "";
		
		final ClassLoader callerContextClassLoader = Thread.currentThread().getContextClassLoader();
		InternalStatus status = null;
		PluginContainer container = null;
		final ExecutePluginValuesBean bv = new ExecutePluginValuesBean();
		bv.pluginCallActive = false;
		
		// create a timestamp for managing measure-references
		final long timestamp = monitorSubscriptions == null ? -1 : monitorSubscriptions.getReferenceManagerCreationTimestamp();

		PluginInstanceConfig instanceConfig = config.getPluginConfig();
		try {
			if (logger.isLoggable(LOG_LEVEL)) {				
				logger.log(LOG_LEVEL, "executePlugin roleKey=" + instanceConfig.getRoleKey() + " scheduleKey=" + identifier + " tryRun=" + tryRun);
			}
			
			container = getOrCreateContainer(identifier);
			
			// Update Plugin classes
			if (container.classUpdateRequested) {
			    // reloadContainer leaves plugin null, so the creation branch below builds a fresh
			    // instance from the current class.
			    reloadContainer(instanceConfig, identifier, container);				
			} else {
				// Update config
				if (container.configOutdated) {
					// The flag is cleared before the update, so a failed update is not retried on
					// the next run unless another change sets it again.
					container.configOutdated = false;
					container.environment.updateConfig(typeConfig);
					if (! container.environment.isUpdatePassed()) {
						return new InternalStatus(
								Status.StatusCode.ErrorDynatraceServer.getCode(),
								Status.StatusCode.ErrorDynatraceServer.getBaseCode(),
								"Updating plugin instance configuration failed. Plugin execution canceled.", null, null);
					}
					// Tearing down and nulling the environment makes the setup branch below run
					// again with the new configuration on this same call.
					try {
						tearDownPlugin(identifier, container);
					} finally {
						container.environment = null;
					}
				}
			}
			Level level = typeConfig.getLogLevel();

			// Get object to execute
			if (container.plugin == null) {
				// Initialize Plugin instance and TaskEnvironment
				try{
					if (logger.isLoggable(LOG_LEVEL)) {				
						logger.log(LOG_LEVEL, "Creating new instance of Plugin: " + instanceConfig.getRoleKey());
					}
					container.containerType = instanceConfig.getRoleType();
					initPluginInstance(instanceConfig.getRoleKey(), roleImplementation.getClassname(), container, level, tryRun);
					checkPluginType(container);
				} catch (Exception e) {
					final String msg = "No instance available";
					if (logger.isLoggable(Level.FINE)) {				
						logger.log(Level.FINE, "Cannot execute Plugin: " + instanceConfig.getRoleKey() + ": " + msg, e);
					}
					return new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), 
							Status.StatusCode.ErrorDynatraceServer.getBaseCode(), msg, null, e);
				}
			} 

			setPluginLogLevel(
					instanceConfig.getRoleKey(),
					level);

			// Call setup method if needed (container types: 4 task, 2 monitor, 1 action)
			if (container.environment == null) {
				if (container.containerType == 4) {
					stage = "Calling setup() for task";
					status = setupTask(bv, container, host, config, tryRun, feedback, typeConfig);
				} else
				if (container.containerType == 2) {
					stage = "Calling setup() for monitor";
					status = setupMonitor(bv, container, host, config, propertyConfigs,
							tryRun, measures, feedback, typeConfig, identifier);
				} else 
				if (container.containerType == 1) {
					stage = "Calling setup() for action";
					status = setupAction(bv, container, host, config, tryRun, feedback, typeConfig, actionEnvironment);
				}
				// A non-null status here means the environment rejected its configuration before
				// the plugin was called.
				if (status != null) {
					return status;
				}
				InternalStatus internalStatus = toInternalStatus(bv.result);
				if (logger.isLoggable(LOG_LEVEL)) {				
					logger.log(LOG_LEVEL, buildStatusMessage("Setup status of Plugin ", instanceConfig, internalStatus));
				}
				// Any base status other than Success or PartialSuccess counts as a failed setup.
				// The plugin is not executed, and finishContainerExecution tears the instance down
				// instead of reusing it.
				container.setupFailed = internalStatus.getBaseStatus() != Status.StatusCode.Success.getBaseCode() && 
					internalStatus.getBaseStatus() != Status.StatusCode.PartialSuccess.getBaseCode();
				if (container.setupFailed) { 
					return internalStatus;
				}
			}
			// Also covers reused environments whose configuration was updated elsewhere after
			// their setup.
			if (!container.environment.isUpdatePassed()) {
				return new InternalStatus(
						Status.StatusCode.ErrorDynatraceServer.getCode(),
						Status.StatusCode.ErrorDynatraceServer.getBaseCode(),
						"Updating plugin instance configuration failed. Plugin execution canceled.", null, null);
			}

			status = null;
			
			feedback.startProgress(100);// The plugin APIs don't have progress
										// states, so set it here to 100
			// Start Plugin execution
			if (container.containerType == 4) {
				stage = "Executing task";
				status = executeTask(config,feedback, container, bv);
			} else
			if (container.containerType == 2) {
				stage = "Executing monitor";
				status = executeMonitor(config, tryRun, measures, feedback,
						container, identifier, timestamp, bv);
			} else 
			if (container.containerType == 1) {
				stage = "Executing action";
				status = executeAction(config,
						feedback, container, callerContextClassLoader, bv);
				// An Action is set up and torn down on every execution. An ActionV2 keeps its
				// environment and instance for the following executions of the same container.
				if (container.plugin instanceof Action) {	// only tear down if it is not ActionV2
					try {
						tearDownPlugin(identifier, container);
					} finally {
						container.environment = null;
					}
				}
			}
			feedback.setProgress(100);// The plugin APIs don't have progress
										// states, so set it here to 100
			if (status == null) {
				status = toInternalStatus(bv.result);
			}
			if (logger.isLoggable(LOG_LEVEL)) {	
				logger.log(LOG_LEVEL, buildStatusMessage("Execution status of Plugin ", instanceConfig, status));
			}
		} catch (ThreadDeath e) {
			// ThreadDeath is rethrown before the generic Throwable handler so that a Thread.stop()
			// on this thread still ends it instead of being reported as a plugin failure.
			throw e;	// rethrow propperly, in case that it was called e.g., by Thread.stop()
		} catch (Throwable t) {
			// Only ThreadDeath and VirtualMachineErrors other than StackOverflowError and ZipError
			// escape this method. Every other Throwable, these two errors included, becomes a
			// failed status, so a plugin that recurses too deeply or reads a broken archive does
			// not take the calling scheduler thread down.
			if (t instanceof VirtualMachineError
					&& !(t instanceof StackOverflowError)
					&& !(t instanceof ZipError)) {
				throw (VirtualMachineError) t;
			}
			// pluginCallActive is true only between the assignment before a plugin call and the
			// reset after it. A throw at that point is blamed on the plugin (internal error);
			// anywhere else it is reported as a server-side error.
			if (bv.pluginCallActive) {	// If we threw the error from the side of the plugin call
				status = new InternalStatus(
						Status.StatusCode.ErrorInternal.getCode(),
						Status.StatusCode.ErrorInternal.getBaseCode(), stage
								+ " failed", null, t);
			} else {	// The error was thrown by our code, either due to the plugin interface, the environment or this server itself.
				status = new InternalStatus(
						Status.StatusCode.ErrorDynatraceServer.getCode(),
						Status.StatusCode.ErrorDynatraceServer.getBaseCode(), stage
								+ " failed", null, t);
			}
			status.setOutcome(Outcome.failed);
		} finally {
			// Every plugin call switches the context class loader to the plugin's own loader. This
			// restores the scheduler thread's loader whether the call returned, threw or was
			// vetoed by an early return.
			Thread.currentThread()
					.setContextClassLoader(callerContextClassLoader);
			resetLogContext();
			resetLogContext();
			
			// A role add or remove that arrives while the container is running only sets
			// classUpdateRequested. The request is honoured here, after the run, so the next
			// execution loads the plugin class afresh.
			if (container != null && identifier != null && container.classUpdateRequested) {
			    reloadContainer(instanceConfig, identifier, container);				
			}
		}

		return status;
	}

	private PluginContainerIdentifier createContainerIdentifier(final HostImpl host, final TaskFeedbackInterface feedback) {
		PluginContainerIdentifier pluginContainerIdentifier;
		// No host, or runtime id 0, gives one container per schedule and system profile. Otherwise
		// each host of a monitor schedule gets its own container.
		if (host == null || host.getRuntimeId() == 0) {
			pluginContainerIdentifier = new PluginContainerIdentifier(
					new ScheduleKey(feedback.getScheduleId(),
							feedback.getSystemProfileId()));
		} else {
			pluginContainerIdentifier = new PluginContainerIdentifier(
					new HostMonitorScheduleKey(
							feedback.getScheduleId(), feedback
									.getSystemProfileId(), host
									.getRuntimeId()));
		}
		return pluginContainerIdentifier;
	}

	private PluginContainer getOrCreateContainer(
			final PluginContainerIdentifier identifier) {
		PluginContainer container;
		synchronized (containers) {
			// Get Plugin container for the current identifier
			container = containers.get(identifier);
			// Containers are created on demand, so executions also work for schedules never
			// announced through notifyTaskScheduled.
			if (container == null) {
				container = new PluginContainer(null, null, null, 0, null);
				containers.put(identifier, container);
				container.running = true;
			} else {
				// An existing container is expected to have been marked running by
				// notifyExecutionStarting. The flag is forced on here so the container is not
				// removed while it runs.
				if (!container.running) {
					container.running = true;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Invalid schedule key " + identifier
								+ " running flag of container is set to false");
					}
				}
				refreshActionHash(identifier, container);
			}

		}
		return container;
	}

	/**
	 * Only action containers whose environment is an ActionEnvironment30Impl are checked. A
	 * changed hash of the rule action's properties marks the container outdated, and runPlugin
	 * then sets it up again.
	 */
	private void refreshActionHash(PluginContainerIdentifier identifier,
			PluginContainer container) {
		if (identifier.getActionEnvironmentKey() != null 
				&& container.environment instanceof ActionEnvironment30Impl) {
			final Integer storedHash = actionHashes.get(identifier);
			if (storedHash == null) {
				logger.warning("There should be a hash value for an existing action");
			} else {
				RuleActionConfig ruleActionConfig = ((ActionEnvironment30Impl) container.environment).getRuleActionConfig();
				if (ruleActionConfig != null) {
					final int hash = computeActionHash(ruleActionConfig);
					// storedHash is unboxed here, so the hash values are compared numerically, not
					// by Integer identity.
					if (storedHash != hash) {
						container.configOutdated = true;
						actionHashes.put(identifier, hash);
					}
				}
			}
		}
	}

	private InternalStatus setupTask(final ExecutePluginValuesBean bv, 
			final PluginContainer container, final HostImpl host,
			final AbstractPluginScheduleConfig config, final boolean tryRun,
			final TaskFeedbackInterface feedback, final PluginTypeConfig typeConfig)
			throws Exception {
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();
		TaskEnvironment30Impl environment = new TaskEnvironment30Impl(host, instanceConfig, typeConfig, tryRun, feedback);
		if (!environment.isUpdatePassed()) {
			return new InternalStatus(
					Status.StatusCode.ErrorDynatraceServer.getCode(),
					Status.StatusCode.ErrorDynatraceServer.getBaseCode(),
					"Updating plugin instance configuration failed. Plugin execution canceled.", null, null);
		}
		container.environment = environment;
		setLogProperties(instanceConfig.getRoleKey(),feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		bv.result = ((Task) container.plugin).setup(environment);
		bv.pluginCallActive = false;
		return null;
	}

	private InternalStatus setupMonitor(final ExecutePluginValuesBean bv, 
			final PluginContainer container,
			final HostImpl host, final AbstractPluginScheduleConfig config, 
			final List<PluginPropertyInstanceConfig> propertyConfigs, 
			final boolean tryRun,
			final List<MonitorMeasure30Impl> measures,
			final TaskFeedbackInterface feedback, 
			final PluginTypeConfig typeConfig, final PluginContainerIdentifier identifier)
				throws Exception {
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();
		// Host-specific property values are applied to a clone, not to the schedule's own config
		// object.
		final MonitorEnvironment30Impl environment = new MonitorEnvironment30Impl(host, instanceConfig.clone(), typeConfig, tryRun, feedback);
		if (propertyConfigs != null) {
			environment.applyHostServiceSpecificConfigs(propertyConfigs, typeConfig);
		}
		if (!environment.isUpdatePassed()) {
			return new InternalStatus(
					Status.StatusCode.ErrorDynatraceServer.getCode(),
					Status.StatusCode.ErrorDynatraceServer.getBaseCode(),
					"Updating plugin instance configuration failed. Plugin execution canceled.", null, null);
		}

		// Retrieve measures and set them to the environment
		if(tryRun) {
			bv.measures = measures;
		} else {
			// Measures come from the master monitor's subscriptions, in the system profile of this
			// container.
			bv.measures = loadMeasureSubscriptions(new ScheduleKey(((MonitorPluginScheduleConfig)config).getMasterMonitorKeyId(), identifier.getScheduleKey().getSystemProfileId()));
		}
		environment.setMeasures(bv.measures);

		container.environment = environment;
		setLogProperties(instanceConfig.getRoleKey(),feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		bv.result = ((Monitor) container.plugin).setup(environment);
		bv.pluginCallActive = false;

		return null;
	}

	@SuppressWarnings("deprecation")
	private InternalStatus setupAction(final ExecutePluginValuesBean bv, 
			final PluginContainer container, final HostImpl host,
			final AbstractPluginScheduleConfig config, final boolean tryRun, 
			final TaskFeedbackInterface feedback, final PluginTypeConfig typeConfig, 
			final ActionEnvironment30Impl actionEnvironment)
												throws Exception {
		if (!actionEnvironment.isUpdatePassed()) {
			return new InternalStatus(
					Status.StatusCode.ErrorDynatraceServer.getCode(),
					Status.StatusCode.ErrorDynatraceServer.getBaseCode(),
					"Updating plugin instance configuration failed. Plugin execution canceled.", null, null);
		}
		container.environment = actionEnvironment;
		setLogProperties(config.getPluginConfig().getRoleKey(), feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		if (container.plugin instanceof ActionV2) {
			bv.result = ((ActionV2) container.plugin).setup(actionEnvironment);
		} else {
			bv.result = ((Action) container.plugin).setup(actionEnvironment);
		}
		bv.pluginCallActive = false;
		return null;
	}

	@SuppressWarnings("deprecation")
	private InternalStatus executeTask(final AbstractPluginScheduleConfig config, final TaskFeedbackInterface feedback, 
			final PluginContainer container, final ExecutePluginValuesBean bv) throws ThreadDeath, VirtualMachineError,
			Exception {
		InternalStatus status;
		// Use a task environment to execute the task
		TaskEnvironment30Impl environment = (TaskEnvironment30Impl) container.environment;
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();
		setLogProperties(instanceConfig.getRoleKey(),feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		bv.result = ((Task) container.plugin).execute(environment);
		bv.pluginCallActive = false;
		status = null;
		return status;
	}

	@SuppressWarnings("deprecation")
	private InternalStatus executeMonitor(final AbstractPluginScheduleConfig config, final boolean tryRun,
			final List<MonitorMeasure30Impl> measures, final TaskFeedbackInterface feedback,
			final PluginContainer container, final PluginContainerIdentifier identifier, final long timestamp, final ExecutePluginValuesBean bv)
												throws ThreadDeath,
			VirtualMachineError, Exception {
		final MonitorEnvironment30Impl environment = (MonitorEnvironment30Impl) container.environment;
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();

		final String masterMonitorKeyId = ((MonitorPluginScheduleConfig) config).getMasterMonitorKeyId();
		final List<MonitorMeasure30Impl> monitorMeasures;
		// bv is new on every runPlugin call, so measures set during setup are reused only when
		// setup ran in this same call. Otherwise subscriptions are loaded on every execution.
		if (bv.measures == null) {
			// measures were not set during setup
			if (tryRun) {
				monitorMeasures = measures;
			} else {
				monitorMeasures = loadMeasureSubscriptions(new ScheduleKey(masterMonitorKeyId, identifier.getScheduleKey().getSystemProfileId()));
			}
		} else {
			monitorMeasures = bv.measures;
		}
		environment.setMeasures(monitorMeasures);

		setLogProperties(instanceConfig.getRoleKey(),feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		bv.result = ((Monitor) container.plugin).execute(environment);
		bv.pluginCallActive = false;
		// A null status from a monitor counts as a plugin fault (internal error), whereas
		// toInternalStatus treats null as a server error.
		final InternalMonitorStatus status = toInternalMonitorStatus(bv.result, null);

		// if execution was neither successful nor a partial success the
		// measures are not processed
		if (status.getBaseStatus() == Status.StatusCode.Success.getBaseCode()
				|| status.getBaseStatus() == Status.StatusCode.PartialSuccess
						.getBaseCode()) {
			
			// create measurement maps
			final Map<String, Number> measurements = new HashMap<String, Number>();
			
			final Map<MonitorMeasureKey, Number> measurementKeys = new HashMap<MonitorMeasureKey, Number>();
			
			for (MonitorMeasure30Impl measure : environment.getMeasures()) {
				String measureName = measure.getMeasureName();
				// A duplicate display name gets the metric group appended, e.g. a second "CPU"
				// becomes "CPU (group)". If that name also exists, the later value replaces the
				// earlier one.
				if (measurements.containsKey(measureName)) {
					measureName += " (" + measure.getMetricGroupName() + ")";
				}
				measurements.put(measureName, measure.getMeasurement());
				// Static measures are keyed by runtime id with no tags. Dynamic measures below
				// keep their tagged keys.
				measurementKeys.put(new MonitorMeasureKey(measure.getRuntimeId(), null), measure.getMeasurement());				
			}	
			for (Map.Entry<MonitorMeasureKey, MonitorMeasure30Impl> entry : environment.getDynamicMeasures().entrySet()) {
				final MonitorMeasure30Impl measure30Impl = entry.getValue();
				String measureName = buildMeasureName(measure30Impl, entry.getKey());
				if (measurements.containsKey(measureName)) {
					measureName += " (" + measure30Impl.getMetricGroupName() + ")";
				}
				measurements.put(measureName, measure30Impl.getMeasurement());
				measurementKeys.put(entry.getKey(), measure30Impl.getMeasurement());
			}

			// process
			if (!tryRun) {
				if (logger.isLoggable(LOG_LEVEL)) {				
					logger.log(LOG_LEVEL, "Processing measurements from monitor " + 
							identifier + " (" + measurements.size() + ") " + measurements);
				}
				monitorSubscriptions.processResult(
						feedback.getSystemProfileId(),
						masterMonitorKeyId,
						measurementKeys, 
						(HostImpl) environment.getHost(), 
						timestamp);
				
			}

			status.setMeasurements(measurements);
		}
		return status;
	}

	@SuppressWarnings("deprecation")
	private InternalStatus executeAction(final AbstractPluginScheduleConfig config, 
			final TaskFeedbackInterface feedback, final PluginContainer container,
			final ClassLoader callerContextClassloader, final ExecutePluginValuesBean bv)
			throws Exception {
		InternalStatus status;
		// Use an action environment to execute the action
		final ActionEnvironment30Impl environment = (ActionEnvironment30Impl) container.environment;
		final PluginInstanceConfig instanceConfig = config.getPluginConfig();
		setLogProperties(instanceConfig.getRoleKey(),feedback.getScheduleId());
		Thread.currentThread().setContextClassLoader(container.classLoader);
		bv.pluginCallActive = true; // If we cross the border to the plugin stage from now on, don't intercept server errors
		if (container.plugin instanceof ActionV2) {
			bv.result = ((ActionV2) container.plugin).execute(environment);
		} else {
			bv.result = ((Action) container.plugin).execute(environment);
		}
		bv.pluginCallActive = false;
		status = null;
		return status;
	}

	/**
	 * Appends each tag as " (key,value)" in map order, e.g. "Load" with tag host=a gives "Load
	 * (host,a)".
	 */
	private String buildMeasureName(final MonitorMeasure30Impl measure30Impl, final MonitorMeasureKey key) {
		final StringBuilder sb = new StringBuilder(64);
		sb.append(measure30Impl.getMeasureName());

		if (key.getTags() != null) {
			for (Map.Entry<String, Object> tag : key.getTags().entrySet()) {
				sb.append(" (").append(tag.getKey()).append(",").append(tag.getValue()).append(")");
			}			
		}
		
		return sb.toString();
	}
	
	/** 
	 * Assigns a server access warrant to an action
	 * if the action has a plugin config with a user set.
	 */
	@SuppressWarnings("deprecation")
	private void assignServerAccess(final ActionEnvironment30Impl environment) {
		if (environment == null) {
			return;
		}
		final PluginInstanceConfig pluginInstanceConfig = environment.workingPluginConfig;
		if (pluginInstanceConfig == null) {
			return;
		}
		String actionName = pluginInstanceConfig.getUser();

		// A null or empty user means no warrant is issued.
		if (actionName == null || actionName.isEmpty()) {
			return; // unrestricted
		}

		if (serverAccessAuthority != null) {
			environment.setServerAccess(serverAccessAuthority.issueWarrant(actionName));
		}
	}

	private void reloadContainer(final PluginInstanceConfig instanceConfig, 
	        final PluginContainerIdentifier identifier, final PluginContainer container) {
		// setStopped comes first so a plugin still inside execute sees the stop request before
		// tearDown runs. The finally block empties the container even when tearDown fails, which
		// forces a new instance on the next run.
		synchronized (container) {
			container.classUpdateRequested = false;
			if (logger.isLoggable(LOG_LEVEL)) {
				// The config is used only for the log message and may be null.
				if (instanceConfig != null) {
					logger.log(LOG_LEVEL, "Class update for Plugin: " + instanceConfig.getRoleKey());
				} else {
					logger.log(LOG_LEVEL, "Class update for Plugin with class: " + (container.plugin == null ? "null" : container.plugin.getClass()));
				}
			}
			try {
				if (container.environment != null) {
					container.environment.setStopped(true);
				}
				tearDownWithTimeout(identifier, container);
			} finally {
				container.plugin = null;
				container.classLoader = null;
				container.environment = null;
			}
		}
	}

	private String buildStatusMessage(final String prefixMessage, final PluginInstanceConfig instanceConfig, final InternalStatus status) {
		StringBuilder sb = new StringBuilder(prefixMessage);
		sb.append(instanceConfig.getRoleKey());
		sb.append(": Code=").append(status.getStatus());
		if (status.getShortMessage() != null) {
			sb.append(" ShortMessage=\"");
			sb.append(status.getShortMessage()).append('"');
		}
		if (status.getMessage() != null) {
			sb.append(" Message=\"");
			sb.append(status.getMessage()).append('"');
		}
		if (status.getExceptionClassName() != null) {
			sb.append(" Exception=").append(status.getExceptionClassName());
		}
		if (status.getExceptionMessage() != null) {
			sb.append('(').append(status.getExceptionMessage()).append(')');
		}
		return sb.toString();
	}

	/**
	 * This method is called when we want to cancel the execution of the Plugin
	 * belonging to the specified TaskFeedbackInterface. This interface is passed
	 * only to the executePlugin method. This handler is called asynchronously
	 * while the Plugin might be running. The implementation therefore needs to
	 * make sure that no errors happen due to the fact that the Plugin might
	 * still be running. This method is only called for monitors.
	 * 
	 * @param feedback
	 *            The TaskFeedbackInterface belonging to the Plugin which shall
	 *            be canceled.
	 */
	public void interruptMonitorPlugin(final TaskFeedbackInterface feedback) {
		// Matches on schedule id and system profile only, so every per-host container of the
		// monitor schedule is signalled.
		final PluginContainerIdentifier identifier = new PluginContainerIdentifier(
				new ScheduleKey(feedback.getScheduleId(), feedback
						.getSystemProfileId()));

		synchronized (containers) {

			for (Map.Entry<PluginContainerIdentifier, PluginContainer> entry : containers
					.entrySet()) {

				final PluginContainerIdentifier container_identifier = entry
						.getKey();

				if (container_identifier.getScheduleKey() != null
						&& container_identifier
						.getScheduleKey()
						.getScheduleId()
						.equals(
								identifier.getScheduleKey().getScheduleId())
						&& container_identifier
								.getScheduleKey()
								.getSystemProfileId()
								.equals(
										identifier.getScheduleKey()
												.getSystemProfileId())) {

					final PluginContainer container = entry.getValue();

					if (null == container || null == container.environment
							|| !container.running) {
						continue;
					}
					container.environment.setStopped(true);
				}
			}
		}
	}
	
	/**
	 * This method is called when we want to cancel the execution of the Plugin
	 * belonging to the specified TaskFeedbackInterface. This interface is passed
	 * only to the executePlugin method. This handler is called asynchronously
	 * while the Plugin might be running. The implementation therefore needs to
	 * make sure that no errors happen due to the fact that the Plugin might
	 * still be running.
	 * 
	 * @param feedback
	 *            The TaskFeedbackInterface belonging to the Plugin which shall
	 *            be canceled.
	 */
	public void interruptPlugin(final TaskFeedbackInterface feedback) {
		final PluginContainerIdentifier identifier = new PluginContainerIdentifier(
				new ScheduleKey(feedback.getScheduleId(), feedback
						.getSystemProfileId()));

		if (logger.isLoggable(LOG_LEVEL)) {	
			logger.log(LOG_LEVEL, "interruptPlugin: " + identifier);
		}
		
		// Only the container under the exact plain schedule key is signalled. Per-host containers
		// are not found by this lookup.
		synchronized (containers) {

			final PluginContainer container = containers.get(identifier);

			if (null == container || null == container.environment || !container.running) {
				return;
			}

			container.environment.setStopped(true);
		}
	}

	/**
	 * Called when a job is scheduled. Creates the plugin containers for the schedule and
	 * adds the plugin config and role names to the passed map.
	 */
	@Override
	public void notifyTaskScheduled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {
		
		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}		
		// Non-plugin schedules are ignored by all scheduler callbacks.
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}
		if (configuration.getParam() == null) {
			return;
		}

		PluginContainerIdentifier containerKey = null;
		if (configuration.getParam() instanceof MonitorPluginScheduleConfig) {

			final Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) configuration.getParam()).getHosts();
			if (hosts != null) {
				for (HostServiceSpecificConfig hostConfig : hosts) {
					containerKey = new PluginContainerIdentifier(
							new HostMonitorScheduleKey(ref.getKeyId(), ref
									.getSystemProfileId(), hostConfig
									.getHost().getRuntimeId()));
					PluginContainer container = new PluginContainer(null, null, null, 0, null);
					synchronized (containers) {
						// put replaces any container already stored under this key without tearing
						// it down.
						containers.put(containerKey, container);
					}
				}
			} else {
				containerKey = new PluginContainerIdentifier(
						new ScheduleKey(ref.getKeyId(), ref
								.getSystemProfileId()));
				PluginContainer container = new PluginContainer(null, null, null, 0, null);
				synchronized (containers) {
					containers.put(containerKey, container);
				}
			}
		} else {
			containerKey = new PluginContainerIdentifier(
					new ScheduleKey(ref.getKeyId(), ref
							.getSystemProfileId()));
			PluginContainer container = new PluginContainer(null, null, null, 0, null);
			synchronized (containers) {
				containers.put(containerKey, container);
			}
		}
		if (typeConfigProvider != null) {
			PluginSchedule pluginSchedule = (PluginSchedule) configuration;
			final PluginTypeConfig typeConfig = typeConfigProvider.getPluginTypeConfig(
					pluginSchedule.getParam().getPluginConfig().getKey());
			// "-" stands for a type or role that cannot be resolved.
			colorMap.put("pluginconfig.name", (typeConfig == null ? "-" : typeConfig.getName()));
			if (typeConfig != null) {
				final PluginRole roleConfig = typeConfig.getRolePlugin(
						pluginSchedule.getParam().getPluginConfig().getRoleKey());
				colorMap.put("pluginrole.name", (roleConfig == null ? "-" : roleConfig.getName()));
			}
		} else {
			colorMap.put("pluginconfig.name", "-");
			colorMap.put("pluginrole.name", "-");
		}

		if (logger.isLoggable(LOG_LEVEL)) {	
			logger.log(LOG_LEVEL, "notifyTaskScheduled: " + containerKey);
		}
	}

	/**
	 * Removes the plugin containers of the passed schedule from the known
	 * containers. Running containers are only marked for removal and
	 * signaled to stop.
	 */
	@Override
	public void notifyTaskUnscheduled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {

		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}		
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}

		if (configuration.getParam() instanceof MonitorPluginScheduleConfig) {

			final Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) configuration.getParam()).getHosts();
			
			if (hosts != null) {
				final HostMonitorScheduleKey containerKey = new HostMonitorScheduleKey(
						ref.getKeyId(), ref.getSystemProfileId(), 0);
				for (HostServiceSpecificConfig hostConfig : hosts) {
					containerKey.setHostRuntimeId(hostConfig.getHost()
							.getRuntimeId());
					removeContainer(new PluginContainerIdentifier(containerKey));
				}
				return;
			}
		}

		ScheduleKey key = new ScheduleKey(ref.getKeyId(), 
				ref.getSystemProfileId());
		removeContainer(new PluginContainerIdentifier(key));
	}

	private void removeContainer(final PluginContainerIdentifier key) throws VirtualMachineError {
		if (logger.isLoggable(LOG_LEVEL)) {	
			logger.log(LOG_LEVEL, "notifyTaskUnscheduled: " + key);
		}

		final PluginContainer container;

		synchronized (containers) {

			container = containers.get(key);

			if (container == null) {
				return;
			}

			// A running container cannot be torn down under the plugin's feet. It is only flagged
			// and told to stop; finishContainerExecution or markExecutionKilled removes it when
			// the run ends.
			if (container.running) {
				// The Plugin object is running, so we try to signal it that it should stop. 
				// After the plugin has returned the container is in the
				// removeRequested state and the task is removed there.
				container.removeRequested = true;
				if (container.environment != null) {
					container.environment.setStopped(true);
				}
				return;
			}
			// If the Plugin is not running, it can be removed immediately.
			containers.remove(key);
			actionHashes.remove(key);

		}
			
		// tearDown happens after the lock is released so other schedules are not blocked during
		// the up to 40 s wait.
		tearDownWithTimeout(key, container);
	}

	/**
	 * Runs tearDown on a separate thread so a plugin that hangs in tearDown cannot block the
	 * caller for ever. The caller waits up to threadJoinTimeoutMillis, then interrupts and waits
	 * up to threadGraceTimeoutMillis more, then stops the thread. In the worst case that is 30 s +
	 * 10 s = 40 s before returning.
	 */
	private void tearDownWithTimeout(final PluginContainerIdentifier key, final PluginContainer container) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				tearDownPlugin(key, container);
			}
		};
		
		Thread tearDownThread = new Thread(r);
		tearDownThread.start();
		try {
			tearDownThread.join(threadJoinTimeoutMillis);
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.WARNING)) {	
				logger.log(Level.WARNING, "interrupt received while waiting for tearDownThread of Job " + key + " to die.");
			}
		}
		if (tearDownThread.isAlive()) {
			if (logger.isLoggable(Level.WARNING)) {	
				logger.log(Level.WARNING, "Execution of method tearDown of Job " + key + " to did not return within timeout period. Interrupting thread.");
			}
			tearDownThread.interrupt();
			
			try {
				tearDownThread.join(threadGraceTimeoutMillis);
			} catch (InterruptedException e) {
				if (logger.isLoggable(Level.WARNING)) {	
					logger.log(Level.WARNING, "interrupt received while waiting for tearDownThread of Job " + key + " to die.");
				}
			}
			if (tearDownThread.isAlive()) {
				if (logger.isLoggable(Level.WARNING)) {	
					logger.log(Level.WARNING, "Execution of method tearDown of Job " + key + " to did not react on interrupt within grace period. Killing thread.");
				}
			} else {
				return;
			}
			if (tearDownThread.isAlive()) {
				try {
					// Last resort after interrupt and grace period. Errors thrown by stop() follow
					// the same rethrow rule as runPlugin.
					tearDownThread.stop();
				} catch (Throwable t) {
					if (t instanceof VirtualMachineError && !(t instanceof StackOverflowError) && !(t instanceof ZipError)) {
						throw (VirtualMachineError) t;
					}
					if (logger.isLoggable(Level.WARNING)) {	
						logger.log(Level.WARNING, "Terminating tearDownThread for Job " + key + " caused exception", t);
					}
				}
			}
		}
	}

	/**
	 * Called in case of a vetoed execution.
	 */
	@Override
	public void notifyExecutionVetoed(String scheduleName, Map<String, String> colorMap) {
	}
	
	/**
	 * Is called right before a plugin schedule gets executed.
	 * Marks the affected containers as running.
	 */
	@Override
	public void notifyExecutionStarting(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {

		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}		
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}

		if (configuration.getParam() instanceof MonitorPluginScheduleConfig) {

			final Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) configuration.getParam()).getHosts();
			if (hosts != null) {
				for (HostServiceSpecificConfig hostConfig : hosts) {
					markExecutionStarted(new PluginContainerIdentifier(new HostMonitorScheduleKey(ref.getKeyId(), ref
							.getSystemProfileId(), hostConfig.getHost().getRuntimeId())));
				}
			}
			return;
		}

		final ScheduleKey key = new ScheduleKey(
				ref.getKeyId(), ref.getSystemProfileId());
		markExecutionStarted(new PluginContainerIdentifier(key));
	}

	private void markExecutionStarted(final PluginContainerIdentifier key) {
		if (logger.isLoggable(LOG_LEVEL)) {	
			logger.log(LOG_LEVEL, "notifyExecutionStarting: " + key);
		}

		synchronized (containers) {

			PluginContainer container = containers.get(key);

			if (container == null) {
				// The identifier does not exist in the containers yet.
				container = new PluginContainer(null, null, null, 0, null);
				containers.put(key, container);
			}

			// Clearing the stopped flag keeps an interrupt from a previous run from cancelling
			// this one.
			container.running = true;
			if (container.environment != null) {
				container.environment.setStopped(false);
			}
		}
	}
	
	/**
	 * Executed at the end of the slots plugin execution.
	 */
	@Override
	public void notifyExecutionFinished(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {

		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}		
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}

		if (configuration.getParam() instanceof MonitorPluginScheduleConfig) {

			final Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) configuration.getParam()).getHosts();
			if (hosts != null) {
				final HostMonitorScheduleKey containerKey = new HostMonitorScheduleKey(ref
						.getKeyId(), ref.getSystemProfileId(), 0);
				for (HostServiceSpecificConfig hostConfig : hosts) {
					containerKey.setHostRuntimeId(hostConfig.getHost()
							.getRuntimeId());

					finishContainerExecution(new PluginContainerIdentifier(containerKey));
				}

				return;
			}
		}

		final ScheduleKey key = new ScheduleKey(
				ref.getKeyId(), ref.getSystemProfileId());
		if (logger.isLoggable(Level.FINER)) {	
			logger.log(Level.FINER, "notifyExecutionFinished: " + key);
		}

		finishContainerExecution(new PluginContainerIdentifier(key));
	}

	private void finishContainerExecution(final PluginContainerIdentifier key) {
		PluginContainer container;
		boolean reload = false;
		
		synchronized (containers) {

			container = containers.get(key);

			if (container == null) {
				return;
			}

			// Decides the container's fate once a run ends. Removal requested: drop it and tear
			// down. Class update: reload and keep it. Setup failed: tear down and keep the empty
			// container. Otherwise keep the live plugin for the next run.
			container.running = false;
			if (container.removeRequested) {
				containers.remove(key);
				actionHashes.remove(key);

			} else if (container.classUpdateRequested) {
			    reload = true;
			} else if (!container.setupFailed) {

				// Only this branch skips tearDown, so a successfully set-up plugin keeps its
				// instance and environment between executions.
				return; // container may be re-used (we only tearDown if the plugin instance needs refresh)
			}
		}

		if (reload) {
			// The working config is passed only for the log message. reloadContainer also
			// accepts null. It runs outside the containers lock because it can block for up to 40 s.
			reloadContainer(container.environment != null ? container.environment.workingPluginConfig : null, key, container);
			return;
		}

		try {
			// tearDown runs outside the containers lock because tearDownWithTimeout can block for
			// up to 40 s.
			tearDownWithTimeout(key, container);
		} finally {
			container.environment = null;
			container.plugin = null;	// we need to reset the plugin here so the instance gets really garbage-collected as the environment has a strong reference to the plugin
		}		
	}

	/**
	 * Executed at the end of the slots plugin execution when the execution was cancelled or terminated.
	 */
	@Override
	public void notifyExecutionKilled(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {

		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}		
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}

		if (configuration.getParam() instanceof MonitorPluginScheduleConfig) {

			final Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) configuration.getParam()).getHosts();
			if (hosts != null) {
				final HostMonitorScheduleKey containerKey = new HostMonitorScheduleKey(ref
						.getKeyId(), ref.getSystemProfileId(), 0);
				for (HostServiceSpecificConfig hostConfig : hosts) {
					containerKey.setHostRuntimeId(hostConfig.getHost()
							.getRuntimeId());

					markExecutionKilled(new PluginContainerIdentifier(containerKey));
				}

				return;
			}
		}

		final ScheduleKey key = new ScheduleKey(
				ref.getKeyId(), ref.getSystemProfileId());
		markExecutionKilled(new PluginContainerIdentifier(key));
	}

	private void markExecutionKilled(final PluginContainerIdentifier key) {
		if (logger.isLoggable(LOG_LEVEL)) {	
			logger.log(LOG_LEVEL, "notifyExecutionKilled: " + key);
		}

		PluginContainer container;
		boolean reload = false;
		synchronized (containers) {

			container = containers.get(key);

			if (container == null) {
				return;
			}

			container.running = false;
			if (container.removeRequested) {
				containers.remove(key);
				actionHashes.remove(key);

			} else if (container.classUpdateRequested) {
			    reload = true;
			} else if (!container.setupFailed) {
				return; // container may be re-used (we only tearDown if the plugin instance needs refreshing)
			}
		}

		if (reload) {
			// Unlike finishContainerExecution this falls through. reloadContainer has already set
			// plugin to null, so the tearDownPlugin call below returns at once. It runs outside the
			// containers lock because it can block for up to 40 s.
			reloadContainer(container.environment != null ? container.environment.workingPluginConfig : null, key, container);
		}

		try {
			tearDownWithTimeout(key, container);
		} finally {
			container.environment = null;
			container.plugin = null;	// we need to reset the plugin here so the instance gets really garbage-collected as the environment has a strong reference to the plugin
		}
	}
	
	/**
	 * Checks if the schedule is eligible for execution. The reason of a veto
	 * is put into the passed map.
	 */
	@Override
	public boolean vetoJobExecution(TaskScheduleReference<?, ?> ref, Map<String, String> colorMap) {

		if (ref == null) {
			return false;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return false;
		}		
		if (!(configuration instanceof PluginSchedule)) {
			return false;
		}
		PluginSchedule pluginSchedule = (PluginSchedule) configuration;
		// A veto message left from an earlier check is removed first. Plugin and role names are
		// added to the map as soon as they are resolved.
		colorMap.remove("veto.message");

		if (pluginSchedule.getParam() == null || pluginSchedule.getParam().getPluginConfig() == null) {
			colorMap.put("veto.message", configurationMissingMessage);
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, configurationMissingMessage);
			}
			return true;	
		}
		if (typeConfigProvider == null) {
			colorMap.put("veto.message", UserPluginManager.typeProviderMissingMessage);
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, UserPluginManager.typeProviderMissingMessage);
			}
			return true;	
		}
		final PluginTypeConfig typeConfig = typeConfigProvider.getPluginTypeConfig(
				pluginSchedule.getParam().getPluginConfig().getKey());
		if (typeConfig == null) {
			colorMap.put("veto.message", UserPluginManager.typeInfoMissingMessage + pluginSchedule.getParam().getPluginConfig().getKey());
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, UserPluginManager.typeInfoMissingMessage + pluginSchedule.getParam().getPluginConfig().getKey());
			}
			return true;	
		}
		colorMap.put("pluginconfig.name", typeConfig.getName());
		final PluginRole roleConfig = typeConfig.getRolePlugin(pluginSchedule.getParam().getPluginConfig().getRoleKey());
		if (roleConfig == null) {
			colorMap.put("veto.message", UserPluginManager.roleInfoMissingMessage + pluginSchedule.getParam().getPluginConfig().getRoleKey());
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, UserPluginManager.roleInfoMissingMessage + pluginSchedule.getParam().getPluginConfig().getRoleKey());
			}
			return true;	
		}
		colorMap.put("pluginrole.name", roleConfig.getName());
		
		if (!typeConfig.isExtensionLoaded()) {
			colorMap.put("veto.message", UserPluginManager.pluginBundleMissingMessage + typeConfig.getSourceBundleName());
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, UserPluginManager.pluginBundleMissingWarning + typeConfig.getSourceBundleName());
			}
			return true;	
		}
		if (!roleConfig.isExtensionLoaded()) {
			colorMap.put("veto.message", UserPluginManager.roleBundleMissingMessage + roleConfig.getSourceBundleName());
			if (logger.isLoggable(UserPluginManager.LOG_LEVEL)) {	
				logger.log(UserPluginManager.LOG_LEVEL, UserPluginManager.roleBundleMissingMessage + roleConfig.getSourceBundleName());
			}
			return true;	
		}
		// An inactive plugin vetoes with its own message.
		boolean notActive = !typeConfig.isActive();
		if (notActive) {
			colorMap.put("veto.message", "Plugin is not active.");
		}
		return notActive;
	}

	private InternalStatus toInternalStatus(final Status xStatus) {
		if (xStatus == null) {
			// make sure that we return valid status objects
			return new InternalStatus(Status.StatusCode.ErrorDynatraceServer.getCode(), 
					Status.StatusCode.ErrorDynatraceServer.getBaseCode(), "Invalid status", "Plugin returned null as status", null);
		}
		return new InternalStatus(xStatus.getStatusCode().getCode(), xStatus
				.getStatusCode().getBaseCode(), xStatus.getShortMessage(),
				xStatus.getMessage(), xStatus.getStacktrace(),
				xStatus.getExceptionMessage(), xStatus
						.getExceptionClassName());
	}

	private InternalMonitorStatus toInternalMonitorStatus(
			final Status xStatus, final Map<String, Number> measurement) {
		if (xStatus == null) {
			// make sure that we return valid status objects
			return new InternalMonitorStatus(Status.StatusCode.ErrorInternal.getCode(), 
					Status.StatusCode.ErrorInternal.getBaseCode(), "Invalid status", "Plugin returned null as status", null, measurement);
		}
		return new InternalMonitorStatus(xStatus.getStatusCode().getCode(),
				xStatus.getStatusCode().getBaseCode(),
				xStatus.getShortMessage(), xStatus.getMessage(), xStatus
						.getStacktrace(), xStatus.getExceptionMessage(),
				xStatus.getExceptionClassName(), measurement);
	}

	@SuppressWarnings("deprecation")
	private void initPluginInstance(final String pathKey, final String className, 
			final PluginContainer container, final Level level, final boolean tryRun) throws Exception {

		// logDelegation is shared by all plugins, so handler registration and the delegation key
		// are changed under its lock.
		try {
			synchronized (logDelegation) {
				try {
					// in case that the console is not yet added as delegation target
					// we'll add it
					if (!logDelegation.isAlreadyAdded("console")) {
						ConsoleHandler h = new RootLogger.SysoutHandler();
						if (pathKey != null) {
							logFormatter.setTaskLabel(pathKey);
						} else {
							if (logger.isLoggable(Level.WARNING)) {	
								logger.warning("roleKey of plugin is null. Can not log out in specified logfile for plugin");
							}
						}
						h.setFormatter(logFormatter);
						h.setLevel(logDelegation.getConsoleLevel());
						logDelegation.addHandler("console", h);
					}

					if (!logDelegation.isAlreadyAdded(pathKey)) {
						Handler h = null;

						final File folder = new File(logDelegation.getLogFilePath());
						if (!folder.exists() && !folder.mkdirs()) {
							logger.warning("could not create log path " + folder);
						}

						// One rotating handler per plugin key. FileHandler replaces %u with a
						// unique number and %g with the generation, so key "x" first writes
						// "x.0.0.log". Try runs use a plain FileHandler; other runs use
						// CompressingFileHandler. Both append.
						if(tryRun) {
							h = new FileHandler(logDelegation.getLogFilePath() + "/"
									+ pathKey + ".%u.%g" + ".log", 
									logDelegation.getMaxBytes(), logDelegation.getMaxFiles(), true);
						} else {
							h = new CompressingFileHandler(logDelegation.getLogFilePath() + "/"
									+ pathKey + ".%u.%g" + ".log", 
									logDelegation.getMaxBytes(), logDelegation.getMaxFiles(), true);

						}
						if (pathKey != null) {
							logFormatter.setTaskLabel(pathKey);
							h.setFormatter(logFormatter);
							h.setLevel(level);
							logDelegation.addHandler(pathKey, h);
						} else {
							logger.warning("roleKey of plugin is null. Can not log out in specified logfile for plugin");
						}
					}
				} catch (Exception e) {
					// the plugin keeps working without the File- or Console-Handler
					if (logger.isLoggable(Level.WARNING)) {	
						logger.log(Level.WARNING, "Error on adding File- or Console-Handler:", e);
					}
				}
				// sets the PluginRootLogger as Logger for the logging-facade
				LogManager.setRoot(PluginRootLogger.getLoggerInstance());
				LogManager.setPluginKey(pathKey);

				logDelegation.setKey(pathKey);
			} // synchronized end

			container.roleKey = pathKey;
			final Plugin plugin = pluginInstantiator.createInstance(pathKey, className);
			container.plugin = plugin;
			// This loader becomes the context class loader for every later call into the plugin.
			container.classLoader = plugin.getClass().getClassLoader();
		} catch (Exception e) {
			// Clearing both fields makes the next run try to create the instance again instead of
			// using a half-built container.
			container.plugin = null;
			container.classLoader = null;
			throw e;
		} finally {
			// The log context set up for creation is cleared whether or not creation succeeded.
			resetLogContext();
			LogManager.clearPluginKey();
		}
	}

	@SuppressWarnings("deprecation")
	private void setPluginLogLevel(final String pluginKey, final Level level) {
		// set Log-Level:
		// set for current plugin
		synchronized (logDelegation) {
			// Only the file handler of this plugin key gets the plugin's own level. The console
			// handler keeps the console level.
			final Handler h = logDelegation.getDelegate(pluginKey);
			if (h != null) {
				h.setLevel(level);
			}
		}
		
		// The root logger gets the most verbose level requested by any plugin, but never less
		// verbose than INFO. Example: FINE (500) and WARNING (900) give FINE; WARNING alone gives
		// INFO (800).
		Level highest = Level.INFO;

		// set for root
		synchronized (loggerLevels) {
			// Levels are recorded per plugin key and never removed, so a key once set to a verbose
			// level keeps the root logger at that level.
			loggerLevels.put(pluginKey, level);
			for (Level l : loggerLevels.values()) {
				if (l.intValue() < highest.intValue()) {
					highest = l;
				}
			}
		}
		PluginRootLogger.getLoggerInstance().setLevel(highest);
		LogManager.setPluginLogLevel(pluginKey, highest);
	}

	/**
	 * Type codes: 4 is Task, 2 is Monitor, 1 is Action or ActionV2. On a mismatch the container is
	 * reset to type 0 with no plugin, so the next run creates it again.
	 */
	private void checkPluginType(final PluginContainer container) throws Exception {
		final Plugin plugin = container.plugin;
		final int containerType = container.containerType;
		if (!((containerType == 4 && plugin instanceof Task)
				|| (containerType == 2 && plugin instanceof Monitor) 
				|| (containerType == 1 && plugin instanceof Action) 
				|| (containerType == 1 && plugin instanceof ActionV2))) {
			container.plugin = null;
			container.classLoader = null;
			container.containerType = 0;
			throw new Exception("Unknown Plugin type " + containerType
					+ " for class " + plugin.getClass().getName());
		}
	}

	@SuppressWarnings("deprecation")
	private void tearDownPlugin(final PluginContainerIdentifier key, final PluginContainer container) {
		// Containers without a plugin instance have nothing to tear down. Repeated calls are
		// therefore harmless.
		if (container.plugin == null) {
			return;
		}
		// Keep context ClassLoader
		ClassLoader ctxClassLoader = Thread.currentThread()
				.getContextClassLoader();
		try {
			if (key != null && container.roleKey != null && key.getScheduleKey() != null) {
				setLogProperties(container.roleKey, key.getScheduleKey().getScheduleId());
			} else {
				if (logger.isLoggable(Level.WARNING)) {	
					logger.warning("roleKey or scheduleKey of plugin is null. Can not log out in specified logfile for plugin");
				}				
			}

			Thread.currentThread().setContextClassLoader(
					container.classLoader);
			switch (container.containerType) {
			case 4:
				((Task) container.plugin)
						.teardown((TaskEnvironment) container.environment);
				break;
			case 2:
				((Monitor) container.plugin)
						.teardown((MonitorEnvironment) container.environment);
				break;
			case 1:
				if (container.plugin instanceof ActionV2) {
					((ActionV2) container.plugin).teardown((ActionEnvironment) container.environment);
				} else {
					((Action) container.plugin).teardown((ActionEnvironment) container.environment);
				}
				// The action's hash is dropped together with its teardown.
				actionHashes.remove(key);
				break;
			
			default:
				if (logger.isLoggable(Level.WARNING)) {	
					logger.warning("Plugin of schedule " + key
							+ " has unknown type: " + container.containerType);
				}
				break;
			}
		} catch (ThreadDeath t) {
			throw t;	// rethrow propperly, in case that it was called e.g., by Thread.stop()
		} catch (Throwable t) {
			if (t instanceof VirtualMachineError && !(t instanceof StackOverflowError) && !(t instanceof ZipError)) {
				throw (VirtualMachineError) t;
			}
			if (logger.isLoggable(LOG_LEVEL)) {	
				logger.log(LOG_LEVEL, "Teardown of Plugin of schedule " + key
								+ " failed: " + t);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(ctxClassLoader);
			resetLogContext();
		}
	}

	/**
	 * Returns only subscribed measures and never returns null. Null references and measures
	 * without config are skipped.
	 */
	private List<MonitorMeasure30Impl> loadMeasureSubscriptions(final ScheduleKey key) {
		final List<MonitorMeasure30Impl> measuresList = new ArrayList<MonitorMeasure30Impl>();
		List<CoreMeasureReference> measureSubscriptions = monitorSubscriptions.getMeasureSubscriptions(key);
		if(measureSubscriptions != null && measureSubscriptions.size() != 0) {
			for(CoreMeasureReference ref : measureSubscriptions) {
				if(ref == null) {
					continue;
				}
				final CoreMeasure measure = (CoreMeasure) ref.getDataObjectReadOnly();
				if(measure != null && measure.getConfig() != null && ((MonitorMeasureConfig)measure.getConfig()).isSubscribed()) {
					measuresList.add(MonitorMeasure30Impl.fromCoreMeasure(ref));
				}
			}
		}
		return measuresList;
	}

	/**
	 * Method to collect Actions to execute	
	 * @param feedback task feedback to get system profiles
	 * @param ruleActionConfig config of action
	 * @param roleImplementation 
	 * @param typeContainer 
	 * @param tryRun 
	 * @return map of action environments to execute
	 */
	private Map<ActionEnvironmentKey, ActionEnvironment30Impl> collectActionEnvironments(final TaskFeedbackInterface feedback,
			final PluginInstanceConfig ruleActionConfig, 
			final PluginTypeConfig typeContainer, final PluginRole roleImplementation,
			final boolean tryRun) {

		final Map<ActionEnvironmentKey, ActionEnvironment30Impl> result = new HashMap<ActionEnvironmentKey, ActionEnvironment30Impl>();
		
		// Try runs use a synthetic incident and leave the queued notifications untouched.
		if (tryRun) {
			return createTestActionEnvironments(feedback, ruleActionConfig, typeContainer);
		}
		
		// Matching entries are removed from the queue, so each queued incident reaches at most one
		// execution. Entries without key or role key are skipped and stay queued.
		synchronized (notificationEntries) {
			for (Iterator<NotificationEntry> it = notificationEntries.iterator(); it.hasNext();) {
				NotificationEntry entry = it.next();
				
				RuleActionConfig entryRuleActionConfig = entry.ruleActionConfig;
				if (entryRuleActionConfig == null || entryRuleActionConfig.getKey() == null || entryRuleActionConfig.getRoleKey() == null) {
					continue;
				}
				
				// Incidents are grouped by incident rule name, system profile and action name. One
				// environment, and so one container, serves each such triple.
				if (entryRuleActionConfig.getRoleKey().equals(roleImplementation.getKey())
						&& entryRuleActionConfig.getKey().equals(ruleActionConfig.getKey())) {
					// collect incidents of one action

					String incidentRuleName = entry.incident.getIncidentRule().getName();
					String systemProfile = entry.systemProfile;
					String actionName = entryRuleActionConfig.getName();
					ActionEnvironmentKey actionEnvironmentKey = new ActionEnvironmentKey(incidentRuleName, systemProfile, actionName);
					
					ActionEnvironment30Impl actionEnvironment = result.get(actionEnvironmentKey);
					if (actionEnvironment == null) {
						actionEnvironment = 
							new ActionEnvironment30Impl(new HostImpl(), entryRuleActionConfig, typeContainer, false, feedback, systemProfile);
						result.put(actionEnvironmentKey, actionEnvironment);
						
						// The hash is stored only when the environment for this key is first
						// created in this call.
						final int hash = computeActionHash(entryRuleActionConfig);
						PluginContainerIdentifier key = new PluginContainerIdentifier(actionEnvironmentKey);
						actionHashes.put(key, hash);
					} 
					
					// Property configs are aligned with the current type on every matched entry,
					// before the incident is added.
					entryRuleActionConfig.alignPropertyConfgsWithCorrespondingType(typeContainer);

					actionEnvironment.getIncidents().add(entry.incident);

					// add serverId to PurePath30Impl
					for (PurePath pp : entry.incident.getPurePaths()) {
						((PurePath30Impl)pp).setServerId(serverId);

					}
					it.remove();
				}
			}
		} // synch end
		
		return result;
	}

	/**
	 * Sums a term per property, so the result does not depend on iteration order, and int overflow
	 * wraps silently. Example: the single property a=x gives 61*97 + 31*120 = 5917 + 3720 = 9637.
	 */
	private int computeActionHash(final RuleActionConfig entryRuleActionConfig) {
		final Collection<PluginPropertyInstanceConfig> entryPluginProperties = entryRuleActionConfig.getPluginPropertyConfigs();
		int hash = 0;
		// use simple hash but make sure, order does not matter
		for (PluginPropertyInstanceConfig property : entryPluginProperties) {
			final String keyHashablePart = property.getKey();
			final String valueHashablePart = property.getValue();
			hash += 61 * keyHashablePart.hashCode() + 31 * valueHashablePart.hashCode();
		}
		return hash;
	}
	
	/**
	 * Creates an action environment to use for a try run
	 * @param feedback
	 * @param instanceConfig
	 * @param typeConfig
	 * @return a map of action environemnts
	 */
	private Map<ActionEnvironmentKey, ActionEnvironment30Impl> createTestActionEnvironments(final TaskFeedbackInterface feedback,
			final PluginInstanceConfig instanceConfig, final PluginTypeConfig typeConfig) {

		// Builds an incident with a random key, no violations and no PurePaths, so the action can
		// be tried without a real rule firing.
		final String incidentRuleName = "incidentRuleName";
		final String description = "incidentRuleDescription";
		final IncidentRule30Impl incidentRule = new IncidentRule30Impl(incidentRuleName, description,
				new Condition30Impl(),
				new Sensitivity30Impl(Sensitivity.Type.PerViolation, 
						new Duration30Impl(), new Duration30Impl(), new Duration30Impl()));

		final UUID uuid = UUID.randomUUID();
		final String incidentName = "An incident solely created for testing purposes";
		final String incidentId = "serverName";
		final KeyImpl30 incidentKey = new KeyImpl30(uuid.toString(), "systemProfile");
		final int numTimesOpen = 2;
		final Set<Violation> violations = new HashSet<Violation>();
		final String recordedSessionId = "recordedSessionId";
		final String recordedSessionName = "recordedSessionName";
		final Timestamp30Impl openedTime = new Timestamp30Impl();
		final Timestamp30Impl closedTime = new Timestamp30Impl();
		final Incident.Severity severity = Incident.Severity.Error;
		final List<PurePath30Impl> purePathList = new ArrayList<PurePath30Impl>();
		final Incident30Impl incident = new Incident30Impl(incidentKey, numTimesOpen,
				incidentName, incidentId, incidentRule, violations,
				recordedSessionId, recordedSessionName, openedTime, closedTime,
				severity, purePathList);
		
		ActionEnvironment30Impl actionEnvironment = new ActionEnvironment30Impl(new HostImpl(), instanceConfig, typeConfig, 
				false, feedback, "testing system profile");
		actionEnvironment.getIncidents().add(incident);
		// All try runs share the key (null, null, null) and therefore share one action container.
		final ActionEnvironmentKey actionEnvironmentKey = new ActionEnvironmentKey(null, null, null);
		Map<ActionEnvironmentKey, ActionEnvironment30Impl> result = new HashMap<ActionEnvironmentKey, ActionEnvironment30Impl>();
		result.put(actionEnvironmentKey, actionEnvironment);
		return result;
	}

	/**
	 * Sets a PluginTypeConfigurationProvider instance containing the type
	 * information for every registered Plugin key. This method should be called
	 * at least once to be able to process Plugins during execution.
	 * 
	 * @param provider
	 *            The configuration provider. <code>null</code> is only handled
	 *            as setting no provider.
	 */
	public void setPluginTypeConfigurationProvider(final PluginTypeConfigurationProvider provider) {
		typeConfigProvider = provider;
	}

	/**
	 * Returns the PluginTypeConfigurationProvider instance set by a previous
	 * call to setPluginTypeConfigurationProvider().
	 * 
	 * @return The PluginTypeConfigurationProvider instance, or
	 *         <code>null</code> if none set.
	 */
	public PluginTypeConfigurationProvider getPluginTypeConfigurationProvider() {
		return typeConfigProvider;
	}

	/**
	 * Per-call holder so the setup and execute helpers can hand back the plugin's result and
	 * whether plugin code was on the stack.
	 */
	private static class ExecutePluginValuesBean {
		Status result;
		boolean pluginCallActive;
		List<MonitorMeasure30Impl> measures;
	}
	
	/**
	 * Replaceable through setPluginInstantiator. newInstance requires an accessible no-argument
	 * constructor.
	 */
	protected static class PluginInstantiator {
		public Plugin createInstance(final String pathKey, final String className)
				throws ClassNotFoundException, InstantiationException,
				IllegalAccessException {
			// Create a new instance of the Plugin class
			final Class<?> wrappedClass = Discovery.instance().loadClass(pathKey, className);
			return (Plugin) wrappedClass.newInstance();
		}
	}
	
	/**
	 * running, removeRequested and setupFailed are written under the containers lock.
	 * configOutdated and classUpdateRequested are volatile because listeners set them while
	 * runPlugin reads them without that lock.
	 */
	private static class PluginContainer {
		Plugin plugin;
		ClassLoader classLoader;
		PluginEnvironment30Impl environment;
		int containerType;
		boolean running;
		boolean removeRequested;
		boolean setupFailed;
		volatile boolean configOutdated;
		volatile boolean classUpdateRequested;
		String roleKey;
		
		public PluginContainer(final Plugin plg, final ClassLoader loader,
				final PluginEnvironment30Impl env, final int type,
				final String pathKey
				) {
			plugin = plg;
			classLoader = loader;
			environment = env;
			containerType = type;
			running = false;
			removeRequested = false;
			setupFailed = false;
			configOutdated = false;
			classUpdateRequested = false;
			roleKey = pathKey;			
		}
	}

	/*
	 * @see com.dynatrace.diagnostics.global.PluginTypeConfigSetChangedListener#pluginConfigTypeSetChanged(java.util.Collection, java.util.Collection)
	 */
	@Override
	public void pluginConfigTypeSetChanged(
			Collection<PluginTypeConfig> oldTypes,
			Collection<PluginTypeConfig> newTypes) {
		
		Map<String,PluginTypeConfig> changed = new HashMap<String,PluginTypeConfig>();
		
		for (PluginTypeConfig newType : newTypes) {
			PluginTypeConfig oldType = findTypeConfig(oldTypes, newType.getKey());
			if (oldType == null) {
				changed.put(newType.getKey(), newType);
			} else {
				if (typeConfigChanged(oldType, newType)) {
					changed.put(newType.getKey(), newType);
				}
			}
		}
		
		synchronized (containers) {
			for (PluginContainer container : containers.values()) {
				if (container == null) {
					continue;
				}
				if (container.environment != null && container.environment.workingPluginConfig != null
						&& changed.get(container.environment.workingPluginConfig.getKey()) != null) {
					container.configOutdated = true;
				}
			}
		}
	}

	@Override
	public void addedPluginTypeConfig(PluginTypeConfig pluginTypeConfig) {
		// No need to handle here
	}

	@Override
	public void removedPluginTypeConfig(PluginTypeConfig pluginTypeConfig) {
		// No need to handle here
	}

	private PluginTypeConfig findTypeConfig(
			Collection<PluginTypeConfig> collection, String key) {
		for (PluginTypeConfig c : collection) {
			if (c.getKey().equals(key)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A type counts as changed when its property set differs either way, when a property's type
	 * becomes incompatible, or when a property enters or leaves the edit input state.
	 */
	private boolean typeConfigChanged(PluginTypeConfig oldType,
			PluginTypeConfig newType) {
		// Found type config. Compare plugin properties
		if (oldType.getPluginPropertyConfigs().size() != newType.getPluginPropertyConfigs().size()) {
			return true;
		}
		for (PluginPropertyTypeConfig oldProperty : oldType.getPluginPropertyConfigs()) {
			if (!newType.getPluginPropertyConfigs().contains(oldProperty)) {
				return true;
			}
		}
		for (PluginPropertyTypeConfig newProperty : newType.getPluginPropertyConfigs()) {
			if (!oldType.getPluginPropertyConfigs().contains(newProperty)) {
				return true;
			}
		}

		for (PluginPropertyTypeConfig newProperty : newType.getPluginPropertyConfigs()) {
			PluginPropertyTypeConfig oldProperty = oldType.getPluginPropertyConfig(newProperty.getKey());
			if (!oldProperty.isTypeCompatible(newProperty)) {
				return true;				
			}
			// True when exactly one of the old and new states is edit.
			if ((oldProperty.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit) && !newProperty.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit)) ||
					(!oldProperty.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit) && newProperty.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit))) {
				// the input state changed from edit to something else or vice versa
				return true;
			}
			
		}
		return false;
	}

	@Override
	public void notifyTaskChanged(TaskScheduleReference<?, ?> ref,
			Map<String, String> map) {

		if (ref == null) {
			return;
		}
		TaskSchedule configuration = ref.getDataObjectReadOnly();
		if (configuration == null) {
			return;
		}
		if (!(configuration instanceof PluginSchedule)) {
			return;
		}
		PluginSchedule fullSchedule = (PluginSchedule)configuration; // Contains full ScheduleConfig
		AbstractPluginScheduleConfig paramConfig = fullSchedule.getParam();
		// Actions are not updated here
		if (paramConfig instanceof ActionPluginScheduleConfig) {
			return;
		} else if (paramConfig instanceof MonitorPluginScheduleConfig) {
			Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) paramConfig).getHosts();
			// An empty host list is handled like a plain schedule below.
			if (hosts != null && ! hosts.isEmpty()) {
				PluginContainerIdentifier identifier;
				// Find all containers that match the given schedule
				Map<PluginContainerIdentifier, PluginContainer> removeContainers = new HashMap<PluginContainerIdentifier, PluginContainer>();
				boolean anyRunning = false;
				synchronized (containers) {
					for (Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = containers.entrySet().iterator(); it.hasNext();) {
						Map.Entry<PluginContainerIdentifier, PluginContainer> entry = it.next();
						identifier = entry.getKey();
						if (identifier.getScheduleKey() != null && identifier.getScheduleKey().getScheduleId().equals(ref.getKeyId())
								&& identifier.getScheduleKey().getSystemProfileId().equals(ref.getSystemProfileId())) {
							removeContainers.put(identifier, entry.getValue());
							// anyRunning looks only at the containers of this schedule.
							if (entry.getValue().running) {
								anyRunning = true;
							}
						}
					}
					// Add those that are not yet there, and update those that are. Remove the additional ones from the list.
					Collection<HostServiceSpecificConfig> hostsList = ((MonitorPluginScheduleConfig) paramConfig).getHosts();
					HostMonitorScheduleKey key;
					PluginContainerIdentifier identifier2;
					key = new HostMonitorScheduleKey(ref.getKeyId(), ref.getSystemProfileId(), 0);
					for (HostServiceSpecificConfig hostConfig : hostsList) {
						key.setHostRuntimeId(hostConfig.getHost().getRuntimeId());
						PluginContainerIdentifier hostIdentifier = new PluginContainerIdentifier(key);
						if (removeContainers.containsKey(hostIdentifier)) {
							updateScheduleConfig(fullSchedule, hostIdentifier, paramConfig);
							removeContainers.remove(hostIdentifier);
						} else {
							// A fresh key is built for the map because key is mutated on the next
							// iteration.
							identifier2 = new PluginContainerIdentifier(new HostMonitorScheduleKey(key.getScheduleId(), key.getSystemProfileId(), key.getHostRuntimeId()));
							PluginContainer container = new PluginContainer(null, null, null, 0, null);
							synchronized (containers) {
								containers.put(identifier2, container);
							}
						}
					}
					// Remove the ones that are left (but only if no thread is still running)
					if (anyRunning) {
						for (Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = removeContainers.entrySet().iterator(); it.hasNext();) {
							Map.Entry<PluginContainerIdentifier, PluginContainer> entry = it.next();
							PluginContainer value = entry.getValue();
							value.removeRequested = true;
						}
					} else {
						for (Iterator<PluginContainerIdentifier> it = removeContainers.keySet().iterator(); it.hasNext();) {
							containers.remove(it.next());
						}
					}
				}
				// Teardown happens outside the lock because each call may block for up to 40 s.
				if (! anyRunning) {
					for (Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = removeContainers.entrySet().iterator(); it.hasNext();) {
						Map.Entry<PluginContainerIdentifier, PluginContainer> entry = it.next();
						tearDownWithTimeout(entry.getKey(), entry.getValue());
					}
				}
				return;
			}
		}
		updateScheduleConfig(fullSchedule, new PluginContainerIdentifier(new ScheduleKey(ref.getKeyId(), ref.getSystemProfileId())), paramConfig);
	}

	/**
	 * The config is aligned in place, then compared with the running environment's working config.
	 * Containers without an environment are skipped, since their next setup reads the new config
	 * anyway.
	 */
	private void updateScheduleConfig(PluginSchedule schedule, PluginContainerIdentifier containerIdentifier, AbstractPluginScheduleConfig paramConfig) {
		PluginTypeConfig containerTypeConfig;
		containerTypeConfig = typeConfigProvider.getPluginTypeConfig(schedule.getParam().getPluginConfig().getKey());
		if (containerTypeConfig == null) {
			if (logger.isLoggable(Level.WARNING)) {	
				logger.warning("No type information found for updating config of schedule " + containerIdentifier + ". Missing type:" + schedule.getParam().getPluginConfig().getKey() + ". Update discarded.");
			}
			return;
		}
		PluginInstanceConfig instanceConfig = paramConfig.getPluginConfig();
		instanceConfig.alignPropertyConfgsWithCorrespondingType(containerTypeConfig);
		synchronized (containers) {
			PluginContainer container = containers.get(containerIdentifier);
			if (container == null || container.environment == null || container.environment.workingPluginConfig == null) {
				return;
			}
			boolean configChanged = false;
			if (paramConfig instanceof MonitorPluginScheduleConfig) {
				Collection<HostServiceSpecificConfig> hosts = ((MonitorPluginScheduleConfig) paramConfig).getHosts();
				PluginEnvironment.Host environmentHost = container.environment.getHost();
				// Host based forced config if host changed or there are multiple hosts
				if (environmentHost != null) {
					if (hosts.size() > 1) {
						configChanged = true;
					} else {
						for (HostServiceSpecificConfig hostConfig : hosts) {
							HostImpl scheduleHost = hostConfig.getHost();
							if (scheduleHost != null && ! scheduleHost.equals(environmentHost)) {
								configChanged = true;
							}
						}
					}
				}
			}
			// A different property count counts as a change outright. With equal counts,
			// containment both ways is checked first, then each value by key.
			if (container.environment.workingPluginConfig.getPluginPropertyConfigs().size() == instanceConfig.getPluginPropertyConfigs().size()) {
				// Property size has not changed. Check whether list elements have changed.
				Collection<PluginPropertyInstanceConfig> oldProperties = container.environment.workingPluginConfig.getPluginPropertyConfigs();
				Collection<PluginPropertyInstanceConfig> newProperties = instanceConfig.getPluginPropertyConfigs();
				for (PluginPropertyInstanceConfig property : oldProperties) {
					if (! newProperties.contains(property)) {
						configChanged = true;
						break;
					}
				}
				if (! configChanged) {
					for (PluginPropertyInstanceConfig property : newProperties) {
						if (! oldProperties.contains(property)) {
							configChanged = true;
							break;
						}
					}
				}
				if (! configChanged) {
					for (PluginPropertyInstanceConfig property : newProperties) {
						PluginPropertyInstanceConfig oldProperty = container.environment.workingPluginConfig.getPluginPropertyConfig(property.getKey());
						if (!property.getValue().equals(oldProperty.getValue())) {
							configChanged = true;
							break;
						}
					}
				}
			} else {
				configChanged = true;
			}
			if (configChanged) {
				container.configOutdated = true;
			}
		}
	}

	@Override
	public void pluginRoleAdded(final String pluginConfigKey, PluginRole role, final boolean active) {
		synchronized (containers) {
			for (final Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = containers
					.entrySet().iterator(); it.hasNext();) {
				final Map.Entry<PluginContainerIdentifier, PluginContainer> entry = it.next();
				final PluginContainer pluginContainer = entry.getValue();
				final PluginContainerIdentifier key = entry.getKey();
				if (pluginContainer == null || pluginContainer.environment == null
						|| pluginContainer.environment.workingPluginConfig == null) {
					continue;
				}
				String roleKey = pluginContainer.environment.workingPluginConfig.getRoleKey();
				String configKey = pluginContainer.environment.workingPluginConfig.getKey();
				if (roleKey == null || configKey == null) {
					continue;
				}
				// If the role or the config containing it is added the class update has to be performed.
				if (roleKey.equals(role.getKey()) && configKey.equals(pluginConfigKey)) {
					pluginContainer.classUpdateRequested = true;
					if (! pluginContainer.running) {
						reloadContainer(pluginContainer.environment.workingPluginConfig, key, pluginContainer);
					}
				}
			}
		}
	}

	@Override
	public void pluginRoleRemoved(final String pluginConfigKey, PluginRole role, final boolean active) {
		synchronized (containers) {
			for (final Iterator<Map.Entry<PluginContainerIdentifier, PluginContainer>> it = containers
					.entrySet().iterator(); it.hasNext();) {
				final Map.Entry<PluginContainerIdentifier, PluginContainer> entry = it.next();
				final PluginContainer pluginContainer = entry.getValue();
				final PluginContainerIdentifier key = entry.getKey();
				if (pluginContainer == null || pluginContainer.environment == null
						|| pluginContainer.environment.workingPluginConfig == null) {
					continue;
				}
				String roleKey = pluginContainer.environment.workingPluginConfig.getRoleKey();
				String configKey = pluginContainer.environment.workingPluginConfig.getKey();
				if (roleKey == null || configKey == null) {
					continue;
				}
				// If the role or the config containing it is removed the class update has to be performed.
				if (roleKey.equals(role.getKey()) && configKey.equals(pluginConfigKey)) {
					pluginContainer.classUpdateRequested = true;
					if (! pluginContainer.running) {
						reloadContainer(pluginContainer.environment.workingPluginConfig, key, pluginContainer);
					}
				}
			}
		}
	}
	
	/**
	 * This method is called, to setup the logfile for a running(active) plugin
	 * @param roleKey the roleKey of the current running plugin
	 * @param scheduleId the id of the current schedule
	 */
	public void setLogProperties(final String roleKey, final String scheduleId) {
		// The delegation key and task label are shared state, so they route the output of
		// whichever plugin call is currently active.
		if (roleKey != null) {
			logDelegation.setKey(roleKey);
			PluginRootLogger.update(logDelegation);
			// sets the PluginRootLogger as Logger for the logging-facade
			LogManager.setRoot(PluginRootLogger.getLoggerInstance());
			logFormatter.setTaskLabel(scheduleId);
		} else {
			if (logger.isLoggable(Level.WARNING)) {	
				logger.warning("roleKey of plugin is null. Can not log out in specified logfile for plugin");
			}
		}
	}
	
	/**
	 * Clears the root, the delegation key and the label, so output after a plugin call is not
	 * attributed to that plugin.
	 */
	private void resetLogContext(){
		LogManager.setRoot(null);
		logDelegation.setKey(null);
		logFormatter.setTaskLabel(null);
	}
	
	@Override
	public void intializationPhaseFinished() {
		// this interface method is not needed in the plugin manager context but must be overridden
	}
	
	/*
	 * Input class for the private collectActionEnvironments method
	 */
	private static class NotificationEntry {
		final Incident incident;
		final RuleActionConfig ruleActionConfig;
		final String systemProfile;
		
		public NotificationEntry(Incident incident, RuleActionConfig ruleActionConfig, String systemProfile) {
			this.incident = incident;
			this.ruleActionConfig = ruleActionConfig;
			this.systemProfile = systemProfile;
		}
	}
	
	
	/**
	 * Replaces the instantiator used to load Plugin implementations.
	 * @param pluginInstantiator
	 */
	protected void setPluginInstantiator(final PluginInstantiator pluginInstantiator) {
		this.pluginInstantiator = pluginInstantiator;
	}

	/**
	 * Sets whether an action handles all incidents of one action environment in a single execution.
	 * @param handleMultipleIncidents
	 */
	public void setActionHandleMultipleIncidents(final boolean handleMultipleIncidents) {
		this.handleMultipleIncidents = handleMultipleIncidents;
	}
	
	/**
	 * Add details to task records. The details added, if applicable, include the plugin config name and plugin role name.
	 */
	@Override
	public void decorateTaskRecords(final Collection<TaskRecord> records) {
		// handling task details from scheduler
		
		PluginTypeConfigurationProvider pluginTypeConfigurationProvider = getPluginTypeConfigurationProvider();
		
		if (pluginTypeConfigurationProvider != null) {
			for (TaskRecord taskRecord : records) {
				
				Map<String, String> taskDetails = taskRecord.getTaskDetails();
				if (taskDetails == null) {
					continue;
				}

				String pluginConfigKey = taskDetails.get("pluginconfig.key");
				if (pluginConfigKey == null) {
					continue;
				}

				PluginTypeConfig pluginTypeConfig = pluginTypeConfigurationProvider.getPluginTypeConfig(pluginConfigKey);
				if (pluginTypeConfig == null) {
					continue;
				}
				
				// now contextual data available
				
				taskRecord.setPluginActive(pluginTypeConfig.isActive());
				
				// add name
				
				taskDetails.put("pluginconfig.name", pluginTypeConfig.getName());
				
				// add role name

				String pluginRoleKey = taskDetails.get("pluginrole.key");
				if (pluginRoleKey == null) {
					continue;
				}
				PluginRole pluginRole = pluginTypeConfig.getRolePlugin(pluginRoleKey);
				if (pluginRole == null) {
					continue;
				}
				taskDetails.put("pluginrole.name", pluginRole.getName());
			}
		}
	}
	
	/**
	 * Equality and hashCode use only the rule name, action name and system profile. pluginConfigs
	 * is not part of them, and null fields equal null fields.
	 */
	private static class ActionEnvironmentKey {
		private String incidentRuleName;
		private String systemProfile;
		private String actionConfigName;
		private final Map<String, String> pluginConfigs = 
			new HashMap<String, String>();
		
		public ActionEnvironmentKey(final String incidentRuleName,
				final String systemProfile, final String actionConfigName) {
			this.incidentRuleName = incidentRuleName;
			this.systemProfile = systemProfile;
			this.actionConfigName = actionConfigName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((incidentRuleName == null) ? 0 : incidentRuleName
							.hashCode());
			result = prime
					* result
					+ ((actionConfigName == null) ? 0 : actionConfigName
							.hashCode());
			result = prime
					* result
					+ ((systemProfile == null) ? 0 : systemProfile.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ActionEnvironmentKey other = (ActionEnvironmentKey) obj;
			if (incidentRuleName == null) {
				if (other.incidentRuleName != null) {
					return false;
				}
			} else if (!incidentRuleName.equals(other.incidentRuleName)) {
				return false;
			}
			if (actionConfigName == null) {
				if (other.actionConfigName != null) {
					return false;
				}
			} else if (!actionConfigName.equals(other.actionConfigName)) {
				return false;
			}
			if (systemProfile == null) {
				if (other.systemProfile != null) {
					return false;
				}
			} else if (!systemProfile.equals(other.systemProfile)) {
				return false;
			}
			return true;
		}

		public String getIncidentRuleName() {
			return incidentRuleName;
		}

		public String getSystemProfile() {
			return systemProfile;
		}

		public String getActionConfigName() {
			return actionConfigName;
		}

		public Map<String, String> getPluginConfigs() {
			return pluginConfigs;
		}
	}

/*
 * Wraps either a schedule key or an action environment key.
 */
private static class PluginContainerIdentifier {
	
	/**
	 * Holds either a ScheduleKey, including HostMonitorScheduleKey, or an ActionEnvironmentKey.
	 * Equality and hash delegate to that key, so per-host and plain schedule keys stay distinct
	 * map entries.
	 */
	private final Object key;

	public PluginContainerIdentifier(final ScheduleKey key) {
		super();
		this.key = key;
	}

	public PluginContainerIdentifier(final ActionEnvironmentKey key) {
		super();
		this.key = key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PluginContainerIdentifier other = (PluginContainerIdentifier) obj;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return key.toString();
	}

	/**
	 * Returns null for action identifiers. Callers that dereference the result must only see
	 * schedule-based containers.
	 */
	public ScheduleKey getScheduleKey() {
		if (key instanceof ScheduleKey) {
			return (ScheduleKey) key;
		}
		return null;
	}

	public ActionEnvironmentKey getActionEnvironmentKey() {
		if (key instanceof ActionEnvironmentKey) {
			return (ActionEnvironmentKey) key;
		}
		return null;
	}
	
}

	
}
