/*
 * Converts a version 2.0 or 2.1 system profile XML element into a new ApplicationConfig. read
 * checks the version attribute, copies the basic attributes, builds sensor groups from the
 * profiles, then builds agent groups. The order matters: readAgents loops over the sensor groups
 * that readProfiles has just put into the config, so each agent group gets one disabled sensor
 * config per sensor group. readProfiles first clears the sensor groups that the new config starts
 * with, so only imported groups are mirrored.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorDescriptor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.JDomHelper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.List;

import org.jdom.Element;

/**
 * Reads a system profile stored as XML in version 2.0 or 2.1.
 */
public class XMLApplicationConfig21 extends JDomHelper {
	private static final String HOST = "host";
	private static final String APPLICATION = "application";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String TECHNOLOGY = "technology";
	private static final String CAPTURE = "capture";
	private static final String REPOSITORY_ACCESS = "repositoryaccess";
	private static final String AGENT_TAG = "agent";
	private static final String AGENTS = "agents";
	private static final String AGENT_ATTRIBUTE = "agent";
	private static final String PROFILES = "profiles";
	private static final String PROFILE = "profile";
	private static final String AGENT_SETTINGS = "agentsettings";
	private static final String AGENT_DEFAULTS = "agentdefaults";
	private static final String INSTRUMENTATION = "instrumentation";
	private static final String MEMORY = "memory";
	private static final String RULESET = "ruleset";

	/**
	 * A version attribute that is missing or anything other than "2.0" or "2.1" throws a
	 * RuntimeException before any config is built.
	 */
	public static ApplicationConfig read(Element element, Version version, String hostName,RulesetProvider rulesetProvider) {
		String v = element.getAttributeValue("version");
		if(!"2.0".equals(v) && !"2.1".equals(v)) {
			throw new RuntimeException("Cannot deserialize system profile of version " + v);
		}
		ApplicationConfig config = new ApplicationConfig(MetricGroupFactory.instance());
		// The element must have a server child that holds the application element; without a
		// server child, this line throws a NullPointerException.
		Element applicationXml = element.getChild("server").getChild(APPLICATION);
		// Basic settings must come first, because readAgentSettings picks sensor types from the
		// technology type set here.
		applyBasicSettings(applicationXml, config);
		readProfiles(applicationXml, config);
		readAgents(applicationXml, config);
		return config;
	}

	/**
	 * Each attribute is read with the config's current value passed as the fallback, so an absent
	 * attribute leaves that setting unchanged.
	 */
	private static void applyBasicSettings(Element applicationXml, ApplicationConfig config) {
		config.setName(getAttribute(applicationXml, NAME, config.getName()));
		config.setDescription(getAttribute(applicationXml, DESCRIPTION, config.getDescription()));
		// tech stays 0 only if getAttribute returns null; otherwise the technology string is
		// converted with TechnologyType.fromId.
		byte tech = 0;
		String t = getAttribute(applicationXml, TECHNOLOGY, "");
		if (t != null) {
			tech = TechnologyType.fromId(t);
		}
		config.setTechnologyTypes(tech);
		config.setCapture(getAttribute(applicationXml, CAPTURE, config.isCapture()));
		config.setRepositoryAccessEnabled(getAttribute(applicationXml, REPOSITORY_ACCESS, config.isRepositoryAccessEnabled()));
	}
	
	private static void readProfiles(Element applicationXml, ApplicationConfig config){
		
		//clear all current sensor group configs
		//the profiles from default config are not relevant
		config.getSensorGroupConfigs().clear();
		
	    Element profileElement = applicationXml.getChild(PROFILES);

	    // getChildren gives an empty list when there are no profile elements, and then no sensor
	    // groups are added. A missing profiles element throws a NullPointerException on this line.
	    List<Element> profileList = profileElement.getChildren(PROFILE);
	    
	    for (Element profile : profileList) {
	    	String name = profile.getAttributeValue("name");
	    	List<Element> sets = profile.getChildren(AGENT_SETTINGS);
	    	
	    	// Each agentsettings child creates one method sensor group and one memory sensor
	    	// group, named after its agent attribute.
	    	for (Element es : sets) {
	    		String agent = es.getAttributeValue(AGENT_ATTRIBUTE);

				readAgentSettings(config, name, agent, es);
			}
	    	
	    	// Every profile must have an agentdefaults child. Its settings are stored under the
	    	// agent name "defaultAgent", and a missing child throws a NullPointerException inside
	    	// readAgentSettings.
	    	Element agentDefaults = profile.getChild(AGENT_DEFAULTS);
			readAgentSettings(config, name, "defaultAgent", agentDefaults);
		}
	}
	
