package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InstrumentationWizardIncludeSensorRulesAction generates Sensor Rules Inclusion Sensor Rules for selected Nodes
 *
 * The Sensor Rules and Pattern are generated in a automatical way. A including Pattern
 * is a combination of the Class Name and the Method Signature. The Pattern is added to the selected Sensor Rules.
 */
public class InstrumentationWizardIncludeSensorRulesAction extends
		AbstractInstrumentationWizardModificationAction {

	/**
	 * @param communicationManager
	 * @param sessionReference
	 * @param metaMethods
	 * @param systemProfileName
	 */
	public InstrumentationWizardIncludeSensorRulesAction(CommunicationManagerInterface communicationManager,
			SessionReference sessionReference,Map<String, List<MetaMethod>> metaMethods,
			String systemProfileName) {
		super(communicationManager,sessionReference,metaMethods,WizardMode.include,systemProfileName);
	}

	/**
	 * Selected methods are grouped by class name so each class yields one MetaClass holding all of
	 * its methods.
	 */
	@Override
	Collection<MetaClass> getMetaClasses() {

		Map<String,MetaClass> mapClasses = new HashMap<String, MetaClass>(0);
		Map<String,List<MetaMethod>> mapMethods = new HashMap<String, List<MetaMethod>>(0);

		String key = null;
		MetaClass currentClass = null;
		List<MetaMethod> currentMethods = null;

		// Null entries are skipped. Unlike the exclude action, the entries themselves are added to
		// the generated classes.
		for(MetaMethod metaMethod : getValues(metaMethods)){
			if(metaMethod == null){
				continue;
			}

			key = metaMethod.getClassName();
			currentClass = null;
			currentMethods = null;

			if(mapClasses.get(key) == null){
				// A class takes its type from the first method seen for that class name.
				currentClass = new MetaClass(key,null,metaMethod.getType());
				currentMethods = new ArrayList<MetaMethod>(0);
			}else{
				currentClass = mapClasses.get(key);
				currentMethods = mapMethods.get(key);
			}

			if(currentClass == null || currentMethods == null){
				continue;
			}

			// Methods equal to one already collected for the class are not added twice.
			if(!currentMethods.contains(metaMethod)){
				currentMethods.add(metaMethod);
			}

			mapMethods.put(key, currentMethods);
			// The whole method array is replaced on every pass, so the final array holds every
			// collected method.
			currentClass.setMethods(currentMethods.toArray(
					new MetaMethod[currentMethods.size()]));
			mapClasses.put(key, currentClass);
		}

		// HashMap values, so the classes come back in no defined order.
		return mapClasses.values();
	}

	@Override
	protected Rule.IncludeType getIncludeType() {
		return Rule.IncludeType.yes;
	}

	@Override
	protected boolean isInsertNewRules() {
		return true;
	}

}
