package com.dynatrace.diagnostics.ruleset;

/**
 * A rule of the exception sensor: the exceptions whose class name the pattern matches are left out.
 */
public class ExcludeExceptionSensorRule extends Rule {

	private static final long serialVersionUID = 1L;
}
