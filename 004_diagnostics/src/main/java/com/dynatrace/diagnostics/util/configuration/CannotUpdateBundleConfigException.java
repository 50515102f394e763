/*
 * Checked exception raised when the ini file needs rewriting but cannot be written; it carries
 * that file's absolute path.
 */
package com.dynatrace.diagnostics.util.configuration;

public class CannotUpdateBundleConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String iniFileAbsolutePath;

	public CannotUpdateBundleConfigException(String iniFileAbsolutePath) {
		this.iniFileAbsolutePath = iniFileAbsolutePath;
	}
	
	public String getConfigFileName()
	{
		return this.iniFileAbsolutePath;
	}
}
