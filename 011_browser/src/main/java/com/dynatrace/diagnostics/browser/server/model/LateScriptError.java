/*
 * Script error that also keeps the file name given at construction, next to the time and
 * description.
 */
package com.dynatrace.diagnostics.browser.server.model;

public class LateScriptError extends ScriptError {
	
	private String filename = null;
	
	public LateScriptError(long time, String filename, String description) {
		super(time, description);
		
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
