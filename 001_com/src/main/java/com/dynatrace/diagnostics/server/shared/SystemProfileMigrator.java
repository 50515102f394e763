package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.transactionsampling.TransactionSamplingConfig;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.MigrationRecommendation;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The class migrates all Sensor Rules of a System Profile to an up-to-date state.<br>
 * The following operation are performed:
 * <ol>
 * <li>Disable obsolete predefined Sensors</li>
 * <li>Recommend disabling Sensor Rules not matching any Method Measure</li>
 * <li>Create Sensor Rules for Method Measures without a matching rule</li>
 * <li>Auto-generate API rules</li>
 * </ol>
 */
public final class SystemProfileMigrator {
	private static final Logger logger = Logger.getLogger(SystemProfileMigrator.class.getName());

	private final ApplicationConfig applicationConfig;

	/**
	 * Contains following caputre informations:
	 * <ul>
	 * <li>Is instrumentation enabled at all</li>
	 * <li>Are Sensor Rules at least captured by PurePath</li>
	 * <li>Are Sensor Rules captured by Start PurePath</li>
	 * </ul>
	 * For more information on capturing, see {@link ClientServerConstants.Capture}
	 */
	private class SensorGroupInfo {
		ClientServerConstants.Capture capture = ClientServerConstants.Capture.inactive;
	}

	public SystemProfileMigrator(ApplicationConfig applicationConfig) {
		// This check only runs with assertions enabled; otherwise a null fails on first use.
		assert applicationConfig != null;

		this.applicationConfig = applicationConfig;
	}

