/*
 * Three visit kinds: real user, robot and synthetic.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public enum ExternalVisitType {
	REAL_USER, ROBOT, SYNTHETIC
}
