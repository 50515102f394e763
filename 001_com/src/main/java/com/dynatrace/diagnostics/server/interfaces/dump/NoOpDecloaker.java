/*
 * A pass-through Decloaker: every name comes back as given, and isDummy returns true so callers
 * can detect that no translation happened.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

public final class NoOpDecloaker implements Decloaker {

	@Override
	public boolean isDummy() {
		return true;
	}

	@Override
	public String decloakClass(String cloakedClassName) {
		return cloakedClassName;
	}

	@Override
	public String decloakMethod(String cloakedClassName, String cloakedMethodName) {
		return cloakedMethodName;
	}

	@Override
	public String decloakField(String cloakedClassName, String cloakedFieldName) {
		return cloakedFieldName;
	}

}
