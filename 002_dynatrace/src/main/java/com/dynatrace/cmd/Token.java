/*
 * Token contract; equals(String) overloads rather than overrides Object.equals.
 */
package com.dynatrace.cmd;

public interface Token {

	boolean equals(String argument);
	boolean matches(String pattern);
	
}
