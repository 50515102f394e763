/*
 * String names of dynaTrace-related HTTP headers, shared as implicitly static final interface
 * constants.
 */
package com.dynatrace.diagnostics.global;

public interface Constants {

	public final static String HEADER_JSAGENT_INJECTED = "X-dynaTrace-JS-Agent";
	public final static String HEADER_DYNATRACE_AGENT = "X-dynaTrace-Agent";
	public final static String HEADER_DYNATRACE = "X-dynaTrace";

	public final static String HEADER_DYNATRACE_OLD = "dynaTrace";

}
