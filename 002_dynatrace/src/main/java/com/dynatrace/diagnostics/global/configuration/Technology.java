package com.dynatrace.diagnostics.global.configuration;

/**
 * What an {@link ApplicationPattern} is matched against: the URI of a web request, the
 * application id of a mobile app, the entry point of a path, or a messaging destination.
 */
public enum Technology {
	WebRequest,
	Mobile,
	EntryPoint,
	Messaging
}
