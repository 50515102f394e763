/*
 * Translates class, method and field names; member lookups also receive the owning class name, and
 * NoOpDecloaker answers isDummy with true.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

public interface Decloaker {

	boolean isDummy();
	
	String decloakClass(String className);
	
	String decloakMethod(String className, String methodName);
	
	String decloakField(String className, String fieldName);
	
}
