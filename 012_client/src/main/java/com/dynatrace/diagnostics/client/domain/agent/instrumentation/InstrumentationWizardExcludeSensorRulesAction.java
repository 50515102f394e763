/*
 * Turns the selected meta methods into exclusion sensor rules, one MetaClass per class name, with
 * each class holding deep copies of its distinct methods. Every method from the values of
 * metaMethods is copied, grouped by its class name and deduplicated with contains. The include
 * type is "no", or "globalno" when the action is built with globalExclude, and new rules are
 * always inserted.
 */
package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates Excluding Sensor Rules for selected Methods.
 * Each related class gets a single Sensor Rule.
 * 
 * The Sensor Rules and Pattern are generated in a automatical way. A excluding Pattern
 * is a combination of the Class Name and the Method Signature. The Sensor Rules are added to the selected configuration.
 */
public class InstrumentationWizardExcludeSensorRulesAction extends
		AbstractInstrumentationWizardModificationAction {
	
	/**
	 * Chooses between a global exclusion and a plain exclusion in getIncludeType.
	 */
	private boolean globalExclude = false;
	
	public InstrumentationWizardExcludeSensorRulesAction(CommunicationManagerInterface communicationManager,
			SessionReference sessionReference,Map<String, List<MetaMethod>> metaMethods,
			String systemProfileName) {
		// The four-argument form always creates a plain, non-global exclusion.
		this(communicationManager, sessionReference, metaMethods, systemProfileName, false);
	}


	public InstrumentationWizardExcludeSensorRulesAction(CommunicationManagerInterface communicationManager,
			SessionReference sessionReference,Map<String, List<MetaMethod>> metaMethods,
			String systemProfileName, boolean globalExclude) {
		super(communicationManager,sessionReference,metaMethods,WizardMode.exclude,systemProfileName);
		// The class name serves as the action id.
		setId(this.getClass().getName());
		this.globalExclude = globalExclude;
	}
	
	@Override
	Collection<MetaClass> getMetaClasses() {
		
		Map<String,MetaClass> mapClasses = new HashMap<String, MetaClass>(0);
		Map<String,List<MetaMethod>> mapMethods = new HashMap<String, List<MetaMethod>>(0);
		
		String key = null;
		MetaClass currentClass = null;
		List<MetaMethod> currentMethods = null;
		
		for(MetaMethod metaMethod : getValues(metaMethods)){
			if(metaMethod == null){
				continue;
			}

			// The copy from SerializationTools.deepCopy, not the original entry, is stored in the
			// generated class.
			MetaMethod metaMethodClone = (MetaMethod) SerializationTools.deepCopy(metaMethod);
			key = metaMethodClone.getClassName();
			currentClass = null;
			currentMethods = null;
			
			// The first method of a class name creates the class, with a null second argument and
			// the method's type; later methods reuse the stored class and list.
			if(mapClasses.get(key) == null){
				currentClass = new MetaClass(key,null,metaMethodClone.getType());
				currentMethods = new ArrayList<MetaMethod>(0);
			}else{
				currentClass = mapClasses.get(key);
				currentMethods = mapMethods.get(key);
			}
			
			if(currentClass == null || currentMethods == null){
				continue;
			}
			
			// Duplicates are detected with contains, so a method listed twice for one class
			// appears only once.
			if(!currentMethods.contains(metaMethodClone)){
				currentMethods.add(metaMethodClone);
			}
			
			mapMethods.put(key, currentMethods);		
			// The class's method array is rebuilt on every pass; after two distinct methods of
			// class A, for example, A holds an array of 2.
			currentClass.setMethods(currentMethods.toArray(
					new MetaMethod[currentMethods.size()]));			
			mapClasses.put(key, currentClass);
		}
		
		// Returns one class per distinct class name, or an empty collection when every entry is
		// null.
		return mapClasses.values();
	}


	@Override
	protected Rule.IncludeType getIncludeType() {		
		if(globalExclude){
			return Rule.IncludeType.globalno;
		}
		return Rule.IncludeType.no;
	}


	@Override
	protected boolean isInsertNewRules() {
		return true;
	}


}
