package com.dynatrace.diagnostics.ruleset;

import java.io.File;
import java.util.List;

/**
 * Gives the sensors' rulesets and where their files lie.
 */
public interface RulesetProvider {

	/**
	 * @return the sensor of the given key, or <code>null</code> if there is none
	 */
	SensorDescriptor getSensorDescriptor(String key);

	List<Sensor> provideRulesets();

	File getDefaultSensorsPath();

	File getFixpackSensorsPath();
}
