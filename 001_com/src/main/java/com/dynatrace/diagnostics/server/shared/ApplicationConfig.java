/*
 * Holds one monitoring profile (system profile or template) and its measure subscription, business
 * transactions, incident rules, downtimes, master monitors, browser diagnostics, tests and diagram
 * layout. restoreState and saveState move it to and from a memento, with shared objects published
 * as cache attributes while child parts restore, and older profile versions migrated afterwards.
 * The main invariant is that transactions, transaction data configs, rule conditions and referring
 * measures hold the same MeasureReference instances that the measure subscription holds. The
 * relink and consolidate methods restore that invariant, and checkIntegrity reports a numeric code
 * when it is broken. applyRuntimeData copies runtime ids and revisions from another profile in a
 * check pass followed by an update pass.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.core.realtime.MetricIdentifiers;
import com.dynatrace.diagnostics.layout.AgentVisualizationConfig;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReferenceReferrer;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.core.realtime.measures.ViolationMeasure;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupProvider;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ApplicationConfigIdent;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.CoreMeasureSubscriptionInterface;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.SessionReferenceProvider;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.RenderingSensorProperty;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.scheduling.api.CronExpressionBasedTimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.RecurrenceBasedTimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.scheduling.api.config.TimeTableProvider;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TransactionMetaData;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDeletionTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.exceptions.SystemProfileIntegrityException;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.global.customtiers.CustomTierConfig;
import com.dynatrace.diagnostics.types.purepath.ApplicationConfigInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.collections.ChainableIterator;
import com.dynatrace.diagnostics.util.modern.Persistence;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.UUID;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The annotations name a serialization factory that handles this class and one that skips it;
 * fields further down carry their own exclusions.
 */
