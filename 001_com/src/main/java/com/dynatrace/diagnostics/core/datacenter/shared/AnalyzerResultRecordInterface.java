package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * A record of an analyzer result. Its type tells the serializer how to write and read it.
 */
public interface AnalyzerResultRecordInterface {

	/**
	 * The kinds of analyzer result records. The ordinal is written to the stream, so the order
	 * stays as it is.
	 */
	public enum AnalyzerResultType {
		PathInfo,
		NodeInfo,
		Record,
		PathStructureRecord,
		PurePathComparisonRecord,
		DifferenceNodeInfo;

		private static final AnalyzerResultType[] VALUES = values();

		/**
		 * @return the type with the given ordinal
		 * @throws IllegalArgumentException if no type has that ordinal
		 */
		public static AnalyzerResultType fromOrd(int ord) {
			if (ord < 0 || ord >= VALUES.length) {
				throw new IllegalArgumentException("Unknown analyzer result type: " + ord);
			}
			return VALUES[ord];
		}
	}

	AnalyzerResultType getAnalyzerResultType();

	/**
	 * Clears the record for reuse; a record that keeps nothing to clear does nothing.
	 */
	default void reset() {
	}
}
