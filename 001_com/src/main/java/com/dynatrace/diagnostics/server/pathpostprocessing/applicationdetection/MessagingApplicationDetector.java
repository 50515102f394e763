/*
 * Names a path from messaging nodes. For each node with a messaging attachment, on a path still
 * without a real name, the destination and queue manager names are pulled out through
 * fieldExtractor and checked against the messaging patterns built from the UEM configuration; a
 * hit sets the path's application name as a final configured result. The attachment type passed to
 * the base class selects which node data arrives here.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.applicationdetection;

import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.global.configuration.Technology;
import com.dynatrace.diagnostics.global.configuration.TechnologyField;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public class MessagingApplicationDetector extends
		AttachmentBasedApplicationAutoDetector<MessagingNodeAttachment, ApplicationPatternTechnologyFilteredMap<MessagingNodeAttachment>> {
	public MessagingApplicationDetector() {
		// Any node may match, not only the first, but only while the path keeps the default name
		// or none.
		super(MessagingNodeAttachment.TYPE, ApplicationDetectionConfigurationCache.Key.MESSAGING, new ApplicationPatternTechnologyFilteredMap.Producer<>(
				Technology.Messaging), false /* firstNodeOnly */, true /* defaultApplicationOnly */);
	}

	@Override
	protected boolean isEnabled(final ApplicationPatternTechnologyFilteredMap<MessagingNodeAttachment> configuration) {
		return configuration.isEnabled();
	}

	@Override
	protected DetectionResult detectApplication(
			final ProcessibleExecPathNode node,
			final MessagingNodeAttachment messagingNodeAttachment,
			final ProcessibleRootExecPath rootExecPath,
			final ApplicationPatternTechnologyFilteredMap<MessagingNodeAttachment> configuration,
			final UEMConfig uemConfig, final ApplicationDetectionState detectionState) {
		// fieldExtractor supplies the attachment's value for each technology field; a null
		// application yields NONE.
		final Application app = configuration.detect(fieldExtractor, messagingNodeAttachment);
		if (app != null) {
			rootExecPath.setApplicationName(app.getName());
			return DetectionResult.CONFIGURED_APPLICATION_FINAL;
		}
		return DetectionResult.NONE;
	}

	/**
	 * Static and shared by all instances. Maps MessagingDestination to the destination name and
	 * MessagingQueueManager to the queue manager name; every other field yields null, so patterns
	 * on other fields get no value from messaging nodes.
	 */
	private static final ApplicationPatternTechnologyFilteredMap.FieldValueExtractor<MessagingNodeAttachment> fieldExtractor = new ApplicationPatternTechnologyFilteredMap.FieldValueExtractor<MessagingNodeAttachment>() {
		@Override
		public String extract(TechnologyField field, MessagingNodeAttachment input) {
			switch (field) {
			case MessagingDestination:
				return input.getDestinationName();
			case MessagingQueueManager:
				return input.getQueueManagerName();
			default:
				return null;
			}
		}
	};
}
