/*
 * Keeps, per tech type, the list of API rules pulled out of sampling sensors, so API names can be
 * looked up and rules handed to matching. Tech type 1 selects Java sampling sensors and 2 selects
 * .NET ones; any other type only strips sampling sensors from the input. Equality and hash code
 * consider only types 1 and 2.
 */
package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.CopyOnWriteIntHashMap;
import com.dynatrace.diagnostics.util.modern.PrimitiveHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ApiRuleSet {
	private final PrimitiveHashMap<List<APIRule>> apiRulesByType = new CopyOnWriteIntHashMap<List<APIRule>>(3);

	public List<APIRule> getApiRules(int techType) {
		return apiRulesByType.get(techType);
	}

	public void setApiRules(int techType, List<APIRule> apiRules) {
		if (apiRules != null) {
			// A null list is ignored, so any earlier list for that type stays; the unmodifiable
			// view stops callers from changing the stored rules.
			apiRulesByType.put(techType, Collections.unmodifiableList(apiRules));
		}
	}


	/**
	 * Names come out in rule order and may repeat when several rules share an API.
	 */
	public List<String> getApiStrings(int techType) {
		if (apiRulesByType == null) {
			return Collections.emptyList();
		}

		List<APIRule> rules = apiRulesByType.get(techType);
		if (rules == null) {
			return Collections.emptyList();
		}

		List<String> apis = new ArrayList<String>(rules.size());
		for (APIRule apiRule : rules) {
			apis.add(apiRule.getApi());
		}

		return apis;
	}

	/**
	 * For types 1 and 2 the matching sampling sensors are removed from samplingRules as their
	 * rules are read; for other types every sampling sensor is removed and nothing is stored.
	 */
	public void extractApiRules(int techType, List<Sensor> samplingRules) {
		List<APIRule> extractedRules = null;
		switch(techType) {
		case 1:
			extractedRules = APIRule.extractAPIRules(samplingRules, Sensor.SensorType.sampling_java);
			break;
		case 2:
			extractedRules = APIRule.extractAPIRules(samplingRules, Sensor.SensorType.sampling_dotnet);
			break;
		default:
			APIRule.filterSamplingSensors(samplingRules);
			return;
		}

		apiRulesByType.put(techType, Collections.unmodifiableList(extractedRules));
	}


	public void extractCustomApiRules(int techType, List<SensorGroupConfig> rules) {
		Check.notNull(rules);
		List<APIRule> extractedRules = null;
		switch(techType) {
		case 1:
			extractedRules = APIRule.extractCustomAPIRules(rules, Sensor.SensorType.sampling_java);
			break;
		case 2:
			extractedRules = APIRule.extractCustomAPIRules(rules, Sensor.SensorType.sampling_dotnet);
			break;
		default:
			APIRule.filterSamplingSensorGroups(rules);
			return;
		}

		// The list arrives sorted by pattern length, longest first, so "a.b.c." comes before
		// "a.b." and a first-match search picks the more specific rule.
		apiRulesByType.put(techType, extractedRules);
	};

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof ApiRuleSet)) {
	        return false;
	    }
		// A missing Java or .NET list on this side makes two distinct sets unequal; lists compare
		// element by element, in order.
		final List<APIRule> thisApiRulesJava = apiRulesByType.get(1);
		final List<APIRule> thatApiRulesJava = ((ApiRuleSet)obj).apiRulesByType.get(1);
		if (thisApiRulesJava == null || !thisApiRulesJava.equals(thatApiRulesJava)) {
			return false;
		}

		final List<APIRule> thisApiRulesDotnet = apiRulesByType.get(2);
		final List<APIRule> thatApiRulesDotnet = ((ApiRuleSet)obj).apiRulesByType.get(2);
		if (thisApiRulesDotnet == null || !thisApiRulesDotnet.equals(thatApiRulesDotnet)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final List<APIRule> apiRulesJava = apiRulesByType.get(1);
		final List<APIRule> apiRulesDotnet = apiRulesByType.get(2);
		return 31 * (apiRulesJava == null ? 0 : apiRulesJava.hashCode())
				+ (apiRulesDotnet == null ? 0 : apiRulesDotnet.hashCode());
	}

	public static ApiRuleSet extractCustomApiRules(List<SensorGroupConfig> configs) {

		ApiRuleSet rules = new ApiRuleSet();
		rules.extractCustomApiRules(1, configs);
		// The second pass can reuse configs because the custom extraction copies the sensors into
		// its own list before removing any.
		rules.extractCustomApiRules(2, configs);

		return rules;
	}
}
