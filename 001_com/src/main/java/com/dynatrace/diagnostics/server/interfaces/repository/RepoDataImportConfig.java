/*
 * Holds everything needed to run a repository data import: the source repository settings, the
 * live sessions linked to the import, an execution mode and a PluginTypeConfig of editable
 * importer properties. The no-argument and two-argument constructors fill that property set with
 * defaults through buildDataImportSettings, while the one-argument constructor leaves it for
 * setImportSettings. saveState writes the source settings under a repodataimportconfig node and
 * writes the sessions and importer properties as sibling nodes. restoreValidatedState reads the
 * same layout back into the existing fields. setNewIncidentRecordUuid stores a fresh random UUID
 * as two hidden numeric properties.
 */
package com.dynatrace.diagnostics.server.interfaces.repository;

import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.types.BooleanType;
import com.dynatrace.diagnostics.sdk.types.DateType;
import com.dynatrace.diagnostics.sdk.types.LongType;
import com.dynatrace.diagnostics.sdk.types.StringType;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.DBMS;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RepoDataImportConfig extends AbstractEditableConfig 
														implements Cloneable {
	
	/**
	 * Memento node ids. saveState and restoreValidatedState find children by these exact strings,
	 * so changing one stops previously saved state from being read.
	 */
	private static final String MEMENTO_TYPE_ID = "repodataimportconfig";
	private static final String SRC_CONFIG_TYPE_ID = "srcconfig";
	private static final String SESSION_REFERENCES_TYPE_ID = "sessionreferences";
	private static final String IMPORT_CONFIG_TYPE_ID = "importconfig";
	
	/**
	 * Source repository settings; restoreValidatedState resets and refills this object in place
	 * rather than replacing it.
	 */
	private RepositoryConfig srcConfig;
	/**
	 * Held by reference, not copied: the two-argument constructor stores the caller's list, and
	 * restoreValidatedState clears and refills that same list.
	 */
	private List<LiveSessionReference> sessionReferences;
	
	/**
	 * Keys of the entries in dataImportSettings; buildDataImportSettings registers each one, and
	 * values are later looked up through the same strings.
	 */
	public static final String PROP_KEY_SOURCE_PROFILE_NAME = "config_source_profile_name";
	
	public static final String PROP_KEY_ENABLE_CONFIG_DATA_IMPORTER = "config_importer_enabled";
	public static final String PROP_KEY_ENABLE_SPLITTING_DATA_IMPORTER = "splitting_importer_enabled";
	public static final String PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER = "measurement_importer_enabled";
	public static final String PROP_KEY_ENABLE_INCIDENT_DATA_IMPORTER = "incident_importer_enabled";
	public static final String PROP_KEY_ENABLE_PERCENTILE_DATA_IMPORTER = "percentile_importer_enabled";
	
	public static final String PROP_KEY_LOWDURATION = "lowduration";
	public static final String PROP_KEY_MIDDURATION = "midduration";
	public static final String PROP_KEY_HIGHDURATION = "highduration";
	public static final String PROP_KEY_LOWSTEPSIZE = "lowstepsize";
	public static final String PROP_KEY_MIDSTEPSIZE = "midstepsize";
	public static final String PROP_KEY_HIGHSTEPSIZE = "highstepsize";
	
	public static final String PROP_KEY_INCIDENTDURATION = "incidentduration";
	public static final String PROP_KEY_INCIDENTSTEPSIZE = "incidentstepsize";
	
	public static final String PROP_KEY_PERCENTILEDURATION = "percentileduration";
	public static final String PROP_KEY_PERCENTILESTEPSIZE = "percentilestepsize";
	
	public static final String PROP_KEY_MAX_SINGLE_TASK_EXECUTION_DURATION = "max_task_exec_time";
	
	public static final String PROP_KEY_REFERENCE_TIMESTAMP = "reference_timestamp";
	
	/**
	 * Keys of the two hidden properties that hold the halves of the incident record UUID; each key
	 * is also used as that property's label.
	 */
	public static final String PROP_KEY_INCIDENT_UUID_LSB = "config_incident_lsb";
	public static final String PROP_KEY_INCIDENT_UUID_MSB = "config_incident_msb";
	
	/**
	 * saveState does not write this field, so a saved memento carries no execution mode.
	 */
	private ExecutionMode executionMode = ExecutionMode.IMPORT;
	
	private PluginTypeConfig dataImportSettings;
	
	public enum ExecutionMode {
		IMPORT, CONNECTIONTEST, SETTINGTEST;
		
		/**
		 * Maps a stored position back to its constant, so 1 gives CONNECTIONTEST. Any value
		 * outside 0 to 2 throws ArrayIndexOutOfBoundsException, and reordering the constants
		 * changes what stored numbers mean.
		 */
		public static ExecutionMode fromOrdinal(int ordinal) {
			return ExecutionMode.values()[ordinal];
		}
	}
	
	
	public RepoDataImportConfig()
	{
		// Defaults to a ClientRepositoryConfig and no sessions. createInstanceForCopy uses this
		// constructor, so copies start with a full default property set before a restore
		// overwrites it.
		this.srcConfig = new ClientRepositoryConfig();
		this.sessionReferences = new ArrayList<LiveSessionReference>();
		buildDataImportSettings();
	}
	
	/**
	 * Expects a non-null list, since saveState iterates it and restoreValidatedState clears it.
	 */
	public RepoDataImportConfig(RepositoryConfig srcConfig, List<LiveSessionReference> sessions) {
		this.srcConfig = srcConfig;
		this.sessionReferences = sessions;
		buildDataImportSettings();
	}
	
	/**
	 * Constructor that does not build the data import settings.
	 * 
	 * @param srcConfig
	 */
	public RepoDataImportConfig(RepositoryConfig srcConfig) {
		// Starts with an empty session list and leaves dataImportSettings null. Settings must be
		// supplied through setImportSettings before getDataImportSettings, setNewIncidentRecordUuid
		// or saveState are used.
		this.srcConfig = srcConfig;
		this.sessionReferences = new ArrayList<LiveSessionReference>();
	}

	private void buildDataImportSettings() {

		// define visibilities 
		// <importer>_enabled == true (one set shared by all importers)
		Set<String> importerEnabledYes = new HashSet<String>();
		// Every dependent property below uses this same set instance, so changing its contents
		// would change the visibility rule for all of them.
		importerEnabledYes.add("true");
		
		// Importer parameters
		dataImportSettings = new PluginTypeConfig();
		
		PluginPropertyTypeConfig pPropConfig;
		
		// Source repository profile name
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_SOURCE_PROFILE_NAME, //KEY
				Messages.RepoDataImportConfig_LABEL_SOURCE_PROFILE_NAME, Messages.RepoDataImportConfig_DESCR_SOURCE_PROFILE_NAME, 
				new StringType("",""));
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Config importer
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_ENABLE_CONFIG_DATA_IMPORTER, //KEY
				Messages.RepoDataImportConfig_LABEL_CONFIG_DATA_IMPORTER, Messages.RepoDataImportConfig_DESCR_CONFIG_DATA_IMPORTER, 
				new BooleanType(true,true));
		// Unlike the splitting, measurement, incident and percentile flags, the config importer
		// flag is marked hidden, so its default of true is not offered for editing.
		pPropConfig.setInputState(PluginPropertyTypeConfig.InputStateType.hidden);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Splitting importer
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_ENABLE_SPLITTING_DATA_IMPORTER, //KEY
				Messages.RepoDataImportConfig_LABEL_SPLITTING_DATA_IMPORTER, Messages.RepoDataImportConfig_DESCR_SPLITTING_DATA_IMPORTER, 
				new BooleanType(true,true));
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Measurement importer
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, //KEY
				Messages.RepoDataImportConfig_LABEL_MEASUREMENTS_DATA_IMPORTER, Messages.RepoDataImportConfig_DESCR_MEASUREMENTS_DATA_IMPORTER, 
				new BooleanType(true,true));
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Low duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_LOWDURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_DURATION_LOW, Messages.RepoDataImportConfig_DESCR_DURATION_LOW, 
				new LongType(365L, 365L));
		// Ties this entry's visibility to the measurement importer flag; the low, mid and high
		// duration and step-size entries all use the same key and set.
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Low stepsize
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_LOWSTEPSIZE, //KEY
				Messages.RepoDataImportConfig_LABEL_STEPSIZE_LOW, Messages.RepoDataImportConfig_DESCR_STEPSIZE_LOW, 
				new LongType(20L, 20L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Mid duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_MIDDURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_DURATION_MID, Messages.RepoDataImportConfig_DESCR_DURATION_MID, 
				new LongType(1440L, 1440L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Mid stepsize
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_MIDSTEPSIZE, //KEY
				Messages.RepoDataImportConfig_LABEL_STEPSIZE_MID, Messages.RepoDataImportConfig_DESCR_STEPSIZE_MID, 
				new LongType(24L, 24L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// High duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_HIGHDURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_DURATION_HIGH, Messages.RepoDataImportConfig_DESCR_DURATION_HIGH, 
				new LongType(0L, 0L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// High stepsize
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_HIGHSTEPSIZE, //KEY
				Messages.RepoDataImportConfig_LABEL_STEPSIZE_HIGH, Messages.RepoDataImportConfig_DESCR_STEPSIZE_HIGH, 
				new LongType(10L, 10L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_MEASUREMENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Incident importer
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_ENABLE_INCIDENT_DATA_IMPORTER, //KEY
				Messages.RepoDataImportConfig_LABEL_INCIDENT_DATA_IMPORTER, Messages.RepoDataImportConfig_DESCR_INCIDENT_DATA_IMPORTER, 
				new BooleanType(true,true));
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Incident duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_INCIDENTDURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_DURATION_INCIDENT, Messages.RepoDataImportConfig_DESCR_DURATION_INCIDENT, 
				new LongType(1440L, 1440L));
		// Incident duration and step size depend on the incident importer flag instead, with
		// defaults of 1440 and 5.
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_INCIDENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
			
		// Incident stepsize
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_INCIDENTSTEPSIZE, //KEY
				Messages.RepoDataImportConfig_LABEL_STEPSIZE_INCIDENT, Messages.RepoDataImportConfig_DESCR_STEPSIZE_INCIDENT, 
				new LongType(5L, 5L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_INCIDENT_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Percentile importer
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_ENABLE_PERCENTILE_DATA_IMPORTER, //KEY
				Messages.RepoDataImportConfig_LABEL_PERCENTILE_DATA_IMPORTER, Messages.RepoDataImportConfig_DESCR_PERCENTILE_DATA_IMPORTER, 
				new BooleanType(true,true));
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Percentile duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_PERCENTILEDURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_DURATION_PERCENTILE, Messages.RepoDataImportConfig_DESCR_DURATION_PERCENTILE, 
				new LongType(1440L, 1440L));
		// The percentile entries follow the same pattern, keyed on the percentile importer flag,
		// with defaults of 1440 and 24.
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_PERCENTILE_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Percentile stepsize
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_PERCENTILESTEPSIZE, //KEY
				Messages.RepoDataImportConfig_LABEL_STEPSIZE_PERCENTILE, Messages.RepoDataImportConfig_DESCR_STEPSIZE_PERCENTILE, 
				new LongType(24L, 24L));
		pPropConfig.getVisibility().put(PROP_KEY_ENABLE_PERCENTILE_DATA_IMPORTER, importerEnabledYes);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		
		
		// Task duration
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_MAX_SINGLE_TASK_EXECUTION_DURATION, //KEY
				Messages.RepoDataImportConfig_LABEL_MAX_TASK_EXECUTION, Messages.RepoDataImportConfig_DESCR_MAX_TASK_EXECUTION, 
				new LongType(120L, 120L));
		// The maximum task execution entry has no visibility rule, so it does not depend on any
		// importer flag.
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// Reference timestamp
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_REFERENCE_TIMESTAMP, //KEY
				Messages.RepoDataImportConfig_LABEL_REF_TIMESTAMP, Messages.RepoDataImportConfig_DESCR_REF_TIMESTAMP, 
				new DateType(new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis())));

		// Read-only. Its value is the construction time of this object, taken with two separate
		// System.currentTimeMillis reads that can differ by a millisecond.
		pPropConfig.setInputState(PluginPropertyTypeConfig.InputStateType.read);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		// lsb/msb of the incident record uuid
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_INCIDENT_UUID_LSB, PROP_KEY_INCIDENT_UUID_LSB, "", //$NON-NLS-1$
				new LongType(null, null));
		// Stays empty until setNewIncidentRecordUuid fills it; it is hidden from editing and has
		// an empty description.
		pPropConfig.setInputState(PluginPropertyTypeConfig.InputStateType.hidden);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
		
		pPropConfig = new PluginPropertyTypeConfig(PROP_KEY_INCIDENT_UUID_MSB, PROP_KEY_INCIDENT_UUID_MSB, "", //$NON-NLS-1$
				new LongType(null, null));
		pPropConfig.setInputState(PluginPropertyTypeConfig.InputStateType.hidden);
		dataImportSettings.addPluginPropertyConfig(pPropConfig);
	}
	

	/**
	 * Both getters return the held objects themselves, so changes a caller makes act on this
	 * config.
	 */
	public RepositoryConfig getSrcConfig() {
		return srcConfig;
	}

	public List<LiveSessionReference> getSessionReferences() {
		return sessionReferences;
	}

	public ExecutionMode getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(ExecutionMode executionMode) {
		this.executionMode = executionMode;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// Needs the no-argument constructor so the copy has a non-null property set, which
		// restoreValidatedState then clears and refills.
		return new RepoDataImportConfig();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {

		// Only the source settings sit under this typed node; the sessions and importer settings
		// are added straight to the given memento, matching the paths that restore reads.
		MementoInterface baseMemento = new GenericMemento(MEMENTO_TYPE_ID);

		// save profile settings
		MementoInterface child = new GenericMemento(SRC_CONFIG_TYPE_ID);
		// srcConfig supplies its own complete memento here, whereas the sessions and settings each
		// fill a node created for them.
		child.addChild(srcConfig.saveState());
		baseMemento.addChild(child);
		memento.addChild(baseMemento);
		
		// save linked session info
		child = new GenericMemento(SESSION_REFERENCES_TYPE_ID);
		for (LiveSessionReference session : sessionReferences) 
		{
			// Each session is wrapped in a node named by its own memento type id. Restore looks
			// only for children named session, so these names must match.
			MementoInterface sessionMemento = new GenericMemento(session.getMementoTypeId());
			session.saveState(sessionMemento, cache);
			child.addChild(sessionMemento);
		}
		memento.addChild(child);
		
		// save importer settings
		child = new GenericMemento(IMPORT_CONFIG_TYPE_ID);
		// The settings node is named by the property set's own memento type id, and restore reads
		// that id back from the current dataImportSettings.
		MementoInterface importerSettingsMemento = new GenericMemento(dataImportSettings.getMementoTypeId());
		dataImportSettings.saveState(importerSettingsMemento, cache);
		child.addChild(importerSettingsMemento);
		memento.addChild(child);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) {
		
		// DBMS.embedded is placed on the cache only while srcConfig restores, so that restore sees
		// it as context. Removing it afterwards keeps it out of the session and settings restores.
		cache.setAttribute(DBMS.class, DBMS.embedded);
		
		MementoInterface baseMemento = 
				memento.getChild(MEMENTO_TYPE_ID).getChild(SRC_CONFIG_TYPE_ID);
		srcConfig.reset();
		srcConfig.restoreState(baseMemento.getChild(srcConfig.getMementoTypeId()), cache);
		
		cache.removeAttribute(DBMS.class);
				
		MementoInterface[] children = memento.getChild(SESSION_REFERENCES_TYPE_ID).getChildren("session");
		// Clears the held list, which may be the list a caller passed in, then appends one new
		// LiveSessionReference for each saved session child.
		sessionReferences.clear();
		for (MementoInterface childMemento : children) {
			LiveSessionReference sessionReference = new LiveSessionReference();
			sessionReference.restoreState(childMemento, cache);
			sessionReferences.add(sessionReference);
		}
		
		// Requires dataImportSettings to be non-null. The existing entries are removed before the
		// saved ones are restored, so the defaults are discarded first.
		dataImportSettings.getPluginPropertyConfigs().clear();
		MementoInterface importerSettingsMemento = memento.getChild(IMPORT_CONFIG_TYPE_ID).getChild(dataImportSettings.getMementoTypeId());
		dataImportSettings.restoreState(importerSettingsMemento, cache);
	}

	@Override
	public RepoDataImportConfig clone() {
		// Narrows the return type so RepoDataImportTaskSchedule.cloneParam gets this class without
		// a cast; the copying itself is done by the superclass.
		return (RepoDataImportConfig) super.clone();
	}

	public PluginTypeConfig getDataImportSettings() {
		return dataImportSettings;
	}

	/**
	 * Replaces the whole property set. It must be called after the one-argument constructor, which
	 * leaves the set null.
	 */
	public void setImportSettings(PluginTypeConfig importSettings) {
		this.dataImportSettings = importSettings;
	}
	
	public void setNewIncidentRecordUuid() {
		// Expects both UUID properties to be in the current settings, as buildDataImportSettings
		// provides them.
		PluginPropertyTypeConfig uuidLsbProp = getDataImportSettings().getPluginPropertyConfig(PROP_KEY_INCIDENT_UUID_LSB);
		PluginPropertyTypeConfig uuidMsbProp = getDataImportSettings().getPluginPropertyConfig(PROP_KEY_INCIDENT_UUID_MSB);
		
		UUID uuid = UUID.randomUUID();
		// The 128-bit UUID is split into two signed 64-bit halves and written as decimal text, so
		// a half of -5 would be stored as "-5".
		String lsb = String.valueOf(uuid.getLeastSignificantBits()); 
		String msb = String.valueOf(uuid.getMostSignificantBits());

		// Each half's value and default are set to the same string, and every call overwrites both
		// with a new random UUID.
		uuidLsbProp.setValue(lsb);
		uuidLsbProp.setDefaultValue(lsb);
		
		uuidMsbProp.setValue(msb);
		uuidMsbProp.setDefaultValue(msb);
	}

}
