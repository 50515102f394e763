/*
 * Builds active, included sensor rules for custom APIs. Each is a class rule that matches on a
 * class-name prefix, uses no delegation and carries one method rule, which tags matches with the
 * given API name. The PHP variant also limits that method rule to a method-name prefix.
 * getApiNameForPhp derives a short API name from a file path.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;

public class CustomApiFactory {

	public static ClassRule createCustomApiRule(ClientServerConstants.ClassTechnologyType aTechType) {
		// Delegates with an empty class pattern and an empty API name.
		return createCustomApiRule(aTechType, "", "");
	}

	public static ClassRule createCustomApiRule(ClientServerConstants.ClassTechnologyType aTechType, String classPattern, String apiName) {
		ClassRule newRule = new ClassRule();
		newRule.setTechtype(aTechType);
		newRule.setPattern(classPattern);
		newRule.setMatch(Sensor.MatchType.starts);
		newRule.setUseDelegation(false);
		newRule.setIncludeType(Rule.IncludeType.yes);
		newRule.setActive(true);
		newRule.addMethodRule(createMethodRule(apiName));
		return newRule;
	}

	public static ClassRule createCustomPhpApiRule(ClientServerConstants.ClassTechnologyType aTechType, String classPattern, String methodPattern, String apiName) {
		ClassRule pathRule = new ClassRule();
		pathRule.setTechtype(aTechType);
		pathRule.setPattern(classPattern);
		pathRule.setMatch(Sensor.MatchType.starts);
		pathRule.setUseDelegation(false);
		pathRule.setIncludeType(Rule.IncludeType.yes);
		pathRule.setActive(true);
		pathRule.addMethodRule(createMethodRule(apiName));
		// The method rule was created with an empty pattern. Here it is given the method prefix
		// and switched to starts matching.
		pathRule.getFirstMethodRule().setPattern(methodPattern);
		pathRule.getFirstMethodRule().setMatch(Sensor.MatchType.starts);
		return pathRule;
	}

	public static MethodRule createMethodRule(String apiName) {
		MethodRule methodRule = new MethodRule();
		// Empty pattern and no event, return-value or sync-time capture, so the only difference
		// between the rules made here is the API name.
		methodRule.setPattern("");
		methodRule.setApi(apiName);
		methodRule.setIncludeType(Rule.IncludeType.yes);
		methodRule.setActive(true);
		methodRule.setCaptureEvents(false);
		methodRule.setCaptureReturnValue(false);
		methodRule.setCaptureSyncTime(false);
		return methodRule;
	}

	/**
	 * Returns the given path, shortcutted to the filename.
	 * 
	 * @param name
	 * @return either the shortcutted filename or the given value.
	 */
	public static String getApiNameForPhp(String name) {
		// Example: "lib/util/db.php" gives "db.php", and "lib\\db.php" falls through to the
		// backslash check and also gives "db.php". A separator at index 0 does not count, so
		// "/db.php" is returned unchanged.
		int index = name.lastIndexOf("/");
		if (index > 0)
			return name.substring(index + 1);
		index = name.lastIndexOf("\\");
		if (index > 0)
			return name.substring(index + 1);
		return name;
	}

}
