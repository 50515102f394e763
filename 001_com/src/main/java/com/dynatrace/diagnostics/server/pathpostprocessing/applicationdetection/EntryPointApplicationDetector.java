/*
 * Names a path from its entry method. For the first node of a path that has no real application
 * name yet, the fully qualified method name is matched against the entry point patterns built from
 * the UEM configuration, and a match sets the path's application name as a final configured
 * result.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.global.configuration.Technology;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

import javax.annotation.Nonnull;

public class EntryPointApplicationDetector extends UEMConfigApplicationDetector<ApplicationPatternTechnologyFilteredMap<String>> {
	public EntryPointApplicationDetector() {
		// The producer builds a pattern map restricted to Technology.EntryPoint; the detector runs
		// only on the first node and only while the path has the default name or none.
		super(ApplicationDetectionConfigurationCache.Key.ENTRY_POINT, new ApplicationPatternTechnologyFilteredMap.Producer<>(Technology.EntryPoint),
				true /* firstNodeOnly */, true /* defaultApplicationOnly */);
	}

	@Override
	protected boolean isEnabled(final ApplicationPatternTechnologyFilteredMap<String> configuration) {
		return configuration.isEnabled();
	}

	@Override
	protected DetectionResult detectApplication(
			final @Nonnull ProcessibleExecPathNode node,
			final @Nonnull ProcessibleRootExecPath rootExecPath,
			final @Nonnull ApplicationPatternTechnologyFilteredMap<String> configuration,
			final @Nonnull UEMConfig uemConfig, final ApplicationDetectionState detectionState) {

		final String fullyQualifiedMethodName = node.getMetaMethod().getFullyQualifiedName();
		if (fullyQualifiedMethodName != null) {
			// IDENTITY makes the method name itself the value tested against the patterns; a null
			// application leads to NONE.
			final Application app = configuration.detect(ApplicationPatternTechnologyFilteredMap.IDENTITY, fullyQualifiedMethodName);
			if (app != null) {
				rootExecPath.setApplicationName(app.getName());
				// A configured match is reported as final rather than as an auto-detected result.
				return DetectionResult.CONFIGURED_APPLICATION_FINAL;
			}
		}
		return DetectionResult.NONE;
	}
}
