package com.dynatrace.diagnostics.sdk.string;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Provides optimized operations for String and RegEx patterns.
 */
public class StringOperationProvider {

	private static final List<MatchesStringOperationFactory> factories;

	static {
		// Factories are tried in list order and the first non-null operation wins. New
		// optimizations are added here.
		List<MatchesStringOperationFactory> factoryList = Arrays.<MatchesStringOperationFactory> asList(
				new EndsWithOperationFactory()
				);
		factories = Collections.unmodifiableList(factoryList);
	}

	/**
	 * Creates optimized operation for the given RegEx pattern.
	 * @param regEx regular expression pattern
	 * @return operation that provides an execute method
	 */
	public static MatchesStringOperation getMatchesStringOperationForRegex(String regEx, RegExPerformanceMonitorInterface repmi) {
		for(MatchesStringOperationFactory factory : factories) {
			// Null means the factory cannot handle this pattern.
			MatchesStringOperation operation = factory.createInstance(regEx);
			if(operation != null) {
				return operation;
			}
		}
		
		// Falls back to the full regex, which is the only path given the monitor. An invalid
		// pattern throws PatternSyntaxException here.
		return new RegexMatchesStringOperation(Pattern.compile(regEx), repmi);
	}
}
