package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.util.modern.Version;

import javax.annotation.Nonnull;

/**
 * What filters must know of the PurePaths they are matched against: the version of the session
 * that holds them (criteria that need a newer session leave the view).
 */
public class PathMatcherMetaData {

	private final Version sessionVersion;

	public PathMatcherMetaData(@Nonnull Version sessionVersion) {
		this.sessionVersion = sessionVersion;
	}

	@Nonnull
	public Version getSessionVersion() {
		return sessionVersion;
	}
}
