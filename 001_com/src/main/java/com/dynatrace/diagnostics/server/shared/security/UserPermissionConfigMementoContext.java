/*
 * Holds one boolean flag, set only by the constructor and read back through isWriteToXML; nothing
 * here changes it.
 */
package com.dynatrace.diagnostics.server.shared.security;

public class UserPermissionConfigMementoContext {

	private boolean writeToXML;

	public UserPermissionConfigMementoContext(boolean writeToXML) {
		this.writeToXML = writeToXML;
	}

	public boolean isWriteToXML() {
		return writeToXML;
	}

}
