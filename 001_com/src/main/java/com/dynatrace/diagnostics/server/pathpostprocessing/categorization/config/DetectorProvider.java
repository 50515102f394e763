package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

/**
 * Provides the path category detectors of an application within a system profile.
 */
public interface DetectorProvider {
	/**
	 * Profile name comes first, then application name; both are plain strings, so swapped
	 * arguments still compile.
	 */
	List<PathCategoryDetector> getDetectors(String profileName, String applicationName);
}
