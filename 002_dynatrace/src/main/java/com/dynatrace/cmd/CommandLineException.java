/*
 * Checked exception with no members beyond its serialization version id.
 */
package com.dynatrace.cmd;

public class CommandLineException extends Exception {

	private static final long serialVersionUID = 1L;

}
