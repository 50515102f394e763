/*
 * Detects external-call and custom tiers at a node by walking its communication-side attachments
 * in ascending priority. For each attachment it asks four helpers in turn: custom tier rules,
 * messaging, web service, then custom external calls. The first helper to return a key ends the
 * search, so later attachments and helpers are not consulted. Tiers from custom rules are created
 * with false as the last createTier argument and the others with true. Callbacks go to the default
 * handler.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DefaultTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRuleEvaluator;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.google.common.base.Optional;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

public class ExternalCallAndCustomTierDetector extends AbstractTierDetector {
	
	private final MessagingTierDetectorHelper messagingHelper; 
	
	private final CustomTierDetectorHelper customTierHelper;
	
	private final CustomExternalCallTierDetectorHelper customExternalCallHelper;
	
	private final WebserviceExternalCallTierDetectorHelper webserviceExternalCallHelper;
	
	public ExternalCallAndCustomTierDetector(TierKeyFactory tierKeyFactory, 
			@Nullable CustomTierRuleEvaluator customTierRuleEvaluator) {
		
		this.messagingHelper = new MessagingTierDetectorHelper(tierKeyFactory);
		
		// The evaluator may be null and is handed unchanged to the custom tier helper.
		this.customTierHelper = new CustomTierDetectorHelper(customTierRuleEvaluator, tierKeyFactory);
		
		this.customExternalCallHelper = new CustomExternalCallTierDetectorHelper(tierKeyFactory);
		
		this.webserviceExternalCallHelper = new WebserviceExternalCallTierDetectorHelper(tierKeyFactory);
	}

	@Override
	public Optional<Tier> detectTier(ExecPathNodeInterface epni) {
		// Cheap pre-check: the node is skipped only when it has no attachments, no external-call
		// API in its repository, and is not a custom external call.
		if (!epni.hasNodeAttachments() && !epni.getApiRepository().hasAnyTransactionFlowExternalCallApi() && !epni.isCustomExternalCall()) {
			return Optional.absent();
		}
		
		List<CommunicationSideAttachment> communicationSideNodeAttachments = epni.getAllNodeAttachments(CommunicationSideAttachment.TYPE);
		// With no communication-side attachment, none of the helpers has any input, whatever the
		// pre-check found.
		if (communicationSideNodeAttachments.isEmpty()) {
			return Optional.absent();
		}
		
		// iterate over nodeAttachments in order of priority.
		for (CommunicationSideAttachment nodeAttachment : sortByPriority(communicationSideNodeAttachments)) {
			
			TierKey tierKey = customTierHelper.detectTier(nodeAttachment);
			if (tierKey != null) {
				return Optional.of(createTier(tierKey, new TierCreationContext(epni), false));
			}
			
			tierKey = messagingHelper.detectTier(nodeAttachment);
			if (tierKey != null) {
				return Optional.of(createTier(tierKey, new TierCreationContext(epni), true));
			}
			
			tierKey = webserviceExternalCallHelper.detectTier(nodeAttachment);
			if (tierKey != null) {
				return Optional.of(createTier(tierKey, new TierCreationContext(epni), true));
			}
		
			tierKey = customExternalCallHelper.detectTier(nodeAttachment, epni);
			if (tierKey != null) {
				return Optional.of(createTier(tierKey, new TierCreationContext(epni), true));
			}
		}
		
		return Optional.absent();
	}

	@Override
	public TierDetectionHandler getTierDetectionHandler() {
		return DefaultTierDetectionHandler.INSTANCE;
	}
	
	private List<CommunicationSideAttachment> sortByPriority(List<CommunicationSideAttachment> attachments) {
		// Sorts the given list in place, lowest priority value first. The sort is stable, so equal
		// priorities keep their original order, and Ints.compare avoids the overflow that
		// subtracting the values could cause. For example, priorities 2 and 1 are visited as 1,
		// then 2.
		Collections.sort(attachments, new Comparator<CommunicationSideAttachment>() {
			@Override
			public int compare(CommunicationSideAttachment o1, CommunicationSideAttachment o2) {
				return Ints.compare(o1.getCommunicationTechnology().priority, o2.getCommunicationTechnology().priority);
			}
		});
		return attachments;
	}

}
