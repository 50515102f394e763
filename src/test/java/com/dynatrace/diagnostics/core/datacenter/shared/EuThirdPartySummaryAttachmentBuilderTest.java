/*
 * Builds a third party summary for one domain from two script resources and one image resource. It
 * expects a script count with network timing of 2, so the image is not counted among the scripts.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The third party summary of a domain counts its scripts apart from its images.
 */
class EuThirdPartySummaryAttachmentBuilderTest {

	@Test
	void scriptSummaryCountsTheScripts() {
		EuThirdPartySummaryAttachmentBuilder builder = new EuThirdPartySummaryAttachmentBuilder("cdn.example.com");
		builder.addResource(EuResourceType.SCRIPT, new EuResourceTimingNodeAttachment());
		builder.addResource(EuResourceType.SCRIPT, new EuResourceTimingNodeAttachment());
		builder.addResource(EuResourceType.IMAGE_TAG, new EuResourceTimingNodeAttachment());

		EuThirdPartySummaryNodeAttachment summary = builder.build();
		assertEquals(2, summary.getScriptWithNetworkTiming());
	}
}
