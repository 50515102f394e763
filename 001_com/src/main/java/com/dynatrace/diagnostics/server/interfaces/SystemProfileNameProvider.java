/*
 * Maps a system profile id string to its profile name.
 */
package com.dynatrace.diagnostics.server.interfaces;

public interface SystemProfileNameProvider {

	public String getSystemProfileName(String sysprofileId);
}
