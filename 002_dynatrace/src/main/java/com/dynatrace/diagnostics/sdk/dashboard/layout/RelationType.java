package com.dynatrace.diagnostics.sdk.dashboard.layout;

/**
 * On which side of its related folder a folder of a dashboard's layout lies.
 */
public enum RelationType {
	LEFT, RIGHT, TOP, BOTTOM
}
