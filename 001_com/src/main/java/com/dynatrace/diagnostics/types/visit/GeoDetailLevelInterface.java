package com.dynatrace.diagnostics.types.visit;

import java.util.Map;

/**
 * Configured geographic detail: a detail level per country or continent, and city rules
 * (top X cities per country or continent).
 */
public interface GeoDetailLevelInterface {

	GeoDetailLevelEnumInterface getDetailLevelByKey(String regionToCheck);

	Map<String, Integer> getCityRules();
}
