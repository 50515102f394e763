package com.dynatrace.diagnostics.server.shared.actioncenter;

/**
 * Display types of messages shown in the action center.
 */
public enum InformationDisplayType {

	/**
	 * Constants travel between peers by name, so renaming one breaks reading.
	 */
	Retrieving,

	Fixpack,

	Error,

	Warning,

	Information,

	Ok,

	Ignore,

	DontShow

}
