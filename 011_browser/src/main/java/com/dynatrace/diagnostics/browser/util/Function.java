/*
 * Holds two generic callbacks: one returns a value and takes nothing, and one takes one argument.
 */
package com.dynatrace.diagnostics.browser.util;

public class Function {
	public interface Function0<RET> {
		RET eval();
	}

	public static interface Procedure1<ARG1> {
		void run(ARG1 arg1);
	}
}
