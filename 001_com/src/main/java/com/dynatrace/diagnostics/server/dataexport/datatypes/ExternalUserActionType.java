/*
 * The single user action kind defined here: Load.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public enum ExternalUserActionType {
	Load
}
