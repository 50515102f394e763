/*
 * Agent upgrade choice; DEFAULT means not given, and only YES or NO parse, ignoring case.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

public enum UpgradeAgents {
	DEFAULT, YES, NO;

	public static UpgradeAgents parseFrom(String value) {
		if(YES.toString().equalsIgnoreCase(value)) {
			return YES;
		}
		if(NO.toString().equalsIgnoreCase(value)) {
			return NO;
		}
		throw new IllegalArgumentException("Invalid value for UpgradeAgents: " + value);
	}
}
