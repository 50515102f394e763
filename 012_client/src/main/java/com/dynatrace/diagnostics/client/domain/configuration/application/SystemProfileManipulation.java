package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.DeleteMeasuresDialog;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupContainer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreMeasure;
import com.dynatrace.diagnostics.ruleset.HTTPHeaderProperty;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.Sensor.SensorType;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;

/**
 * Utility class for {@link ApplicationConfig} objects like standard
 * initialization code.
 * 
 */
public class SystemProfileManipulation {
	/**
	 * This is the result returned by {@link SystemProfileManipulation#deleteAgentGroup}
	 * function
	 * 
	 */
	public static enum DeleteAgentGroupResult {
		/**
		 * Saying that the operation when canceled
		 */
		Canceled,

		/**
		 * Saying that an Agent Group has been deleted
		 */
		Deleted
	}
	/**
	 * Creates a deep copy of the given agent group 
	 * @param agentGroup
	 * @param applicationConfig
	 * @param communicationManager
	 * @param systemProfilePreferencesSet null here implies that we are creating a new 
	 * system profile.
	 * @return
	 */
	public static AgentGroupReference createAgentGroupClone(
			AgentGroupReference agentGroup,
			ApplicationConfig applicationConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet) {

		// The clone is registered with the system profile before the loop below, which then looks
		// up the clone's agent settings in every profile configuration.
		AgentGroupReference newAgentGroup = agentGroup.clone();
		applicationConfig.addAgentGroup(newAgentGroup, true);
		
		List<Sensor> initialInstrumentationRulesets = getInitialInstrumentationRulesets(systemProfilePreferencesSet);

		for (ApplicationProfileConfig profileConfig : applicationConfig.getProfileConfigs()) {
			// Instrumented in all current Configurations
			List<Sensor> instrumentationRulesets = new ArrayList<Sensor>(initialInstrumentationRulesets);
			
			AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(newAgentGroup);
			
			// Only configurations that already hold agent settings for the clone are updated.
			// Unlike createNewAgentGroup, this never enables sensor defaults.
			if (agentSettingsConfig != null) {
					for (SensorGroupConfig sensorGroupConfig : applicationConfig.getSensorGroupConfigs()) {
						if (sensorGroupConfig != null && sensorGroupConfig.getInstrumentationRuleset() != null) {
							instrumentationRulesets.add(sensorGroupConfig.getInstrumentationRuleset());
						}
					}
				agentSettingsConfig.getSensorConfigurations().updateSensorConfigurations(instrumentationRulesets, false, false);
			}
		}

		return newAgentGroup;
	}	
	
	/**
	 * Creates a new agent group in the given system profile. This implies also that
	 * for all existing system profile configurations an agent settings configuration
	 * is addded. The sensor settings of those configurations is initialized
	 * according to provided client preferences.
	 * @param mappingKeyId 
	 * @param agentGroupKeyId
	 * @param applicationConfig
	 * @param communicationManager
	 * @param systemProfilePreferencesSet null here implies that we are creating a new 
	 * system profile.
	 * @param applyDefaultSensorPlacement
	 * flag if default properties shall be applied
	 * @return
	 */
	public static AgentGroupReference createNewAgentGroup(
			String mappingKeyId,
			String agentGroupKeyId,
			ApplicationConfig applicationConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet,
			boolean applyDefaultSensorPlacement) {

		AgentGroupReference newAgentGroup = new AgentGroupReference(agentGroupKeyId, new AgentGroupConfig());
		AgentMappingReference newAgentMapping = new AgentMappingReference(new AgentInstanceConfig());
		newAgentMapping.setKeyId(mappingKeyId);

		// The first entry of AGENT_TYPES is used as the mapping's agent type.
		newAgentMapping.getDataObjectReadOnly().setType(ClientConstants.AGENT_TYPES[0]); // TODO: This is a default agent type - how to lift this class to core?
		newAgentGroup.getDataObjectReadOnly().getAgentMappings().add(newAgentMapping);
		// The group is added before the loop, because each configuration looks up its settings for
		// this group.
		applicationConfig.addAgentGroup(newAgentGroup, true);
		
		List<Sensor> initialInstrumentationRulesets = getInitialInstrumentationRulesets(systemProfilePreferencesSet);

		for (ApplicationProfileConfig profileConfig : applicationConfig.getProfileConfigs()) {
			// Instrumented in all current Configurations
			List<Sensor> instrumentationRulesets = new ArrayList<Sensor>(initialInstrumentationRulesets);
			
			AgentSettingsConfig agentSettingsConfig = profileConfig.getAgentSettingsConfig(newAgentGroup);
			
			if (agentSettingsConfig != null) {
					for (SensorGroupConfig sensorGroupConfig : applicationConfig.getSensorGroupConfigs()) {
						if (sensorGroupConfig != null && sensorGroupConfig.getInstrumentationRuleset() != null) {
							instrumentationRulesets.add(sensorGroupConfig.getInstrumentationRuleset());
						}
					}
				agentSettingsConfig.getSensorConfigurations().updateSensorConfigurations(instrumentationRulesets, false, false);

				// Defaults are applied after the sensor configurations are updated, so sensors
				// added by that update are enabled too.
				if (applyDefaultSensorPlacement)
					enableSensorDefaults(communicationManager, agentSettingsConfig);
			}
		}

		return newAgentGroup;
	}	

