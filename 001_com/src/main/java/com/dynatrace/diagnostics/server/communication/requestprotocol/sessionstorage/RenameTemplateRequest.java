/*
 * Carries the current name and the new name of a template, as public final fields set once.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

public class RenameTemplateRequest {
	
	public final String oldName;
	public final String newName;

	public RenameTemplateRequest(String oldName, String newName) {
		this.newName = newName;
		this.oldName = oldName;
	}
}
