/*
 * Exports each end-user PurePath to an analysis-stream connector as one JSON "useraction" item,
 * plus one "clienterror" item for each client error. For every path the framework calls
 * analyzeExecPathStart, then analyzeExecPathNode once per node, then analyzeExecPathEnd. These
 * calls share per-path state: the first action, the top-frame load action, navigation timing,
 * onload time, and resource attachments split into third-party, CDN and first-party lists.
 * resetState clears that state before and after each path. At the end the state goes to a
 * NewUserAction, whose data is serialized with Jackson and sent through sendItem; the analyzer
 * keeps no result records of its own.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamConnectorDataExportInterface;
import com.dynatrace.diagnostics.analysisstream.api.AnalysisStreamExportItem;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewDefaultPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.W3CResourceMatchingHelper;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.ResolvedSessionBasedPurePathDataProviderImpl;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionCategory;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.global.UEMDomainConfig;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule;
import com.dynatrace.diagnostics.sdk.uem.W3CResourceURLUtils;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ClientError;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExportUserAction;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.codehaus.jackson.map.ObjectMapper;

public class UserActionExportAnalyzer extends NewAbstractPurePathBasedAnalyzer {
	
	public static final String ANALYZER_ID = "UserActionExportAnalyzer";

	private static final Logger logger = Logger.getLogger(UserActionExportAnalyzer.class.getName());
	/**
	 * The flag only gates diagnostic logging; the timeout is compared against a currentTimeMillis
	 * difference in sendItem, so it is in milliseconds.
	 */
	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.purelyticsstream.debuganalyzer", false);
	private static final IntegerDebugProperty timeoutProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.purelyticsstream.analyzer.timeout", 5000);
	
	/**
	 * Set in initialize and null before it; while null, matchesResourceType accepts every
	 * attachment and exported items carry no system profile name.
	 */
	ApplicationConfig applicationConfig;
	private AnalysisStreamConnectorDataExportInterface connector;
	/**
	 * Chooses between a single connector.add call and the bounded tryToAdd retry loop in sendItem.
	 */
	private boolean retryWhenFull;
	private NewUserAction userAction;
	/**
	 * Entry time of the last "_onload_" node seen in the current path, truncated to long; stays 0
	 * when the path has none.
	 */
	private long onloadTime;
	private EuActionNodeAttachment firstAction;
	private EuActionNodeAttachment loadAction;
	private EuNavigationTimingNodeAttachment navigationTiming;
	/**
	 * The three resource lists stay null until a matching attachment arrives, so
	 * analyzeExecPathEnd may pass null lists to NewUserAction.
	 */
	private List<EuThirdPartySummaryNodeAttachment> thirdPartyResources;
	private List<EuThirdPartySummaryNodeAttachment> cdnResources;
	private List<EuThirdPartySummaryNodeAttachment> firstPartyResources;
	private ObjectMapper objectMapper;

	private final UUID analyzerUuid;

	public UserActionExportAnalyzer(AnalyzerParameters parameters, AnalysisStreamConnectorDataExportInterface ascdei, UUID analyzerUuid) {
		// Delegates with retryWhenFull false, so every item goes through connector.add.
		this(parameters, ascdei, analyzerUuid, false);
		
	}

	public UserActionExportAnalyzer(AnalyzerParameters parameters, AnalysisStreamConnectorDataExportInterface connector, UUID analyzerUuid, boolean retryWhenFull) {
		super(parameters);
		this.connector = connector;
		this.retryWhenFull = retryWhenFull;
		objectMapper = new ObjectMapper();
		this.analyzerUuid = analyzerUuid;
		// Resetting here guarantees that userAction is non-null before the first path starts.
		resetState();
	}

	@Override
	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		super.initialize(sessionConfigProvider);
		applicationConfig = sessionConfigProvider.getApplicationConfig();
		if (debugFlag.getValue()) {
			logger.info("analyzer got initialized");
		}
	}

	@Override
	protected void analyzeExecPathStart(RootExecPathInterface repi, ResolvedSessionBasedPurePathDataProvider epip) {
		// The assertion is checked only when assertions are enabled.
		assert repi.isEndUserPath();
		if (debugFlag.getValue()) {
			logger.info("analyzeExecPathStart(), agentId=" + repi.getAgentId() + ", tagId=" + repi.getTagId());
		}
		// Reset before reading, so state left by a path that never reached analyzeExecPathEnd does
		// not leak into this one.
		resetState();
		ExecPathNodeInterface epni = epip.readFirstNode();
		// On this early return firstAction stays null and userAction is not started, yet
		// analyzeExecPathEnd still exports whatever userAction produces.
		if (epni == null){
			if (debugFlag.getValue()) {
				logger.info("skip because first node was null");
			}
			return;
		}
		firstAction = epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		userAction.analyzeExecPathStart(repi, epip);
	}

	@Override
	protected void analyzeExecPathNode(ExecPathNodeInterface epni, ResolvedSessionBasedNodeDataProvider nbnip) {
		// Resource collection and navigation timing run before the action check below, so nodes
		// without an action attachment still contribute resources.
		collectThirdPartyAttachment(epni);
		recordNavigationTiming(epni);
		userAction.analyzeExecPathNode(epni);
		EuActionNodeAttachment actionAttachment = epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (actionAttachment == null) {
			if (debugFlag.getValue()) {
				logger.fine("skip because action attachment was null");
			}
			return;
		}
		if (actionAttachment.getName().equals("_load_")) {
			// Only top-frame "_load_" actions are kept; a later one overwrites an earlier one, so
			// the last one wins.
			if (!actionAttachment.isInSubFrame()) {
				loadAction = actionAttachment;
			}
		}

		if (actionAttachment.getName().equals("_onload_")) {
			// The double entry time is truncated, e.g. 1234.9 becomes 1234; a later "_onload_"
			// node overwrites an earlier one.
			this.onloadTime = (long) epni.getEntryTime();
		}
	}

	@Override
	protected void analyzeExecPathEnd(RootExecPathInterface repi, ResolvedSessionBasedPurePathDataProvider epip) {
		assert repi.isEndUserPath();
		userAction.analyzeExecPathEnd(firstAction, loadAction, thirdPartyResources, cdnResources, firstPartyResources,
				navigationTiming, onloadTime);
		// Export must run before resetState, because it reads userAction and its client errors.
		exportUserAction();
		resetState();
	}

	private void recordNavigationTiming(ExecPathNodeInterface epni) {
		// Only the first node that carries a PAGELOAD action and a navigation timing other than
		// UNAVAILABLE is recorded; any later ones are ignored.
		if (navigationTiming == null) {
			EuActionNodeAttachment action = epni.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
			if (action != null) {
				EuNavigationTimingNodeAttachment navTiming = epni
						.getFirstNodeAttachment(EuNavigationTimingNodeAttachment.TYPE);
				if (navTiming != null
						&& navTiming.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
					if (action.getActionCategory() == EuActionCategory.PAGELOAD) {
						navigationTiming = navTiming;
					}
				}
			}
		}
	}

	private void collectThirdPartyAttachment(ExecPathNodeInterface epni) {
		EuThirdPartySummaryNodeAttachment tpAttach = epni.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
		if (tpAttach == null) {
			// this node does not have an attachment, so nothing to do here
			return;
		}

		List<EuThirdPartySummaryNodeAttachment> targetList;
		// The checks run in the order ThirdParty, CDN, FirstParty. With applicationConfig null the
		// first check always matches, so every attachment lands in thirdPartyResources. An
		// attachment with a null domain fails all three checks and is dropped.
		if (matchesResourceType(tpAttach, epni, ResourceDomainRule.W3CResourceType.ThirdParty)) {
			if (thirdPartyResources == null) {
				thirdPartyResources = new ArrayList<>();
			}
			targetList = thirdPartyResources;
		} else if (matchesResourceType(tpAttach, epni, ResourceDomainRule.W3CResourceType.CDN)) {
			if (cdnResources == null) {
				cdnResources = new ArrayList<>();
			}
			targetList = cdnResources;
		} else if (matchesResourceType(tpAttach, epni, ResourceDomainRule.W3CResourceType.FirstParty)) {
			if (firstPartyResources == null) {
				firstPartyResources = new ArrayList<>();
			}
			targetList = firstPartyResources;
		} else {
			return;
		}

		// The target list is created before this check, so it may exist but stay empty; e.g. a
		// node with entry 10.0 and exit 5.0 is skipped.
		if(epni.getEntryTime()>=0.0 && epni.getExitTime()>=0.0 && epni.getEntryTime()<=epni.getExitTime())
			targetList.add(tpAttach);
	}

	private void resetState() {
		userAction = new NewUserAction();
		firstAction = null;
		loadAction = null;
		thirdPartyResources = null;
		firstPartyResources = null;
		cdnResources = null;
		navigationTiming = null;
		onloadTime = 0;
	}

	private void exportUserAction() {
		AnalysisStreamExportItem item = new AnalysisStreamExportItem(analyzerUuid);
		ExportUserAction uaData = userAction.getUserActionData();
		
		//errorOnly user actions do not provide enough information
		if(uaData == null || userAction.isErrorOnly()) {
		}else{
			try {
				// A serialization failure logs and returns, which also skips every client error of
				// this path.
				item.setJson(objectMapper.writeValueAsString(uaData));
			} catch (Exception e) {
				logger.severe("Exception while mapping user action: " + e.getMessage());
				return;
			}
			// The id is agentId_tagId, e.g. agent 7 and tag 42 give "7_42"; the visit id becomes
			// the parent.
			item.setId(Long.toString(uaData.getAgentId()) + "_" + Long.toString(uaData.getTagId()));
			item.setTimeStamp(uaData.getStartTime());
			item.setType("useraction");
			if (applicationConfig != null)
				item.setSysProfileName(applicationConfig.getName());
			item.setParent(Long.toString(uaData.getVisitId()));
	
			sendItem(item);
		}
		// The counter makes client error ids unique within a path: "7_42_0", "7_42_1" and so on.
		int i = 0;
		for (ClientError cce : userAction.getClientErrors()) {
			AnalysisStreamExportItem item2 = new AnalysisStreamExportItem(analyzerUuid);
			ObjectMapper objectMapper2 = new ObjectMapper();
			try {
				item2.setJson(objectMapper2.writeValueAsString(cce));
			} catch (Exception e) {
				logger.severe("Exception while mapping client error: " + e.getMessage());
				// Returning here drops this client error and all remaining ones.
				return;
			}
			item2.setId(Long.toString(cce.getAgentId()) + "_" + Long.toString(cce.getTagId()) + "_" + Integer.toString(i++));
			item2.setTimeStamp(cce.getStartTime());
			item2.setType("clienterror");
			if (applicationConfig != null)
				item2.setSysProfileName(applicationConfig.getName());
			item2.setParent(Long.toString(cce.getVisitId()));
	
			sendItem(item2);
		}
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return Collections.<AbstractFilterCriterion>singleton(new EndUserPathMetaInfoFilterCriterion(true, false, false));
	}

	/**
	 * Checks if the given attachment represents the same resource type as the passed type.
	 * @param tpAttach the {@link EuThirdPartySummaryNodeAttachment} to check
	 * @param type the {@link ResourceDomainRule.W3CResourceType} to check
	 * @return true if both sides of the check match, or if no application config is available
	 */
	private boolean matchesResourceType(EuThirdPartySummaryNodeAttachment tpAttach, ExecPathNodeInterface epni, ResourceDomainRule.W3CResourceType type) {
		if (applicationConfig == null) {
			return true;
		} else if (tpAttach.getDomain() == null) {
			// guard against attachments without a domain
			return false;
		} else {
			// The type is resolved again for each check, so one attachment may be resolved up to
			// three times.
			return type == resolveResourceType(tpAttach, epni);
		}
	}

	/**
	 * Find out which resource type this attachment belongs to.
	 * @param attachment the attachment we want to resolve
	 * @return the resource type that matches
	 */
	private ResourceDomainRule.W3CResourceType resolveResourceType(EuThirdPartySummaryNodeAttachment attachment, ExecPathNodeInterface epni) {
		// Called only when applicationConfig is non-null. The attachment's domain value is reduced
		// to a domain, then matched against the configured third-party domain rules and the root
		// domain of the path's node.
		UEMDomainConfig domainConfig = applicationConfig.getUEMConfig().getUEMDomainConfig();
		final String domain = W3CResourceURLUtils.getDomainFromURL(attachment.getDomain());
		
		return (W3CResourceURLUtils.getResourceDomainMatching(domain, domainConfig.getThirdPartyDomains(), W3CResourceMatchingHelper.getRootDomain(epni)));
	}

	@Override
	public NewPathAnalyzerDataRequirement getPathDataRequirement() {
		// Every sub-path and node is passed on. Path resolution reads only the first node and
		// business transaction data. Node resolution loads attachments and returns null, so
		// analyzeExecPathNode receives a null provider, which it never uses.
		return new NewDefaultPathAnalyzerDataRequirement() {

			@Override
			public boolean passSubPaths(RootExecPathInterface root, SessionBasedPurePathDataProvider pathData) throws IOException {
				return true;
			}

			@Override
			public boolean passNodes(ExecPathInterface epip, SessionBasedNodeDataProvider nbnip, boolean flag) throws IOException {
				return true;
			}

			@Override
			public SessionReadingOptions getDeserializationOptions() {
				return new SessionReadingOptions(true, false, false, false, false, true);
			}

			@Override
			public ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface repi, SessionBasedPurePathDataProvider provider) throws IOException {
				return new ResolvedSessionBasedPurePathDataProviderImpl(provider.getProductVersion(), provider.readFirstNode(), null, null, null, provider.readBusinessTransactionData(), null);
			}

			@Override
			public ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface epi, SessionBasedNodeDataProvider provider) throws IOException {
				provider.readNodeAttachments();
				return null;
			}

			@Override
			public ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider) throws IOException {
				provider.readNodeAttachments();
				return null;
			}
		};
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> getRecords() {
		// Results go to the connector, not to analyzer records, so none are reported.
		return Collections.emptyList();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}

	@Override
	public boolean previewAnalysisResult() {
		return false;
	}
	
	private void sendItem(AnalysisStreamExportItem item) {
		
		// Each attempt is followed by a 100 ms pause until the timeout elapses; the default of
		// 5000 gives about 50 attempts. The do-while makes at least one attempt even with a zero
		// timeout. After the timeout the item is dropped, and the warning is logged only in debug
		// mode.
		if(retryWhenFull) {
			final long startTime = System.currentTimeMillis();
			do {
				if (connector.tryToAdd(item)) {
					return;
				} else {
					Uninterruptibles.sleepUninterruptibly(100, TimeUnit.MILLISECONDS);
				}
			} while((System.currentTimeMillis() - startTime) < timeoutProperty.getValue());
			
			if (debugFlag.getValue()) {
				logger.warning("addToConnector() ran into timeout!");
			}
		} else {
			connector.add(item);
		}
	}

}
