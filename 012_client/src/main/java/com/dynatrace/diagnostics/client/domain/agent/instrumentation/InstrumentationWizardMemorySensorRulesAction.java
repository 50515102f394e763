/*
 * Builds memory-sensor class rules for a set of class names and merges them into the application's
 * memory sensor group for the matching technology. The constructor fixes the class names,
 * technology and mode, and processMetaClasses does the work: it finds the group, turns each name
 * into a rule through createClassRules and createClassRule, and merges the rules into the group's
 * ruleset. It then hands the changed group and the new rules to
 * ConfigureSensorGroupAction.configureSensorGroup and returns that result. The base wizard's
 * meta-class and ruleset hooks return null here.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.domain.configuration.application.DefaultMemorySensorRule;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class InstrumentationWizardMemorySensorRulesAction extends AbstractInstrumentationWizardAction {
	
	private static final Logger log=Logger.getLogger(InstrumentationWizardMemorySensorRulesAction.class.getName());

	private ClientServerConstants.ClassTechnologyType techType=ClientServerConstants.ClassTechnologyType.java;
	private Collection<String> classNames=null;
	// 2 = add rules, 1 = add exclude rules
	private byte mode=2;
	
	/**
	 * The wizard mode is always include and no meta classes are passed up. Any mode other than 1
	 * or 2 yields include rules that the merge loop adds nowhere, though they are still passed to
	 * configureSensorGroup.
	 */
	public InstrumentationWizardMemorySensorRulesAction(CommunicationManagerInterface communicationManager,SessionReference sessionReference,Collection<String> classNames,String systemProfileName,ClientServerConstants.ClassTechnologyType techType,byte mode) {
		super(communicationManager, sessionReference, null, WizardMode.include, systemProfileName);
		this.techType=techType;
		this.classNames=classNames;
		this.mode=mode;
	}

	@Override
	Collection<? extends Rule> putClassRulesToRuleset(Collection<ClassRule> classRules, Sensor ruleset, String api) {
		return null;
	}

	@Override
	Collection<MetaClass> getMetaClasses() {
		return null;
	}

	@Override
	protected int processMetaClasses(SystemProfilePreferencesSet systemPreferencesSet, Collection<MetaClass> metaClasses) {
		//find the application memory sensor-group
		SensorGroupConfig sensorGroup=null;
		List<SensorGroupConfig> sensorGroupConfigs=systemPreferencesSet.getApplicationConfig().getSensorGroupConfigs();
		
		// The loop stops at the first group that is of memory type and whose technology matches
		// techType.
		for (Iterator<SensorGroupConfig> it= sensorGroupConfigs.iterator(); it.hasNext() && sensorGroup==null;) {
			SensorGroupConfig cur=it.next();
			if (cur.getSensorGroupType()==ClientServerConstants.SensorGroupType.memory && techTypesEqual(ClientServerConstants.TechnologyType.fromAgentTechType(cur.getTechnologyType()),techType))
				sensorGroup=cur;
		}
		// Returns -1 before changing any configuration when no matching group exists.
		if (sensorGroup == null) {
			log.warning("could not find application memory sensor-group, unable to modify sensor rules");
			return -1;			
		}
		
		//create the include class rules
		Rule.IncludeType includeType=Rule.IncludeType.yes;
		// Mode 1 turns every new rule into an exclusion; every other mode keeps them as
		// inclusions.
		if (mode == 1)
			includeType=Rule.IncludeType.no;
		Collection<ClassRule> newRules=createClassRules(includeType);
		
		//add the rules to the ruleset
		ArrayList<ClassRule> existingRules=sensorGroup.getInstrumentationRuleset().getClassRules();
		// In mode 1 an equal existing rule is removed and the new rule is inserted at index 0, so
		// each exclusion ends up ahead of every rule already present. With rules [X, Y] and new
		// exclusions A then B, the result is [B, A, X, Y].
		for (ClassRule cur : newRules) {
			// Mode 2 replaces by pattern: every existing rule with the same pattern is dropped,
			// whatever its settings, and the new rule is appended. With [A(excluded), B] and a new
			// A, the result is [B, A].
			if (mode == 2) {
				//remove all existing rules using the same pattern
				for (Iterator<ClassRule> it= existingRules.iterator();it.hasNext();) {
					ClassRule existRule=it.next();
					//TODO add more comparisons
					if (existRule.getPattern().equals(cur.getPattern())) 
						it.remove();
				}			
				//insert the new rule
				if (!existingRules.contains(cur))
					sensorGroup.getInstrumentationRuleset().addClassRule(cur);
			} else if (mode == 1) {
				//remove all existing rules that are identical
				if (existingRules.contains(cur)) sensorGroup.getInstrumentationRuleset().removeClassRule(cur);
				//add the new rule at the beginning of the ruleset
				sensorGroup.getInstrumentationRuleset().addClassRule(0,cur);
			}
			
		}

		//apply the changed sensor group
		return ConfigureSensorGroupAction.configureSensorGroup(this.sessionReference,communicationManager,systemPreferencesSet,
				systemPreferencesSet.getApplicationConfig().getActiveProfileConfig(),sensorGroup,SystemProfilePreferencesDialog.ConfigurationMode.sensorgroupMethods,true,"addedclasses",newRules);
		
	}	
	/**
	 * Only java/java and dotnet/dotnet count as equal; every other pair, including a null type,
	 * gives false.
	 */
	private boolean techTypesEqual(ClientServerConstants.TechnologyType type1, ClientServerConstants.ClassTechnologyType type2) {
		if (type1 == ClientServerConstants.TechnologyType.java && type2 == ClientServerConstants.ClassTechnologyType.java)
			return true;
		else if (type1 == ClientServerConstants.TechnologyType.dotnet && type2 == ClientServerConstants.ClassTechnologyType.dotnet)
			return true;
		return false;
	}

	/**
	 * Produces one rule per class name, in the iteration order of classNames, which must not be
	 * null.
	 */
	private Collection<ClassRule> createClassRules(Rule.IncludeType includeType) {
		Collection<ClassRule> retRules=new ArrayList<ClassRule>();
		for (String cur : classNames) {
			ClassRule rule=createClassRule(cur,includeType);
			if (rule!=null)
				retRules.add(rule);
		}
		
		return retRules;
	}
	
	/**
	 * The class name becomes the rule pattern unchanged. DefaultMemorySensorRule then fills in the
	 * memory-sensor settings for the given include type.
	 */
	private ClassRule createClassRule(String classname,Rule.IncludeType includeType) {
		ClassRule clsRule=new ClassRule(classname);
		clsRule.setTechtype(techType);	
		DefaultMemorySensorRule.createMemorySensorRule(clsRule, includeType);
		return clsRule;
	}



	
}
