/*
 * Copies the timing numbers of one user action out of its action attachment and its
 * navigation-timing attachment into final fields, so the export keeps fixed values. Action data
 * (error count and client, network and server durations) and navigation timing (redirect through
 * processing) come from the two attachments independently.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;

class NodeTimingSnapshot {

	final int clientErrorCount;
	final double clientDuration;
	final double networkDuration;
	final double serverDuration;
	
	/**
	 * Navigation-timing durations are kept as ints, unlike the action durations above, which are
	 * doubles.
	 */
	final int redirectDuration;
	final int domainLookupDuration;
	final int connectDuration;
	final int secureConnectDuration;
	final int requestDuration;
	final int responseDuration;
	final int processingDuration;
	
	// values are -1 when the corresponding attachment is missing
	public NodeTimingSnapshot(EuActionNodeAttachment actionAttachment, EuNavigationTimingNodeAttachment navigationTimingAttachment) {
		// Each attachment is checked on its own, so a snapshot can hold real action values next to
		// -1 navigation values, or the reverse.
		if(actionAttachment != null) {
			clientErrorCount = actionAttachment.getClientErrorCount();			
			clientDuration = actionAttachment.getClientDuration();
			networkDuration = actionAttachment.getNetworkDuration();
			serverDuration = actionAttachment.getServerDuration();
		} else {
			clientErrorCount = -1;
			clientDuration = -1;
			networkDuration = -1;
			serverDuration = -1;
		}
		
		if(navigationTimingAttachment != null) {
			redirectDuration = navigationTimingAttachment.getRedirectDuration();
			domainLookupDuration = navigationTimingAttachment.getDomainLookupDuration();
			connectDuration = navigationTimingAttachment.getConnectDuration();
			secureConnectDuration = navigationTimingAttachment.getSecureConnectDuration();
			requestDuration = navigationTimingAttachment.getRequestDuration();
			responseDuration = navigationTimingAttachment.getResponseDuration();
			processingDuration = navigationTimingAttachment.getProcessingDuration();
		} else {
			redirectDuration = -1;
			domainLookupDuration = -1;
			connectDuration = -1;
			secureConnectDuration = -1;
			requestDuration = -1;
			responseDuration = -1;
			processingDuration = -1; 
		}
	}
}
