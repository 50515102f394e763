/*
 * Argument consumer whose matches accepts every argument string without inspecting it.
 */
package com.dynatrace.cmd;

public class AnyArgument implements ArgumentConsumer {
	
	@Override
	public boolean matches(String argument) {
		return true;
	}

	@Override
	public ArgumentConsumer or(ArgumentConsumer another) {
		return null;
	}

}
