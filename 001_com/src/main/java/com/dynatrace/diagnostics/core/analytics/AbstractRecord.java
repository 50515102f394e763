package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;

import java.io.Serializable;

/**
 * Base record with util methods for parsing method names.
 * 
 */
public abstract class AbstractRecord extends BaseRecord implements Serializable {
	
	//constants
	private static final String ARGUMENT_SEPARATOR = ", "; //$NON-NLS-1$
	private static final String OPEN_PARENTHESIS = "("; //$NON-NLS-1$
	private static final String CLOSE_PARENTHESIS = ")"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	
	public abstract String getMethodName();
	public abstract String getClassName();
	
	
	/**
	 * Returns the name of the method without having the
	 * arguments contained in the pure method name
	 * 
	 * @return method name without arguments
	 */
	public String getMethodNameWithoutArguments(){
		return methodNameWithoutArguments(getMethodName());
	}

	static String methodNameWithoutArguments(String fullMethodName) {
		
		if (fullMethodName == null)
			return null;
		
		String methodName = fullMethodName.trim();
		
		int argumentsIndexStart = methodName.indexOf(OPEN_PARENTHESIS);

		if (argumentsIndexStart == -1)
			return methodName;

		// Everything before the first "(" is kept, after trimming. For example, " foo(int a) "
		// gives "foo".
		return methodName.substring(0, argumentsIndexStart);
	}
	
	
	/**
	 * Returns the argument types of the method name or null if no arguments contained
	 * 
	 * @return arguments or null (if not contained in name or empty argument list)
	 */
	public String[] getArguments_2() {
		return argumentsOf(getMethodName());
	}

	static String[] argumentsOf(String fullMethodName) {

		if (fullMethodName == null)
			return null;
		
		String methodName = fullMethodName.trim();

		int argumentsIndexStart = methodName.indexOf(OPEN_PARENTHESIS);
		// Only the first ")" is used. A name that has "(" but no ")" after it makes the substring
		// below throw.
		int argumentsIndexEnd = methodName.indexOf(CLOSE_PARENTHESIS);

		// no arguments found? or empty argument list
		if (argumentsIndexStart == -1 || (argumentsIndexEnd - argumentsIndexStart == 1)) {
			// "()" gives null rather than an empty array.
			return null;
		}
		String argString = methodName.substring(argumentsIndexStart + 1, argumentsIndexEnd);
		// The split is on ", " exactly, so "int,long" stays one argument.
		String[] arguments = argString.split(ARGUMENT_SEPARATOR);


		if (arguments != null && arguments.length > 0) {

			// only take first part of argument (remove stuff like variable names)
			for (int i=0; i<arguments.length; i++) {
				String arg = arguments[i];
				if (arg != null) {
					String clearArg = arg.trim();
					int spaceIndex = clearArg.indexOf(SPACE);
					if (spaceIndex != -1) {
						// Only the text before the first space is kept. For example, "foo(int a,
						// String b)" gives ["int", "String"]. An argument without a space is left
						// as it was, untrimmed.
						arg = clearArg.substring(0, spaceIndex);
						arguments[i] = arg;
					}
				}
			}
		}

		return arguments;
	}
}
