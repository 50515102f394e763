/*
 * Wraps one pure path string that is fixed at construction, and toString prints it unchanged.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

public class JsonPurePath
{
	private String purePath;

	public JsonPurePath(String purePath)
	{
		this.purePath = purePath;
	}

	public String getPurePath()
	{
		return purePath;
	}

	@Override
	public String toString()
	{
		return this.purePath;
	}
}