	/**
	 * See {@link #createNewAgentGroup(String, String, ApplicationConfig, 
	 * CommunicationManagerInterface, SystemProfilePreferencesSet, boolean)}
	 * @param applicationConfig
	 * @param communicationManager
	 * @param systemProfilePreferencesSet
	 * @return
	 */
	public static AgentGroupReference createNewAgentGroup(
			ApplicationConfig applicationConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet) {

		// The mapping key is always "New Agent". The group name gets a numeric suffix when needed
		// to stay unique, for example "New Agent Group 1".
		return createNewAgentGroup("New Agent", createNewAgentGroupDefaultName(applicationConfig), applicationConfig, communicationManager,
				systemProfilePreferencesSet, true);
	}	

	/**
	 * Creates a new system profile. 
	 * The sensor settings of those 
	 * configurations is initialized according to provided client preferences.
	 * @param applicationConfig
	 * @param communicationManager
	 * @param systemProfilePreferencesSet null here implies that we are creating a new 
	 * system profile.
	 * @return
	 */
	public static ApplicationProfileConfig createNewProfileConfig(
			ApplicationConfig applicationConfig,
			CommunicationManagerInterface communicationManager,
			SystemProfilePreferencesSet systemProfilePreferencesSet) {
		
		ApplicationProfileConfig profileConfig = new ApplicationProfileConfig("New Configuration");
		
		List<Sensor> initialInstrumentationRulesets = getInitialInstrumentationRulesets(systemProfilePreferencesSet);
		
		// Every existing agent group gets its own settings in the new configuration, and sensor
		// defaults are always enabled for them.
		for (AgentGroupReference agentGroup : applicationConfig.getAgentGroups()) {
			AgentSettingsConfig agentSettingsConfig = createDefaultAgentSettingsConfig(applicationConfig, agentGroup, communicationManager, initialInstrumentationRulesets);
			profileConfig.addAgentSettingsConfig(agentGroup, agentSettingsConfig);
		}
		
		return profileConfig;
	}

	/**
	 * The rulesets of the preferences set. Without a preferences set, or when it holds no rulesets,
	 * an empty list, so only the sensor group rulesets are applied.
	 */
	private static List<Sensor> getInitialInstrumentationRulesets(SystemProfilePreferencesSet systemProfilePreferencesSet) {
		List<Sensor> rulesets = systemProfilePreferencesSet == null ? null : systemProfilePreferencesSet.getRulesets();
		return rulesets == null ? new ArrayList<Sensor>(0) : rulesets;
	}
	
