/*
 * Checks that two corruption reasons added to a mobile attachment leave every bit of a third
 * reason unset.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BaseAttachmentTest {

	@Test
	void combinedReasonsStayApartFromOtherReasons() {
		MobileBasicInfoAttachment attachment = new MobileBasicInfoAttachment();
		attachment.addCorruptionReason(CompletenessState.TRUNCATED);
		attachment.addCorruptionReason(CompletenessState.SUBPATH_TIMEOUT);

		// An AND of zero means the combined value shares no bit with that reason.
		assertEquals(0, attachment.getCorruptionReason() & CompletenessState.FAILED_ATTACHMENT_DATA_RESOLUTION);
	}
}
