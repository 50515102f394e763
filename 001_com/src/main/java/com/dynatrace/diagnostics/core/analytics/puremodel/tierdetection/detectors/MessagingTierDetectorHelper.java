/*
 * Builds messaging external-call tier keys from caller-side messaging attachments. It returns null
 * for anything else, so the caller can try other helpers.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

import java.util.Objects;

public class MessagingTierDetectorHelper {
	
	private static final String EXTERNALCALL_LABEL = "EXTERNALCALL";
	
	private static final String MESSAGING_LABEL = "MESSAGING";
	
	private final TierKeyFactory tierKeyFactory;
	
	public MessagingTierDetectorHelper(TierKeyFactory tierKeyFactory) {
		this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
	}
	
	public TierKey detectTier(CommunicationSideAttachment nodeAttachment) {
		if (nodeAttachment.getCommunicationTechnology() == CommunicationSideAttachment.CommunicationTechnology.Messaging) {
			// The cast relies on every attachment that reports the Messaging technology being a
			// MessagingNodeAttachment.
			MessagingNodeAttachment messagingNodeAttachment = (MessagingNodeAttachment) nodeAttachment;
			
			// side 0 is the caller side
			if (messagingNodeAttachment.getCommunicationSide() == 0) {
				String destination = messagingNodeAttachment.getDestinationName();
				// The destination name fills the host part of the key, so each destination gives a
				// distinct set of key inputs under the fixed MESSAGING and EXTERNALCALL labels.
				return tierKeyFactory.createTierKey(MESSAGING_LABEL, EXTERNALCALL_LABEL, destination, TierType.EXTERNALCALL_MESSAGING);
			}
		}
		
		return null;
	}
	
}