	/** Disable obsolete predefined Sensors */
	public void disableObsoleteSensors() {
		for(ApplicationProfileConfig apc : applicationConfig.getProfileConfigs()) {
			if(apc == null) {
				continue;
			}

			for(AgentSettingsConfig asc : apc.getAgentSettingsConfigs()) {
				if(asc == null) {
					continue;
				}

				SensorConfigurations sc = asc.getSensorConfigurations();
				if(sc == null) {
					continue;
				}

				for(SensorConfig config : sc.getSensorConfigurations()) {
					if(config == null) {
						continue;
					}

					// Sensors with these keys are switched off in every profile and agent group
					// that still has them enabled.
					if(config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.jta") ||
							   config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.struts") ||
							   config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.xa") ||
							   config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.hibernate") ||
							   config.getKey().equals("com.dynatrace.diagnostics.knowledgesensor.java.awt")) {
						List<String> disabledGroups = disableSensorOnAgentGroups(apc, config);
						// The message lists the affected groups in order, for example "... on 2
						// Agent Groups (g1, g2)".
						if(disabledGroups.size() > 0) {
							// build message
							String message = "Disabled deprecated Sensor <code>'" + config.getDescription() + "'" + "</code> on " +
									 disabledGroups.size() +	 " Agent Groups (";
							for(int idx = 0; idx < disabledGroups.size(); idx++) {
								if(idx > 0) {
									message += ", ";
								}
								message += disabledGroups.get(idx);
							}
							message += ")";

							addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.sensor, applicationConfig, message);
						}
					}
				}
			}
		}
	}

	/**
	 * Disables all Sensors in all related Agent Groups for the given Sensor
	 * @return A {@link List} of IDs of the affected Agent Groups.
	 */
	private List<String> disableSensorOnAgentGroups(ApplicationProfileConfig apc, SensorConfig config) {
		List<String> disabledGroups = new ArrayList<String>();

		// only process enabled sensors as there is nothing to do otherwise
		if(config.isEnabled()) {
			config.setEnabled(false);

			ArrayList<CoreApplicationProfileConfig.AgentGroupSettingsMapping> agentGroupMappings = apc.getAgentGroupSettingsMappings();
			for(CoreApplicationProfileConfig.AgentGroupSettingsMapping mapping : agentGroupMappings) {
				if(mapping == null) {
					continue;
				}

				AgentGroupReference agentGroupRef = mapping.getAgentGroup();
				if(agentGroupRef == null) {
					continue;
				}

				AgentGroupConfig agentGroup = (AgentGroupConfig)agentGroupRef.getDataObjectReadOnly();

				AgentSettingsConfig ascPlacement = agentGroup.getPlacementSettingsConfig();
				if(ascPlacement == null) {
					continue;
				}

				SensorConfigurations sensorConfigurations = ascPlacement.getSensorConfigurations();
				if(sensorConfigurations == null || sensorConfigurations.getSensorConfigurations() == null) {
					continue;
				}

				for(SensorConfig sc : sensorConfigurations.getSensorConfigurations()) {
					if(sc == null || sc.getKey() == null) {
						continue;
					}
					if(sc.getKey().equals(config.getKey())) {
						sc.setEnabled(false);
						disabledGroups.add(agentGroupRef.getKeyId());
						// Only the first config with this key per group is disabled, so each group
						// ID is listed at most once.
						break;
					}
				}
			}
		}

		return disabledGroups;
	}

	/**
	 * Migrate all sensor rules of a system profile.<br>
	 * The following operation are performed:
	 * <ol>
	 * <li>Recommend disabling Sensor Rules not matching any Method Measure</li>
	 * <li>Create Sensor Rules for Method Measures without a matching rule</li>
	 * <li>Auto-generate API rules</li>
	 * </ol>
	 *
	 * @param systemProfileVersion The version of the system profile that is being migrated.
	 */
	@SuppressWarnings("deprecation")
	public void migrateSensorRules(Version systemProfileVersion) {
		logger.info("Migrating Sensor Rules of System Profile '" + applicationConfig.getName() + "' from version " + systemProfileVersion);

		// Sampling is switched off for the migration only without an interactive license. It is
		// switched back on at the end only if no migration is pending, so otherwise it stays off.
		if(!applicationConfig.isInteractiveLicensed()) {
			// Transaction Sampling is disabled temporarily during migration
			applyTransactionSampling(false);
		}

		List<SensorGroupConfig> nonSystemSensorGroups = applicationConfig.getSensorGroupConfigs();
		// This removes every group that is not a Java or .NET method group from
		// nonSystemSensorGroups in place and returns the removed ones. All later loops therefore
		// see only Java and .NET method groups. The removed groups are added back near the end
		// through addSensorGroupConfig.
		List<SensorGroupConfig> sensorGroups = extractNonJavaDotnetGroups(nonSystemSensorGroups);
		List<MeasureReference<?>> methodMeasures = getMethodMeasureReferences(applicationConfig.getMeasureSubscription());
		Map<SensorGroupConfig, SensorGroupInfo> sensorGroupInfo = collectSensorGroupInfo(nonSystemSensorGroups);
		// Index 0 stays null; only indexes 1 (Java) and 2 (.NET) are ever read.
		SensorGroupConfig[] migrationSensorGroups = createMigrationSensorGroups();

		// mark Sensor Rules that are not needed for Method Measures or capturing
		for(SensorGroupConfig sgc : nonSystemSensorGroups) {
			if(sgc == null || sgc.getInstrumentationRuleset().getSensorType().isHeapSensor()) {
				continue;
			}
			SensorGroupInfo sgcInfo = sensorGroupInfo.get(sgc);
			ArrayList<ClassRule> classRules = sgc.getInstrumentationRuleset().getClassRules();
			if(classRules == null) {
				continue;
			}
			for(ClassRule cr : classRules) {
				// A true result means no method rule of this active class rule is captured or
				// matches a measure, so the whole class rule is recommended for disabling. An
				// inactive rule returns false and is never marked. A null info, meaning the group
				// was seen in no agent settings, counts as not started by PurePath.
				if(disableUnmatchedMethodRules(cr, methodMeasures, sgcInfo != null && sgcInfo.capture == ClientServerConstants.Capture.startPP)) {
					cr.setRecommendation(MigrationRecommendation.disable);
				}
			}
		}

		// create missing rules for Method Measures
		for(MeasureReference<?> measure : methodMeasures) {
			if(measure != null) {
				createRulesForMeasure(measure, nonSystemSensorGroups, migrationSensorGroups);
			}
		}

		// automatically create API base rules for all top level rules
		List<ApiInfo> apiInfos = new ArrayList<ApiInfo>();
		for(SensorGroupConfig sgc : nonSystemSensorGroups) {
			if(sgc == null || sgc.getSensorType().isHeapSensor()) {
				continue;
			}
			for(ClassRule cr : sgc.getInstrumentationRuleset().getClassRules()) {
				ApiInfo apiInfo = collectApi(cr);
				// collectApi runs before the activity check on purpose. It resets every method
				// rule's API to "<api unknown>", including rules in inactive class rules. Moving
				// the call inside the if would leave those APIs untouched.
				if(cr.isActive() && hasIncludedMethodRule(cr) && apiInfo.methodRule != null) {
					apiInfos.add(apiInfo);
				}
			}
		}

		Map<String, ApiInfo> packageToApi = new HashMap<String, ApiInfo>();
		Set<String> conflictingPackages = new HashSet<String>();
		for(ApiInfo info : apiInfos) {
			String classPattern = info.methodRule.getClassRule().getPattern();
			if(!info.methodRule.getClassRule().isPackagePattern()) {
				// A class pattern is reduced to its package. For example, "com.foo.Bar" becomes
				// "com.foo". A name without a dot, or one whose only dot is at index 0 such as
				// ".Bar", becomes "". A package pattern is used as it is.
				int lastDot = classPattern.lastIndexOf(".");
				if(lastDot > 0) {
					classPattern = classPattern.substring(0, lastDot);
				} else {
					classPattern = "";
				}
			}

			if(classPattern != null) {
				// Keys always end with a dot, so "com.foo" and "com.foo." share one entry, and the
				// empty package becomes ".".
				if(!classPattern.endsWith(".")) {
					classPattern = classPattern + ".";
				}

				ApiInfo existing = packageToApi.get(classPattern);
				if(existing == null) {
					packageToApi.put(classPattern, info);
				} else {
					if(!existing.api.equals(info.api)) {
						// A positive result means the new rule ranks ahead of the stored one, so
						// it replaces it. The package counts as conflicting whichever API wins.
						if(compareRules(existing.methodRule, info.methodRule) > 0) {
							packageToApi.put(classPattern, info);
						}
						conflictingPackages.add(classPattern);
					}
				}
			}
		}

		for(String pkg : conflictingPackages) {
			ApiInfo apiInfo = packageToApi.get(pkg);
			if(apiInfo != null) {
				addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.api, applicationConfig,
					"Sensor Rules covering package <code>'" + pkg + "'</code> contained multiple different APIs. Selected <code>'" +
						 apiInfo.api + "'</code> as most representative API.");

			}
		}

		for(Map.Entry<String, ApiInfo> entry : packageToApi.entrySet()) {
			// the conflicting packages are already handled
			if(conflictingPackages.contains(entry.getKey())) {
				continue;
			}

			// multipleApis refers to several APIs inside one class rule. A package already
			// reported as conflicting is not reported twice.
			if(entry.getValue().multipleApis) {
				addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.api, applicationConfig,
					"Sensor Rules covering package <code>'" + entry.getKey() + "'</code> contained multiple different APIs. Selected <code>'" +
						 entry.getValue().api + "'</code> as most representative API.");
			}
		}

		for(Map.Entry<String, ApiInfo> entry : packageToApi.entrySet()) {
			ClassRule cr = entry.getValue().methodRule.getClassRule();
			// Regex class patterns cannot be turned into a package API, so they are reported
			// instead.
			if(!cr.getMatch().equals(Sensor.MatchType.regex)) {
				applicationConfig.addCustomApi(cr.getTechtype().getAgentTechType(), entry.getKey(), entry.getValue().api);
			} else {
				addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.api, applicationConfig,
					"Unable to create API for class rule '" + cr.getPattern() + "', regex match type cannot be migrated.");
			}
		}

		// sort the generated API rules
		applicationConfig.sortCustomApiRules(Sensor.SensorType.sampling_java);
		applicationConfig.sortCustomApiRules(Sensor.SensorType.sampling_dotnet);

		// only add the migration groups that received Sensor Rules (index 1: Java, index 2: .NET)
		addSensorGroupIfHasRules(migrationSensorGroups[1]);
		addSensorGroupIfHasRules(migrationSensorGroups[2]);

		// add unmodified sensor groups back
		for(SensorGroupConfig sgc : sensorGroups) {
			applicationConfig.addSensorGroupConfig(sgc);
		}

		// API rules were generated automatically, ask for a check
		if(packageToApi.size() > 0) {
			addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.api, applicationConfig,
					"Please check auto-generated API rules for correctness.");
		}

		// we can also undo the temporary disabling
		if(!applicationConfig.isMigrationPending() && !applicationConfig.isInteractiveLicensed()) {
			applyTransactionSampling(true);
		}
	}

	/**
	 * Activates/deactivates Transaction Sampling in all Agent Groups
	 * @param enabled Set to enabled equal to the <code>enabled</code> parameter.
	 */
	private void applyTransactionSampling(boolean enabled) {
		for(AgentGroupReference agRef : this.applicationConfig.getAgentGroups()) {
			if(agRef == null) {
				continue;
			}
			for(AgentMappingReference amRef : ((AgentGroupConfig)agRef.getDataObjectReadOnly()).getAgentMappings()) {
				if(amRef == null) {
					continue;
				}
				TransactionSamplingConfig sampling = ((AgentInstanceConfig)amRef.getDataObjectReadOnly()).getSamplingConfig();
				if(sampling != null) {
					sampling.setTransactionSampling(enabled);
				}
			}
		}
	}

	private void addSensorGroupIfHasRules(SensorGroupConfig sensorGroupConfig) {
		// Migration groups that received no class rule are not added, which avoids adding empty
		// groups.
		if(!sensorGroupConfig.getInstrumentationRuleset().getClassRules().isEmpty()) {
			applicationConfig.addNewSensorGroupConfig(sensorGroupConfig);
		}
	}

	/** Creates the migration Sensor Groups: index 1 for Java, index 2 for .NET. */
	private SensorGroupConfig[] createMigrationSensorGroups() {
		SensorGroupConfig[] sensorGroups = new SensorGroupConfig[3];
		sensorGroups[1] = new SensorGroupConfig(Sensor.SensorType.java);
		sensorGroups[1].setSensorType(Sensor.SensorType.java);
		sensorGroups[1].generateNewKey();
		sensorGroups[1].setDescription("Sensors generated during system profile migration to ensure availability of method measures.");
		sensorGroups[1].setApi("Migration-generated Sensors (Java)");

		sensorGroups[2] = new SensorGroupConfig(Sensor.SensorType.dotnet);
		sensorGroups[2].setSensorType(Sensor.SensorType.dotnet);
		sensorGroups[2].generateNewKey();
		sensorGroups[2].setDescription("Sensors generated during system profile migration to ensure availability of method measures.");
		sensorGroups[2].setApi("Migration-generated Sensors (.NET)");

		return sensorGroups;
	}

	/**
	 * Checks if <code>measure</code> already has a matching Method Rule and otherwise adds a Sensor Rule for all supported
	 * technologies.
	 */
	@SuppressWarnings("deprecation")
	private void createRulesForMeasure(MeasureReference<?> measureRef, List<SensorGroupConfig> sensorGroups, SensorGroupConfig[] migrationSensorGroups) {
		if(hasMatchingMethodRule(measureRef, sensorGroups)) {
			return;
		}

		MethodMeasure measure = (MethodMeasure)measureRef.getDataObjectReadOnly();

		// If the class match is convertible, the method match is the one that failed. Otherwise
		// only the class match is reported, even when both fail.
		if(!StringMatch.isMatchTypeConvertible(measure.getClassNameMatch()) || !StringMatch.isMatchTypeConvertible(measure.getMethodNameMatch())) {
			if(StringMatch.isMatchTypeConvertible(measure.getClassNameMatch())) {
				addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.measure, applicationConfig,
					"Unable to generate Sensor Rule for Method Measure <code>'" + measureRef.getKeyId() + "'</code>, method match <code>'" +
						 measure.getMethodNameMatch() + "'</code> cannot be converted accurately.");
			} else {
				addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.measure, applicationConfig,
					"Unable to generate Sensor Rule for Method Measure <code>'" + measureRef.getKeyId() + "'</code>, class match <code>'" +
						 measure.getClassNameMatch() + "'</code> cannot be converted accurately.");
			}
			return;
		}

		// Rules are generated only for exact class matches. Wider matches are reported instead of
		// being instrumented.
		if(!measure.getClassNameMatch().equals(StringMatch.equals)) {
			addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.measure, applicationConfig,
				"No exact matching Sensor Rule found for Method Measure <code>'" + measureRef.getKeyId() + "'</code>, class match <code>'" +
							measure.getClassNameMatch() + "'</code> may cause over-instrumentation, please check Method Measure and create matching Sensor Rule manually.");
			return;
		}

		// An empty exact class name is reported rather than turned into a rule.
		if(measure.getClassName().isEmpty()) {
			addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType.measure, applicationConfig,
				"Empty class name in Method Measure <code>'" + measureRef.getKeyId() + "'</code> may cause over-instrumentation, please check Method Measure and create matching Sensor Rule manually.");
			return;
		}

		// Each measure gets a rule for both Java and .NET. The class rules are created inactive
		// with recommendation enable, while their method rules are active.
		ClassRule crJava = createClassRule(ClientServerConstants.ClassTechnologyType.java, measure.getClassName(),
												  measure.getClassNameMatch(), measure.getKey());
		ClassRule crDotNet = createClassRule(ClientServerConstants.ClassTechnologyType.dotnet, measure.getClassName(),
													measure.getClassNameMatch(), measure.getKey());

		addAutoMethodRule(crJava, measure.getMethodName(), measure.getMethodNameMatch(), measure.getKey());
		addAutoMethodRule(crDotNet, measure.getMethodName(), measure.getMethodNameMatch(), measure.getKey());

		migrationSensorGroups[1].getInstrumentationRuleset().addClassRule(crJava);
		migrationSensorGroups[2].getInstrumentationRuleset().addClassRule(crDotNet);
	}

	/**
	 * Searches for any Method Rules matching the given {@link MethodMeasure}. If one if found this
	 * method will return <code>true</code>, <code>false</code> if non found.
	 */
	private boolean hasMatchingMethodRule(MeasureReference<?> measureRef, List<SensorGroupConfig> sensorGroups) {
		for(SensorGroupConfig sgc : sensorGroups) {
			for(ClassRule cr : sgc.getInstrumentationRuleset().getClassRules()) {
				for(MethodRule mr : cr.getMethodRules()) {
					if(matchesMeasure(mr, measureRef)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Creates a {@link ClassRule} matching the given <code>measure</code> of the given class technology.
	 */
	private ClassRule createClassRule(ClientServerConstants.ClassTechnologyType techtype, String className, StringMatch classNameMatchType, String measureKey) {
		ClassRule cr = new ClassRule();
		cr.setPattern(className);
		cr.setMatch(StringMatch.convertToMatchType(classNameMatchType));
		cr.setTechtype(techtype);
		cr.setActive(false);
		cr.setIncludeType(Rule.IncludeType.yes);
		cr.setUseDelegation(true);
		cr.setComment("Auto-generated rule for method measure '" + measureKey + "'");
		cr.setRecommendation(MigrationRecommendation.enable);
		return cr;
	}

	/**
	 * Creates a Method Rule matching the given method name pattern of type {@link StringMatch} and adds it to <code>classRule</code>.<br>
	 * The comment of the Rule is set to "Auto-generated rule for method measure '&lt;measureKey&gt;'".
	 */
	private void addAutoMethodRule(ClassRule classRule, String methodName, StringMatch methodNameMatchType, String measureKey) {
		MethodRule mr = new MethodRule();
		mr.setActive(true);
		mr.setPattern(methodName);
		mr.setMatch(StringMatch.convertToMatchType(methodNameMatchType));
		mr.setIncludeType(Rule.IncludeType.yes);
		mr.setEntryPoint(false);
		mr.setCaptureEvents(true);
		mr.setComment("Auto-generated rule for method measure '" + measureKey + "'");

		// check for existing identical Method Rule
		for(MethodRule existingMr : classRule.getMethodRules()) {
			if(existingMr.equals(mr)) {
				return;
			}
		}

		classRule.addMethodRule(mr);
	}

	/**
	 * Checks if the active Class Rule <code>rule</code> has Method Rules that are captured or match at least one Method Measure in <code>methodMeasures</code>.<br>
	 * If that's the case the non-matching included Method Rules are recommended for disabling.
	 *
	 * @return true, if no Method Rule is needed, false otherwise.
	 */
	@SuppressWarnings("deprecation")
	private boolean disableUnmatchedMethodRules(ClassRule rule, List<MeasureReference<?>> methodMeasures, boolean rulesCapturedByPP) {
		if(rule == null || !rule.isActive()) {
			return false;
		}

		// Rule matches Method Measure
		IdentityHashMap<MethodRule, MethodRule> matchingMethodRules = new IdentityHashMap<MethodRule, MethodRule>();
		for(MethodRule mRule : rule.getMethodRules()) {
			if(isCapturedRule(mRule, rulesCapturedByPP)) {
				// capturing rules should always be enabled
				if(!mRule.getMatch().equals(Sensor.MatchType.equals)) {
					rule.setRecommendation(MigrationRecommendation.enableDelegationSuppression);
				}
				matchingMethodRules.put(mRule, mRule);
				continue;
			}

			for(MeasureReference<?> measureRef : methodMeasures) {
				if(matchesMeasure(mRule, measureRef)) {
					matchingMethodRules.put(mRule, mRule);
					break;
				}
			}
		}

		if(matchingMethodRules.isEmpty()) {
			// no Method Rule is needed
			return true;
		}

		// disable non-matching Method Rules
		for(MethodRule mRule : rule.getMethodRules()) {
			// only included rules that match nothing are marked
			if(matchingMethodRules.get(mRule) == null && mRule.getIncludeType().equals(Rule.IncludeType.yes)) {
				mRule.setRecommendation(MigrationRecommendation.disable);
			}
		}

		return false;
	}

	/**
	 * Determines if with the given <code>methodRule</code> will match a {@link MethodMeasure}.<br>
	 * Note that no measure objects exist for rules that are captured in PurePaths.<br>
	 * The following properties of the rule imply it is captured in PurePaths:
	 * <ul>
	 * <li>Entry Point</li>
	 * <li>Capture Entry/Exit Events</li>
	 * <li>Capture Return Value</li>
	 * <li>Capture at least 1 argument</li>
	 * </ul>
	 * In addition to the rule properties mentioned above, following attributes have to be set in the system profile:
	 * <ul>
	 * <li>capture: true in {@link SensorConfig}</li>
	 * <li>entryPoint: true in {@link SensorConfig}</li>
	 * </ul>
	 * Exclusion rules (include type no or globalno) are always treated as captured.
	 */
	private boolean isCapturedRule(MethodRule methodRule, boolean rulesCapturedByPP) {
		if(methodRule.isEntryPoint()) {
			return true;
		} else if(methodRule.isCaptureEvents() && rulesCapturedByPP) {
			return true;
		} else if(methodRule.isCaptureReturnValue()) {
			return true;
		} else if(!methodRule.getIncludeType().equals(Rule.IncludeType.no) && !methodRule.getIncludeType().equals(Rule.IncludeType.globalno)) {
			for(ArgumentRule ar : methodRule.getArgumentRules()) {
				if(ar.isCapture()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Determines whether {@link MethodRule} <code>mRule</code> matches the {@link MethodMeasure} <code>measure</code>.
	 */
	@SuppressWarnings("deprecation")
	private boolean matchesMeasure(MethodRule mRule, MeasureReference<?> measureRef) {
		ClassRule cRule = mRule.getClassRule();
		MethodMeasure measure = (MethodMeasure)measureRef.getDataObjectReadOnly();

		// Both class and method must match. The match types must be compatible and the patterns
		// equal character for character, including case.
		return StringMatch.matchesMatchType(measure.getClassNameMatch(), cRule.getMatch()) &&
					  measure.getClassName().equals(cRule.getPattern()) &&
					  StringMatch.matchesMatchType(measure.getMethodNameMatch(), mRule.getMatch()) &&
					  measure.getMethodName().equals(mRule.getPattern());
	}

	/**
	 * Collects {@link SensorGroupInfo}s for all {@link SensorGroupConfig}s of the {@link ApplicationConfig}.<br>
	 * If a sensor group is used in multiple profiles, the most enabled {@link SensorGroupInfo} of them will
	 * be taken.
	 *
	 * @return A {@link Map} from {@link SensorGroupConfig} to {@link SensorGroupInfo}.
	 */
	private Map<SensorGroupConfig, SensorGroupInfo> collectSensorGroupInfo(List<SensorGroupConfig> sensorGroups) {
		Map<SensorGroupConfig, SensorGroupInfo> sensorGroupInfos = new HashMap<SensorGroupConfig, SensorGroupInfo>();
		for(SensorGroupConfig sgc : sensorGroups) {
			for(ApplicationProfileConfig apc : applicationConfig.getProfileConfigs()) {
				for(AgentSettingsConfig asc : apc.getAgentSettingsConfigs()) {
					SensorGroupInfo inspectedInfo = inspectSensorGroup(sgc, asc.getSensorConfigurations());

					SensorGroupInfo existingInfo = sensorGroupInfos.get(sgc);
					if(existingInfo == null) {
						sensorGroupInfos.put(sgc, inspectedInfo);
					} else if(existingInfo.capture == ClientServerConstants.Capture.inactive ||
									  (existingInfo.capture == ClientServerConstants.Capture.active && inspectedInfo.capture == ClientServerConstants.Capture.startPP)) {
						sensorGroupInfos.put(sgc, inspectedInfo);
					}
				}
			}
		}
		return sensorGroupInfos;
	}

	/** Determines whether the {@link SensorConfig} for the <code>sgc</code> is enabled. */
	private SensorGroupInfo inspectSensorGroup(SensorGroupConfig sgc, SensorConfigurations sensorConfigurations) {
		SensorGroupInfo info = new SensorGroupInfo();

		SensorConfig sensorCfg = sensorConfigurations.getSensorConfiguration(sgc);
		if(sensorCfg != null) {
			// Entry point alone yields startPP, whether capture is set or not.
			if(sensorCfg.isEntryPoint()) {
				info.capture = ClientServerConstants.Capture.startPP;
			} else if(sensorCfg.isCapture() && info.capture == ClientServerConstants.Capture.inactive){
				info.capture = ClientServerConstants.Capture.active;
			}
		}

		return info;
	}

	private List<MeasureReference<?>> getMethodMeasureReferences(MeasureSubscription measureSubscription) {
		List<MeasureReference<?>> methodMeasureRefs = new ArrayList<MeasureReference<?>>();
		for(MeasureReference<?> ref : measureSubscription) {
			// Only measures whose metric group key is "Methods" count as method measures.
			if(ref.getMetricGroupKeyId().equals("Methods")) {
				methodMeasureRefs.add(ref);
			}
		}
		return methodMeasureRefs;
	}

	/**
	 * Removes all Sensor Groups that are not Java or .NET method groups from <code>sensorGroups</code>.
	 * @return A {@link List} containing all removed groups.
	 */
	private List<SensorGroupConfig> extractNonJavaDotnetGroups(List<SensorGroupConfig> sensorGroups) {
		List<SensorGroupConfig> tmpGroups = new ArrayList<SensorGroupConfig>();
		for(Iterator<SensorGroupConfig> sensorGroupIt = sensorGroups.iterator(); sensorGroupIt.hasNext();) {
			SensorGroupConfig sgc = sensorGroupIt.next();
			byte technologyType = sgc.getTechnologyType();

			// Only method groups of Java or .NET technology stay in the caller's list.
			if(sgc.getSensorGroupType() == ClientServerConstants.SensorGroupType.method &&
					   (TechnologyType.isJava(technologyType) || TechnologyType.isDotnet(technologyType))) {
				continue;
			}

			tmpGroups.add(sgc);
			sensorGroupIt.remove();
		}
		return tmpGroups;
	}

	private void addUpgradeInfo(SystemProfileUpgradeHelper.UpgradeInfoType type, ApplicationConfig appConfig, String message) {
		// Each upgrade info is tagged with Version.current, not with the version being migrated
		// from.
		SystemProfileUpgradeHelper.addUpgradeInfo(type, appConfig, Version.current, message);
	}

	private class ApiInfo {
		final MethodRule methodRule;
		final String api;
		final boolean multipleApis;

		private ApiInfo(MethodRule methodRule, String api, boolean multipleApis) {
			this.methodRule = methodRule;
			this.api = api;
			this.multipleApis = multipleApis;
		}
	}

	/**
	 * Processes all Method Rules of <cr> and namly:
	 * <ul>
	 * <li>Gather API information from all Method Rules (this will be used for auto-generation of API rules).</li>
	 * <li>Resets the API of all Method Rules to "&lt;api unknown&gt;".</li>
	 * <li>Returns a Method Rule that shall be used for API matching.</li>
	 * </ul>
	 * If the Sensor Rule cr has multiple different APIs, the API of the best ranked rule is used;
	 * among equally ranked rules the more common API wins.
	 */
	private ApiInfo collectApi(ClassRule cr) {
		MethodRule representative = null;
		int representativeCnt = 0;
		String api = null;
		boolean multipleApis = false;

		Map<String, IntegerWrapper> apis = new HashMap<String, IntegerWrapper>();
		for(MethodRule mr : cr.getMethodRules()) {
			String thisApi = mr.getApi();

			if(thisApi != null) {
				if(api == null) {
					// first API with this expression
					api = thisApi;
					representative = mr;
					representativeCnt = 1;
					apis.put(thisApi, new IntegerWrapper(1));
				} else {
					IntegerWrapper apiCount = apis.get(thisApi);
					if(apiCount != null) {
						apiCount.inc();
					} else {
						apiCount = new IntegerWrapper(1);
						apis.put(thisApi, apiCount);
					}

					if(!api.equals(thisApi)) {
						multipleApis = true;

						int cmp = compareRules(mr, representative);
						// Among equally ranked rules, the API seen more often wins. For example,
						// with A(X), B(Y) and C(Y): A sets X with count 1. B brings Y to 1, which
						// is not more than 1, so X stays. C brings Y to 2, which beats 1, so Y and
						// C take over with count 2.
						if(cmp < 0 || (cmp == 0 && apiCount.getValue() > representativeCnt)) {
							// this is "better"
							api = thisApi;
							representative = mr;
							representativeCnt = apiCount.getValue();
						}
					} else {
						// representativeCnt always holds the occurrence count of the currently
						// chosen API.
						++representativeCnt;

						if(compareRules(mr, representative) < 0) {
							// this Sensor Rule is "better" than the current representative
							representative = mr;
						}
					}
				}
			}

			mr.setApi("<api unknown>");
		}
		// If no method rule carries an API, both representative and api are null.
		return new ApiInfo(representative, api, multipleApis);
	}

	/**
	 * ordering: include type yes before others, then rules without pattern,
	 * entry point method rules, other included rules (active before inactive), everything else
	 */
	private int compareRules(MethodRule r1, MethodRule r2) {
		if(!r1.getIncludeType().equals(r2.getIncludeType())) {
			if(r1.getIncludeType().equals(Rule.IncludeType.yes)) {
				return -1;
			} else {
				return 1;
			}
		} else if(!r1.getIncludeType().equals(Rule.IncludeType.yes)) {
			if(!r2.getIncludeType().equals(Rule.IncludeType.yes)) {
				return 0;
			} else {
				return 1;
			}
		} else if(r1.getPattern().isEmpty()) { // from here on both are yes
			// r1 = 0, r2 = 0
			if(r2.getPattern().isEmpty()) {
				return 0;
			} else {
				// r1 = 0, r2 = 1
				return -1;
			}
		} else if(r1.isEntryPoint()) { // r1 != 0
			if(r2.getPattern().isEmpty() && r2.getIncludeType().equals(Rule.IncludeType.yes)) {
				// r1 = 1, r2 = 0
				return 1;
			} else if(r2.isEntryPoint()) {
				// r1 = 1, r2 = 1
				return 0;
			} else {
				// r1 = 1, r2 = 2
				return -1;
			}
		} else if(r1.getIncludeType().equals(Rule.IncludeType.yes)) { // r1, r2 != 0 and != 1
			if(!r2.getPattern().isEmpty() && !r2.isEntryPoint()) {
				if(r2.getIncludeType().equals(Rule.IncludeType.yes)) {
					if(r1.isActive() == r2.isActive()) {
						// r1 = 2, r2 = 2
						return 0;
					} else if(r1.isActive()) {
						// r1 = 2, r2 = 2a
						return -1;
					} else {
						// r1 = 2a, r2 = 2
						return 1;
					}
				} else {
					// r1 = 2, r2 = 3
					return -1;
				}
			} else {
				// r1 = 2, r2 = 0/1
				return 1;
			}
		} else { // everything else
			if(!r2.getPattern().isEmpty() && !r2.isEntryPoint() && !r2.getIncludeType().equals(Rule.IncludeType.yes)) {
				// r1 = 3, r2 = 3
				return 0;
			} else {
				// r1 = 3, r2 = 0/1/2
				return 1;
			}
		}
	}

	/** Returns whether <code>cr</code> has at least one Method Rule with include type yes. */
	private boolean hasIncludedMethodRule(ClassRule cr) {
		for(MethodRule mr : cr.getMethodRules()) {
			if(mr.getIncludeType().equals(Rule.IncludeType.yes)) {
				return true;
			}
		}
		return false;
	}

}
