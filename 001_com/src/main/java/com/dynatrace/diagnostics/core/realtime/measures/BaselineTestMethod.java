/*
 * Lists baseline test methods, each constant supplying a readable test name, and maps stored
 * ordinals back to constants.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

public enum BaselineTestMethod {

	NONE {
		@Override
		public String getScientificName() {
			return "None";
		}
	},
	KS {
		@Override
		public String getScientificName() {
			return "Kolmogorov-Smirnov test";
		}
	},
	BINOM {
		@Override
		public String getScientificName() {
			return "Binomial test";
		}
	},
	LOAD {
		@Override
		public String getScientificName() {
			return "Poisson test for load";
		}
	};

	public abstract String getScientificName();

  	/**
  	 * Rejects ordinals outside 0 to 3 with IndexOutOfBoundsException, so 2 yields BINOM and 4
  	 * throws; reordering constants changes this mapping.
  	 */
  	public static BaselineTestMethod fromOrd(int ord) {
  		if (ord < 0 || ord >= BaselineTestMethod.values().length) {
  			throw new IndexOutOfBoundsException("Invalid ordinal");
  		}
  		return BaselineTestMethod.values()[ord];
  	}
}
