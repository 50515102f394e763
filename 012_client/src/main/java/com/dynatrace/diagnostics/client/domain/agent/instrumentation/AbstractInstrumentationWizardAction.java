package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.SystemProfilePreferencesSet;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.domain.configuration.application.SystemProfilePreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.client.util.SystemProfileSaver;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.modern.SerializationTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Base for actions that let the user pick methods in the sensor placement wizard and store the
 * resulting class rules in a sensor group of a system profile. Subclasses supply the classes and
 * decide how the rules enter the ruleset.
 */
public abstract class AbstractInstrumentationWizardAction extends AbstractAction {
	
	/**
	 * Prefix of proxy class names. All proxy classes are wrapped in one single rule
	 * that matches this prefix.
	 */
	private static final String PROXY_PATTERN = "$Proxy";
	
	protected Map<String, List<MetaMethod>> metaMethods = null;
	private WizardMode wizardMode = null;
	protected CommunicationManagerInterface communicationManager = null;
	protected SessionReference sessionReference = null;
	protected String systemProfileName = null;
	protected SystemProfileSaver systemProfileSaver = null;
	protected LicenseResult licenseResult = null;
	/** Indicates if the wizard (custom sensors) is supported by the license. */
	protected boolean isWizardSupported = true;
	
	
	public AbstractInstrumentationWizardAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, Map<String, List<MetaMethod>> metaMethods, WizardMode wizardMode, String systemProfileName) {
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.metaMethods = metaMethods;
		this.wizardMode = wizardMode;
		this.systemProfileName = systemProfileName;
		this.systemProfileSaver = new SystemProfileSaver();
		init();
	}
	
	/**
	 * Reads the license once, at construction. With no communication manager or no license status,
	 * isWizardSupported keeps its default of true.
	 */
	private void init() {
		// get the licensing result and store it
		if (communicationManager == null) {
			return; // do nothing
		}
		licenseResult = communicationManager.getLicenseStatus();
		if (licenseResult == null) {
			return; // do nothing
		}
		isWizardSupported = licenseResult.isCustomSensorsSupported();
	}	
	
	abstract Collection<MetaClass> getMetaClasses();
	
	/**
	 * Add the given ClassRules to the ruleset. This method is called from processMetaClasses(.),
	 * which collects the rules thats should be added to the sensorgroup. 
	 * With this method, you can customize the way the ClassRules get added to the ruleset.
	 *
	 * @param classRules the rules to add
	 * @param ruleset the ruleset of the selected sensor group
	 * @param api the selected api
	 * @return the rules that were added
	 */
	abstract Collection<? extends Rule> putClassRulesToRuleset(Collection<ClassRule> classRules, Sensor ruleset, String api);
	
	/**
	 * Fetches the system profile preferences and runs the wizard on the UI thread. The profile is
	 * saved only when processMetaClasses returns neither 1 nor -1. A null preferences set ends
	 * here without a dialog.
	 */
	protected void buildRules() {
		// load the system configuration to present to the wizard
		communicationManager.fetchSystemProfilePreferencesSet(new UiSynchedCallListener<SystemProfilePreferencesSet>() {
			@Override
			public boolean showInDialog() {
				return true;
			}
	
			@Override
			protected boolean runAsyncInUI() {
				return true;
			}
			
			@Override
			protected void handleReturnValueInUI(SystemProfilePreferencesSet systemPreferencesSet) {
				if (systemPreferencesSet == null) {
					return; // do nothing
				}
				
				Collection<MetaClass> metaClasses = getMetaClasses();
				int returnVal = processMetaClasses(systemPreferencesSet, metaClasses);
				// Only the sensor group configuration dialog can yield 1 here. Any wizard result
				// other than 0 or 16 already arrives as -1.
				if (returnVal == 1) {
					// cancelled
					return; // do nothing
				} else if (returnVal == -1) {
					// nothing to save
					return; // do nothing
				}
				
				systemProfileSaver.saveSystemProfile(communicationManager, sessionReference, systemPreferencesSet.getApplicationConfig());				
			}
		}, sessionReference, true);		
	}
	
	
	@Override
	public void run() {
		// check if the license allows to use this tool
		if (!checkLicenseSupport()) {
			return;  // do nothing
		}
		
		// A missing session reference is found by matching each unique session id against
		// systemProfileName before the rules are built.
		if (sessionReference != null) {
			buildRules();
		}
		else {
			// look up the session reference of the system profile first
			communicationManager.getSessionReferences(new UiSynchedCallListener<List<SessionReference>>() {
				@Override
				public boolean showInDialog() {
					return true;
				}
		
				@Override
				protected boolean runAsyncInUI() {
					return true;
				}

				@Override
				protected void handleReturnValueInUI(List<SessionReference> sessionReferences) {
					// The first match wins. If none matches, buildRules still runs and
					// sessionReference stays null.
					for (SessionReference ref : sessionReferences) {
						if (ref != null && ref.getUniqueSessionId() != null && ref.getUniqueSessionId().equals(systemProfileName)) {
							sessionReference = ref;
							break;
						}
					}
					buildRules();
				}			
			}, true);
		}
		
	}
	
	/**
	 * Returns -1 when there is nothing to save: null or empty classes, which show a message first,
	 * or a wizard result other than 0 or 16. Otherwise returns 16, or for 0 the result of the
	 * sensor group configuration dialog.
	 */
	protected int processMetaClasses(SystemProfilePreferencesSet systemPreferencesSet,
			Collection<MetaClass> metaClasses) {
		
		if (metaClasses == null) {
			MessageDialog.openError(Client.getShell(),
					"Sensor Placement Wizard",
					"Cannot process bytecode from server.");
			return -1; // do nothing
		} else if (metaClasses.size() == 0) {
			MessageDialog.openInformation(Client.getShell(),
					"Sensor Placement Wizard",
					"No callee methods found for your selection");
			return -1; //do nothing
		}

		ArrayList<MetaClassBrowserInfo> metaClassesBrowserInfo = new ArrayList<MetaClassBrowserInfo>(metaClasses.size());
		for (MetaClass mc : metaClasses) {
			metaClassesBrowserInfo.add(new MetaClassBrowserInfo(mc));
		}
		
		InstrumentationWizardDialog dlg = null;

		// we need a clone of the meta classes because the user can change the metaClasses in the wizard
		Collection<MetaClass> metaClassesClone = new ArrayList<MetaClass>(metaClasses.size());
		for (MetaClass metaClass : metaClasses) {
			MetaClass metaClassClone = (MetaClass) SerializationTools.deepCopy(metaClass);
			metaClassesClone.add(metaClassClone);
		}
		dlg = new InstrumentationWizardDialog(Client.getShell(), metaClassesClone, metaMethods);
	
		int returnVal = dlg.opentContent(systemPreferencesSet.getApplicationConfig(), wizardMode, communicationManager);			
		// Both 0 and 16 store the selected rules in the chosen sensor group. Only 0 then opens
		// that group's configuration with the added rules.
		if (returnVal == 0 || returnVal == 16) {
			// get the newly created rules
			Collection<ClassRule> classRules = dlg.getSelectedClassRules();				
			ApplicationProfileConfig profileConfig = dlg.getSelectedProfile();
			SensorGroupConfig sensorGroupConfig = dlg.getSelectedSensorGroup();
			String api = dlg.getSelectedApi();
			
			//store the new rules
			Collection<? extends Rule> addedRules = putClassRulesToRuleset(classRules, sensorGroupConfig.getInstrumentationRuleset(), api);

			if (returnVal == 0) {
				// open the sensor group configuration showing the added rules
				returnVal = ConfigureSensorGroupAction.configureSensorGroup(sessionReference, communicationManager, 
					systemPreferencesSet, profileConfig, sensorGroupConfig, SystemProfilePreferencesDialog.ConfigurationMode.sensorgroupMethods, true, "addedclasses", addedRules);
			}
		} else {
			return -1;
		}
		
		return returnVal;
	}
	
	/**
	 * The optimization of the rules will remove duplicate rules from the given collection.
	 * The breakdown may have returned multiple rules for the same class pattern. Those
	 * will be merged into one rule. Proxy classes are merged into one single rule.
	 * 
	 * Note, that this optimization does NOT remove duplicate rules from the calling sensorgroup.
	 * 
	 * @param originalRules the collection of rules, which are created from the user selection
	 * @param ruleset the ruleset, which is used as calling object
	 * @param api the api for which the rules are created
	 */
	protected Collection<ClassRule> optimizeRules(Collection<ClassRule> originalRules, Sensor ruleset, String api) {

		// Merging runs first, so proxy rules that share a pattern are already combined before all
		// proxy rules fold into one.
		Collection<ClassRule> rules = mergeDuplicateClassRules(originalRules);
		rules = handleJavaProxyClasses(rules);
		
		return rules;
	}
	
	/**
	 * Merge class rules with the same pattern to a single rule.
	 * 
	 * @param rules collection with classrules to work on
	 * @return the merged rules
	 */
	private Collection<ClassRule> mergeDuplicateClassRules(Collection<ClassRule> rules) {
		// store the unique classrules (key must be pattern-string, because duplicate rules are equal)
		// TODO: should that be a linked hash map
		HashMap<String,ClassRule> classRuleMap = new HashMap<String, ClassRule>();
		
		// The first rule seen for a pattern is kept and receives the method rules of every later
		// one, so the input rules are modified. The result follows HashMap order, not input order.
		for (ClassRule curClassRule : rules) {
			ClassRule existingClassRule = classRuleMap.get(curClassRule.getPattern());
			if (existingClassRule == null) { // let in in there
				classRuleMap.put(curClassRule.getPattern(), curClassRule);
			} else {
				// classRule already exists. add the methodrules to the existing one
				for (MethodRule curMethodRule : curClassRule.getMethodRules()) {
					existingClassRule.addMethodRule(curMethodRule);
				}
			}
		}
		
		return classRuleMap.values();
	}
	
	/**
	 * All proxy classes will be contained in one single rule that matches all proxy classes
	 * including their associated method rules.
	 * 
	 * @param rules the class rules to work on
	 * @return the non-proxy rules plus the single proxy rule, if it has method rules
	 */
	private Collection<ClassRule> handleJavaProxyClasses(Collection<ClassRule> rules) {
		
		Collection<ClassRule> retValue = new ArrayList<ClassRule>();
		ClassRule proxyRule = null;
		List<String> methodRulesAddedToProxyRule = new ArrayList<String>(); // using List to keep order
				 
		// The first proxy rule found becomes the shared rule. Its pattern becomes "$Proxy" with a
		// starts-with match, so "$Proxy12" and "$Proxy7" are both covered by one rule.
		for (ClassRule curClassRule : rules) {
			if (curClassRule.getPattern().startsWith(PROXY_PATTERN)) {
				if (proxyRule == null) {
					proxyRule = curClassRule;
					proxyRule.setPattern(PROXY_PATTERN);
					proxyRule.setMatch(Sensor.MatchType.starts);
				} else {
					List<MethodRule> curMethodRules = curClassRule.getMethodRules();
					// Method rules of later proxy rules are copied once per pattern and switched
					// to an exact match. The shared rule's own method rules are not recorded in
					// this list.
					for (MethodRule curMethodRule : curMethodRules) {
						if (!methodRulesAddedToProxyRule.contains(curMethodRule.getPattern())) {
							curMethodRule.setMatch(Sensor.MatchType.equals);
							proxyRule.addMethodRule(curMethodRule);
							methodRulesAddedToProxyRule.add(curMethodRule.getPattern());
						}
					}				 
				}
			} else {// let it in there
				retValue.add(curClassRule);
			}
		}
		// A proxy rule without method rules is dropped.
		if (proxyRule != null && proxyRule.getMethodRules() != null && proxyRule.getMethodRules().size() > 0) {
			retValue.add(proxyRule);
		}
		
		return retValue;
	}
	
	/**
	 * Shows the {@link EnableFeatureDialog} if the license does not allow custom sensors.
	 *
	 * @return true if the license allows to configure custom sensors, false otherwise
	 */
	protected boolean checkLicenseSupport() {
		if (isWizardSupported) {
			return true; // awesome
		}

		// explain why we cannot do this
		final String message = "Sorry, your license " + (licenseResult != null ? "'" + licenseResult.getEditionName() + "'" : "") + " does not allow to " + "configure custom sensors. " + " ";
		EnableFeatureDialog.showEnableFeatureDialog(Client.getShell(), "FeatureCustomSensors", "FEATURE_CUSTOM_SENSORS", message, licenseResult);
		return false;
	}
	
	/**
	 * Flattens all lists of the map into one list and skips null lists. Order follows the map's
	 * iteration.
	 */
	protected List<MetaMethod> getValues(Map<String, List<MetaMethod>> metaMethods) {
		List<MetaMethod> ret = new ArrayList<MetaMethod>();
		for (List<MetaMethod> list : metaMethods.values()) {
			if (list == null) continue;
			ret.addAll(list);
		}
		return ret;
	}
	
}
