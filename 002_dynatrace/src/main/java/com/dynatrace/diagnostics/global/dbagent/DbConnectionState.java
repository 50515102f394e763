package com.dynatrace.diagnostics.global.dbagent;

/**
 * State found when a database agent's connection settings are checked.
 */
public enum DbConnectionState {
	UNEXPECTED_ERROR;
}
