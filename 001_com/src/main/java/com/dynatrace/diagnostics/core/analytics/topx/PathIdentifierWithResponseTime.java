/*
 * Pairs a path identifier with a response time as an immutable, package-private value holder whose
 * toString prints both fields.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.global.PathIdentifier;

class PathIdentifierWithResponseTime {
	final PathIdentifier pathIdentifier;
	final double responseTime;

	public PathIdentifierWithResponseTime(PathIdentifier pathIdentifier, double responseTime) {
		this.pathIdentifier = pathIdentifier;
		this.responseTime = responseTime;
	}

	@Override
	public String toString() {
		return "PathIdentifierWithResponseTime [pathIdentifier=" + pathIdentifier + ", responseTime=" + responseTime + "]";
	}
}
