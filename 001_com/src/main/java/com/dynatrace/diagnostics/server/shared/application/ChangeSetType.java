/*
 * Tags each kind of application change set so merges can recognize their own kind.
 */
package com.dynatrace.diagnostics.server.shared.application;

public enum ChangeSetType {
	Api,
	AutoSubscription,
	GenericAgentProperty,
	Gomez,
	SensorPackImport;
}
