/*
 * Classifies each root execution path as an entry point tier type and creates one tier for it. The
 * tier is keyed by the type's string form, the label ENTRYPOINT and no host. resolveEntryPointType
 * tests end-user paths first, then browser-state paths, synthetic requests and web requests, and
 * the first match wins. Callbacks for these tiers go to the default handler.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.DefaultTierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierCreationContext;
import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.TierDetectionHandler;
import com.dynatrace.diagnostics.core.analytics.useragent.UserAgentParser;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTagParser;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.google.common.base.Optional;

import java.util.Objects;

public class EntryPointDetector extends AbstractTierDetector {

	private static final String ENTRYPOINT_LABEL = "ENTRYPOINT";
	
	private final TierKeyFactory tierKeyFactory;
	
	public EntryPointDetector(TierKeyFactory tierKeyFactory) {
		this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
	}
	
	@Override
	public Optional<Tier> detectTier(RootExecPathInterface rootExecPath) {
		TierType tierType = resolveEntryPointType(rootExecPath);
		// A tier is returned for every root path, since an unmatched path still resolves to
		// ENTRYPOINT_UNKNOWN.
		return Optional.of(createTier(tierKeyFactory.createTierKey(tierType.toString(), ENTRYPOINT_LABEL, null, tierType), new TierCreationContext(rootExecPath), false));
	}
	
	@Override
	public TierDetectionHandler getTierDetectionHandler() {
		return DefaultTierDetectionHandler.INSTANCE;
	}
	
	/**
	 * Checks whether the given agent is a synthetic agent.
	 * If the user agent attachment is not present on the given epni, {@code false} is returned.
	 */
	private boolean isSyntheticAgent(ExecPathNodeInterface epni) {
		EuActionNodeAttachment eua = epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		   
		if (eua != null) {
			// The user agent string of the end-user action attachment is parsed through the shared
			// parser instance, and its synthetic flag decides the result.
			return UserAgentParser.instance().parse(eua.getUserAgent()).isSynthetic();
		}
		
		return false;
	}

	private TierType resolveEntryPointType(RootExecPathInterface rootExecPath) {
		if (rootExecPath.isEndUserPath()) {
			// Only the first node of the path is inspected for the end-user action attachment.
			if (isSyntheticAgent(rootExecPath.getFirstNode())) {
				return TierType.ENTRYPOINT_SYNTHETICAGENT;
			}
			return TierType.ENTRYPOINT_USER;
		} else if (isBrowserPath(rootExecPath)) {
			return TierType.ENTRYPOINT_BROWSER;
		} else if (isSyntheticRequest(rootExecPath)) {
			return TierType.ENTRYPOINT_SYNTHETICREQUEST;
		} else if (hasWebRequestAttachment(rootExecPath)) {
			return TierType.ENTRYPOINT_WEBREQUEST;
		}
		
		return TierType.ENTRYPOINT_UNKNOWN;
	}
	
	private boolean isSyntheticRequest(RootExecPathInterface rootExecPath) {
		// A request is synthetic when the header tag parser finds the timer name key in the path's
		// HTTP tag.
		return DtHeaderTagParser.hasTags(rootExecPath.getHttpTag(), DtHeaderTag.TIMER_NAME.getKey());
	}
	
	private boolean hasWebRequestAttachment(RootExecPathInterface rootExecPath) {
		return rootExecPath.getFirstNode().getFirstNodeAttachment(WebRequestNodeAttachment.TYPE) != null;
	}
	
	private boolean isBrowserPath(RootExecPathInterface rootExecPath) {
		int purePathState = rootExecPath.getPurePathState();
		// Any one of the three RIA state checks on the path's state value is enough.
		return PurePathState.isRiaSpecial(purePathState) 
				|| PurePathState.isRiaIgnore(purePathState) 
				|| PurePathState.isRiaPath(purePathState);
	}
}
