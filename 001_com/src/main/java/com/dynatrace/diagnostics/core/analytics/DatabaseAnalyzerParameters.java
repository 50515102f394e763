/*
 * Holds the database analyzer settings: how SQL calls are grouped, two flags for fixing missing
 * and insignificant connection pools, and a map from extension-specific keys to agent property
 * keys. The settings are read and written as named string options ("analyzergrouping",
 * "fixMissingPools", "fixInsignificantPools"), and every change goes through a setter that fires a
 * property change event. saveConfiguration and restoreConfiguration write and read the same
 * memento keys, and copy goes through the copy constructor. createDefault fills the key map from
 * the dialog extensions of an OSGi ExternalToolsService when one is registered.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.SDKActivator;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.api.ExternalToolsService;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@SerializedBy({
	"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"
})
public class DatabaseAnalyzerParameters extends AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;

	public enum GroupingType {

		sqlstatement,
		sqlstatementBindvalues;
	}

	// Not final; it seeds the field initializer below and the no-argument constructor, and
	// getDefaultGrouping returns it.
	private static GroupingType DEFAULT_GROUPING = GroupingType.sqlstatement; 

	private GroupingType grouping = DEFAULT_GROUPING;
	private boolean fixMissingPools = FixMissingPoolsAnalyzerHelper.FIX_MISSING_POOLS_DEFAULT_ENABLED;
	private boolean fixInsignificantPools = FixMissingPoolsAnalyzerHelper.FIX_INSIGNIFICANT_POOLS_DEFAULT_ENABLED;
	
	// Holds one entry, "analyzergrouping" mapped to the GroupingType constant names, which
	// addAvailableUserOptions copies into every option map.
	private static final Map<String, String[]> GROUPING_OPTIONS;
	
	// Stays null until restoreConfiguration, createDefault, the setter or the lazy getter assigns
	// it; saveConfiguration and the copy constructor both accept null.
	private Map<String, String> agentPropertiesMapping;
	
	// Memento layout: a keysmap child holding one keys child per map entry, each carrying the
	// extension key and the agent property key.
	private static final String KEYS_MAP_TAG = "keysmap";
	private static final String KEYS_TAG = "keys";
	private static final String EXTENSION_KEY_TAG = "extensionSpecificKey";
	private static final String AGENT_PROPERTY_KEY_TAG = "agentPropertyKey";
	

	static {
		GROUPING_OPTIONS = new HashMap<String, String[]>(1);

		GROUPING_OPTIONS.put("analyzergrouping", EnumUtils.getNames(GroupingType.class));
	}

	@Override
	public String getUserOptionLabel(String name, String option) {
		// For each known name, a null option asks for the label of the option itself and a value
		// asks for the label of that choice. "custom" is labelled here although no GroupingType
		// constant has that name. Anything unmatched falls through to the superclass.
		if (name.equals("analyzergrouping")) {
			if (option == null) {
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			} else if (GroupingType.sqlstatement.name().equals(option)) {
				return Messages.DatabaseAnalyzerParameters_OPTION_NAME_GROUP_BY_SQL_STATEMENT;
			} else if ("custom".equals(option)) {
				return Messages.AnalyzerParametersWithRecordLimit_OPTION_GROUP_BY_CUSTOM;
			} else if (GroupingType.sqlstatementBindvalues.name().equals(option)) {
				return Messages.DatabaseAnalyzerParameters_OPTION_NAME_GROUP_BY_SQL_STATEMENT_AND_BIND_VALUES;
			}
		} else if (name.equals("fixMissingPools")) {
			if (option == null) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
			} else if (option.equals(BasicAnalyzerParameters.YesNoOptions.yes.name())) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
			} else if (option.equals(BasicAnalyzerParameters.YesNoOptions.no.name())) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
			}
		} else if (name.equals("fixInsignificantPools")) {
			if (option == null) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
			} else if (option.equals(BasicAnalyzerParameters.YesNoOptions.yes.name())) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;
			} else if (option.equals(BasicAnalyzerParameters.YesNoOptions.no.name())) {
				return Messages.DatabaseAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
			}
		}
		return super.getUserOptionLabel(name, option);
	}
	
	public static GroupingType getDefaultGrouping() {
		return DEFAULT_GROUPING;
	}
	
	public DatabaseAnalyzerParameters() {
		
		this.grouping = DEFAULT_GROUPING;
	}

	public DatabaseAnalyzerParameters(GroupingType grouping) {
		this.grouping = grouping;
	}
	
	// The key map is shared, not duplicated, so the copy and the source see each other's changes
	// to it.
	protected DatabaseAnalyzerParameters(DatabaseAnalyzerParameters source){
		super(source);
		this.grouping=source.getGrouping();
		this.fixMissingPools=source.fixMissingPools;
		this.fixInsignificantPools=source.fixInsignificantPools;
		this.agentPropertiesMapping = source.agentPropertiesMapping;
	}

	public GroupingType getGrouping() {
		return this.grouping;
	}

	// Fires the event on every call, while the two boolean setters below skip both assignment and
	// event when the value is unchanged.
	public void setGrouping(GroupingType grouping) {
		GroupingType tempOldGrouping = this.grouping;
		this.grouping = grouping;
		firePropertyChange("analyzergrouping", tempOldGrouping, grouping);
	}

	/**
	 * Maps to the user parameter "fixMissingPools".
	 * 
	 * @param fixMissingPools value
	 */
	public void setFixMissingPools(boolean fixMissingPools) {
		boolean tempOldValue = this.fixMissingPools;
		if (tempOldValue != fixMissingPools) {
			this.fixMissingPools = fixMissingPools;
			firePropertyChange("fixMissingPools", tempOldValue, fixMissingPools);
		}
	}

	/**
	 * Maps to the user parameter "fixInsignificantPools".
	 * 
	 * @param fixInsignificantPools value
	 */
	public void setFixInsignificantPools(boolean fixInsignificantPools) {
		boolean tempOldValue = this.fixInsignificantPools;
		if (tempOldValue != fixInsignificantPools) {
			this.fixInsignificantPools = fixInsignificantPools;
			firePropertyChange("fixInsignificantPools", tempOldValue, fixInsignificantPools);
		}
	}

	public boolean isFixMissingPools() {
		return this.fixMissingPools;
	}

	public boolean isFixInsignificantPools() {
		return this.fixInsignificantPools;
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.jdbc;
	}

	// The two pool-fixing options are offered only in debug mode, but setUserOption and
	// getUserOption handle them regardless.
	@Override
	protected void addAvailableUserOptions(Map<String, String[]> map) {
		super.addAvailableUserOptions(map);
		map.putAll(GROUPING_OPTIONS);
		if (ClientUtils.isDebugMode()) {
			map.put("fixMissingPools", EnumUtils.getNames(BasicAnalyzerParameters.YesNoOptions.class));
			map.put("fixInsignificantPools", EnumUtils.getNames(BasicAnalyzerParameters.YesNoOptions.class));
		}
	}

	@Override
	public void setUserOption(String name, String option) {
		// The superclass receives every option first, including the three handled below.
		super.setUserOption(name, option);
		if (name.equals("analyzergrouping")) {
			setGrouping(EnumUtils.getEnumConstant(GroupingType.class, option));
		} else if (name.equals("fixMissingPools")) {
			setFixMissingPools(BasicAnalyzerParameters.YesNoOptions.toBoolean(option));
		} else if (name.equals("fixInsignificantPools")) {
			setFixInsignificantPools(BasicAnalyzerParameters.YesNoOptions.toBoolean(option));
		}
	}

	@Override
	public String getUserOption(String name) {
		if (name.equals("analyzergrouping")) {
			return getGrouping().name();
		} else if (name.equals("fixMissingPools")) {
			return BasicAnalyzerParameters.YesNoOptions.fromBoolean(isFixMissingPools()).name();
		} else if (name.equals("fixInsignificantPools")) {
			return BasicAnalyzerParameters.YesNoOptions.fromBoolean(isFixInsignificantPools()).name();
		}
		return super.getUserOption(name);
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void saveConfiguration(MementoInterface dataEntry, MementoCacheInterface cache) {

		dataEntry.putEnum("analyzergrouping", this.getGrouping());
		dataEntry.putBoolean("fixMissingPools", this.fixMissingPools);
		dataEntry.putBoolean("fixInsignificantPools", this.fixInsignificantPools);
		
		// The keysmap child is written even when the map is null, leaving it empty, so a restore
		// builds an empty mapping.
		MementoInterface keysMapMemento = dataEntry.createChild(KEYS_MAP_TAG);
		if(agentPropertiesMapping != null){
			for(String key : agentPropertiesMapping.keySet()){
				MementoInterface singleKeyMemento = keysMapMemento.createChild(KEYS_TAG);
				singleKeyMemento.putString(EXTENSION_KEY_TAG, key);
				singleKeyMemento.putString(AGENT_PROPERTY_KEY_TAG, agentPropertiesMapping.get(key));
			}
		}
	}

	@Override
	public void restoreConfiguration(MementoInterface dataEntry, StatefulObjectCacheInterface cache) throws IllegalArgumentException {

		// Current values serve as defaults, so keys missing from the memento leave those settings
		// unchanged; the setters still fire change events as described above.
		this.setGrouping(dataEntry.getEnum("analyzergrouping", getGrouping()));
		this.setFixMissingPools(dataEntry.getBoolean("fixMissingPools", this.fixMissingPools));
		this.setFixInsignificantPools(dataEntry.getBoolean("fixInsignificantPools", this.fixInsignificantPools));
		
		// The map is always replaced by a fresh one, dropping earlier entries; missing attributes
		// default to empty strings.
		agentPropertiesMapping = New.HashMap();
		
		MementoInterface keysMapMemento = dataEntry.getChild(KEYS_MAP_TAG);
		if(keysMapMemento != null){
			for(MementoInterface singleMapping : keysMapMemento.getChildren(KEYS_TAG)){
				String extKey = singleMapping.getString(EXTENSION_KEY_TAG, "");
				String agentKey = singleMapping.getString(AGENT_PROPERTY_KEY_TAG, "");
				agentPropertiesMapping.put(extKey, agentKey);
			}
		}
	}

	// Compares grouping and both flags only; parameters that differ only in the agent property key
	// map count as equal.
	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {

		if (!(other instanceof DatabaseAnalyzerParameters)) {
			return false;
		}

		DatabaseAnalyzerParameters otherParams = (DatabaseAnalyzerParameters)other;

		if (!this.getGrouping().equals(otherParams.getGrouping())) {
			return false;
		}

		if (this.isFixMissingPools() != otherParams.isFixMissingPools()) {
			return false;
		}

		if (this.isFixInsignificantPools() != otherParams.isFixInsignificantPools()) {
			return false;
		}

		return true;
	}

	@Override
	public DatabaseAnalyzerParameters copy() throws ObjectCopyException {
		return new DatabaseAnalyzerParameters(this);
	}
	
	// Stores the given map itself, so later changes by the caller show up here.
	public void setAgentPropertiesKeysMap(Map<String, String> agentPropertiesMapping){
		this.agentPropertiesMapping = agentPropertiesMapping;
	}
	
	// Creates an empty map on first use, so callers never get null from here.
	public Map<String, String> getAgentPropertiesKeysMap(){
		if(agentPropertiesMapping == null){
			agentPropertiesMapping = New.HashMap();
		}
		return this.agentPropertiesMapping;
	}
	
	// Each lookup step is null-checked; when the activator, bundle, context or service is missing,
	// the returned parameters keep a null key map.
	public static DatabaseAnalyzerParameters createDefault(){
		DatabaseAnalyzerParameters params = new DatabaseAnalyzerParameters();
		
		//Fill in default additional properties key map
		//get dialog extensions
		SDKActivator instance = SDKActivator.getDefault();
		if(instance != null){
			Bundle bundle = instance.getBundle();
			if(bundle != null){
				BundleContext context = bundle.getBundleContext();
				if(context != null &&
				   context.getServiceReference(ExternalToolsService.class.getName()) != null){
    				ServiceReference extToolsRef = context.getServiceReference(ExternalToolsService.class.getName());
    				ExternalToolsService extToolsService = (ExternalToolsService)context.getService(extToolsRef);
    				if(extToolsService != null){
						try {
						Map<String, String> agentToExtPropMap = new HashMap();
						Collection<ExternalToolsService.ExternalToolsDialogExtension> extensions = (Collection<ExternalToolsService.ExternalToolsDialogExtension>) (Collection) extToolsService.getExtensions();
						// Merges the key maps of all extensions and skips null ones; when two
						// extensions share a key, the one iterated later wins.
						for(ExternalToolsService.ExternalToolsDialogExtension dialogExtension: extensions){
							Map<String, String> tempMap = dialogExtension.getAgentPropertyKeyMap();
							if(tempMap != null){
								agentToExtPropMap.putAll(tempMap);
							}
						}
						params.setAgentPropertiesKeysMap(agentToExtPropMap);
						} finally {
							context.ungetService(extToolsRef);
						}
				
			   		}
				}
			}
		}
		return params;
	}
}
