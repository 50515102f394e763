/*
 * Keeps per-category sets of measure types, filled once in a static initializer, and a union of
 * all registered types, and answers whether a type is registered at all or for a given test
 * category.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.global.MeasureType;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class with list of TestMeasures
 * 
 */
public final class TestMeasureDefinitions {

	static final Set<MeasureType> allMeasureTypes = new HashSet<>();

	static final Set<MeasureType> unitMeasureTypes = new HashSet<>();
	static final Set<MeasureType> browserMeasureTypes = new HashSet<>();
	static final Set<MeasureType> performanceMeasureTypes = new HashSet<>();
	/**
	 * Nothing is registered into this set, so web API lookups return false for every type.
	 */
	static final Set<MeasureType> webApiMeasureTypes = new HashSet<>();

	static {
		// Entries go through register so that each type lands in both its category set and
		// allMeasureTypes, keeping isDefined(measureType) consistent with the categories.
		register(unitMeasureTypes, MeasureType.ErrorDetectionMeasure);

		register(browserMeasureTypes, MeasureType.ErrorDetectionMeasure);
		register(browserMeasureTypes, MeasureType.EndUserErrorMeasure);
		
		register(performanceMeasureTypes, MeasureType.ErrorDetectionMeasure);
	}

	private static void register(final Set<MeasureType> category, final MeasureType measureType) {
		allMeasureTypes.add(measureType);
		category.add(measureType);
	}

	private TestMeasureDefinitions() {
	}
	
	public static boolean isDefined(final MeasureType measureType) {
		return allMeasureTypes.contains(measureType);
	}

	public static boolean isDefined(final MeasureType measureType, final TestCategory category) {
		switch (category) {
		case BROWSER_TIMER:
		case BROWSER_AUTO_TIMER:
			return browserMeasureTypes.contains(measureType);
			
		case PERFORMANCE:
			return performanceMeasureTypes.contains(measureType);
			
		case UNIT:
			return unitMeasureTypes.contains(measureType);
			
		case WEB_API:
			// there are no common measures right now
			return webApiMeasureTypes.contains(measureType);
			
		// Load tests accept every measure type without consulting any set.
		case LOAD:
			// excluded from common measures
			return true;
			
		// Categories not listed above return false for every type.
		default:
			return false;
		}
	}
}
