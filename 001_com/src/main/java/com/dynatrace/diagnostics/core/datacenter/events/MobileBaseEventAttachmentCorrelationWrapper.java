/*
 * Groups the three attachments produced for one mobile event, namely the event attachment, the
 * session's basic info and the correlation data, so MobileBeaconParser.parseEventData can return
 * them as one value. Values are fixed at construction and there are no setters.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBaseEventAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileBasicInfoAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.uem.mobile.MobileCorrelationEventAttachment;

public class MobileBaseEventAttachmentCorrelationWrapper {
	private MobileBaseEventAttachment mobileBaseEventAttachment = null;
	private MobileBasicInfoAttachment mobileBasicInfoAttachment = null;
	private MobileCorrelationEventAttachment mobileCorrelationAttachment = null;

	/**
	 * Stores the three references as passed, without checks, so any of them can be null;
	 * parseEventData passes the caller's basicInfo through unchanged.
	 */
	public MobileBaseEventAttachmentCorrelationWrapper(MobileBaseEventAttachment mobileBaseEventAttachment,
			MobileBasicInfoAttachment mobileBasicInfoAttachment, MobileCorrelationEventAttachment mobileCorrelationAttachment) {
		this.mobileBaseEventAttachment = mobileBaseEventAttachment;
		this.mobileBasicInfoAttachment = mobileBasicInfoAttachment;
		this.mobileCorrelationAttachment = mobileCorrelationAttachment;
	}

	public MobileBaseEventAttachment getMobileBaseEventAttachment() {
		return mobileBaseEventAttachment;
	}

	public MobileBasicInfoAttachment getMobileBasicInfoAttachment() {
		return mobileBasicInfoAttachment;
	}

	public MobileCorrelationEventAttachment getMobileCorrelationAttachment() {
		return mobileCorrelationAttachment;
	}
}
