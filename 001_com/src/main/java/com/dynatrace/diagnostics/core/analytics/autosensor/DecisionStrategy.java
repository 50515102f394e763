package com.dynatrace.diagnostics.core.analytics.autosensor;

/**
 * Interface for the various strategies used for
 * include/exclusion.
 */
public interface DecisionStrategy {

	/**
	 * This conditions decides, if a method should be included or excluded so appear as API
	 * 
	 * @param record the method record to decide on
	 */
	void decideIncludeExclude(MethodStatRecord record);

	/**
	 * Fallback that leaves the include state and all reason flags exactly as they are.
	 */
	public final static DecisionStrategy DEFAULT_STRATEGY = new DecisionStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {
			// Do nothing
		}
	};

}