	/**
	 * Enables every sensor except the excluded heap, collection and agent overhead sensors.
	 * Excluded sensors keep their current state. For the edition checked below, some sensor types
	 * are then switched off again and servlet or ASP.NET sensors are set to always send the HTTP
	 * header.
	 */
	private static void enableSensorDefaults(CommunicationManagerInterface communicationManager,
			AgentSettingsConfig agentSettingsConfig)  {
		final LicenseResult licenseResult = communicationManager.getLicenseStatus();

		for (SensorConfig config : agentSettingsConfig.getSensorConfigurations().getSensorConfigurations()) {
			// filter sensors
			if (config.getSensorType().equals(SensorType.heap)  && (config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.collections") || config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.maps")) ||
					config.getSensorType().equals(SensorType.dotnetheap) && config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.dotnet.collections") ||
					config.getSensorType().equals(SensorType.javaagentoverhead) ||
					config.getSensorType().equals(SensorType.dotnetagentoverhead)) {
				// Excluded sensors are neither enabled nor disabled here.
				continue;
			}
			
			// enable new sensor configs
			config.setEnabled(true);

			// Without a license result, no edition-specific changes are made and all sensors that
			// are not excluded stay enabled.
			if(licenseResult != null && "DYNATRACE_CORADIANT".equals(licenseResult.getEditionId())) {
				
				// disabled sensor by default
				if(config.getSensorType().equals(SensorType.exception) || config.getSensorType().equals(SensorType.dotnetexception)) {
					config.setEnabled(false);	
				}else if(config.getSensorType().equals(SensorType.logger) || config.getSensorType().equals(SensorType.dotnetlogging)) {
					config.setEnabled(false);	
				}else if(config.getSensorType().equals(SensorType.ejb) || config.getSensorType().equals(SensorType.dotnetcomponent)) {
					config.setEnabled(false);	
				}else if(config.getSensorType().equals(SensorType.servlet) || config.getSensorType().equals(SensorType.aspdotnet)) {
					boolean updated = false;

					// Only the first HTTP header property is updated. Any further ones are left as
					// they are.
					for (SensorProperty prop : config.getSensorProperties()) {
						if(prop instanceof HTTPHeaderProperty) {
							((HTTPHeaderProperty)prop).setAlwaysSendHeader(true);
							updated = true;
							break;
						}						
					}
					// If the sensor has no header property yet, one is added so the header is
					// always sent.
					if(!updated) {
						HTTPHeaderProperty prop = new HTTPHeaderProperty();
						prop.setAlwaysSendHeader(true);
						config.addSensorProperty(prop);
					}
				}
			}
		}
	}
	
	/**
	 * Creates a default agent settings configuration given agent group and
	 * the initial instrumentation rulesets (as used for new/cloned agent groups)
	 * @param applicationConfig
	 * @param agentGroup
	 * @param communicationManager
	 * @param initialInstrumentationRulesets
	 * @return
	 */
	public static AgentSettingsConfig createDefaultAgentSettingsConfig(
	            ApplicationConfig applicationConfig,
	            AgentGroupReference agentGroup, 
	            CommunicationManagerInterface communicationManager,
	            List<Sensor> initialInstrumentationRulesets) {

		AgentSettingsConfig agentSettingsConfig = null;
		// The list must not be null, because the ArrayList copy constructor would throw. Copying
		// keeps the caller's list unchanged.
		List<Sensor> instrumentationRulesets = new ArrayList<Sensor>(
		            initialInstrumentationRulesets);
		for (SensorGroupConfig sensorGroupConfig : applicationConfig
		            .getSensorGroupConfigs()) {
		        if (sensorGroupConfig != null
		                    && sensorGroupConfig.getInstrumentationRuleset() != null) {
		            instrumentationRulesets.add(sensorGroupConfig
		                        .getInstrumentationRuleset());
		        }
		    }
		agentSettingsConfig = new AgentSettingsConfig(agentGroup);
	    agentSettingsConfig.setDefinesRuntimeSettings(true);
			agentSettingsConfig.getSensorConfigurations()
	                .updateSensorConfigurations(instrumentationRulesets, false,
		                    false);
		// Defaults are applied after the sensor configurations exist. Otherwise there would be
		// nothing to enable.
		enableSensorDefaults(communicationManager, agentSettingsConfig);
		return agentSettingsConfig;
	}
	
	/**
	 * Tries "New Agent Group", then "New Agent Group 1", "New Agent Group 2", and so on, until no
	 * existing key id matches.
	 */
	private static String createNewAgentGroupDefaultName( ApplicationConfig applicationConfig) {
		int i = 1;
		String agentGroupName = "New Agent Group";
		while (!isUniqueAgentGroupName(agentGroupName, applicationConfig)) {
			agentGroupName = "New Agent Group " + i++;
		}
		return agentGroupName;
	}
	
	private static boolean isUniqueAgentGroupName(String agentGroupName, ApplicationConfig applicationConfig) {
		final AgentGroupContainer agentGroups = applicationConfig.getAgentGroups();
		for (AgentGroupReference groupReference : agentGroups) {
			// The comparison is exact and case-sensitive. Null group entries are skipped.
			if (groupReference != null && agentGroupName.equals(groupReference.getKeyId()))
				return false;
		}
		return true;
	}

	/**
	 * Renames the group only when its key id already exists. With origName "Web" and existing
	 * {"Web", "Copy of Web"}, the first clash gives "Copy of Web" and a later clash gives "Copy of
	 * Web (1)".
	 */
	public static void checkCopyOfAgentGroupNameUniqueness(AgentGroupReference agentGroupReference,
			Collection<AgentGroupReference> existingGroups) {
		if (agentGroupReference == null)
			return;
		// nothing to check in a possibly empty or null collection of groups
		if (existingGroups == null || existingGroups.isEmpty()) return;

		boolean isNotUnique = true;
		String name = agentGroupReference.getKeyId();
		final String origName = name;
		// Starting at -1 makes the first clash produce a name with no number. Each later clash
		// appends the next number, starting at 1.
		int iteration = -1;
		// A renamed candidate can clash with a group already passed over, so the scan repeats
		// until one full pass finds no clash.
		do {
			isNotUnique = false;
			for (AgentGroupReference existingAgentGroupReference : existingGroups) {
				if (existingAgentGroupReference == null) continue; // should normally not happen
				String currentKeyId = existingAgentGroupReference.getKeyId();
				if (currentKeyId != null && currentKeyId.equals(name)) {
					isNotUnique = true;
					StringBuilder sb = new StringBuilder("Copy of ");
					// Names are always built from the original key id, so the result is never
					// "Copy of Copy of ...".
					sb.append(origName);
					if (++iteration > 0) {
						sb.append(" (");
						sb.append(iteration);
						sb.append(")");
					}
					name = sb.toString();
				}
			}
		} while (isNotUnique);

		// The key id is written only when a new name was chosen.
		if (!name.equals(origName)) {
			agentGroupReference.setKeyId(name);
		}
	}
	
	/**
	 * Deletes an agent group from the given system profile configuration.<br/>
	 * 
	 * @param communicationManager
	 * @param applicationConfig
	 * @param agentGroupReference
	 * @see DeleteAgentGroupResult
	 * @return the result of the operation. See {@link DeleteAgentGroupResult}
	 * @throws IllegalArgumentException
	 *             when an argument is <code>null</code>.
	 */
	public static DeleteAgentGroupResult deleteAgentGroup(
			CommunicationManagerInterface communicationManager,
			ApplicationConfig applicationConfig,
			AgentGroupReference agentGroupReference) {
		
		if(applicationConfig == null || communicationManager == null || agentGroupReference == null) {
			throw new IllegalArgumentException();
		}
		
		// This set must be computed before the subscriptions are rewritten below, because the
		// rewrite removes this group from every measure's sources.
		final Collection<MeasureReference<?>> measuresOnlySubscribedByThisAgentGroup = 
				getMeasuresOnlySubscribedByThisAgentGroup(applicationConfig, agentGroupReference);
		
		// Alert user that by deleting this group's measures will be deleted and ask for selection
		if(measuresOnlySubscribedByThisAgentGroup.size() > 0) {
			DeleteMeasuresDialog dialog = new DeleteMeasuresDialog(
					Client.getShell(),
					"Delete Agent Group " + agentGroupReference.getKeyId(),
					"The following Measures are only subscribed by the Agent Group to delete. " +
							"After deleting the Agent Group these " +
							"Measures will automatically be subscribed by all Agents. " + 
							"Please select the Measures which should be deleted together with the Agent Group.",					
							measuresOnlySubscribedByThisAgentGroup);
			final int result = dialog.open();
			// If the user cancels, the method returns before anything in the system profile is
			// changed.
			if(result != Window.OK){
				return DeleteAgentGroupResult.Canceled;
			}
			
			// Unselected measures stay in place. removeMeasureSubscriptions then replaces their
			// empty source set with ALL_AGENT_GROUPS.
			Collection<MeasureReference<?>> measuresToRemove = dialog.getSelectedMeasures();
			
			for (MeasureReference<?> measureReference : measuresToRemove) {				
				applicationConfig.getMeasureSubscription().remove(measureReference);
				applicationConfig.deleteCascade(measureReference);
			}
			
		}
		
		// Measure sources are rewritten before the group is removed, so no remaining measure still
		// lists it as a source.
		removeMeasureSubscriptions(applicationConfig, agentGroupReference);
		applicationConfig.removeAgentGroup(agentGroupReference);
				
		return DeleteAgentGroupResult.Deleted;
	}	
	
	private static Collection<MeasureReference<?>> getMeasuresOnlySubscribedByThisAgentGroup(
			ApplicationConfig applicationConfig,
			final AgentGroupReference agentGroupReference) {
		
		MeasureSubscription measureSubscription = applicationConfig.getMeasureSubscription();
		
		if(measureSubscription != null){
			// A measure matches only if this group is its single source. Measures that also name
			// other groups, or ALL_AGENT_GROUPS, are not offered for deletion.
			// The subscription holds MeasureReferenceInterface; MeasureReference is its implementation.
			return measureSubscription.getMatchingMeasureReferences(
				(Predicate) new Predicate<MeasureReference<?>>() {

				@Override
				public boolean eval(MeasureReference<?> reference) {					
					final CoreMeasure<?> measure = reference.getDataObjectReadOnly();
					// the measure might be a broken reference
					if (measure == null) {
						return false;
					}

					final Set<AgentGroupReference> sourceGroupReferences = measure.getSourceGroupReferences();
					// measures subscribed by this agent group only
					return sourceGroupReferences.size() == 1 && 
						sourceGroupReferences.contains(agentGroupReference);
				}
			});
		}
		
		// With no subscription, the result is an empty, immutable set, and no dialog is shown.
		return Collections.emptySet();
	}

	private static void removeMeasureSubscriptions(ApplicationConfig applicationConfig,
	                                               AgentGroupReference selectedAgentGroup) {
        MeasureSubscription originalMeasureSubscription = applicationConfig
                .getMeasureSubscription(); 
        for (Iterator<MeasureReferenceInterface<?>> iterator = originalMeasureSubscription
                .iterator(); iterator.hasNext(); ) {
            MeasureReference<?> measureReference = (MeasureReference<?>) iterator.next();

            if (measureReference != null) {
                CoreMeasure<?> originalMeasure = measureReference
                        .getDataObjectReadOnly();
                // the measure might be a broken reference
                if (originalMeasure != null) {
                    Set<AgentGroupReference> sourceGroupReferences = originalMeasure
                            .getSourceGroupReferences();
                    // only measures which are not subscribed to all agent groups
                    final boolean subscribedToAllAgentGoups = sourceGroupReferences
                            .contains(ClientServerConstants.ALL_AGENT_GROUPS);
                    // Measures subscribed to all agent groups are left untouched, even if they
                    // also list the selected group.
                    if (!subscribedToAllAgentGoups
                            && sourceGroupReferences
                                    .contains(selectedAgentGroup)) {
                        // A new set is built so that the data object being read is not changed in
                        // place.
                        Set<AgentGroupReference> newSourceGroupReferences = new HashSet<AgentGroupReference>(
                                sourceGroupReferences);
                        newSourceGroupReferences.remove(selectedAgentGroup);
                        assert (!newSourceGroupReferences
                                .contains(selectedAgentGroup));
                        // A measure must never be left with no source. With sources {A} and A
                        // removed, the result is {ALL_AGENT_GROUPS}. With {A, B} and A removed,
                        // the result is {B}.
                        if (newSourceGroupReferences.size() == 0) {
                            newSourceGroupReferences
                                    .add(ClientServerConstants.ALL_AGENT_GROUPS);
                        }
                        // Changes go through a new data object that is then committed. The
                        // read-only object is never edited.
                        CoreMeasure<?> newMeasure = measureReference
                                .getNewDataObjectForModification();

                        newMeasure.setSourceGroupIds(newSourceGroupReferences);
                        measureReference.commitNewDataObjectUntyped(newMeasure);
                    }
                }
            }
        }
	}
	
}