@ExcludeFromSerializer({ "com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorControlChannelSerializationFactory" })
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class ApplicationConfig extends CoreApplicationConfig<ApplicationProfileConfig>
	implements DataObjectInterface, ApplicationConfigInterface  {

	// Delegates with an empty name and no metric group factory; restoreState restores the factory
	// from the memento only while this field is still null, and setMetricGroupFactory can supply
	// it later.
	public ApplicationConfig() {
		this("", null);
	}
	
	/**
	 * 
	 * @param metricGroupFactory
	 */
	public ApplicationConfig(MetricGroupFactory metricGroupFactory) {
		this("", metricGroupFactory);
	}

	// The factory is dereferenced without a null check by autoSubscribeMetric and
	// isMetricGroupFullySubscribed, so one must be set before auto subscription runs; the
	// default-creation methods also pass it on.
	public void setMetricGroupFactory(MetricGroupFactory metricGroupFactory) {
		this.metricGroupFactory = metricGroupFactory;
	}

	public MetricGroupFactory getMetricGroupFactory() {
		return metricGroupFactory;
	}

	public CustomTierConfig getCustomTierConfig() {
		return customTierConfig;
	}

	public void setCustomTierConfig(CustomTierConfig customTierConfig) {
		this.customTierConfig = customTierConfig;
	}
	
	// Profile kind, saved under typeKey and read back by restoreState with systemProfile as the
	// fallback.
	public static enum Type {
		systemProfile, template;
		/**
		 * Maps 0 to systemProfile and 1 to template; any other value, for example 7 or -1, also
		 * gives systemProfile instead of throwing.
		 */
		public static Type fromOrd(int ord) {
			if ( ord == 0 ) return systemProfile;
			if ( ord == 1 ) return template;
			return systemProfile;
		}
	}
	
	/**
	 * 
	 * @param name
	 * @param metricGroupFactory
	 */
	public ApplicationConfig(String name, MetricGroupFactory metricGroupFactory) {
		// The superclass receives the name, a profile list sized for one entry and a profile
		// config named "Default".
		super(name, new ArrayList<ApplicationProfileConfig>(1), new ApplicationProfileConfig("Default"));

		// The empty subscription goes through setMeasureSubscription so that this field and the
		// superclass refer to the same object from the start.
		measureSubscription = MeasureSubscription.createEmptyMeasureSubscription();
		setMeasureSubscription((CoreMeasureSubscriptionInterface<?>) measureSubscription);

		this.metricGroupFactory = metricGroupFactory;
		
		// Every new profile starts with the default sensor groups; restoreState may replace them
		// through the superclass.
		super.setSensorGroupConfigs(SensorGroupConfig.createDefaultSensorGroups());
	}
	
	// Variant for generated profiles that can also remove unlicensed technologies right after
	// construction.
	public ApplicationConfig(String name, MetricGroupFactory metricGroupFactory, boolean isGenerated, LicenseResult licenseResult) {
		this(name, metricGroupFactory);
		this.generated = isGenerated;
		if(licenseResult != null) {
			// Filters the raw bits from super.getTechnologyTypes(), not the masked view of this
			// class; at this point supportedTechnologyTypes is still -1, so both views return the
			// same value.
			setTechnologyTypes(licenseResult.removeUnlicensedTechnologyTypes(super.getTechnologyTypes()));
		}
	}
	
	public boolean isRepositoryAccessEnabled() {
		return repositoryAccessEnabled;
	}

	public void setRepositoryAccessEnabled(boolean repositoryAccessEnabled) {
		this.repositoryAccessEnabled = repositoryAccessEnabled;
	}

	// Created lazily, so this getter never returns null, while saveState writes the tests config
	// only when the field is non-null.
	public TestsConfig getTestsConfig() {
		if (testsConfig == null) {
			testsConfig = new TestsConfig();
		}
		return testsConfig;
	}

	public void setTestsConfig(TestsConfig testsConfig) {
		this.testsConfig = testsConfig;
	}

	@Override
	public ApplicationProfileConfig createProfileConfig() {
		return new ApplicationProfileConfig();
	}
	
	// Overrides the container factory so that this profile uses the server-side task schedule
	// container.
	protected TaskScheduleContainer createTaskScheduleContainer() {
		return new ServerTaskScheduleContainer();
	}
	
	/**
	 * @throws IllegalArgumentException
	 */
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		MementoInterface memento_child;
		
		// A factory given to a constructor or setter wins; the memento child is used only when
		// none is set yet.
		if (metricGroupFactory == null) {
			memento_child = memento.getChild("metricgroupfactory");
			if (memento_child != null) {
				metricGroupFactory = statefulObjectCache.restoreObjectState(memento_child, new MetricGroupFactory());
			}
		}
		
		// provide the MetricProvider before the rest is restored
		statefulObjectCache.setAttribute(MetricProvider.class, metricGroupFactory);
		
		//load the profileConfigs after the metric group factory
		super.restoreState(memento, statefulObjectCache);
		
		// Runs after super.restoreState so the profile configs already exist; a missing repository
		// key keeps the current value (true by default), while the other flags fall back to false
		// and the type falls back to systemProfile.
		repositoryAccessEnabled = memento.getBoolean(repositoryAccessKey, repositoryAccessEnabled);
		generated = memento.getBoolean("sysprofgenerated", false);
		initBTConfig = memento.getBoolean(initBtConfigKey, false);
		analyticsStreamEnabled = memento.getBoolean(analyticsStreamKey, false);
		profileType = memento.getEnum(typeKey, Type.systemProfile);

		// temporarily save measure subscription in cache:
		statefulObjectCache.setAttribute(ProcessibleMeasureSubscription.class, measureSubscription);

		// restore MasterMonitors:
		memento_child = memento.getChild("mastermonitors");
		// Master monitors restore with the scheduler config, the measure subscription and this
		// profile published as cache attributes; the first two attributes are removed again right
		// after, and the subscription attribute stays until the end of restoreState.
		if (memento_child != null) {
			statefulObjectCache.setAttribute(TimeTableProvider.class, getSchedulerConfig());
			statefulObjectCache.setAttribute(ProcessibleMeasureSubscription.class, getMeasureSubscription());
			statefulObjectCache.setAttribute(SessionReferenceProvider.class, this);
			// Replaces the default empty container with the restored one.
			masterMonitorConfigs = statefulObjectCache.restoreObjectState(memento_child, new MasterMonitorConfigReferenceContainer());
			// Restoring can produce null references; they are removed through the reference
			// iterator so the container holds only usable entries.
			for (Iterator<MasterMonitorConfigReference> it = masterMonitorConfigs.referenceIterator(); it.hasNext();) {
				if (it.next() == null) {
					it.remove();	// remove invalid references.
				}
			}
			statefulObjectCache.removeAttribute(TimeTableProvider.class);
			statefulObjectCache.removeAttribute(SessionReferenceProvider.class);
		}
		
		//load the old monitors from System profile
		memento_child = memento.getChild("monitors");
		// Restores the "monitors" child into a fresh container with isMonitorXMLModus set to true;
		// the container is not stored in a field of this class, and the flag is reset afterwards.
		if (memento_child != null) {		
			statefulObjectCache.setAttribute(ApplicationConfigIdent.class, this);
			statefulObjectCache.setAttribute(SessionReferenceProvider.class, this);
			statefulObjectCache.setAttribute(ProcessibleMeasureSubscription.class, getMeasureSubscription());
			statefulObjectCache.setAttribute(TimeTableProvider.class, getSchedulerConfig());

			TaskScheduleContainer taskScheduleContainer = new TaskScheduleContainer();
			taskScheduleContainer.isMonitorXMLModus = true;
			
			taskScheduleContainer = statefulObjectCache.restoreObjectState(memento_child, taskScheduleContainer); 
			taskScheduleContainer.isMonitorXMLModus = false;
			
			statefulObjectCache.removeAttribute(TimeTableProvider.class);		
			statefulObjectCache.removeAttribute(ApplicationConfigIdent.class);
			statefulObjectCache.removeAttribute(SessionReferenceProvider.class);
		}

		//load the tests configuration after the metric group factory
		memento_child = memento.getChild("testsconfiguration");
		// The restored tests config replaces the lazily created one only when the memento has that
		// child.
		if (memento_child != null) {
			testsConfig = statefulObjectCache.restoreObjectState(memento_child, new TestsConfig());
		}
		
		// restore transactions
		memento_child = memento.getChild("transactions");
		// This profile is published as the AgentGroupProvider only while the transactions restore.
		if (memento_child != null) {
			statefulObjectCache.setAttribute(AgentGroupProvider.class, this);

			transactionConfigs = statefulObjectCache.restoreObjectState(memento_child, new TransactionConfigContainer());
			
			statefulObjectCache.removeAttribute(AgentGroupProvider.class);
			
			//remove invalid references and bts without a measure
			for (Iterator<TransactionConfigReference> it = transactionConfigs.referenceIterator(); it.hasNext();) {
				// Null references are removed, and so is any transaction whose first measure is
				// null; for example, a restored transaction with an empty measure list disappears
				// here.
				TransactionConfigReference transactionConfigReference = it.next();
				
				if (transactionConfigReference == null) {
					it.remove();	// remove invalid references.
					continue;
				}
				
				TransactionConfigInterface dataObject = transactionConfigReference.getDataObjectReadOnly();
				if (dataObject.getFirstMeasure() == null) {
					it.remove();	// remove invalid bts.
				}
			}
		}

		// restore incident rules:
		memento_child = memento.getChild("incidentrules");
		if (memento_child != null) {
			// Incident rules restore into a new container that replaces the field.
			incidentRuleConfigs = statefulObjectCache.restoreObjectState(memento_child, new IncidentRuleConfigContainer());
			
			for (Iterator<RuleConfigReference> it = incidentRuleConfigs.referenceIterator(); it.hasNext();) {
				RuleConfigReference incidentRuleConfigReference = it.next();
				if (incidentRuleConfigReference == null) {
					it.remove();	// remove invalid references.
					continue;
				}
				
				// A rule with this exact key is removed by name in every version; the version
				// check below still runs for the same reference in that iteration.
				if (incidentRuleConfigReference.getKeyId().equals("Sampling Method capacity exceeded on Agent")) {
					it.remove(); // remove this Rule
				}

				// profiles from 4.0 up to 4.1: these rules now point to the Incident Dashboard
				if (Version.version_4_0_0_GA.isVersionLessOrEqual(memento.getVersion())
						&& Version.version_4_1_0_release.isVersionGreater(memento.getVersion())) {

					// Only for mementos from 4.0.0 GA up to, but not including, 4.1.0 release: the
					// two named rules are moved to the shared incident dashboard, and only if they
					// still point to their old dashboard name.
					RuleConfig ruleConfigInterface = incidentRuleConfigReference.getDataObjectReadOnly();
					
					if (incidentRuleConfigReference.getKeyId().equals("High Overall Failed Transaction Rate")
							&& ruleConfigInterface != null && "Functional Health Overview".equals(ruleConfigInterface.getIncidentDashboardName())) {
						ruleConfigInterface.setIncidentDashboardName("Incident Dashboard");
					} 
					else if (incidentRuleConfigReference.getKeyId().equals("High Overall Failed Page Action Rate")
							&& ruleConfigInterface != null && "User Actions Health".equals(ruleConfigInterface.getIncidentDashboardName())) {
						ruleConfigInterface.setIncidentDashboardName("Incident Dashboard");
					}
				}
			}
		}

		// restore downtimes:
		memento_child = memento.getChild("incidentdowntimerefs");
		if (memento_child != null) {
			// Downtime configs restore into a new container; null references are then removed the
			// same way as for master monitors.
			incidentDowntimeConfigs = statefulObjectCache.restoreObjectState(memento_child, new IncidentDowntimeConfigReferenceContainer());
			
			for (Iterator<IncidentDowntimeConfigReference> it = incidentDowntimeConfigs.referenceIterator(); it.hasNext();) {
				if (it.next() == null) {
					it.remove();	// remove invalid references.
				}
			}
			
		}
		
		// restore browser diagnostics config
		memento_child = memento.getChild("browserdiagnosticsconfig");
		if (memento_child != null) {
			// Replaces the default browser diagnostics config only when the memento has one.
			browserDiagnosticsConfig = statefulObjectCache.restoreObjectState(memento_child, new BrowserDiagnosticsConfig());
		}

		// restore the stored system diagram layout
		memento_child = memento.getChild(AgentVisualizationConfig.MEMENTO_TYPE_ID);
		if (memento_child != null) {
			// The layout is created with the profile name, which getName already returns because
			// super.restoreState has run.
			visualizationConfig = statefulObjectCache.restoreObjectState(memento_child, new AgentVisualizationConfig(getName()));
		}
		
		// Mementos older than 3.5.1 release store downtimes as scheduled tasks; they are converted
		// only for the profile whose name matches this literal.
		if (Version.version_3_5_1_release.isVersionGreater(memento.getVersion())) {
			if ("dynaTrace Self-Monitoring".equals(getName())) {
				migrateDowntimeTasksToConfigs();
			}
		}
		// For mementos older than 4.0.0 release, the tasks with that executor are deleted, and
		// numberOfRemovedContinuousRecordingTasks counts them.
		if (Version.version_4_0_0_release.isVersionGreater(memento.getVersion())) {
			// remove tasks which start the SessionFileRotator
			removeSessionFileRotatorTasks();
		}
		
		if (Version.version_4_0_0_release.isVersionGreater(memento.getVersion())) {
			// mark measures as application aggregated
			for (Iterator<?> it = measureSubscription.iterator(); it.hasNext();) {
				// Also pre-4.0.0 only: each measure in the subscription that has a data object is
				// marked as application aggregated.
				MeasureReferenceInterface<?> measureReference = (MeasureReferenceInterface<?>)it.next();
				if (measureReference.getMeasure() != null) {
					measureReference.getMeasure().setApplicationAggregated(true);
				}
			}
		}
		
		// For mementos at or below 4.1.0 release, rendering sensors with no properties get a
		// default property; the profile with the self-monitoring name is skipped.
		if (Version.version_4_1_0_release.isVersionGreaterOrEqual(memento.getVersion())) {
			//Add default rendering sensor properties, except for the self-monitoring profile
			if (!"dynaTrace Self-Monitoring".equals(this.getName())) {
				addRenderingSensorProperties();
			}
		}
		// Mementos older than 5.5.0 release get their sensor groups named "Auto Sensors" marked as
		// generated.
		if (Version.version_5_5_0_release.isVersionGreater(memento.getVersion())) {
			// mark all 'Auto Sensors' groups as being automatically generated
			markAutoSensorGroupsGenerated();
		}
		
		// make sure default values for new / editable fields are correctly set
		for (Iterator<?> it = measureSubscription.iterator(); it.hasNext();) {
			// Runs for every memento version, so measures restored from any version get the
			// current aggregation defaults before referring measures are consolidated.
			MeasureReferenceInterface<?> measureReference = (MeasureReferenceInterface<?>) it.next();
			if (measureReference.getMeasure() != null) {
				measureReference.getMeasure().enforceAggregationDefaults();
			}
		}
		
		// build internal relationships:
		consolidateMeasureReferringMeasureSubscriptions();
		
		// remove temporary cache entries:
		statefulObjectCache.removeAttribute(ProcessibleMeasureSubscription.class);
		// The subscription and metric provider attributes are removed only after consolidation,
		// because restored children may read them until then.
		statefulObjectCache.removeAttribute(MetricProvider.class);
		
		// Plain values come last; a convergence id of 0 makes getGomezConvergenceId derive one
		// from the name later.
		lastModifiedBy = memento.getString(modifiedByKey, "");
		gomezConvergenceId = memento.getInteger(gomezConvergenceIdKey, 0);
		architectureType = memento.getString("architecture", "");
	}

	// Walks every profile config and every agent setting; null profiles, settings and sensor
	// configuration sets are skipped.
	private void addRenderingSensorProperties() {
		for (ApplicationProfileConfig applicationProfileConfig : getProfileConfigs()) {
			if (applicationProfileConfig == null) {
				continue;
			}
			Collection<AgentSettingsConfig> agentSettingsConfigs = applicationProfileConfig.getAgentSettingsConfigs();
			
			for (AgentSettingsConfig agentSettingsConfig : agentSettingsConfigs) {
				if (agentSettingsConfig == null) {
					continue;
				}
				SensorConfigurations sensorConfigurations = agentSettingsConfig.getSensorConfigurations();
				if (sensorConfigurations == null) {
					continue;
				}
				
				List<SensorConfig> sensorConfigs = sensorConfigurations.getSensorConfigurations();
				for (SensorConfig sensorConfig : sensorConfigs) {
					// Only rendering sensors with an empty property list get the single default
					// property, so a second run adds nothing.
					if ((Sensor.SensorType.rendering == sensorConfig.getSensorType())
							&& sensorConfig.getSensorProperties().isEmpty()) {
						//Add default rendering sensor properties
						sensorConfig.getSensorProperties().add(new RenderingSensorProperty());						
					}
				}
			}
		}
	}

	// Every group found under that name gets the same api label and an empty description.
	private void markAutoSensorGroupsGenerated() {
		Collection<SensorGroupConfig> sensorGroupConfigs = getSensorGroupConfigs("Auto Sensors");
		for (SensorGroupConfig sensorGroupConfig : sensorGroupConfigs) {
			sensorGroupConfig.setApi("Generated Rules");
			sensorGroupConfig.setDescription("");
		}
	}

	@SuppressWarnings("deprecation")
	private void migrateDowntimeTasksToConfigs() {
		TaskScheduleContainer taskScheduleContainer = getTaskScheduleContainer();
		if (taskScheduleContainer == null) {
			return;
		}

		Set<TaskScheduleReference> referencesToBeRemoved = new HashSet<TaskScheduleReference>();
		
		for (Iterator<TaskScheduleReference> it = taskScheduleContainer.iterator(); it.hasNext();) {
			TaskScheduleReference taskScheduleReference = it.next();
			
			if (taskScheduleReference == null) {
				continue;
			}
			
			TaskSchedule taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			if (taskSchedule == null) {
				continue;
			}

			// Only tasks run by the downtime executor are converted; other tasks are left alone.
			if (!"IncidentDowntimeTask".equals(taskSchedule.getExecutorId())) {
				continue;
			}
			
			IncidentDowntimeTaskParams taskParams = (IncidentDowntimeTaskParams) taskSchedule.getParam();
			if (taskParams == null) {
				continue;
			}
			
			// Tasks whose params enable incident rules are kept as tasks and are neither converted
			// nor removed.
			if (taskParams.isEnableIncidentRules()) {
				continue;
			}
			
			// Defaults for a task with no usable schedule: no cron expression, start 0, end -1.
			String cronExtpression = null;
			long startDate = 0;
			long endDate = -1;
			
			ScheduleReference scheduleReference = taskSchedule.getScheduleReference();
			if (scheduleReference != null) {
				TimeTable timeTable = scheduleReference.getDataObjectReadOnly();
				if (timeTable != null) {
					List<TimeTableEntry> timeTableEntries = timeTable.getIncludes();
					if (!timeTableEntries.isEmpty()) {
						// Only the first include entry is read, and only when it is cron based;
						// any other entry type leaves the defaults.
						TimeTableEntry timeTableEntry = timeTableEntries.get(0);
						if (timeTableEntry instanceof CronExpressionBasedTimeTableEntry) {
							CronExpressionBasedTimeTableEntry cronIncludes = (CronExpressionBasedTimeTableEntry) timeTableEntry;
							
							cronExtpression = cronIncludes.getCronExpression();
							startDate = cronIncludes.getFirstFireTime();
							// The end stays -1 unless the last fire time is positive; for example,
							// 0 keeps -1.
							if (cronIncludes.getLastFireTime() > 0) {
								endDate = cronIncludes.getLastFireTime();
							}
						}
					}
				}
			}
			
			// A config is created only for a non-empty cron expression; tasks without one are
			// still removed below.
			if (cronExtpression != null && !cronExtpression.isEmpty()) {
				IncidentDowntimeConfigReference incidentDowntimeConfigReference = new IncidentDowntimeConfigReference();
				String label = taskParams.getLabel();
				String cfgName = label;
				int counter = 1;
				// Finds a free name by appending a counter. If "Nightly" and "Nightly(1)" already
				// exist, the loop tries "Nightly(1)" and then "Nightly(2)" and uses the latter.
				while (incidentDowntimeConfigs.get(cfgName) != null) {
					cfgName = label + "(" + counter + ")";
					counter++;
				}
				
				incidentDowntimeConfigReference.setKeyId(cfgName);

				IncidentDowntimeConfig incidentDowntimeConfig = new IncidentDowntimeConfig();
				incidentDowntimeConfig.setCreatedBy("migrated");
				incidentDowntimeConfig.setLastModifiedBy("migrated");
				incidentDowntimeConfig.setCronExpression(cronExtpression);
				incidentDowntimeConfig.setDuration(taskParams.getDuration());
				incidentDowntimeConfig.setGlobal(taskParams.isGlobal());
				incidentDowntimeConfig.setIncidentRuleMap(taskParams.getRuleMap());
				
				incidentDowntimeConfig.setStartTime(startDate);
				incidentDowntimeConfig.setEndTime(endDate);
				
				// The config is committed into its reference before the reference is added to the
				// downtime container.
				incidentDowntimeConfigReference.commitNewDataObject(incidentDowntimeConfig);
				
				incidentDowntimeConfigs.add(incidentDowntimeConfigReference);
			}
			
			// Every downtime task that reaches this point is deleted, whether or not a config was
			// created for it.
			referencesToBeRemoved.add(taskScheduleReference);
		}
		
		for (TaskScheduleReference taskScheduleReference : referencesToBeRemoved) {
			taskScheduleContainer.remove(taskScheduleReference);
		}

	}
	
	// Deletes all tasks with the session file rotator executor. The matches are collected first
	// and removed after iteration.
	private void removeSessionFileRotatorTasks() {
		
		TaskScheduleContainer taskScheduleContainer = getTaskScheduleContainer();
		if (taskScheduleContainer == null) {
			return;
		}

		Set<TaskScheduleReference> referencesToBeRemoved = new HashSet<TaskScheduleReference>();
	
		for (Iterator<TaskScheduleReference> it = taskScheduleContainer.iterator(); it.hasNext();) {
			TaskScheduleReference taskScheduleReference = it.next();
			if (taskScheduleReference == null) {
				continue;
			}
			
			TaskSchedule taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			if (taskSchedule == null) {
				continue;
			}
			
			if ("SessionFileRotatorTask".equals(taskSchedule.getExecutorId())) {				
				referencesToBeRemoved.add(taskScheduleReference);
			}
		}
		
		// remove them after iterating over the container
		for (TaskScheduleReference taskScheduleReference : referencesToBeRemoved) {
			taskScheduleContainer.remove(taskScheduleReference);
			// The counter adds up over calls and is not reset here; callers can read or reset it
			// through its getter and setter.
			numberOfRemovedContinuousRecordingTasks++;
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// call our superclass saveState()
		super.saveState(memento, mementoCache);
		
		memento.putBoolean(repositoryAccessKey, repositoryAccessEnabled);
		memento.putBoolean("sysprofgenerated", isGenerated());
		memento.putBoolean(initBtConfigKey, isInitBTConfig());
		memento.putBoolean(analyticsStreamKey, analyticsStreamEnabled);
		// Written through getType, so a profile whose type was never set saves systemProfile.
		memento.putEnum(typeKey, getType());
		
		// add transactions:
		mementoCache.addMementoChild(memento, transactionConfigs);
		
		// add incident rules:
		mementoCache.addMementoChild(memento, incidentRuleConfigs);
		
		// add browser diagnostics config:
		mementoCache.addMementoChild(memento, browserDiagnosticsConfig);

		// add the system diagram layout, if one was stored:
		if (visualizationConfig != null) {
			// The layout is written only after it has been created, by restore or by
			// getVisualizationConfig.
			mementoCache.addMementoChild(memento, visualizationConfig);
		}
		
		// provide the measure subscription for the master monitors
		mementoCache.setAttribute(ProcessibleMeasureSubscription.class, getMeasureSubscription());
		
		// add MasterMonitors:
		mementoCache.addMementoChild(memento, masterMonitorConfigs);
		
		// Master monitors save while the measure subscription is published as an attribute, which
		// mirrors how restoreState gives them the subscription.
		mementoCache.removeAttribute(ProcessibleMeasureSubscription.class);		
		
		if(metricGroupFactory != null) {
			// The factory is added as a volatile child only when it is present; restoreState looks
			// for it under "metricgroupfactory".
			mementoCache.addVolatileChild(memento, metricGroupFactory);
		}
		
		// Reads the field directly so that a tests config that was never used is not written.
		if(testsConfig != null) {
			mementoCache.addMementoChild(memento, testsConfig);
		}
		
		// add incident downtime configs:
		mementoCache.addMementoChild(memento, incidentDowntimeConfigs);
		
		// add lastModifiedBy
		memento.putString(modifiedByKey, getLastModifiedBy());
		// Uses the getter, so an id derived from the name is written and stays fixed on later
		// restores.
		memento.putInteger(gomezConvergenceIdKey, getGomezConvergenceId());
		memento.putString("architecture", architectureType);
	}
	
	/**
	 * @return String
	 */
	@Override
	public String toString() {
		// A profile named "Shop" gives "profile[Shop]".
		StringBuilder sb = new StringBuilder("profile");
		sb.append('[');
		sb.append(getName());
		sb.append(']');
		return sb.toString();
	}
	
	// Adds a custom PHP API rule. It returns without change for a null class name or pattern, or
	// for any technology other than -128.
	public final void addCustomPhpApi(int classTech, String className, String methodPattern, String methodSuffix) {
		if (className == null) {
			return;
		}
		if (methodPattern == null) {
			return;
		}
		
		SensorGroupConfig sgConfig = null;

		switch (classTech) {
		case -128:
			sgConfig = getOrCreateCustomAPIRulesGroup(Sensor.SensorType.sampling_php);
			break;
		}
		
		if (sgConfig != null) {
			boolean ruleFound = false;
			
			// A rule counts as existing only when both the class pattern and the pattern of its
			// first method rule match; the same class with a different method pattern gets a new
			// rule.
			for (ClassRule rule : sgConfig.getInstrumentationRuleset().getClassRules()) {
				if (rule.getPattern().equals(className)) {
					// check for method rule
					if (rule.getFirstMethodRule().getPattern().equals(methodPattern)) {
						ruleFound = true;
						break;
					}
				}
			}
			if (!ruleFound) {
				ClientServerConstants.ClassTechnologyType technology = ClientServerConstants.ClassTechnologyType.fromAgentTechType(classTech);
				ClassRule customRule = CustomApiFactory.createCustomPhpApiRule(technology, className, methodPattern, methodSuffix);
				
				sgConfig.getInstrumentationRuleset().addClassRule(customRule, false);	
			}
		}
	}
	
	// Adds a custom API rule for technology -128, 1 or 2 (PHP, Java or .NET sampling groups). Any
	// other value, or a null class name, does nothing.
	public final void addCustomApi(int classTech, String className, String methodName) {
		if (className == null) {
			return;
		}
		
		SensorGroupConfig sgConfig = null;

		switch (classTech) {
		case -128:
			sgConfig = getOrCreateCustomAPIRulesGroup(Sensor.SensorType.sampling_php);
			break;
		case 1:
			sgConfig = getOrCreateCustomAPIRulesGroup(Sensor.SensorType.sampling_java);
			break;
		case 2:
			sgConfig = getOrCreateCustomAPIRulesGroup(Sensor.SensorType.sampling_dotnet);
			break;
		}
		
		if (sgConfig != null) {
			boolean ruleFound = false;
			
			// For Java and .NET the class name must end in a dot; for example, "com.shop.Cart"
			// becomes "com.shop.Cart." before the duplicate check and rule creation. PHP names
			// stay as they are.
			if (!className.endsWith(".") && classTech != -128) {
				className += ".";
			}
			
			// Duplicates are found by class pattern only, so a later call for the same class with
			// another method name adds no rule.
			for (ClassRule rule : sgConfig.getInstrumentationRuleset().getClassRules()) {
				if (rule.getPattern().equals(className)) {
					ruleFound = true;
					break;
				}
			}
			if (!ruleFound) {
				ClientServerConstants.ClassTechnologyType technology = ClientServerConstants.ClassTechnologyType.fromAgentTechType(classTech);
				ClassRule customRule = CustomApiFactory.createCustomApiRule(technology, className, methodName);
				
				sgConfig.getInstrumentationRuleset().addClassRule(customRule, true);	
			}
		}
	}
	
	// Forwards to the three-argument overload with true.
	public void addAgentMapping(AgentMappingReference agentMappingReference, AgentGroupReference agentGroupReference){
		addAgentMapping(agentMappingReference, agentGroupReference, true);
	}
	
	/**
	 * Tests whether auto subscription is required for the given agent group
	 * and returns an appropriate flag.
	 * 
	 * @param agentGroupReference the agent group to test
	 * @param platformId the platform id
	 * @return true if metric groups are available that qualify for automatic subscription, false otherwise
	 */
	public boolean autoSubscriptionRequired(AgentGroupReference agentGroupReference,int platformId) {
		//get metric groups
		Collection<MetricGroupReferenceInterface> allMetricGroups
			= MetricGroupFactory.instance().getMetricGroupsForPlatformId(platformId);
 
		// A null reference or a missing config returns false right away, before any metric group
		// is checked.
		if (agentGroupReference == null || agentGroupReference.getDataObjectReadOnly() == null) { 
			if(logger.isLoggable(Level.WARNING)) {
				logger.warning("Config for agent group " + agentGroupReference + " is null. Skipping auto subscription.");
			}
			
			//no auto subscription required in case the agent group config is null
			return false;
		}
		
		//get all subscribed agent groups
		List<String> subscribedAgentGroups 
			= agentGroupReference.getDataObjectReadOnly().getAutoSubscribedMetricGroups();
		
		//loop through all metric groups
		for (Iterator<MetricGroupReferenceInterface> i = allMetricGroups.iterator(); i.hasNext();) { 
		
			//get reference
			MetricGroupReferenceInterface metricGroupReference = i.next();
			
			// Groups without a data object are skipped but stay in the collection, so they still
			// count toward the final size test.
			if (metricGroupReference.getDataObjectReadOnly() == null) {
				continue;
			}

			//if the metric group is already in the list it has already been subscribed via this agent group before
			if (subscribedAgentGroups.contains(metricGroupReference.getKeyId()) ) {
				
				//if it is a technology specific group, check if it needs to be added to the subscription
				if (metricGroupReference.isHidden()) {
					//this will fall through, if there are measureReferences that have to be added
					if (isMetricGroupFullySubscribed(metricGroupReference)) {
						 // An already subscribed hidden group drops out only when fully
						 // subscribed; a visible group drops out as soon as it is subscribed. For
						 // example, with visible A subscribed, hidden B subscribed but missing a
						 // metric, and C unsubscribed, B and C remain and the result is true.
						 i.remove();
					}
				} else {
					//do not remove measures for non tech specific metric groups
                    i.remove(); 
                }
			} 
		}
		
		//if there are still some groups for auto-subscription return true
		return (allMetricGroups.size() != 0);
	}

	// Returns true only if every subscribed measure of the group maps to one of the group's
	// metrics with a config equal to the factory template, and these measures together cover every
	// metric in the group.
	private boolean isMetricGroupFullySubscribed(MetricGroupReferenceInterface metricGroupReference) {
		
		final Collection<MeasureReferenceInterface<?>> measureReferences = getMeasureReferencesForMetricGroup(metricGroupReference);

		for (MeasureReferenceInterface<?> measureReference : measureReferences) {
			MetricReferenceInterface<?> metricReference = metricGroupReference.get(measureReference.getMetricKeyId());
			if (metricReference == null) {
				//metric is not in metric group
				return false;
			}
			
			MeasureReferenceInterface<?> measureTemplate = metricGroupFactory.getMeasureTemplate(metricReference);
			Object templateConfig = ((CoreMeasureInterface<?>)measureTemplate.getDataObjectReadOnly()).getConfig();
			Object subscriptionConfig = ((CoreMeasureInterface<?>)measureReference.getDataObjectReadOnly()).getConfig();
			
			if (!templateConfig.equals(subscriptionConfig)) {
				//configs do not match
				return false;
			}
		}

		// Coverage check: with metrics m1 and m2 in the group and a single matching measure for
		// m1, the first loop passes but containsAll fails, so the result is false.
		Set<Object> metricReferences = new HashSet<Object>();
		for (MeasureReferenceInterface<?> measureReference : measureReferences) {
			metricReferences.add(measureReference.getMeasure().getMetricReference());
		}
		
		return metricReferences.containsAll(metricGroupReference.values());
	}

	private Collection<MeasureReferenceInterface<?>> getMeasureReferencesForMetricGroup(
			final MetricGroupReferenceInterface metricGroup) {
		// Selects the subscription's measures whose metric group key equals the group's key;
		// measures with a null group key never match.
		ProcessibleMeasureSubscription subscription = getMeasureSubscription();
		Collection<MeasureReferenceInterface<?>> measureReferences = subscription.getMatchingMeasureReferences(new Predicate<MeasureReferenceInterface<?>>() {
			@Override
			public boolean eval(MeasureReferenceInterface<?> mr) {
				if (mr.getMetricGroupKeyId() == null || !mr.getMetricGroupKeyId().equals(metricGroup.getKeyId())) {
					return false;
				}
				return true;
			}
		});
		return measureReferences;
	}
	
	/**
	 * Auto subscribes metric groups and measures of an agent group if required.
	 * 
	 * - Adds all metric group of the platform to the auto subscription list and the measure subscription
	 * - Removes tech specific groups if it were assigned before different agent groups
	 * 
	 * @param agentGroupReference the agent group reference
	 * @param platformId  the platform id
	 */
	public void performAutoSubscription(AgentGroupReference agentGroupReference,int 
			platformId, ProcessibleMeasureSubscription procMeasureSubscr) {
		
		//get metric groups
		Collection<MetricGroupReferenceInterface> metricGroups
			= MetricGroupFactory.instance().getMetricGroupsForPlatformId(platformId);
 
		// Reads the agent group config; the new auto-subscribed keys are added to this object and
		// committed at the end only if it changed.
		AgentGroupConfig agentGroupConfig = agentGroupReference.getDataObjectReadOnly();
		
		//loop through system profile's agent groups
		AgentGroupContainer agentGroupContainer = getAgentGroups();

		//get all subscribed agent groups
		List<String> subscribedAgentGroups	= agentGroupConfig.getAutoSubscribedMetricGroups();
		
		//loop through all metric groups
		boolean changed = false;
		for (Iterator<MetricGroupReferenceInterface> i = metricGroups.iterator(); i.hasNext();) {
			//get reference
			MetricGroupReferenceInterface metricGroupReference = i.next();
			
			MetricGroup metricGroup = metricGroupReference.getDataObjectReadOnly();
			if (metricGroup == null) {
				continue;
			}

			//check whether this metric group has already been picked up by another agent group
			for (Iterator<AgentGroupReference> ii = agentGroupContainer.iterator(); ii.hasNext();) {
				//get the agent group
				AgentGroupReference otherAgentGroupReference = ii.next();
				
				//get the agent groups config
				AgentGroupConfig otherAgentGroupConfig = otherAgentGroupReference.getDataObjectReadOnly();
				
				//check the subscribed metric groups
				if (otherAgentGroupConfig.getAutoSubscribedMetricGroups().contains(metricGroupReference.getKeyId())) {
					// A visible group already auto-subscribed by any agent group of the profile is
					// removed from the working collection; hidden groups are never removed here
					// and are always subscribed again.
					if (!metricGroup.isHidden()) {
						//remove global metric group as it has been subscribed from another agent group already 
						i.remove();
						//break out of the loop over the agent groups if a fitting metric group has been found
						break;
					}
				}
			}
			

			//if a new agent group has to be subscribed
			if (!subscribedAgentGroups.contains(metricGroupReference.getKeyId())) {
				// This runs even for a group just removed above, so its key is still recorded in
				// this agent group's list.
				changed = true;
				//add the newly subscribed metric group to the list
				agentGroupConfig.addAutoSubscribedMetricGroup(metricGroupReference.getKeyId());
			}
		}

	    
		//collect existing measures of these metric groups
		HashMap<Object, Measure> oldMeasures = new HashMap<Object, Measure>();
		// Collects the measures bound to one of the remaining groups whose first source group is
		// all agent groups, keyed by metric reference, so visible groups do not subscribe those
		// metrics twice.
		for (Iterator<?> iterator = procMeasureSubscr.iterator(); iterator.hasNext();) {
			MeasureReferenceInterface<?> mri = (MeasureReferenceInterface<?>) iterator.next();
			Measure measure = (Measure) mri.getDataObjectReadOnly();
			if (measure == null) {
				continue;
			}
			if (measure.getMetricReference() == null || measure.getMetricReference().getMetricGroupReference() == null) {
				continue;
			}
			if (metricGroups.contains(measure.getMetricReference().getMetricGroupReference())) {
				if (measure.getFirstSourceGroupId().equals(ClientServerConstants.ALL_AGENT_GROUPS)) {
					oldMeasures.put(measure.getMetricReference(), measure);
				}
			}
		}
		
		//add metrics from 'All ...'/'Global ...' group
		boolean autoSubscribed = false;
		for (MetricGroupReferenceInterface metricGroupReference : metricGroups) {
			//check whether to subscribe to all or just to update
			if (metricGroupReference.isHidden()) {
				// A hidden group always counts as auto-subscribed, which forces the consolidation
				// below.
				autoSubscribed = true;
				//remove the old measures
				Collection<MeasureReferenceInterface<?>> removedMeasures 
					= getMeasureReferencesForMetricGroup(metricGroupReference);
				// Measures of a hidden group are replaced, not merged: all existing ones are
				// removed before every metric of the group is subscribed again from its template.
				procMeasureSubscr.removeAll(removedMeasures);
				//add all measures of the new group
				for (Iterator<?> iterator = metricGroupReference.values().iterator(); iterator.hasNext();) {
					MetricReferenceInterface<?> metricReference = (MetricReferenceInterface<?>) iterator.next();
					MetricInterface metric = metricReference.getDataObjectReadOnly();
					if (metric == null) {
						continue;
					}

					// Each metric is offered to autoSubscribeMetric; metrics with a null data
					// object are skipped.
					autoSubscribed |= autoSubscribeMetric(metricReference, procMeasureSubscr);
				}
			} else {
				for (Iterator<?> iterator = metricGroupReference.values().iterator(); iterator.hasNext();) {
					MetricReferenceInterface<?> mri = (MetricReferenceInterface<?>) iterator.next();
					MetricInterface metric = mri.getDataObjectReadOnly();
					if (metric == null) {
						continue;
					}
					// Visible groups only add metrics that have no all-agent-groups measure yet,
					// so user changes to existing measures are kept.
					if (oldMeasures.containsKey(mri)) {
						continue;
					}
					
					autoSubscribed |= autoSubscribeMetric(mri, procMeasureSubscr);
				}
			}
		}
		
		// The given subscription is installed even when nothing was added, so this field and the
		// superclass both point to it.
		setMeasureSubscription((CoreMeasureSubscriptionInterface<?>) procMeasureSubscr);
		// Referring measures and rule conditions are relinked only when something was
		// auto-subscribed, because that is when new reference instances can appear.
		if(autoSubscribed) {
			consolidateMeasureReferringMeasureSubscriptions();
			relinkRuleConditionMeasures();
		}
		
		//store the new auto subscribed agent groups
		if (changed) {
			// The agent group config is committed only when a metric group key was added to its
			// list.
			agentGroupReference.commitNewDataObject(agentGroupConfig);
		}
	}

	// Points each rule condition at the subscription's instance whenever getMeasureByReference
	// returns a different object than the condition holds.
	private void relinkRuleConditionMeasures() {
		ProcessibleMeasureSubscription measureSubscription = getMeasureSubscription();
		IncidentRuleConfigContainer rules = getIncidentRuleConfigs();
		for (Iterator<?> iterator = rules.iterator(); iterator.hasNext();) {
			RuleConfigReference ruleRef = (RuleConfigReference) iterator.next();
			RuleConfig rule = ruleRef.getDataObjectReadOnly();
			for (Iterator<?> iterator2 = rule.getRuleConditionConfigs().iterator(); iterator2.hasNext();) {
				RuleConditionConfig c = (RuleConditionConfig) iterator2.next();
				MeasureReferenceInterface<?> ref1 = c.getMeasureReference();
				MeasureReferenceInterface<?> ref2 = measureSubscription.getMeasureByReference(ref1);
				if (ref2 != ref1) {
					c.setMeasureReference(ref2);
				}
			}
		}
	}

	// Adds the template measure for a metric when it is not yet subscribed and is
	// auto-subscribable. The measure and any measures it refers to get all agent groups as first
	// source group. Returns true only when the added measure is a MeasureReferenceReferrer.
	private boolean autoSubscribeMetric(MetricReferenceInterface<?> mr, 
			ProcessibleMeasureSubscription procMeasureSubscr) {
		boolean ok = false;
		MeasureReferenceInterface<?> measureReferenceCandidate = metricGroupFactory.getMeasureTemplate(mr);
		//only add the measure to the subscription if it should be auto subscribed
		Measure measure = (Measure) measureReferenceCandidate.getDataObjectReadOnly();

		//handle ref objects
		measureReferenceCandidate.setKeyId(measureReferenceCandidate.getKeyId());
		// The parent key id is set to the reference's own key id before the contains check.
		measureReferenceCandidate.setParentKeyId(measureReferenceCandidate.getKeyId());
		
		if (!procMeasureSubscr.contains(measureReferenceCandidate) && measure != null) {

			if(measure.isAutoSubscribable()) {
				if (measure instanceof MeasureReferenceReferrer) {
					ok = true;
					MeasureReferenceReferrer referrer = (MeasureReferenceReferrer) measure;
					for (MeasureReferenceInterface<?> ref1 : referrer.getReferredMeasureReferences()) {
						ref1.setKeyId(ref1.getKeyId());
						ref1.setParentKeyId(ref1.getKeyId());
						
						CoreMeasureInterface<?> coreMeasure = (CoreMeasureInterface<?>) ref1.getDataObjectReadOnly();
						coreMeasure.setFirstSourceGroupId(ClientServerConstants.ALL_AGENT_GROUPS);
					}
				}
	
				//in auto subscription global agent group is always assigned
				measure.setFirstSourceGroupId(ClientServerConstants.ALL_AGENT_GROUPS);
				procMeasureSubscr.add(measureReferenceCandidate);
			}
		}
		
		return ok;
	}

	// Same as clone, including the integrity checks before and after copying.
	public ApplicationConfig copy() {
		return clone();
	}

	/**
	 * @return Set<String>
	 */	
	public Set<String> getBusinessTransactionNames() {
		// A null context means no filtering, so every transaction name is returned.
		return getBusinessTransactionNames(null);
	}
	
	/**
	 * @param context
	 * @return Set<String>
	 */	
	public Set<String> getBusinessTransactionNames(ServiceContext context) {
		// Context is compared by identity, and a set removes duplicate key ids.
		Set<String> result = new HashSet<String>();
		Collection<TransactionConfigReference> transactionConfigs = getTransactionConfigs();
		if (transactionConfigs != null) {
			for (TransactionConfigReference transactionConfigReference : transactionConfigs) {
				// filter by context:
				if (context != null && transactionConfigReference.getContext() != context) {
					continue;
				}
				result.add(transactionConfigReference.getKeyId());
			}
		}
		return result;
	}

	public void consolidateTransactionConfigReferences() {
		// Makes each transaction's measure references and data measures point at this profile's
		// subscription instances, using the same relink steps as clone and applySyncedMeasures.
		ProcessibleMeasureSubscription sourceSubscription = getMeasureSubscription();

		// relink references:
		if (transactionConfigs != null) {
			for (TransactionConfigReference transactionConfigReference : transactionConfigs) {
				relinkTransactionConfigMeasures(transactionConfigReference, sourceSubscription);
				TransactionConfigInterface transactionConfig = transactionConfigReference.getDataObjectReadOnly();
				if (transactionConfig != null) {
					@SuppressWarnings("unchecked")
					List<TransactionDataConfigInterface> transactionDatas = transactionConfig.getTransactionDataConfigs();
					if (transactionDatas != null) {
						for (TransactionDataConfigInterface transactionData : transactionDatas) {
							relinkTransactionDataMeasure(transactionData, sourceSubscription);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Clones this ApplicationConfig
	 *
	 * MeasureReferences are newly instantiated. However, measures are not cloned as well!
	 */
	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public ApplicationConfig clone() {
		// Throws SystemProfileIntegrityException before copying if this profile is already
		// inconsistent.
		verifyIntegrity();
		
		// sourceSubscription is the clone's subscription, so the cloned transactions and rules
		// below are relinked to the clone's measure references and not to this profile's.
		ApplicationConfig clonedApplicationConfig = (ApplicationConfig) super.clone();
		
		// internal repair:
		ProcessibleMeasureSubscription sourceSubscription = clonedApplicationConfig.getMeasureSubscription();
		// Repairs referring measures of this profile, not of the clone.
		consolidateMeasureReferringMeasureSubscriptions();


		try {
			// transactions:
			if (transactionConfigs != null) {
				clonedApplicationConfig.transactionConfigs = transactionConfigs.clone();
	
				// relink references:
				for (TransactionConfigReference transactionConfigReference : clonedApplicationConfig.transactionConfigs) {
					relinkTransactionConfigMeasures(transactionConfigReference, sourceSubscription);
					TransactionConfigInterface transactionConfig = transactionConfigReference.getDataObjectReadOnly();
					if (transactionConfig != null) {
						@SuppressWarnings("unchecked")
						List<TransactionDataConfigInterface> transactionDataConfigs = transactionConfig.getTransactionDataConfigs();
						if (transactionDataConfigs != null) {
							for (TransactionDataConfigInterface transactionDataConfiguration : transactionDataConfigs) {
								relinkTransactionDataMeasure(transactionDataConfiguration, sourceSubscription);
							}
						}
					}
				}
			}
			// incident rules:
			if (incidentRuleConfigs != null) {
				clonedApplicationConfig.incidentRuleConfigs = incidentRuleConfigs.clone();
	
				// relink references:
				for (RuleConfigReference incidentRuleConfigReference : clonedApplicationConfig.incidentRuleConfigs) {
					relinkRuleConfigMeasures(incidentRuleConfigReference, sourceSubscription);
				}
			}
			
			// master monitor:
			if (masterMonitorConfigs != null) {
				clonedApplicationConfig.masterMonitorConfigs = masterMonitorConfigs.clone();
				// Cloned master monitors with public schedules are pointed at the clone's
				// scheduler config, matched by schedule key id.
				relinkMasterMonitorSchedules(clonedApplicationConfig.masterMonitorConfigs, clonedApplicationConfig.getSchedulerConfig());				
			}
			
			// metric groups:
			if (metricGroupFactory != null) {
				try {
					// A factory that cannot be cloned is ignored, and the clone keeps whatever
					// super.clone gave it.
					clonedApplicationConfig.metricGroupFactory = metricGroupFactory.clone();
				} catch (CloneNotSupportedException e) {
					// ignore:
				}
			}
			
			// tests configuration:
			if (testsConfig != null) {
				clonedApplicationConfig.setTestsConfig(testsConfig.clone());
			}
			
			// incident downtimes:
			if (incidentDowntimeConfigs != null) {
				clonedApplicationConfig.setIncidentDowntimeConfigs(incidentDowntimeConfigs.clone());
			}
			
			// browser diagnostics config:
			if (browserDiagnosticsConfig != null) {
				clonedApplicationConfig.browserDiagnosticsConfig = browserDiagnosticsConfig.clone();
			}
			
			//current date
			clonedApplicationConfig.setTimestamp((Date) getTimestamp().clone());			
		} finally {
			// Runs in finally, so the clone is also checked when copying failed; an exception
			// thrown here replaces one from the try block.
			clonedApplicationConfig.verifyIntegrity();
		}
				
		return clonedApplicationConfig;
	}

	public Copyable deepCopy() throws ObjectCopyException {
		return clone();
	}
	
	// Always throws UnsupportedOperationException, not the declared ObjectCopyException.
	public Copyable shallowCopy() throws ObjectCopyException {
		throw new UnsupportedOperationException("NOT IMPLEMENTED");
	}
	
	public void createDefaultMeasureSubscription() {
		// Replaces the current subscription with the all-tier default from this profile's factory
		// and installs it in both places.
		measureSubscription = MeasureSubscription.createAllTierMeasureSubscription(this.metricGroupFactory);
		setMeasureSubscription((CoreMeasureSubscriptionInterface<?>) measureSubscription);
	}
	
	public void createDefaultBtms() {
		// Adds the default transactions directly to this profile's container against the current
		// subscription, with the legacy flag set to true.
		TransactionConfigurationUtils.createDefaultBtms(this.metricGroupFactory, this, measureSubscription, getTransactionConfigs(), true);
	}
	
	/**
	 * @return MeasureSubscription
	 */
	public MeasureSubscription createSyntheticMeasureSubscription() {
		// Uses an empty suite list.
		return createSyntheticMeasureSubscription(new ArrayList<String>());
	}

	
	/**
	 * @param availSytheticSuites 
	 * @return MeasureSubscription
	 */
	public MeasureSubscription createSyntheticMeasureSubscription(List<String> availSytheticSuites) {
		return MeasureSubscription.createSyntheticMeasureSubscription(this.metricGroupFactory, availSytheticSuites);
	}

	/**
	 * @param syntheticMeasureSubConfig
	 * @return TransactionConfigContainer
	 */
	public TransactionConfigContainer createSyntheticTransactionConfigContainer(MeasureSubscription syntheticMeasureSubConfig) {
		// Uses an empty list of synthetic suites.
		return createSyntheticTransactionConfigContainer(syntheticMeasureSubConfig, new ArrayList<String>());
	}

	/**
	 * @param syntheticMeasureSubConfig
	 * @param availSytheticSuites
	 * @return TransactionConfigContainer
	 */
	public TransactionConfigContainer createSyntheticTransactionConfigContainer(MeasureSubscription syntheticMeasureSubConfig, List<String> availSytheticSuites) {
		return createSyntheticBtContainer(syntheticMeasureSubConfig, availSytheticSuites);
	}
	
	
	/**
	 * @param overwrite
	 * @return the change message
	 */
	public String createStreamingMediaMeasureSubscriptionsAndBtms(boolean overwrite) {
		
		// Collects change descriptions from the measure creation; btNames collects the names of
		// the transactions created.
		List<String> changes = new ArrayList<String>(20);
		List<String> btNames = new ArrayList<String>(4);
		
		MeasureSubscription measureSubscription 
			= MeasureSubscription.createStreamingMediaMeasureSubscription(this.metricGroupFactory, changes);
		
		TransactionConfigContainer btContainer = createStreamingMediaBtContainer(measureSubscription, btNames);
	
		if (overwrite) {
			// The defaults are merged only when overwrite is true, and then with overwrite false,
			// so existing measures and transactions are kept; with overwrite false, the message
			// lists the changes but nothing is applied.
			syncMeasuresAndBtms(measureSubscription, btContainer, false);
		}
		return MonitoringSetupHelper.createChangesMessage(changes, btNames);
	}

	// Result holder whose lists are read-only views of the given lists, so changes to those lists
	// still show through.
	public static final class ChangeApplicationConfigResult {
		public final List<MeasureReferenceInterface<?>> addedMeasures;
		public final List<TransactionConfigReference> addedBTs;
		public final List<AgentGroupReference> addedAgentGroups;
		
		public ChangeApplicationConfigResult(final List<MeasureReferenceInterface<?>> addedMeasures, final List<TransactionConfigReference> addedBTs, final List<AgentGroupReference> addedAgentGroups) {
			this.addedMeasures = Collections.unmodifiableList(addedMeasures);
			this.addedBTs = Collections.unmodifiableList(addedBTs);
			this.addedAgentGroups = Collections.unmodifiableList(addedAgentGroups);
		}
		
	}
	
	public AgentGroupReference createNewAgentGroup(String instanceName, AgentGroupConfig.Match match, String agentMappingKey, String agentGroupKeyId, List<Sensor> selectedUsedSensors, boolean enableOnServer) {
		// The new group starts with an empty config under the given key.
		AgentGroupReference agentGroupReference = new AgentGroupReference(agentGroupKeyId, new AgentGroupConfig());

		if (agentMappingKey != null) {
			AgentMappingReference mappingReference = new AgentMappingReference(new AgentInstanceConfig());
			mappingReference.setKeyId(agentMappingKey);
			
			// Agent name and match are applied only when both are given; otherwise the mapping
			// keeps a default instance config.
			if (instanceName != null && match != null) {
				AgentInstanceConfig instanceConfig = mappingReference.getDataObjectReadOnly();
				instanceConfig.setAgentName(instanceName);
				instanceConfig.setAgentNameMatch(match);
				mappingReference.commitNewDataObject(instanceConfig);
			}
			agentGroupReference.getDataObjectReadOnly().getAgentMappings().add(mappingReference);
			
		}
		
		// The group is added to the profile before the per-profile agent settings are looked up,
		// since getAgentSettingsConfig looks them up by this group.
		addAgentGroup(agentGroupReference, true);
		
		if(selectedUsedSensors == null) {
			selectedUsedSensors = Collections.emptyList();
		}

        // In each profile config, the group's sensor configurations are updated from the selected
        // sensors plus every sensor group's instrumentation ruleset; the raw list holds both kinds
        // of objects.
        Collection<ApplicationProfileConfig> appProfiles = getProfileConfigs();
        for (ApplicationProfileConfig aProfileConfig : appProfiles) {
            // the selected sensors together with the instrumentation rulesets of the sensor groups
            @SuppressWarnings({ "rawtypes", "unchecked" })
            List enableSensors = new ArrayList<Object>(selectedUsedSensors);

            AgentSettingsConfig agentSettings = aProfileConfig.getAgentSettingsConfig(agentGroupReference);
            if (agentSettings != null) {
                for (SensorGroupConfig sensorGroup : getSensorGroupConfigs())  {
                    if (sensorGroup == null) {
                        continue;
                    }
                    if (sensorGroup.getInstrumentationRuleset() != null) {
                        enableSensors.add(sensorGroup.getInstrumentationRuleset());
                    }
                }
                agentSettings.getSensorConfigurations().updateSensorConfigurations(enableSensors, false, false);
                // Sensor defaults are enabled only on request and only for profile configs that
                // have agent settings for the new group.
                if (enableOnServer) {
                    agentSettings.enableSensorDefaults();
                }
            }
        }

        return agentGroupReference;
	}

	public void syncDefaultMeasuresAndBtms(boolean overwrite, String encodedVersion) {
		MeasureSubscription defaultMeasureSubscription 
			= MeasureSubscription.createAllTierMeasureSubscription(this.metricGroupFactory);
		
		// Builds the default subscription and transactions and merges them into this profile.
		boolean isLegacyProfileVersion = isLegacyProfileVersion(encodedVersion);
		TransactionConfigContainer defaultBtmsContainer = createDefaultBtmsContainer(defaultMeasureSubscription, isLegacyProfileVersion);
		
		syncMeasuresAndBtms(defaultMeasureSubscription, defaultBtmsContainer, overwrite);
	}

	// Debug flag, off by default, that forces the legacy path in isLegacyProfileVersion.
	private final static DebugFlag forceErrorBtSyncFlag
	 = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.applicationconfig.forceErrorBtSync", false);

	// True for profiles below 6.0 GA or when the debug flag is set; a version that cannot be
	// parsed gives false after a warning.
	private boolean isLegacyProfileVersion (final String encodedVersion) {
		if (forceErrorBtSyncFlag.getValue()) {
			return true;
		}
		try {
			//profiles before 6.0 are legacy versions
			Version version = Version.parseVersion(encodedVersion);
			return version.isVersionLess(Version.version_6_0_0_GA);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, "exception while parsing system-profile version: "+encodedVersion, e);
			//on error stay protected so the user won't get default error transactions
			return false;
		}
	}
	
	public void syncMeasuresAndBtms(MeasureSubscription defaultMeasureSubscription, TransactionConfigContainer defaultBtmsContainer, boolean overwrite) {
		applySyncedMeasures(defaultMeasureSubscription, defaultBtmsContainer, overwrite, true);
	}

	private void applySyncedMeasures(
			MeasureSubscription defaultMeasureSubscription,
			TransactionConfigContainer defaultBtmsContainer,
			boolean overwrite,
			boolean repairIntegrity) {
		// Tracks only the defaults that were actually added in this run, so the error-detection
		// checks below can match against them as well as against existing transactions.
		TransactionConfigContainer newDefaultBtmsContainer = new TransactionConfigContainer();
		for (TransactionConfigReference defaultBtmsRef : defaultBtmsContainer) {
			if (defaultBtmsRef == null) {
				continue;
			}
			boolean addBtmToSysProf = true; 
			// A default transaction equal to an existing one is never added twice; with overwrite,
			// the existing one takes the default data, but only while its runtime id is 0 or more.
			for (Iterator<TransactionConfigReference> it = transactionConfigs.referenceIterator(); it.hasNext();) {
				TransactionConfigReference btmsRef = it.next();
				if (btmsRef != null && defaultBtmsRef.equals(btmsRef)) {
					if (overwrite && btmsRef.getRuntimeId() >= 0) {
						btmsRef.commitNewDataObjectUntyped(
								defaultBtmsRef.getDataObjectReadOnly());
					}
					addBtmToSysProf = false;
					break;
				}
			}
			if (addBtmToSysProf) {
				transactionConfigs.add(defaultBtmsRef);
				newDefaultBtmsContainer.add(defaultBtmsRef);
			}
		}		
		for (Iterator<?> iterator = defaultMeasureSubscription.iterator(); iterator.hasNext();) {
			MeasureReferenceInterface<?> defaultMeasureRef = (MeasureReferenceInterface<?>) iterator.next();
			if (defaultMeasureRef == null) {
				continue;
			}
			// With overwrite, every default measure is added or replaced; without it, only
			// measures missing from the subscription are considered.
			if (overwrite) {
				((MeasureSubscription) measureSubscription).addOrReplace(defaultMeasureRef, repairIntegrity);
			} else {
				if (measureSubscription.findMeasure(defaultMeasureRef) == null) {

					boolean add = true;

					// An error-detection measure is added only if its key names an existing or
					// newly added transaction, using the pattern tested by isFailureMeasureOf.
					if (defaultMeasureRef.getMeasureType() ==
						MeasureType.ErrorDetectionMeasure) {
						 if (!isFailureMeasureOf(defaultMeasureRef, newDefaultBtmsContainer)
								 && !isFailureMeasureOf(defaultMeasureRef, transactionConfigs)) {
							 //do not add Error Detection Measure for non-existent BT
							add = false;
						}
					} else {
						 // Other measures flagged as error-detect are added only if a transaction
						 // data config of an existing or new transaction refers to them.
						 MeasureInterface measure = defaultMeasureRef.getMeasure();
						 if (measure != null && measure.isErrorDetectMeasure()) {
							 //do not add Error Detection Measure that no BT references
							 if (!isMeasureReferencedByTransactions(defaultMeasureRef, newDefaultBtmsContainer)
								 && !isMeasureReferencedByTransactions(defaultMeasureRef, transactionConfigs))
							 {
								add = false;
							 }
						 }
					}
					if (add) {
						((MeasureSubscription) measureSubscription).addOrReplace(defaultMeasureRef, true);
					}
				}
			}
		}
		// After the merge, every transaction, new or old, is relinked so no stale measure instance
		// remains.
		for (TransactionConfigReference btmsRef : transactionConfigs) {
			relinkTransactionConfigMeasures(btmsRef, measureSubscription);
			TransactionConfigInterface btmsConfig = btmsRef.getDataObjectReadOnly();
			if (btmsConfig != null) {
				@SuppressWarnings("unchecked")
				List<TransactionDataConfigInterface> tdcis = btmsConfig.getTransactionDataConfigs();
				if (tdcis != null) {
					for (TransactionDataConfigInterface tdci : tdcis) {
						relinkTransactionDataMeasure(tdci, measureSubscription);
					}
				}
			}
		}
		// Rules are relinked before referring measures are consolidated, so the removals done by
		// consolidation start from relinked conditions.
		consolidateRuleConfigReferences();
		consolidateMeasureReferringMeasureSubscriptions();
	}

	public void consolidateRuleConfigReferences()
	{
		// Relinks every rule condition to the subscription's instances; a null container is
		// skipped.
		if (incidentRuleConfigs != null) {
			for (RuleConfigReference incidentRuleConfigReference : incidentRuleConfigs) {
				relinkRuleConfigMeasures(incidentRuleConfigReference, measureSubscription);
			}
		}
	}

	// Matches by key name. For transaction "Checkout", the keys "Failed Transaction Count of
	// Checkout", "Failed Transaction Percentage of Checkout", "Failed Page Action Count of
	// Checkout" and "Failed Page Action Percentage of Checkout" match.
	private boolean isFailureMeasureOf(
			MeasureReferenceInterface<?> defaultMeasureRef,
			TransactionConfigContainer defaultBtmsContainer) {
		for (TransactionConfigReference defaultBtmsRef : defaultBtmsContainer) {
			if (defaultBtmsRef == null) {
				continue;
			}
			String defaultMeasureKeyId = defaultMeasureRef.getKeyId();
			String btMeasureKeySuffix = " of " + defaultBtmsRef.getKeyId();
			boolean isBtFailureMeasure = defaultMeasureKeyId.equals("Failed Transaction Count" + btMeasureKeySuffix)
					|| defaultMeasureKeyId.equals("Failed Transaction Percentage" + btMeasureKeySuffix)
					|| defaultMeasureKeyId.equals("Failed Page Action Count" + btMeasureKeySuffix)
					|| defaultMeasureKeyId.equals("Failed Page Action Percentage" + btMeasureKeySuffix);
			if (isBtFailureMeasure) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isMeasureReferencedByTransactions(
			MeasureReferenceInterface<?> defaultMeasureRef,
			TransactionConfigContainer defaultBtmsContainer) {
		// True as soon as any data config of any transaction holds a measure reference equal to
		// the given one.
		for (TransactionConfigReference btRef : defaultBtmsContainer) {
			if (btRef == null) {
				continue;
			}
			TransactionConfigInterface transactionConfig = btRef.getDataObjectReadOnly();
			if (transactionConfig == null) {
				continue;
			}

			@SuppressWarnings("unchecked")
			List<TransactionDataConfigInterface> tdcis = transactionConfig.getTransactionDataConfigs();
			for (TransactionDataConfigInterface tdci: tdcis) {
				if (tdci == null) {
					continue;
				}
				MeasureReferenceInterface<?> measureRef = tdci.getMeasureReference();
				if (measureRef != null && measureRef.equals(defaultMeasureRef)) {
					return true;
				}
			}
		}
		return false;
	}

	// Builds the defaults into a new container instead of this profile's, so applySyncedMeasures
	// can compare them with the existing transactions before merging.
	private TransactionConfigContainer createDefaultBtmsContainer(MeasureSubscription syntheticMeasureSubConfig, boolean isLegacyProfileVersion) {
		 TransactionConfigContainer syntheticBtmsContainer = new TransactionConfigContainer();
		
		TransactionConfigurationUtils.createDefaultBtms(this.metricGroupFactory, this, syntheticMeasureSubConfig, syntheticBtmsContainer, isLegacyProfileVersion);	
		
		return syntheticBtmsContainer;
	}
	
	private TransactionConfigContainer createSyntheticBtContainer(MeasureSubscription syntheticMeasureSubConfig, List<String> availableSytheticMonitors) {
		 TransactionConfigContainer syntheticBtmsContainer = new TransactionConfigContainer();
		
		TransactionConfigurationUtils.createDefaultBtsForSynthetic(this.metricGroupFactory, this, syntheticMeasureSubConfig, syntheticBtmsContainer, availableSytheticMonitors);
			
		return syntheticBtmsContainer;
	}

	private TransactionConfigContainer createStreamingMediaBtContainer(MeasureSubscription syntheticMeasureSubConfig, List<String> changes) {
		TransactionConfigContainer container = new TransactionConfigContainer();

		TransactionConfigurationUtils.createDefaultBtForStreamingMedia(this.metricGroupFactory, this, syntheticMeasureSubConfig, container, changes);

		return container;
	}
	
	
	/**
	 * 
	 * @return MeasureSubscription
	 */
	@Override
	public MeasureSubscription getMeasureSubscription() {
		// Throws ClassCastException if a subscription of another implementation was installed.
		return (MeasureSubscription) measureSubscription;
	}

	@Override
	public final void setMeasureSubscription(CoreMeasureSubscriptionInterface<?> measureSubscription) {
		// Keeps this field and the superclass on the same subscription object; every place that
		// installs a subscription goes through here.
		this.measureSubscription = (ProcessibleMeasureSubscription) measureSubscription;
		super.setMeasureSubscription(measureSubscription);
	}

	/**
	 * @param meas
	 */
	public MeasureReferenceInterface<?> addOrReplaceMeasure(MeasureReferenceInterface<?> meas) {
		return addOrReplaceMeasure(meas, false);
	}
	
	/**
	 * @param meas
	 */
	@SuppressWarnings("unchecked")
	public MeasureReferenceInterface<?> addOrReplaceMeasure(MeasureReferenceInterface<?> meas, boolean saveReplaced) {
		// Adds or replaces the measure, then looks up the instance the subscription actually holds
		// and points equal rule conditions and transaction entries at it. Callers should keep
		// using the returned reference.
		getMeasureSubscription().addOrReplace(meas, saveReplaced);
		MeasureReferenceInterface<?> measRef = getMeasureSubscription().findMeasure(meas);
		relinkRuleConfigMeasure(measRef);
		relinkTransactionConfigMeasure(measRef);
		return  measRef;
	}
	
	/**
	 * @param meas
	 */
	public boolean  removeMeasure(MeasureReferenceInterface<?> meas) {
		// Removes the measure from the subscription only; rules and transactions keep their
		// references, while deleteCascade also cleans those up.
		return getMeasureSubscription().remove(meas);
	}
	
	/**
	 * @param measures
	 */
	public List<MeasureReferenceInterface<?>> addOrReplaceMeasures(List<MeasureReferenceInterface<?>> measures) {
		// Null or empty input is returned as given; null entries are skipped, so the result can be
		// shorter than the input.
		if (measures == null || measures.isEmpty()) {
			return measures;
		}

		List<MeasureReferenceInterface<?>> mrl = new ArrayList<MeasureReferenceInterface<?>>();
		for (MeasureReferenceInterface<?> meas : measures) {
			if (meas == null) {
				continue;
			}
			mrl.add(addOrReplaceMeasure(meas));
		}
		return mrl;
	}

	// Replaces every rule condition holding an equal reference with the given instance.
	private void relinkRuleConfigMeasure(MeasureReferenceInterface<?> meas) {
		// replace rule references:
		for (RuleConfigReference incidentRuleConfigReference : incidentRuleConfigs) {
			if (incidentRuleConfigReference == null) {
				continue;
			}
			RuleConfig rule = incidentRuleConfigReference.getDataObjectReadOnly();
			if (rule == null) {
				continue;
			}
			Collection<RuleConditionConfig> rConds = rule.getRuleConditionConfigs();
			for (RuleConditionConfig cond : rConds) {
				if (cond == null) {
					continue;
				}
				if (!meas.equals(cond.getMeasureReference())) {
					continue;
				}
				cond.setMeasureReference(meas);
			}
		}
	}

	// In each transaction, only the first equal entry of the measure list is replaced, while every
	// equal data config is replaced.
	private void relinkTransactionConfigMeasure(MeasureReferenceInterface<?> meas) {
		// replace transaction references:
		for (TransactionConfigReference btmRef : transactionConfigs) {
			if (btmRef == null) {
				continue;
			}
			TransactionConfigInterface btm = btmRef.getDataObjectReadOnly();
			if (btm == null) {
				continue;
			}
			boolean relinked = false;
			// The index follows the for-each position so the found entry can be set after the loop
			// ends.
			int i = -1;
			@SuppressWarnings("unchecked")
			List<MeasureReferenceInterface<?>> bts = btm.getMeasureReferences();
			for (MeasureReferenceInterface<?> mref : bts) {
				i++;
				if (mref == null) {
					continue;
				}
				if (!mref.equals(meas)) {
					continue;
				}
				relinked = true;
				break;
			}
			if(relinked) {
				btm.getMeasureReferences().set(i, meas);
			}
			@SuppressWarnings("unchecked")
			List<TransactionDataConfigInterface> tdcis = btm.getTransactionDataConfigs();
			for (TransactionDataConfigInterface tdci : tdcis) {
				if (tdci == null) {
					continue;
				}
				if (!meas.equals(tdci.getMeasureReference())) {
					continue;
				}
				tdci.setMeasureReference(meas);
			}
		}
	}

	/**
	 * 
	 * @return IncidentRuleConfigContainer
	 */
	public IncidentRuleConfigContainer getIncidentRuleConfigs() {
		return incidentRuleConfigs;
	}
	
	/**
	 * 
	 * @return List<RuleConfigReference>
	 */
	public List<RuleConfigReference> getIncidentRuleConfigsAsList() {
		
		// An empty or null container gives an immutable empty list; otherwise a new list is
		// returned, so later container changes do not show in it.
		if (incidentRuleConfigs == null || incidentRuleConfigs.isEmpty()) {
			return Collections.emptyList();
		}

		return new ArrayList<RuleConfigReference>(incidentRuleConfigs);
	}
	
	/**
	 * 
	 * @param incidentRuleConfigs
	 */
	public void setIncidentRuleConfigs(IncidentRuleConfigContainer incidentRuleConfigs) {
		this.incidentRuleConfigs = incidentRuleConfigs;
	}

	/**
	 * 
	 * @return TransactionConfigContainer
	 */
	public TransactionConfigContainer getTransactionConfigs() {
		return transactionConfigs;
	}

	/**
	 * 
	 * @param transactionConfigs
	 */
	public void setTransactionConfigs(TransactionConfigContainer transactionConfigs) {
		this.transactionConfigs = transactionConfigs;
	}

	
	
	// //////////////////////////////////////////////////////////////////////////////////////
	// INTERNAL METHODS
	
	/**
	 * 
	 * @param memento
	 * @param mementoCache
	 */
	protected void saveMeasureSubscriptions(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Hook that writes the subscription as a memento child when one is present.
		if (measureSubscription != null) {
			// add measure subscription
			mementoCache.addMementoChild(memento, measureSubscription);
		}
	}
	
	/**
	 * 
	 * @param memento
	 * @param statefulObjectCache
	 * @throws IllegalArgumentException
	 */
	protected void restoreMeasureSubscriptions(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		MementoInterface memento_child;
		
		// restore measure subscription:
		memento_child = memento.getChild("measures");
		if (memento_child != null) {
			// Assigns only this class's field from the "measures" child; a missing child keeps the
			// current subscription.
			measureSubscription = (ProcessibleMeasureSubscription) statefulObjectCache.restoreObjectState(memento_child, MeasureSubscription.createEmptyMeasureSubscription());
		}
	}

	
	
	// INTERNAL
	
	/**
	 * This method relinks the rule config measures, relying on equals methods of
	 * MeasureReference<MeasureConfig> to determine correct relations and link them to one
	 * instance. 
	 * 
	 * @param ruleConfigReference
	 * @param procMeasSub
	 */
	@SuppressWarnings("unchecked")
	private void relinkRuleConfigMeasures(RuleConfigReference ruleConfigReference, 
			ProcessibleMeasureSubscription procMeasSub) {
		
		if (ruleConfigReference == null) {
			return;
		}
		RuleConfig rule = ruleConfigReference.getDataObjectReadOnly();
		if (rule == null) {
			return;
		}
		Collection<RuleConditionConfig> rConds = rule.getRuleConditionConfigs();
		if (rConds == null) {
			return;
		}
		// Each non-null condition reference is swapped for whatever getMeasureByReference returns
		// for it.
		for (RuleConditionConfig c : rConds) {
			MeasureReferenceInterface<?> meas = c.getMeasureReference();
			if (meas != null) {
				c.setMeasureReference(procMeasSub.getMeasureByReference(meas));
			}
		}
	}
	
	/**
	 * 
	 * @param transactionConfigReference
	 * @param procMeasSub
	 */
	@SuppressWarnings("unchecked")
	private void relinkTransactionConfigMeasures(TransactionConfigReference transactionConfigReference, 
			ProcessibleMeasureSubscription procMeasSub) {
		// Null references, configs or lists are left alone.
		if (transactionConfigReference == null) {
			return;
		}
		TransactionConfigInterface transactionConfig = transactionConfigReference.getDataObjectReadOnly();
		if (transactionConfig == null) {
			return;
		}
		List<MeasureReferenceInterface<?>> measures = transactionConfig.getMeasureReferences();
		if (measures == null) {
			return;
		}
		int idx = -1;
		for (MeasureReferenceInterface<?> m : measures) {
			idx++;
			if (m != null) {
				// List.set does not change the list's structure, so replacing entries inside the
				// for-each loop does not break the iteration.
				measures.set(idx, (MeasureReferenceInterface<?>) procMeasSub.getMeasureByReference(m));
			}
		}
	}
	
	/**
	 * @param masterMonitorConfigs
	 * @param schedCfg
	 */
	private void relinkMasterMonitorSchedules(ReferenceObjectContainer<? extends MasterMonitorConfigReference> masterMonitorConfigs, SchedulerConfig schedCfg) {
		// Only master monitors with a public schedule are relinked, by schedule key id, to the
		// reference held in the given scheduler config.
		if (schedCfg == null) {
			return;
		}
		for (MasterMonitorConfigReference configRef : masterMonitorConfigs) {
			MasterMonitorConfig mmc = configRef.getDataObjectReadOnly();
			if (mmc == null){
				continue;
			}
			if (mmc.isSchedulePrivate()) {
				continue;
			}
			ScheduleReference scheduleRef = mmc.getScheduleReference();
			if (scheduleRef == null) {
				continue;
			}
			String keyId = scheduleRef.getKeyId();
			if (keyId == null) {
				continue;
			}
			mmc.setPublicScheduleReference(schedCfg.get(keyId));
		}
	}
	
	/**
	 * 
	 * @param transactionDataConfiguration
	 * @param procMeasSub
	 */
	private void relinkTransactionDataMeasure(
			TransactionDataConfigInterface transactionDataConfiguration, 
			ProcessibleMeasureSubscription procMeasSub) {
		
		if (transactionDataConfiguration == null) {
			return;
		}
		MeasureReferenceInterface<?> measureRef = transactionDataConfiguration.getMeasureReference();
		if (measureRef == null) {
			return;
		}
		// The data config's measure is replaced by the subscription's instance for it.
		transactionDataConfiguration.setMeasureReference(procMeasSub.getMeasureByReference(measureRef));
	}

	/**
	 * 
	 * @param clonedApplicationConfig
	 */
	protected void cloneMeasureSubscription(CoreApplicationConfig<ApplicationProfileConfig> clonedApplicationConfig) {
		// The clone is cast to ApplicationConfig and receives a clone of this subscription through
		// setMeasureSubscription.
		if (measureSubscription != null) {
			((ApplicationConfig) clonedApplicationConfig).setMeasureSubscription((CoreMeasureSubscriptionInterface<?>)measureSubscription.clone());
		}
	}

	public List<GlobalAgentMappingIdentifier> getGlobalAgentMappingIdentifiers() {
		// One identifier per pair of agent group and mapping, all with the profile's session
		// reference; two groups with three and one mappings give four entries.
		List<GlobalAgentMappingIdentifier> globalAgentMappingIdentifierList = new ArrayList<GlobalAgentMappingIdentifier>();
		
		SessionReference sessionReference = getSessionReference(); 
		for (Iterator<?> iterator = getAgentGroups().iterator(); iterator.hasNext();) {
			AgentGroupReference agentGroupReference = (AgentGroupReference) iterator.next();
			String agentGroupKeyId = agentGroupReference.getKeyId();
			
			AgentGroupConfig agentGroupConfig = agentGroupReference
					.getDataObjectReadOnly();
			for (Iterator<?> iterator2 = agentGroupConfig.getAgentMappings().iterator(); iterator2.hasNext();) {
				AgentMappingReference agentMappingReference = (AgentMappingReference) iterator2.next();
				String agentMappingKeyId = agentMappingReference.getKeyId();
				GlobalAgentMappingIdentifier gami = new GlobalAgentMappingIdentifier();
				gami.setSessionReference(sessionReference);
				gami.setAgentGroupReferenceKeyId(agentGroupKeyId);
				gami.setAgentMappingReferenceKeyId(agentMappingKeyId);
				globalAgentMappingIdentifierList.add(gami);
			}
		}
		
		return globalAgentMappingIdentifierList;
	}

	public void verifyIntegrity() {
		verifyIntegrity(false);
	}
	
	/**
	 * @param usePreparedData
	 */
	public void verifyIntegrity(boolean usePreparedData) throws SystemProfileIntegrityException {
		// Any nonzero code from checkIntegrity is thrown together with the profile name.
		int err = checkIntegrity(usePreparedData);
		if (err != 0) {
			throw new SystemProfileIntegrityException(this.getName(), err);
		}
		return;
	}
	
	// Gives "<null>" for null; if toString throws, returns the class name with the exception's
	// class name.
	private static String describeObject(final Object o) {
		if (o == null) {
			return "<null>";
		}
		try {
			// object.toString() can throw NPE's and other Exceptions in some cases.
			return o.toString();
		} catch (Throwable e) {
			// use a safe substitute instead, if object.toString() fails.
			return o.getClass().getSimpleName() + " (" + e.getClass().getSimpleName() + ")";
		}
	}

	@Override
	protected int checkIntegrity(boolean usePreparedData) {
		int err;
		err = super.checkIntegrity(usePreparedData);
		if (err != 0) {
			return err;
		}
		Iterator<?> iterator;
		Iterator<?> iterator2;
		Iterator<?> iterator3;
		
		// check measure subscription:
		for (iterator = getMeasureSubscription().iterator(); iterator.hasNext();) {
			// Every measure needs at least one source agent group, or 13 is returned.
			CoreMeasureReferenceInterface<?> crr = (CoreMeasureReferenceInterface<?>) iterator.next();
			if (crr == null) {
				continue;
			}
			CoreMeasureInterface<?> cm;
			if(usePreparedData){
				cm = crr.getPreparedDataObject();
			} else {
				cm = (CoreMeasureInterface<?>) crr.getDataObjectReadOnly();				
			}
			if (cm == null) {
				continue;
			}
			Set<AgentGroupReference> sourceGroupRefs = cm.getSourceGroupReferences();
			if (sourceGroupRefs == null || sourceGroupRefs.isEmpty()) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING,
							"INTEGRITY_CHECK_FAIL_SOURCEGROUP_EMPTY (sourceGroupReferences == null || sourceGroupReferences.isEmpty()), coreMeasureReference: " + describeObject(crr));
				}

				return 13;
			}
			
			for (Iterator<?> iterator3b = sourceGroupRefs.iterator(); iterator3b.hasNext();) {
				AgentGroupReference agentGroupReference = (AgentGroupReference) iterator3b.next();
				if (agentGroupReference == null) {
					continue;
				}
				// A reference equal to all agent groups must be that constant itself (12); any
				// other group needs a key (11), must exist in the profile (11), and must be the
				// profile's own instance (12).
				if (ClientServerConstants.ALL_AGENT_GROUPS.equals(agentGroupReference)) {
					if (ClientServerConstants.ALL_AGENT_GROUPS != agentGroupReference) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_EQUAL" +
									" (ClientServerConstants.ALL_AGENT_GROUPS != agentGroupReference)" +
									", agentGroupReference: " + describeObject(agentGroupReference) +
									", coreMeasureReference: " + describeObject(crr));
						}

						return 12;
					}
				} else {
					String agentGroupKeyId = agentGroupReference.getKeyId();
					if (agentGroupKeyId == null) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_AVAILABLE" +
									" (agentGroupKeyId == null)" +
									", agentGroupReference: " + describeObject(agentGroupReference) +
									", coreMeasureReference: " + describeObject(crr));
						}

						return 11;
					}
					AgentGroupReference existingAgentGroup = getAgentGroup(agentGroupKeyId);
					if (existingAgentGroup == null) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_AVAILABLE" +
									" (existingAgentGroup == null)" +
									", agentGroupKeyId: " + agentGroupKeyId +
									", coreMeasureReference: " + describeObject(crr));
						}

						return 11;
					}
					if (agentGroupReference != existingAgentGroup) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING,
									"INTEGRITY_CHECK_FAIL_AGENTGROUP_OF_MEASURE_NOT_AVAILABLE" +
									" (agentGroupReference != existingAgentGroup)" +
									", agentGroupKeyId: " + agentGroupKeyId +
									", coreMeasureReference: " + describeObject(crr) +
									", existingAgentGroup: " + describeObject(existingAgentGroup) +
									", agentGroupReference: " + describeObject(agentGroupReference));
						}

						return 12;
					}
				}
			}
		}

		
		
		// check transaction configs:
		ProcessibleMeasureSubscription procMeasSub = getMeasureSubscription();
		// Transaction measures must exist in the subscription (21). A different but equal instance
		// is tolerated only while the subscription's reference has a negative runtime id;
		// otherwise 22 is returned.
		for (iterator = getTransactionConfigs().iterator(); iterator.hasNext();) {
			TransactionConfigReference transactionConfigReference = (TransactionConfigReference) iterator.next();
			
			if (transactionConfigReference == null) {
				continue;
			}
			TransactionConfigInterface config;
			if (usePreparedData) {
				config = transactionConfigReference.getPreparedDataObject();
			} else {
				config = transactionConfigReference.getDataObjectReadOnly();
			} 
			if (config != null) {
				List<MeasureReferenceInterface<?>> measureReferences = config.getMeasureReferences(); 
				if(measureReferences != null) {
					for (iterator2 = measureReferences.iterator(); iterator2.hasNext();) {
						MeasureReferenceInterface<?> referenceInTransaction = (MeasureReferenceInterface<?>) iterator2.next();
						if (referenceInTransaction == null) {
							continue;
						}
						
						// is referenceInTransaction contained in measureSubscription?:
						MeasureReferenceInterface<?> referenceInMeasureSubscription = procMeasSub.findMeasureExt(referenceInTransaction);
						if (referenceInMeasureSubscription == null) {
							// is not contained in measureSubscription!
							return 21;
						}
						// is same referenceInTransaction?
						if (referenceInTransaction == referenceInMeasureSubscription) {
							// is same, everything ok!
							continue;
						}
						
						// is not same!
						// is runtime id assigned?
						if (referenceInMeasureSubscription.getRuntimeId() >= 0) {
							// runtime id is assigned to measure subscription reference, therefore it must be assigned to the transaction reference also!
							return 22;
						}
					}
				}
				// The same rules apply to transaction data measures, with codes 23 and 24.
				List<TransactionDataConfigInterface> transactionDataConfigs = config.getTransactionDataConfigs();
				if(transactionDataConfigs != null) {
					for (iterator2 = transactionDataConfigs.iterator(); iterator2.hasNext();) {
						TransactionDataConfigInterface transactionDataConfig = (TransactionDataConfigInterface) iterator2
								.next();
						
						if (transactionDataConfig == null) {
							continue;
						}
						MeasureReferenceInterface<?> referenceInTransaction = transactionDataConfig.getMeasureReference();
						
						if (referenceInTransaction == null) {
							continue;
						}
						
						// is referenceInTransaction contained in measureSubscription?:
						MeasureReferenceInterface<?> referenceInMeasureSubscription = procMeasSub.findMeasureExt(referenceInTransaction);
						if (referenceInMeasureSubscription == null) {
							// is not contained in measureSubscription!
							return 23;
						}

						// is same referenceInTransaction?
						if (referenceInTransaction == referenceInMeasureSubscription) {
							// is same, everything ok!
							continue;
						}
						
						// is not same!
						// is runtime id assigned?
						if (referenceInMeasureSubscription.getRuntimeId() >= 0) {
							// runtime id is assigned to measure subscription reference, therefore it must be assigned to the transaction reference also!
							return 24;
						}
					}
				}
			}
		}
		
		// check incident rules:
		for (iterator = getIncidentRuleConfigs().iterator(); iterator.hasNext();) {
			// Rule condition measures use the same rules with codes 31 and 32.
			RuleConfigReference ruleConfigReference = (RuleConfigReference) iterator.next();
			if (ruleConfigReference == null) {
				continue;
			}
			RuleConfig config;
			if (usePreparedData) {
				config = ruleConfigReference.getPreparedDataObject();
			} else {
				config = ruleConfigReference.getDataObjectReadOnly();
			}
			if (config != null) {
				Collection<?> ruleConditionConfigs = config.getRuleConditionConfigs();
				if(ruleConditionConfigs != null) {
					for (iterator2 = ruleConditionConfigs.iterator(); iterator2.hasNext();) {
						RuleConditionConfig ruleConditionConfig = (RuleConditionConfig) iterator2.next();
						if (ruleConditionConfig == null) {
							continue;
						}
						MeasureReferenceInterface<?> referenceInRule = ruleConditionConfig.getMeasureReference();
						if (referenceInRule == null) {
							continue;
						}
						// is referenceInRule contained in measureSubscription?:
						MeasureReferenceInterface<?> referenceInMeasureSubscription = procMeasSub.findMeasureExt(referenceInRule);
						if (referenceInMeasureSubscription == null) {
							// is not contained in measureSubscription!
							return 31;
						}
						// is same referenceInRule?
						if (referenceInRule == referenceInMeasureSubscription) {
							// is same, everything ok!
							continue;
						}
						// is not same!
						// is runtime id assigned?
						if (referenceInMeasureSubscription.getRuntimeId() >= 0) {
							// runtime id is assigned to measure subscription reference, therefore it must be assigned to the rule reference also!
							return 32;
						}
					}
				}
			}
		}
		
		// check task schedules:
		for (iterator3 = getTaskScheduleContainer().iterator(); iterator3.hasNext();) {
			// A task with a public schedule must use the scheduler config's own reference: 61 when
			// it is missing there, 62 when the instance differs. Tasks without a schedule pass.
			TaskScheduleReference taskScheduleReference = (TaskScheduleReference) iterator3.next();
			if (taskScheduleReference == null) {
				continue;
			}
			TaskSchedule taskSchedule;
			if (usePreparedData) {
				taskSchedule = (TaskSchedule) taskScheduleReference.getPreparedDataObject();
			} else {
				taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			}

			if (taskSchedule == null) {
				continue;
			}
			if (!taskSchedule.isSchedulePrivate()) {
				ScheduleReference scheduleRef = taskSchedule.getScheduleReference();
				if (scheduleRef == null) {
					// no schedule assigned, valid.
					continue;
				}
				// check if schedulerConfig has same schedule reference:
				ScheduleReference sr = getSchedulerConfig().get(scheduleRef);
				if (sr == null) {
					// not found: invalid:
					return 61;
				}
				if (scheduleRef != sr) {
					// found a different ref object, invalid:
					return 62;
				}
			}
		}
		
		// master monitor references
		for (iterator3 = getMasterMonitorConfigs().iterator(); iterator3.hasNext();) {
			// Master monitors are checked like tasks, with codes 71 and 72.
			MasterMonitorConfigReference masterMonitorConfigRef = (MasterMonitorConfigReference) iterator3.next();
			if (masterMonitorConfigRef == null) {
				continue;
			}
			MasterMonitorConfig masterMonitorConfig;
			if (usePreparedData) {
				masterMonitorConfig = masterMonitorConfigRef.getPreparedDataObject();
			} else {
				masterMonitorConfig = masterMonitorConfigRef.getDataObjectReadOnly();
			}

			if (masterMonitorConfig == null) {
				continue;
			}
			if (!masterMonitorConfig.isSchedulePrivate()) {
				ScheduleReference scheduleRef = masterMonitorConfig.getScheduleReference();
				if (scheduleRef == null) {
					// no schedule assigned, valid.
					continue;
				}
				// check if schedulerConfig has same schedule reference:
				ScheduleReference sr = getSchedulerConfig().get(scheduleRef);
				if (sr == null) {
					// not found: invalid:
					return 71;
				}
				if (scheduleRef != sr) {
					// found a different ref object, invalid:
					return 72;
				}
			}
		}

		
		return 0;
	}
	
	@Override
	public Iterator<? extends ReferenceObjectInterface<?>> referenceIterator() {
		// Chains the superclass references with rules, downtimes, transactions and master
		// monitors; all four containers must be non-null, and the superclass must return a
		// ChainableIterator for the cast to succeed.
		Iterator<?> i1 = incidentRuleConfigs.referenceIterator();
		Iterator<?> i2 = incidentDowntimeConfigs.referenceIterator();
		Iterator<?> i3 = transactionConfigs.referenceIterator();
		Iterator<?> i4 = masterMonitorConfigs.referenceIterator();
		
		@SuppressWarnings("unchecked")
		ChainableIterator<ReferenceObjectInterface<?>> i5 = (ChainableIterator<ReferenceObjectInterface<?>>) super.referenceIterator();
		i5.addIterators(i1, i2, i3, i4);
		return i5;
	}

	public void deleteCascade(Set<MeasureReferenceInterface<?>> mmMEsSel, boolean alwaysRemove) {
		// Calls the single-reference cascade for each entry of the set with the same flag.
		for(Iterator<?> it = mmMEsSel.iterator(); it.hasNext();) {
			MeasureReferenceInterface<?> ref = (MeasureReferenceInterface<?>) it.next();
			deleteCascade(ref, alwaysRemove);
		}
		
	}
	
	public void deleteCascade(MeasureReferenceInterface<?> ref) {
		deleteCascade(ref, false);
	}
	
	/**
	 * @param ref
	 * @param alwaysRemove
	 */
	public void deleteCascade(MeasureReferenceInterface<?> ref,  boolean alwaysRemove) {
		
		// Rule conditions are removed only if the measure was actually in the subscription;
		// alwaysRemove also cleans transactions when it was not.
		boolean removed = getMeasureSubscription().remove(ref);
		if(removed) {
			removeMeasureReferenceFromRuleConditions(ref);
		}
		//also remove the measure reference from the transactions
		//if this reference was removed or alwaysRemove is set
		if(removed || alwaysRemove) {
			removeMeasureReferenceFromRuleTransactions(ref);
		}
		
		//now loop the measure subscription and delete zombie measures
		Set<MeasureReferenceInterface<?>> toRemove = new HashSet<MeasureReferenceInterface<?>>();
		// Scans for referring measures that refer to the removed one; those whose
		// removeInvalidMeasureReference returns true are collected instead of being removed here,
		// so the subscription is not changed while it is iterated.
		for (Iterator<?> it = getMeasureSubscription().iterator(); it.hasNext();) {
			MeasureReferenceInterface<?> mr = (MeasureReferenceInterface<?>) it.next();
			if (mr.getDataObjectReadOnly() instanceof MeasureReferenceReferrer) {
				MeasureReferenceReferrer measured = (MeasureReferenceReferrer) mr.getDataObjectReadOnly();
				Collection<MeasureReferenceInterface<?>> amref = measured.getReferredMeasureReferences();
				if (amref != null && !amref.isEmpty()) {
					if (amref.contains(ref)) {
						if (measured.removeInvalidMeasureReference(ref)) {
							toRemove.add(mr);
						}
					}
				}
			}
		}
		
		//finally remove the "virtual" measures
		for (MeasureReferenceInterface<?> r : toRemove) {
			// Each collected referring measure is removed and then cascaded itself, so chains of
			// referring measures are deleted level by level.
			getMeasureSubscription().remove(r);
			deleteCascade(r, alwaysRemove);
		}
	}
	
	private void removeMeasureReferenceFromRuleConditions(MeasureReferenceInterface<?> ref) {
		// Removes every condition whose measure reference equals the given one, in all rules.
		for (RuleConfigReference rcr : getIncidentRuleConfigs()) {
			RuleConfig rc = rcr.getDataObjectReadOnly();
			if(rc == null) {
				continue;
			}
			
			for(Iterator<RuleConditionConfig> it = rc.getRuleConditionConfigs().iterator(); it.hasNext();) {
				RuleConditionConfig rcc = it.next();
				if(rcc.getMeasureReference().equals(ref)) {
					it.remove();
				} 
            }
		}
	}
	
	private void removeMeasureReferenceFromRuleTransactions(MeasureReferenceInterface<?> ref) {
		// Removes equal data configs and equal measure entries from every transaction; a
		// transaction left with no measure references is removed entirely.
		for(Iterator<?> tcIt = getTransactionConfigs().iterator(); tcIt.hasNext();){
			TransactionConfigReference tcr = (TransactionConfigReference) tcIt.next();
			TransactionConfigInterface tci = tcr.getDataObjectReadOnly();
			if(tci == null) {
				continue;
			}
			
			for(Iterator<?> it = tci.getTransactionDataConfigs().iterator(); it.hasNext();){
				TransactionDataConfigInterface tdci = (TransactionDataConfigInterface) it.next();
				if(tdci.getMeasureReference().equals(ref)) {
					it.remove();
				} 
            }
			
			Iterator<MeasureReferenceInterface<?>> it1 = null;
			
			//the measure references may be null or empty here
			if(tci.getMeasureReferences() != null && !tci.getMeasureReferences().isEmpty()) {
				it1 = tci.getMeasureReferences().iterator();
			}
			
			if(it1 != null){
				while(it1.hasNext()){
					MeasureReferenceInterface<?> measRef = it1.next();
					if(measRef != null && ref.equals(measRef)) {
						it1.remove();
					} 
                }
            }
			if(tci.getMeasureReferences() == null || tci.getMeasureReferences().size() == 0) {
				tcIt.remove();
			}
		}
	}
	
	public boolean applyRuntimeData(ApplicationConfig sysProf) {
		// A null profile gives false.
		if (sysProf == null) {
			return false;
		}
		// The check pass changes nothing, so a structural mismatch leaves this profile untouched;
		// only when it succeeds does the update pass copy runtime ids and revisions.
		boolean result = applyConfigPass(sysProf, false);
		if (result) {
			result = applyConfigPass(sysProf, true);
		} else {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("New system profile structure does not match the current system profile, changes were not applied.");
			}
		}
		return result;
	}

	// One pass of applyRuntimeData. Each current reference with a runtime id of 0 or more must
	// meet an equal proposed reference whose runtime id is the same, or its own id must be 0. Each
	// matched proposal is used up, so a duplicate key in the current profile cannot claim the same
	// proposal twice. With updateMode false, nothing is changed here. With updateMode true,
	// runtime ids and revisions are taken over and references with a negative runtime id are
	// dropped.
	private boolean applyConfigPass(ApplicationConfig sysProf, boolean updateMode) {
		// The proposed profile must pass its own integrity check before any matching.
		if (sysProf.checkIntegrity(false) != 0) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Integrity check for new system profile failed.");
			}
			return false;
		}
		
		// Proposed references are copied into a list so that each matched proposal can be removed.
		List<ReferenceObjectInterface<?>> newList = new ArrayList<ReferenceObjectInterface<?>>();
		for (Iterator<?> iterator = sysProf.referenceIterator(); iterator.hasNext();) {
			newList.add((ReferenceObjectInterface<?>) iterator.next());
		}

		Iterator<?> iterator = referenceIterator();
		while (iterator.hasNext()) {
			ReferenceObjectInterface<?> curRef = (ReferenceObjectInterface<?>) iterator.next();
			int runtimeId = curRef.getRuntimeId();
			// Negative runtime ids are skipped in the check pass and dropped from this profile in
			// the update pass.
			if (runtimeId < 0) {
				if (updateMode) {
					iterator.remove();
				}
				continue;
			}
			boolean matched = false;
			for (Iterator<ReferenceObjectInterface<?>> iterator2 = newList.iterator(); iterator2.hasNext();) {
				ReferenceObjectInterface<?> proposedRef = (ReferenceObjectInterface<?>) iterator2.next();
				if (!curRef.equals(proposedRef)) {
					continue;
				}
				// For example, current id 0 with an equal proposal of id 17 matches and takes 17
				// in update mode; current id 5 with an equal proposal of id 5 matches; current id
				// 5 against id 7 fails the whole pass.
				if (runtimeId == 0 || runtimeId == proposedRef.getRuntimeId()) {
					if (updateMode) {
						if (runtimeId == 0) {
							curRef.setRuntimeId(proposedRef.getRuntimeId());
						}
						curRef.setRevision(proposedRef.getRevision());
					}
					iterator2.remove();
					matched = true;
				}
				// an equal reference with a different runtime id is no match
				break;
			}
			if (!matched) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.severe("System Profile structure of new and current profile does not match.");
				}
				return false;
			}
		}
		
		// This profile's integrity is checked after the loop, which in update mode is after its
		// references were changed.
		if (checkIntegrity(false) != 0) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe("Integrity check for current system profile failed.");
			}
			return false;
		}
		
		if (updateMode) {
			applyRevision(sysProf);
		}
		
		// The while loop has already used up the iterator, so the result depends on the list; one
		// extra transaction in the proposed profile leaves an unused entry and gives false.
		return newList.isEmpty() && !iterator.hasNext();
	}

	/**
	 * Gives the profile a revision of its own; the timestamp (the revision's high bits) stays.
	 */
	public void generateNewUserRevision() {
		// Only the low 64 bits of the revision are replaced with random bits.
		setUniqueRevision(new UUID(getUniqueRevision().getMostSignificantBits(), UUID.randomUUID().getLeastSignificantBits()));
	}

	/**
	 * @param sysProf
	 */
	protected void applyRevision(ApplicationConfig sysProf) {
		// Copies both revision ids and each container's revision; the factory revision is copied
		// only when both profiles have a factory.
		this.setUniqueRevision(sysProf.getUniqueRevision());
		this.setOriginalRevision(sysProf.getOriginalRevision());
		this.getTaskScheduleContainer().setRevision(sysProf.getTaskScheduleContainer().getRevision());
		this.getSchedulerConfig().setRevision(sysProf.getSchedulerConfig().getRevision());
		this.getAgentGroups().setRevision(sysProf.getAgentGroups().getRevision());
		this.incidentRuleConfigs.setRevision(sysProf.getIncidentRuleConfigs().getRevision());
		this.incidentDowntimeConfigs.setRevision(sysProf.getIncidentDowntimeConfigs().getRevision());
		this.transactionConfigs.setRevision(sysProf.getTransactionConfigs().getRevision());
		this.masterMonitorConfigs.setRevision(sysProf.getMasterMonitorConfigs().getRevision());
		if (metricGroupFactory != null && sysProf.getMetricGroupFactory() != null) {
			this.metricGroupFactory.setRevision(sysProf.getMetricGroupFactory().getRevision());
		}
	}

    public boolean applyPlacementSettingsToAgentGroup(AgentGroupReference agentGroupRefeference, List<SensorConfig> sensorConfigs) {
        // Applies SensorConfig.adaptPlacementSettings to each matching pair.
        return adaptSensorConfigsOfAgentGroup(agentGroupRefeference, sensorConfigs, SensorConfig::adaptPlacementSettings);
    }

    /**
     * Applies the configuration settings (with properties) of the given sensor configs to the
     * sensor configs of the same sensor in the agent group, as applyPlacementSettingsToAgentGroup
     * does for the placement.
     */
    public boolean applyConfigurationSettingsToAgentGroup(AgentGroupReference agentGroupRefeference, List<SensorConfig> sensorConfigs) {
        // Uses the two-argument adaptConfigurationSettings with true.
        return adaptSensorConfigsOfAgentGroup(agentGroupRefeference, sensorConfigs,
                (existing, adapted) -> existing.adaptConfigurationSettings(adapted, true));
    }

    private boolean adaptSensorConfigsOfAgentGroup(AgentGroupReference agentGroupRefeference, List<SensorConfig> sensorConfigs,
            BiConsumer<SensorConfig, SensorConfig> adaptation) {

        // A null group, or null or empty sensor configs, gives false without changes.
        if (agentGroupRefeference == null || sensorConfigs == null || sensorConfigs.isEmpty()) {
            return false;
        }

        try {

            // Only the active profile config is changed; other profile configs keep their sensor
            // settings.
            ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> settings = getActiveProfileConfig().getAgentGroupSettingsMappings();
            for (CoreApplicationProfileConfig.AgentGroupSettingsMapping setting : settings) {

                AgentGroupReference agentGroupReference = setting.getAgentGroup();
                if (agentGroupReference == null || !agentGroupReference.equals(agentGroupRefeference)) {
                    continue;
                }
                
                List<SensorConfig> existingSensorConfigs = setting.getSettingsConfig().getSensorConfigurations()
                        .getSensorConfigurations();

                for (SensorConfig existingSensorConfig : existingSensorConfigs) {
                    for (SensorConfig newSensorConfig : sensorConfigs) {
                        // Sensors match by type and descriptor; every matching pair of input and
                        // existing config is adapted, so duplicate inputs are applied one after
                        // another.
                        if (newSensorConfig.getSensorType().equals(existingSensorConfig.getSensorType())
                                && newSensorConfig.getSensorDescriptor().equals(existingSensorConfig.getSensorDescriptor())) {
                            adaptation.accept(existingSensorConfig, newSensorConfig);
                        }
                    }
                }
            }

            // Also true when no mapping belongs to the group. Any exception gives false, but
            // adaptations done before the exception remain.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

	public boolean renameAgentGroup(AgentGroupReference agentGroupRefeference, String newName, String oldName) {
		// The group key changes first; memory and thread dump tasks that name the old group key
		// are then pointed at the new one. Always returns true.
		agentGroupRefeference.setKeyId(newName);
		
		for (Iterator<TaskScheduleReference> iterator = getTaskScheduleContainer().iterator(); iterator.hasNext();) {
			TaskScheduleReference taskScheduleReference = iterator.next();
			TaskSchedule taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			if (taskSchedule == null) {
				continue;
			}
			DumpTaskAgentInfo dtai = null;
			if (taskSchedule.getType() == TaskScheduleInterface.ScheduleType.memdump) {
				MemoryDumpTaskParams dumpTaskParams = ((MemoryDumpTaskSchedule)taskSchedule).getParam();
				if (dumpTaskParams == null) {
					continue;
				}
				dtai = dumpTaskParams.getDumpTaskAgentInfo();
			} else if (taskSchedule.getType() == TaskScheduleInterface.ScheduleType.threaddump) {
				ThreadDumpTaskParams dumpTaskParams = ((ThreadDumpTaskSchedule)taskSchedule).getParam();
				if (dumpTaskParams == null) {
					continue;
				}
				dtai = dumpTaskParams.getDumpTaskAgentInfo();
			}
			if (dtai == null) {
				continue;
			}
			GlobalAgentIdentifier gai = dtai.getGlobalAgentIdentifier();
			if (gai == null) {
				continue;
			}
			GlobalAgentMappingIdentifier gami = gai.getAgentMappingIdentifier();
			String agentGroupKeyId = gami.getAgentGroupReferenceKeyId();
			if (agentGroupKeyId == null) {
				continue;
			}

			if (agentGroupKeyId.equals(oldName)) {
				gami.setAgentGroupReferenceKeyId(newName);
				logger.info("renamed agent-group for DumpTaskSchedule '" + taskSchedule.getExecutorId() + "' from '" + oldName + "' to '" + newName + "'");
			}
		}
		
		return true;
	}
	

	public boolean renameAgentMapping(AgentMappingReference agentMappingRefeference, String newName, String oldName) {
		// Renames the mapping and every memory or thread dump task naming the old mapping key. A
		// null mapping key in a task simply does not match, because the comparison starts from
		// oldName.
		agentMappingRefeference.setKeyId(newName);
		
		for (Iterator<TaskScheduleReference> iterator = getTaskScheduleContainer().iterator(); iterator.hasNext();) {
			TaskScheduleReference taskScheduleReference = iterator.next();
			TaskSchedule taskSchedule = taskScheduleReference.getDataObjectReadOnly();
			if (taskSchedule == null) {
				continue;
			}
			if (taskSchedule.getType() == TaskScheduleInterface.ScheduleType.memdump || taskSchedule.getType() == TaskScheduleInterface.ScheduleType.threaddump) {
				DumpTaskParams dumpTaskParams = (DumpTaskParams)taskSchedule.getParam();
				if (dumpTaskParams == null) {
					continue;
				}
				DumpTaskAgentInfo dtai = dumpTaskParams.getDumpTaskAgentInfo();
				if (dtai == null) {
					continue;
				}
				GlobalAgentIdentifier gai = dtai.getGlobalAgentIdentifier();
				if (gai == null) {
					continue;
				}
				GlobalAgentMappingIdentifier gami = gai.getAgentMappingIdentifier();
				if (gami == null) {
					continue;
				}
				if (oldName.equals(gami.getAgentMappingReferenceKeyId())) {
					gami.setAgentMappingReferenceKeyId(newName);
					logger.info("renamed agent-mapping for DumpTaskSchedule '" + taskSchedule.getExecutorId() + "' from '" + oldName + "' to '" + newName + "'");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * @param masterMonitorConfigs the masterMonitorConfigs to set
	 */
	public void setMasterMonitorConfigs(MasterMonitorConfigReferenceContainer masterMonitorConfigs) {
		this.masterMonitorConfigs = masterMonitorConfigs;
	}
	
	/**
	 * @return the masterMonitorConfigs
	 */
	public MasterMonitorConfigReferenceContainer getMasterMonitorConfigs() {
		return masterMonitorConfigs;
	}

	/**
	 * 
	 * @param newPropfileName the new profile name to apply
	 */
	public void applyNewProfileName(String newPropfileName) {
		// The current name is read before setName, so task references are renamed from the real
		// old name.
		applyNewProfileName(getName(), newPropfileName);
		setName(newPropfileName);
	}
	
	/**
	 * This adapts all references to the old profile name to the new one.
	 * 
	 * @param oldProfileName
	 * @param newProfileName
	 */
	public void applyNewProfileName(String oldProfileName, String newProfileName) {
		// Only task schedules are updated, and only when the container exists.
		TaskScheduleContainer taskScheduleContainer = getTaskScheduleContainer();
		if (taskScheduleContainer != null) {
			taskScheduleContainer.renameSystemProfile(oldProfileName, newProfileName);
		}
	}
	
	/**
	 * Sets the default incident rules of this system profile.
	 */
	public void setDefaultIncidentRules() {
		//Create default rules for system profile. They will use or create default measures, and if a measure 
		//was used in the rule and is already present, the rule's measure reference is updated to point to
		//the measure reference in the system profile's measure set
		ServerIncidentRuleFactory.synchronizeSystemProfileRules(this);
	}	
	

	/**
	 * This consolidates all MeasureReferenceReferrer measures and its
	 * referred measure references.
	 */
	public void consolidateMeasureReferringMeasureSubscriptions() {
		// For each referring measure: referred references missing from the subscription are
		// removed from it, differing instances are collected for synchronizeMeasureReferences, and
		// removable dependent measures are deleted by cascade after the loop.
		ProcessibleMeasureSubscription ms = getMeasureSubscription();
		if (ms == null || ms.isEmpty()) {
			return;
		}
		Iterator<?> it = ms.iterator();
		Set<MeasureReferenceInterface<?>> toRemove = new HashSet<MeasureReferenceInterface<?>>();
		while (it.hasNext()) {
			MeasureReferenceInterface<?> curMeasure = (MeasureReferenceInterface<?>) it.next();
			
			if(curMeasure.getDataObjectReadOnly() == null) {
				continue;
			}
			
			if (!(curMeasure.getDataObjectReadOnly() instanceof MeasureReferenceReferrer)) {
				continue;
			}
			MeasureReferenceReferrer measured = (MeasureReferenceReferrer)curMeasure.getDataObjectReadOnly();
			Collection<MeasureReferenceInterface<?>> amref = measured.getReferredMeasureReferences();
			Collection<MeasureReferenceInterface<?>> toRelink = new ArrayList<MeasureReferenceInterface<?>>();
			for (MeasureReferenceInterface<?> ref : amref) {
				MeasureReferenceInterface<?> refInSubscription 
					= getMeasureSubscription().getMeasureByReference(ref);
				if (refInSubscription == null) {
					measured.removeInvalidMeasureReference(ref);
				} else {
					// Only references whose subscription instance is a different object are handed
					// to the referring measure for resynchronization.
					if (refInSubscription != ref) {
						toRelink.add(refInSubscription);
					}
				}
			}
			//dependent measures without a source measure are removed
			if (isRemovableDependentMeasure(curMeasure)) {
				toRemove.add(curMeasure);
			}
			if (!toRelink.isEmpty()) {
				//if we have new referred measures, add them to the depending measure's measureReference
				//collection.
				measured.synchronizeMeasureReferences(toRelink);
			}
		}
		
		// Deleting after the loop keeps the subscription unchanged while it is iterated.
		for(MeasureReferenceInterface<?> ref : toRemove) {
			deleteCascade(ref);
		}
	}
	
	private boolean isRemovableDependentMeasure(MeasureReferenceInterface<?> measureRef) {
		// Only violation and error-detection measures can be removable, and only when they have no
		// source measure reference.
		if(measureRef.getMeasureType() != MeasureType.ViolationMeasure && measureRef.getMeasureType() != MeasureType.ErrorDetectionMeasure) {
			return false;
		} 
		if(measureRef.getMeasureType() == MeasureType.ViolationMeasure 
				&& ((ViolationMeasure)measureRef.getDataObjectReadOnly()).getSourceMeasureReference() != null) {
			return false;
		}
		if(measureRef.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
			if(((ErrorDetectionMeasure)measureRef.getDataObjectReadOnly()).getSourceMeasureReference() != null) {
				return false;
			}
			//the failed transaction measures are detection measures too, but they are kept
			if("Failed Transaction Count".equals(measureRef.getKeyId()) ||
			   "Failed Transaction Percentage".equals(measureRef.getKeyId()) || 
			   "Failed Page Action Count".equals(measureRef.getKeyId()) || 
			   "Failed Page Action Percentage".equals(measureRef.getKeyId())) {
				// The four failed-rate measures have no source measure but are never removed.
				return false;
			}
		}
		//remove this measure reference from the transactions of the system profile
		for(Iterator<TransactionConfigReference> it = transactionConfigs.referenceIterator(); it.hasNext();) {
			TransactionConfigReference tcf = it.next();
			if(tcf == null) {
				it.remove();
			} else {
				TransactionConfigInterface tci = tcf.getDataObjectReadOnly();
				if(tci == null) {
					it.remove();
				} else {
					for(Iterator<TransactionDataConfigInterface> measIt = tci.getTransactionDataConfigs().iterator(); measIt.hasNext();) {
						TransactionDataConfigInterface measCfg = measIt.next();
						if(measCfg != null) {
							if(measCfg.getMeasureReference() != null && measCfg.getMeasureReference().equals(measureRef)){
								measIt.remove();
							}
						}
					}
				}
			}
		}
		//remove this measure reference from the incident rules of the system profile
		for(Iterator<RuleConfigReference> it = this.incidentRuleConfigs.referenceIterator(); it.hasNext();) {

			// Also removes the measure from every rule condition and drops null rule references or
			// configs.
			RuleConfigReference rcf = it.next();
			if(rcf == null) {
				it.remove();
			} else {
				RuleConfig rc = rcf.getDataObjectReadOnly();
				if(rc == null) {
					it.remove();
				} else {
					for(Iterator<RuleConditionConfig> it2 = rc.getRuleConditionConfigs().iterator();it2.hasNext();) {
						RuleConditionConfig rcc = it2.next();
						if(rcc != null) {
							if(rcc.getMeasureReference() != null && rcc.getMeasureReference().equals(measureRef)) {
								it2.remove();
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * @param measures
	 * @return Set<MeasureReferenceInterface<?>>
	 */
	public Set<MeasureReferenceInterface<?>> getViolationMeasuresForTransactionMeasures(List<MeasureReferenceInterface<?>> measures) {
		// For each transaction-type measure in the input, collects the subscription's violation
		// measures whose source equals it. Other input types and null entries contribute nothing,
		// and the set removes duplicates.
		Set<MeasureReferenceInterface<?>> results = new HashSet<MeasureReferenceInterface<?>>();
		if(measures == null || measures.isEmpty()) {
			return results;
		}
		for(MeasureReferenceInterface<?>  mref : measures) {
			if(mref == null) {
				continue;
			} 
			if(mref.getMeasureType().equals(MeasureType.TransactionMeasure)) {
				for(Iterator<?> msit = measureSubscription.iterator(); msit.hasNext();) {
					MeasureReferenceInterface<?> msref = (MeasureReferenceInterface<?>) msit.next();
					if(msref == null) {
						continue;
					}
					
					if(msref.getMeasureType().equals(MeasureType.ViolationMeasure)) {
						if(msref.getDataObjectReadOnly() == null){
							continue;
						} 
						ViolationMeasure vm = (ViolationMeasure) msref.getDataObjectReadOnly();
						if(vm.getSourceMeasureReference().equals(mref)) {
							results.add(msref);
						}
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * @param tci
	 * @return Set<MeasureReferenceInterface<?>>
	 */
	public Set<MeasureReferenceInterface<?>> getViolationMeasuresForTransaction(TransactionConfigInterface tci) {
		// A null transaction or an empty measure list gives an immutable empty set.
		if(tci == null || tci.getMeasureReferences() == null || tci.getMeasureReferences().isEmpty()) {
			return Collections.emptySet();
		}
		return getViolationMeasuresForTransactionMeasures(tci.getMeasureReferences());
	}
	
	public boolean isRepositoryAccessFlagSet() {
		return repositoryAccessEnabled;
	}

	/**
	 * @return the generated
	 */
	public boolean isGenerated() {
		return generated;
	}

	/**
	 * @param generated the generated to set
	 */
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}
	
	public BrowserDiagnosticsConfig getBrowserDiagnosticsConfig() {
		return browserDiagnosticsConfig;
	}

	/**
	 * @param browserDiagnosticsConfig the browserDiagnosticsConfig to set
	 */
	public void setBrowserDiagnosticsConfig(BrowserDiagnosticsConfig browserDiagnosticsConfig) {
		this.browserDiagnosticsConfig = browserDiagnosticsConfig;
	}
	
	/**
	 * @return the layout of the profile's system diagram, the session id of its visual data being
	 *         the profile name; created empty on first use
	 */
	public AgentVisualizationConfig getVisualizationConfig() {
		// Created on first use with the current profile name and kept from then on.
		if (visualizationConfig == null) {
			visualizationConfig = new AgentVisualizationConfig(getName());
		}
		return visualizationConfig;
	}

	public void setVisualizationConfig(AgentVisualizationConfig visualizationConfig) {
		this.visualizationConfig = visualizationConfig;
	}

	public int getNumberOfRemovedContinuousRecordingTasks() {
		return numberOfRemovedContinuousRecordingTasks;
	}

	public void setNumberOfRemovedContinuousRecordingTasks(int numberOfRemovedContinuousRecordingTasks) {
		this.numberOfRemovedContinuousRecordingTasks = numberOfRemovedContinuousRecordingTasks;
	}

	/**
	 * @param incidentDowntimeConfigs the incidentDowntimeConfigs to set
	 */
	public void setIncidentDowntimeConfigs(IncidentDowntimeConfigReferenceContainer incidentDowntimeConfigs) {
		this.incidentDowntimeConfigs = incidentDowntimeConfigs;
	}

	/**
	 * @return the incidentDowntimeConfigs
	 */
	public IncidentDowntimeConfigReferenceContainer getIncidentDowntimeConfigs() {
		return incidentDowntimeConfigs;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public String getLastModifiedBy() {
		// Never returns null, so saveState writes an empty string for an unset value.
		if (lastModifiedBy == null) {
			return "";
		}
		return lastModifiedBy;
	}

	public Set<TransactionMetaData> getTransactionMetaData() {
		// One entry per transaction with its key and context, plus the measure keys of its
		// group-type data configs; a null container gives an immutable empty set.
		Collection<TransactionConfigReference> transactionConfigs = getTransactionConfigs();
		if (transactionConfigs == null) {
			return Collections.emptySet();
		}
		Set<TransactionMetaData> result = new HashSet<TransactionMetaData>(transactionConfigs.size());
		for (TransactionConfigReference transactionConfigReference : transactionConfigs) {
			TransactionMetaData metaData = new TransactionMetaData(transactionConfigReference.getKeyId(), transactionConfigReference.getContext());
			@SuppressWarnings("unchecked")
			List<TransactionDataConfigInterface> splittings = transactionConfigReference.getDataObjectReadOnly()
					.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group);
			if (splittings != null) {
				for (TransactionDataConfigInterface tdci : splittings) {
					if (tdci.getMeasureReference() != null) {
						metaData.getSplittingMeasures().add(tdci.getMeasureReference().getKeyId());
					}
				}
			}
			result.add(metaData);
		}
		return result;
	}

	public void generateDefaultEntries() {
		// Default measures and transactions are created only for an empty or missing subscription;
		// default rules are synchronized every time.
		ProcessibleMeasureSubscription subscription = getMeasureSubscription();
		if (subscription == null || subscription.isEmpty()) {
			createDefaultMeasureSubscription();
			createDefaultBtms();
		}
		setDefaultIncidentRules();
	}

	public final void setSupportedTechnologyTypes(byte supportedTechnologyTypes) {
		this.supportedTechnologyTypes = supportedTechnologyTypes;
	}

	@Override
	public final byte getTechnologyTypes() {
		// -1: all technologies are supported
		if (supportedTechnologyTypes != -1) {
			// -1 means no restriction. Otherwise the two bit sets are ANDed: supported 3 (0b011)
			// and profile 5 (0b101) give 1.
			return (byte) (supportedTechnologyTypes & super.getTechnologyTypes());
		}
		return super.getTechnologyTypes();
	}

	public final boolean hasTechnologyType(byte technologyType) {
		// Tests against the masked bits, so a technology outside supportedTechnologyTypes reads as
		// absent.
		return TechnologyType.isSet(getTechnologyTypes(), technologyType);
	}

	/**
	 * @return java, .NET or both by the profile's technology bits; other technologies give unknown
	 */
	public ClientServerConstants.TechnologyType getTechnologyType() {
		return ClientServerConstants.TechnologyType.fromAgentTechType(getTechnologyTypes());
	}

	public List<SystemProfileUpgradeHelper.UpgradeInfo> getUpgradeInfos() {
		return upgradeInfos;
	}

	public void setUpgradeInfos(List<SystemProfileUpgradeHelper.UpgradeInfo> upgradeInfos) {
		this.upgradeInfos = upgradeInfos;
	}

	public void setHotSensorPlacementPending(Boolean hotSensorPlacementPending) {
		this.hotSensorPlacementPending = hotSensorPlacementPending;
	}

	// May return null when the flag was never set.
	public Boolean isHotSensorPlacementPending() {
		return hotSensorPlacementPending;
	}

	public void clientSideClearBtOverflowStates() {
		// Clears the split-limit flag on every transaction that has a config.
		for (TransactionConfigReference transactionConfigReference : getTransactionConfigs()) {
			TransactionConfigInterface transactionConfig = transactionConfigReference.getDataObjectReadOnly();
			if (transactionConfig != null) {
				transactionConfig.setSplitLimitExeeded(false);
			}
		}
	}

	public void clientSideSyncBtOverflowStates(Set<String> overflowedBtNames) {
		// Sets the flag only for the named transactions; unknown names are ignored, and others
		// keep their flag, so call clientSideClearBtOverflowStates first to match the set exactly.
		if (overflowedBtNames != null) {
			TransactionConfigContainer btContainer = getTransactionConfigs();
			for (String btName : overflowedBtNames) {
				TransactionConfigReference transactionConfigReference = btContainer.get(btName);
				if (transactionConfigReference != null && transactionConfigReference.getDataObjectReadOnly() != null) {
					transactionConfigReference.getDataObjectReadOnly().setSplitLimitExeeded(true);
				}
			}
		}
	}

		
	// Used for integrity failures, runtime data matching, rename notes and version parse errors.
	private static Logger logger = 
		Logger.getLogger(ApplicationConfig.class.getName());

	
	
	// Memento keys shared by saveState and restoreState; changing one makes older mementos fall
	// back to defaults.
	private static final String repositoryAccessKey = "repositoryaccess";
	private static final String typeKey = "type";
	private static final String modifiedByKey = "modifiedby";
	private static final String gomezConvergenceIdKey = "gomezconvergenceid";
	
	// the profile type (system profile or template):
	private Type profileType = Type.systemProfile;
	
	// Not persisted with the fields; saveState writes it as a volatile child when present, and
	// restoreState reads it back only when none is set.
	@Persistence(mode=Persistence.Mode.exclude)
	private transient MetricGroupFactory metricGroupFactory = null;
	
	// Defaults to true, and restoreState keeps the current value when the key is missing.
	private boolean repositoryAccessEnabled = true;
	
	// flag whether fixed annotated business transactions have been applied 
	private boolean initBTConfig = true;

	// restoreState reads this key with false as the default, unlike the field's initial true.
	private static final String initBtConfigKey = "initbtconfig";

	// flag whether to stream the measured data to the server on the fly
	private boolean analyticsStreamEnabled = false;

	private static final String analyticsStreamKey = "analyticsstream";

	// Must be the same object the superclass holds; install it through setMeasureSubscription.
	private ProcessibleMeasureSubscription measureSubscription;
	
	// the custom tier rules:
	private CustomTierConfig customTierConfig = new CustomTierConfig();

	// the transaction configs:
	private TransactionConfigContainer transactionConfigs = new TransactionConfigContainer();
	
	// the incident rules:
	private IncidentRuleConfigContainer incidentRuleConfigs = new IncidentRuleConfigContainer();
	
	// master monitors:
	private MasterMonitorConfigReferenceContainer masterMonitorConfigs = new MasterMonitorConfigReferenceContainer();
	
	// downtimes:
	private IncidentDowntimeConfigReferenceContainer incidentDowntimeConfigs = new IncidentDowntimeConfigReferenceContainer();
	
	// browser diagnostics config:
	private BrowserDiagnosticsConfig browserDiagnosticsConfig = new BrowserDiagnosticsConfig();

	// layout of the system diagram:
	private AgentVisualizationConfig visualizationConfig;
	
	// continuous recording
	@ExcludeFromSerializer({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	private int numberOfRemovedContinuousRecordingTasks;
	
	// pending placement settings flag:
	@ExcludeFromSerializer({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	private Boolean hotSensorPlacementPending;
	
	// tests configuration:
	private TestsConfig testsConfig = null;
	
	//supported technologies... not stored in memento!
	@ExcludeFromSerializer({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	private byte supportedTechnologyTypes = -1;
	
	//is this system profile generated
	private boolean generated = false;
		
	//id of the last user who changed the profile
	private String lastModifiedBy;
	
	//id of the Gomez Convergence system profile; derived from the name if not set
	private int gomezConvergenceId = 0;
	// Saved under "architecture"; restoring without that key gives "".
	private String architectureType = "";

	/** what upgrades of the profile changed, and who confirmed it; null until the first upgrade */
	private List<SystemProfileUpgradeHelper.UpgradeInfo> upgradeInfos;
	
	// Derived from the name's hash code when 0; for example, the name "a" gives 97. A name hashing
	// to 0 keeps it at 0, so it is computed again on each call.
	public int getGomezConvergenceId() {
		
		if(gomezConvergenceId == 0) {
			
			//generate a 'unique' one by using the hash code for the name
			gomezConvergenceId = this.getName().hashCode();
			
		}
		
		return gomezConvergenceId;

	}
	
	public void createConversionRateMeasuresIfNecessary(List<StaticMeasureKey> conversionMeasures) {
		
		// Each key without a matching conversion measure gets one through addOrReplaceMeasure, so
		// rules and transactions are relinked to it.
		for (StaticMeasureKey staticMeasureKey : conversionMeasures) {
			if (!hasConversionMeasure(staticMeasureKey)) {
				
				addOrReplaceMeasure(createConversionRateMeasure(
						getMetricGroupFactory(), 
						TextUtils.merge(Messages.ApplicationConfig_AUTOCREATED_CONVERSION_GOAL_DESCRIPTION, new Object[] { staticMeasureKey.getMeasureKeyId() }),
						TextUtils.merge(Messages.ApplicationConfig_AUTOCREATED_CONVERSION_RATE_NAME, new Object[] { staticMeasureKey.getMeasureKeyId() }), 
						staticMeasureKey));
				
			}
		}
		
	}

	private boolean hasConversionMeasure(StaticMeasureKey staticMeasureKey) {
		
		for (Iterator<?> iterator = getMeasureSubscription().iterator(); iterator.hasNext();) {
			MeasureReferenceInterface<?> measureReference = (MeasureReferenceInterface<?>) iterator.next();
			// A conversion measure exists when a measure on the "Conversion Count" metric has
			// exactly one conversion key and that key equals the given one; each such measure is
			// cast to EndUserVisitMeasure.
			if (measureReference.getMetricKeyId().equals("Conversion Count")) {
				EndUserVisitMeasure endUserVisitMeasure = (EndUserVisitMeasure) measureReference.getMeasure();
				if (endUserVisitMeasure.getConversionMeasures().size() == 1) {
						
					if (endUserVisitMeasure.getConversionMeasures().get(0).equals(staticMeasureKey)) {
						return true;
					}
				}
			}
		}

		return false;
		
	}

	private MeasureReference<MeasureConfig> createConversionRateMeasure(MetricGroupFactory metricGroupFactory, String description, String name, StaticMeasureKey keyId) {
		// Uses the first metric group with key "Visits" that contains the "Conversion Count"
		// metric, sets the unit to percent, and returns null when no such group exists.
		for (MetricGroupReferenceInterface mgri : metricGroupFactory.getAllMetricGroups()) {
			if ("Visits".equals(mgri.getKeyId()) && mgri.containsKey("Conversion Count")) {
				MetricReferenceInterface<?> metricReference = mgri.get("Conversion Count");
				EndUserVisitMeasure eum = new EndUserVisitMeasure(metricReference);
				eum.setServiceContext(ServiceContext.END_USER);
				eum.setDisplayUnit(Unit.percent);
				eum.setDescription(description);
				eum.setUserdefined(false);
				eum.getConversionMeasures().add(keyId);
					
				MeasureReference<MeasureConfig> conversionRateMeasureReference = new MeasureReference<>(name, eum);
				// The parent key id is synced to the reference name before the reference is
				// returned.
				conversionRateMeasureReference.syncParentKeyId();
				return conversionRateMeasureReference;
			}
		}
		return null;
	}

	public String getArchitectureType() {
		return architectureType;
	}

	public void setArchitectureType(String architecture) {
		this.architectureType = architecture;
	}
	
	public boolean isInitBTConfig() {
		return initBTConfig;
	}

	public void setInitBTConfig(boolean initBTConfig) {
		this.initBTConfig = initBTConfig;
	}

	/**
	 * @return true if the analytics stream is enabled.
	 */
	public boolean isAnalyticsStreamEnabled() {
		return analyticsStreamEnabled;
	}
	public void setAnalyticsStreamEnabled(boolean analyticsStreamEnabled) {
		this.analyticsStreamEnabled = analyticsStreamEnabled;
	}

	/**
	 * Adds the missing agent hours measures of the DTD server metric group
	 * to the measure subscription of the given profile.
	 * @param config for the dtdServer.
	 */
	public void syncSelfMonitoringLicenseMeasures(ApplicationConfig config) {
		
		//Create or complete the global metric group for DTD server
		MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().createDtdServerMetricGroup();
		
		// Works on the given profile's subscription, not this one's; the local name hides the
		// field.
		ProcessibleMeasureSubscription measureSubscription = config.getMeasureSubscription();
		
		Set<String> agentHoursTechnologies = new HashSet<String>((MetricIdentifiers.DTD_SERVER_AGENT_HOURS_TECHNOLOGIES.keySet()));
		// The predicate runs for its side effect: each key seen in the subscription is removed
		// from the set. The returned matches are not used.
		measureSubscription.getMatchingMeasureReferences( new Predicate<MeasureReferenceInterface<?>>() {
		
			@Override
			public boolean eval(MeasureReferenceInterface<?> entry) {
				agentHoursTechnologies.remove(entry.getKeyId());
				return MetricIdentifiers.DTD_SERVER_AGENT_HOURS_TECHNOLOGIES.containsKey(entry.getKeyId());
			}
		});
		
		// These two keys are added on every call, so they are added even if the subscription
		// already has them. For technology keys {X, Y} with X already subscribed, three measures
		// are added: Y and these two.
		agentHoursTechnologies.add("Available Agent Hours");
		agentHoursTechnologies.add("Used Agent Hours");
		
		for (String agentTechnology : agentHoursTechnologies) {
			//create the MeasureReference directly here
			MetricReferenceInterface<?> metricReference = mgri.get(agentTechnology);
			Measure measure = new Measure<>(metricReference);
			MeasureReference<MeasureConfig> measureReference = new MeasureReference<>(measure);
			measureReference.syncParentKeyId();
			// Each new measure is bound to the metric of that name in the server metric group,
			// with its parent key synced.
			measureSubscription.add(measureReference);
		}
	}

	/**
	 * @param timelineProvider
	 */
	public void createServerRepositoryTasksIfNecessary(TimelineProvider timelineProvider) {
		SchedulerConfig schedulerConfig = getSchedulerConfig();
		TaskScheduleContainer tsc = getTaskScheduleContainer();
		ServerSessionReference sessionRef = new ServerSessionReference();
		// The old repository clean-up task is removed if present.
		TaskScheduleReference tsr = (TaskScheduleReference) tsc.get("Repository Clean Up Task");
		if(tsr != null)
			tsc.remove(tsr);
		tsr = (TaskScheduleReference) tsc.get("Performance Warehouse Clean Up Task");
		// A missing clean-up task is created with its executor, the shared clean-up schedule and a
		// new server session reference.
		if (tsr == null) {
			TaskSchedule ts = new RepoDeletionTaskSchedule("PwhCleanupTask");
			ts.setPublicScheduleReference(getOrCreatePwhCleanUpSchedule(schedulerConfig, timelineProvider));
			tsr = new TaskScheduleReference(ts);
			tsr.setSessionReference(sessionRef);
			tsr.setKeyId("Performance Warehouse Clean Up Task");
			tsc.add(tsr);
		} else {
			// An existing task is corrected on a modifiable copy, and the copy is committed only
			// if the schedule key or the executor differed.
			TaskSchedule ts = tsr.getNewDataObjectForModification();
			
			boolean changed = false;
			ScheduleReference timeTable = ts.getScheduleReference();
			if(!pwhCleanUpKeyId.equals(timeTable.getKeyId())){
				ts.setPublicScheduleReference(getOrCreatePwhCleanUpSchedule(schedulerConfig, timelineProvider));		
				changed= true;
			}
			
			if(!"PwhCleanupTask".equals(ts.getExecutorId())){
				ts.setExecutorId("PwhCleanupTask");
				changed= true;
			}
			
			if(changed){
				tsr.commitNewDataObjectUntyped(ts);
			}
			// Hidden and paused are reset on the read-only object after any commit, so the task
			// ends up visible and running in both cases.
			ts = tsr.getDataObjectReadOnly();
			ts.setHidden(false);
			ts.setPaused(false);
		}
	}
	
	// The old deletion schedule's key, still looked up so that it can be migrated and removed.
	private static final String pwhDeletionKeyId = "Performance Warehouse Deletion"; // do not change
	private static final String pwhCleanUpKeyId = "Performance Warehouse Clean Up";

	private ScheduleReference getOrCreatePwhCleanUpSchedule(SchedulerConfig schedulerConfig, TimelineProvider timelineProvider) {

		// clean up old "Performance Warehouse Deletion" schedule, e.g. in migration scenario
		ScheduleReference tableDeletionTimeTable = schedulerConfig.get(pwhDeletionKeyId);
		
		TimeTable tbl = null;
		// The old deletion schedule is always removed from the scheduler; its time table is reused
		// only when the clean-up schedule does not exist yet.
		if (tableDeletionTimeTable != null) {
			tbl = tableDeletionTimeTable.getNewDataObjectForModification();
			schedulerConfig.remove(tableDeletionTimeTable);
		}
		
		Object tableDeletionSchedule = null;
		ScheduleReference ref = schedulerConfig.get(pwhCleanUpKeyId);
		if (ref == null) {
			if (tbl == null) {
				tbl = new TimeTable();
				// A new table first fires at 02:00:00.000 on the next day in the calendar's
				// default time zone; for example, a call at 15:30 on the 10th gives 02:00 on the
				// 11th, repeating every day with repeat count -1.
				long now = timelineProvider.getCurrentTimestamp();
				GregorianCalendar gc = new GregorianCalendar();
				gc.setTimeInMillis(now);
				
				gc.add(Calendar.DAY_OF_MONTH, 1);
				gc.set(Calendar.HOUR_OF_DAY, 2);
				gc.set(Calendar.MINUTE, 0);
				gc.set(Calendar.SECOND, 0);
				gc.set(Calendar.MILLISECOND, 0);
				
				tbl.setAllFirstFireTime(gc.getTimeInMillis());
				tbl.setAllRecurrenceMode(RecurrenceBasedTimeTableEntry.RecurrenceMode.days);
				tbl.setAllRepeatInterval(1L);
				tbl.setAllRepeatCount(-1);
			}
			// The table is wrapped in a reference under the clean-up key and registered; an
			// existing clean-up schedule is returned unchanged.
			tableDeletionSchedule = new ScheduleReference(tbl);
			((ScheduleReference)tableDeletionSchedule).setKeyId(pwhCleanUpKeyId);
			schedulerConfig.add((ScheduleReference)tableDeletionSchedule);
		} else {
			tableDeletionSchedule = ref;
		}
		
		return (ScheduleReference) tableDeletionSchedule;
	}

	public Type getType() {
		// Saved under typeKey by saveState.
		return profileType;
	}

	public void setType(Type profileType) {
		this.profileType = profileType;
	}
}
