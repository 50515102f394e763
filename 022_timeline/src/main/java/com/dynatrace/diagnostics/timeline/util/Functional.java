/*
 * Holds a generic single-argument callback type whose run method returns nothing.
 */
package com.dynatrace.diagnostics.timeline.util;

public class Functional {
	public static interface Procedure1<ARG1> {
		public void run(final ARG1 arg1);
	}
}
