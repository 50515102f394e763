package com.dynatrace.cmd;

/**
 * Base that matches nothing until a subclass overrides matches.
 */
public class SimpleArgumentConsumer implements ArgumentConsumer {
	
	/**
	 * Returns false to indicate that the value handed as argument does not match.
	 * 
	 * This logic is to be implemented in derived classes.
	 */
	@Override
	public boolean matches(String argument) {
		return false;
	}

	@Override
	public ArgumentConsumer or(ArgumentConsumer another) {
		return null;
	}

}
