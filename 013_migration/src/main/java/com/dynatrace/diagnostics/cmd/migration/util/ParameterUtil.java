package com.dynatrace.diagnostics.cmd.migration.util;

public class ParameterUtil {
	
	/** 
	 * Checks if flags used for manually defining multiple choices are in correct combination.
	 * @return If one and only one of the parameters is nonempty. Only then the given user's input is kind of valid.
	 */
	public static boolean allEmptyButOne(String ... strings ) {
		boolean oneContentFound= false;
		for (String string : strings) {
			if (string==null)
				throw new IllegalArgumentException("All strings must be nonnull!");
			
			if (!string.isEmpty()) {
				// Returns at the second nonempty string, so later nulls are not checked.
				if (oneContentFound)
					return false;
				oneContentFound= true;
			}
		}
		// False when all strings are empty or none were given.
		return oneContentFound;
	}
}
