package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * Describes an analyzer result as a whole (e.g. totals over all its records). Its type tells the
 * serializer how to write and read it.
 */
public interface AnalyzerResultDescriptionInterface {

	/**
	 * The kinds of analyzer result descriptions. The ordinal is written to the stream, so the
	 * order stays as it is.
	 */
	public enum AnalyzerResultDescriptionType {
		jdbc;

		private static final AnalyzerResultDescriptionType[] VALUES = values();

		/**
		 * @return the type with the given ordinal
		 * @throws IllegalArgumentException if no type has that ordinal
		 */
		public static AnalyzerResultDescriptionType fromOrd(int ord) {
			if (ord < 0 || ord >= VALUES.length) {
				throw new IllegalArgumentException("Unknown analyzer result description type: " + ord);
			}
			return VALUES[ord];
		}
	}

	/**
	 * @return the type of this description, <code>null</code> if it has none the serializer knows
	 */
	AnalyzerResultDescriptionType getAnalyzerResultDescriptionType();
}
