package com.dynatrace.cmd;

/**
 * Decides whether a single command-line argument is handled by this consumer.
 */
public interface ArgumentConsumer {
	
	/**
	 * Takes an argument and returns true if the this ArgumentConsumer handles
	 * that argument.
	 * 
	 * @param argument
	 * @return true if this ArgumentConsumer can handle the given argument,
	 *         false otherwise
	 */
	boolean matches(String argument);
	
	ArgumentConsumer or(ArgumentConsumer another);

}