	private static void readAgents(Element applicationXml, ApplicationConfig config){
	    Element agentsElement = applicationXml.getChild(AGENTS);

	    List<Element> agentsList = agentsElement.getChildren(AGENT_TAG);
	    
	    // Each agent element becomes its own agent group, mapped to exactly one agent instance.
	    for (Element aglist : agentsList) {
	    	AgentGroupConfig group = new AgentGroupConfig();
	    	AgentMappingContainer map = group.getAgentMappings();
	    	
	    	AgentInstanceConfig instanceConfig = new AgentInstanceConfig();
	    	instanceConfig.setAgentName(aglist.getAttributeValue("agent"));
	    	// The agent name must match exactly, while the host name only has to be a prefix of
	    	// the real host.
	    	instanceConfig.setAgentNameMatch(AgentGroupConfig.Match.equals);
	    	instanceConfig.setHostName(aglist.getAttributeValue("host"));
	    	instanceConfig.setHostNameMatch(AgentGroupConfig.Match.starts);

	    	AgentMappingReference instance = new AgentMappingReference(instanceConfig);
	    	// Both the mapping reference and the group reference are keyed by the agent element's
	    	// name attribute.
	    	instance.setKeyId(aglist.getAttributeValue("name"));
	    	map.add((ReferenceObjectInterface) instance);
			
	    	//set it to off when importing
	    	final boolean enabled = false;
	    	
			AgentSettingsConfig agentSettings = new AgentSettingsConfig();
			SensorConfigurations sensorConfigs = agentSettings.getSensorConfigurations();
			
			// One sensor config is mirrored per sensor group config. Method groups are labelled
			// "Methods" and every other type "Memory", the same rule addSensorGroup uses.
			for (SensorGroupConfig iruleset : config.getSensorGroupConfigs()) {
				SensorConfig sensorConfig = new SensorConfig();
				SensorDescriptor sensorDescriptor = new SensorDescriptor(iruleset.getSensorType(), iruleset.getKey());
				sensorDescriptor.setDescription(iruleset.getInstrumentationRuleset().getDescription());
				if (iruleset.getSensorGroupType() == ClientServerConstants.SensorGroupType.method) {
					sensorDescriptor.setGroup("Methods");
				} else {
					sensorDescriptor.setGroup("Memory");
				}
				sensorConfig.setSensorDescriptor(sensorDescriptor);
				sensorConfig.setEnabled(enabled);
				
				sensorConfigs.addSensorConfiguration(sensorConfig);
			}
			group.setPlacementSettingsConfig(agentSettings);
	    	
	    	AgentGroupReference groupReference = new AgentGroupReference(group);
	    	groupReference.setKeyId(aglist.getAttributeValue("name"));
	    	// After the group is stored, the same settings object is also registered on the active
	    	// profile config, which must be an ApplicationProfileConfig for the cast to succeed.
	    	config.addOrReplace(groupReference);
	    	((ApplicationProfileConfig)config.getActiveProfileConfig()).addAgentSettingsConfig(groupReference, agentSettings);
		}
	}

	/**
	 * An instrumentation child and a memory child are both needed. When the config has technology
	 * type 1, the sensor types are java and heap; otherwise they are dotnet and dotnetheap.
	 */
	private static void readAgentSettings(ApplicationConfig config, String profile, String agent, Element agentElement) {
		Element methodElement = agentElement.getChild(INSTRUMENTATION);
		addSensorGroup(config, profile, agent, methodElement, "com.dynatrace.diagnostics.sensorgroup.method.", config.hasTechnologyType((byte) 1) ? Sensor.SensorType.java : Sensor.SensorType.dotnet);

		Element memoryElement = agentElement.getChild(MEMORY);
		addSensorGroup(config, profile, agent, memoryElement, "com.dynatrace.diagnostics.sensorgroup.memory.", config.hasTechnologyType((byte) 1) ? Sensor.SensorType.heap : Sensor.SensorType.dotnetheap);
	}

	/**
	 * The ruleset child is turned into a memento in the 2.6.0 release format, and its state is
	 * restored into a fresh Sensor.
	 */
	private static void addSensorGroup(ApplicationConfig config, String profile, String agent, Element methodElement, String prefix, Sensor.SensorType sensorType) {
		Element rulesetElement = methodElement.getChild(RULESET);
		Sensor sensor = new Sensor();
		StatefulObjectBuilder.restoreState(new XMLMementoSerializer().deserializeSingleMemento(rulesetElement, methodElement, Version.version_2_6_0_release), sensor, StatefulObjectBuilder.createDefaultAttributeable());

		// The key, description and type overwrite whatever the memento restored. For example,
		// profile "P" and agent "defaultAgent" with the method prefix give the key
		// "com.dynatrace.diagnostics.sensorgroup.method.P.defaultAgent" and the description
		// "P.defaultAgent".
		sensor.setKey(prefix + profile + "." + agent);
		sensor.setDescription(profile + "." + agent);
		sensor.setSensorType(sensorType);

		SensorGroupConfig sensorGroupConfig = new SensorGroupConfig();
		
		sensorGroupConfig.setInstrumentationRuleset(sensor);
		// The group label depends on the group's type after the ruleset has been attached.
		if (sensorGroupConfig.getSensorGroupType() == ClientServerConstants.SensorGroupType.method) {
			sensor.setGroup("Methods");
		} else {
			sensor.setGroup("Memory");
		}
		
		config.addSensorGroupConfig(sensorGroupConfig);
	}
}
