/*
 * Turns each end-user root execution path into page action measurements, one path at a time.
 * analyzeExecPathStart resets the per-path state and reads the first node's action attachment.
 * analyzeExecPathNode, called per node, feeds the tree analyzer and collects summary, navigation
 * timing, value and resource timing attachments into fields, while analyzeSubPathStart records the
 * sub path ids already seen. analyzeExecPathEnd completes the root action, assigns its action
 * group baseline and zones, and builds a template measure from the root and load actions. It then
 * hands that template to a MeasureMatcher2 with this analyzer as listener, so each candidate
 * measure goes through match() and evaluate(), which read the collected fields into a StatCounter.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.EndUserRootPath;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionCategory;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureAnalyzerBase;
import com.dynatrace.diagnostics.core.realtime.analyzers.MeasureMatcher2;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure.Category;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure.DurationType;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure.ResourceType;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule.W3CResourceType;
import com.dynatrace.diagnostics.sdk.uem.W3CResourceURLUtils;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.modern.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class is both the analyzer and its own match listener, so the evaluate methods read the same
 * fields that the path callbacks fill. Every analyzeExecPathStart overwrites those fields, so
 * calls for two different paths must not interleave on one instance.
 */
public class RealtimeEndUserPageActionAnalyzer extends MeasureAnalyzerBase<EndUserPageActionMeasure> implements MeasureMatcher2.MatchListener {

	protected static final Logger LOG = Logger.getLogger(RealtimeEndUserPageActionAnalyzer.class.getName());

	/**
	 * Replaced at the end of every analyzed path by a new matcher built from that path's template
	 * measure.
	 */
	private MeasureMatcher2<EndUserPageActionMeasure> measureAnalyzer = null;
	/**
	 * Fixed record built in the constructor, with no host name, no agent group and id 1. It is the
	 * agent passed to matchAgentMeasures for every path.
	 */
	private final AgentRecord agentRecord;
	private String applicationName;
	private VisitInterface visit = null;
	private final EndUserPageActionTreeAnalyzer treeAnalyzer;
	private boolean mobileNative;
	/**
	 * These three lists are created lazily by collectThirdPartySummary and set back to null at
	 * path end. Null means no attachment of that class was kept, and the evaluators then return
	 * false.
	 */
	private List<EuThirdPartySummaryNodeAttachment> thirdPartySummaries;
	private List<EuThirdPartySummaryNodeAttachment> cdnSummaries;
	private List<EuThirdPartySummaryNodeAttachment> firstPartySummaries;
	/**
	 * The first usable navigation timing found on a page-load action node. Only this one is copied
	 * into the root attachment and read by the request start, document done and document
	 * interactive evaluators.
	 */
	private EuNavigationTimingNodeAttachment navigationTiming;
	/**
	 * Every navigation timing whose type is not UNAVAILABLE, from any action node of the path. The
	 * per-phase evaluators add one sample per entry. It is cleared at path start, not at path end.
	 */
	private final List<EuNavigationTimingNodeAttachment> navigationTimings = new ArrayList<>();
	private List<EuResourceTimingNodeAttachment> resourceTimings = new ArrayList<>();
	/**
	 * Bandwidth from the first node's action attachment, in kilobits, or -1 when there is no such
	 * attachment; see getBandwidthBytes.
	 */
	private double bandwidth;
	private EndUserRootPath rootPath;
	/**
	 * Path ids of the sub paths already walked. analyzeExecPathEnd uses them so that a linked web
	 * request whose path was already traversed is not analyzed twice.
	 */
	private final Set<PathIdentifier> visitedPathIds = new HashSet<>();
	/**
	 * Created on the first value attachment and set back to null at path end, so null simply means
	 * none was seen.
	 */
	private Set<EuValueNodeAttachment> valueAttachments = null;
	private double responseTime;
	private boolean mobileCrash;
	private ApplicationConfig applicationConfig;
	/**
	 * The value -1 marks a duration that is not yet computed. The client, server and network
	 * evaluators compute it on first use and cache it for the rest of the path.
	 */
	private double clientDuration = -1;
	private double serverDuration = -1;
	private double networkDuration = -1;
	private Zone userExperienceZone;
	private Zone performanceZone;
	private VisitStore visitStore;
	/**
	 * Action group matchers keyed by application name. setApplicationConfig replaces the map with
	 * an empty one. A name that falls back to the default application is not stored under its own
	 * name, so each call for it repeats the lookups.
	 */
	private Map<String, List<ActionGroupMatcher>> actionGroupCache = new HashMap<>(16);
	private static final List<ActionGroupMatcher> emptyActionGroups = Collections.unmodifiableList(new ArrayList<ActionGroupMatcher>(0));
	/**
	 * Domain of the first node's action attachment. It is set in analyzeExecPathStart only when
	 * that attachment exists, and it is passed as the applicationName argument of the resource
	 * domain resolution.
	 */
	private String firstNodeDomain;

	/**
	 * The tree analyzer owns the root and load actions; this class only reads them through the two
	 * getters below.
	 */
	public void setRootAction(EndUserPageAction rootAction) {
		treeAnalyzer.setRootAction(rootAction);
	}

	private EndUserPageAction getRootAction() {
		return treeAnalyzer.getRootAction();
	}

	private EndUserPageAction getLoadAction() {
		return treeAnalyzer.getLoadAction();
	}

	/**
	 * The tree analyzer works on the call stack of the given context. applicationConfig may be
	 * null. In that case summary classification accepts every attachment, no global summaries are
	 * added and no action groups are found.
	 */
	public RealtimeEndUserPageActionAnalyzer(CallStackContext cc, ApplicationConfig applicationConfig) {
		super(cc, "Page Actions", new EndUserPageActionMeasure());
		this.treeAnalyzer = new EndUserPageActionTreeAnalyzer(cc.getCallStack());
		this.applicationConfig = applicationConfig;
		agentRecord = new AgentRecord() {
			@Override
			public String getHostName() {
				return null;
			}

			@Override
			public AgentGroupReference getAgentGroup() {
				return null;
			}

			@Override
			public int getId() {
				return 1;
			}

		};
	}

	/**
	 * Only analyzers built with a VisitStore report user experience and page info at path end.
	 */
	public RealtimeEndUserPageActionAnalyzer(CallStackContext cc, ApplicationConfig applicationConfig, VisitStore visitStore) {
		this(cc, applicationConfig);
		this.visitStore = visitStore;
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath executionPath) {
		treeAnalyzer.analyzeExecPathStart(executionPath);

		responseTime = executionPath.getPurePathResponseTime();
		applicationName = ApplicationNameBeautifier.getApplicationName(executionPath);
		visit = executionPath.getVisit();
		// Defaults for a path whose first node has no action attachment: unknown bandwidth, not
		// mobile, no crash, and all three durations still to be computed.
		bandwidth = -1;
		mobileNative = false;
		mobileCrash = false;
		clientDuration = -1;
		serverDuration = -1;
		networkDuration = -1;

		if (executionPath.getFirstNode() != null) {
			EuActionNodeAttachment actionAttachment = executionPath.getFirstNode().getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
			if (actionAttachment != null) {
				this.firstNodeDomain = actionAttachment.getDomain(false);
				if (actionAttachment.isEndVisitActionType()) {
					return false;
				}

				mobileNative = actionAttachment.isMobileNative();
				mobileCrash = actionAttachment.isMobileCrash();
				bandwidth = actionAttachment.getBandwidth();
			}
		}

		// The timing collections refer to the previous path until they are cleared here, because
		// analyzeExecPathEnd does not clear them.
		navigationTiming = null;
		navigationTimings.clear();

		resourceTimings.clear();

		visitedPathIds.clear();

		this.userExperienceZone = Zone.UNKNOWN;
		this.performanceZone = Zone.UNKNOWN;

		// rootPath is nulled at every path end, so a path that is not an EndUserRootPath leaves it
		// null. analyzeExecPathEnd then takes its no-PurePath branch.
		if (executionPath instanceof EndUserRootPath) {
			this.rootPath = (EndUserRootPath) executionPath;
		}
		return true;
	}

	/**
	 * Try to load and analyze the Action Group Baseline to a given node
	 */
	public void analyzeActionNodePerformanceBaseline(VisitInterface visit, EndUserPageAction action, EndUserPageAction loadAction) {
		// The groups are tried in list order and the first one that matches wins. Its name, Apdex
		// threshold and type are copied onto the action's attachment. If none matches, the
		// attachment keeps whatever baseline it already had.
		if (action != null) {
			final EuActionNodeAttachment actionAttachment = action.attachment;
			if (actionAttachment != null) {
				List<ActionGroupMatcher> sortedActionGroups = getActionGroups(applicationName);
				for (ActionGroupMatcher actionGroup : sortedActionGroups) {
					// The group name is logged only when this logger's own level is set to FINER.
					if (LOG.getLevel() == Level.FINER) {
						ActionGroupConfig groupConfig = actionGroup.getConfig();
						LOG.finer("analyzeActionNodePerformanceBaseline >> checking Action Group: [" + groupConfig.getName() + "]");
					}
					if (actionGroup.matches(visit, action, loadAction)) {
						ActionGroupConfig matchingGroupConfig = actionGroup.getConfig();
						actionAttachment.setActionGroupName(matchingGroupConfig.getName());
						actionAttachment.setActionGroupPerformanceBaseline(matchingGroupConfig.getApdexThreshold());
						actionAttachment.setActionGroupType(matchingGroupConfig.getType());
						return;
					}
				}
			}
		}
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath subExecPath, ProcessibleExecPathNode host) {
		// Recording the id here lets analyzeExecPathEnd recognise linked paths that were already
		// traversed as sub paths.
		visitedPathIds.add(subExecPath.getPathIdentifier());
	}

	@Override
	public void analyzeExecPathEnd() {
		// Each non-empty summary list gets its aggregate appended before matching, so the summary
		// evaluators iterate over that aggregate entry as well. Its total duration is also copied
		// onto the root attachment.
		EuThirdPartySummaryNodeAttachment att = addGlobalSummary(thirdPartySummaries);
		if (att != null) {
			getRootAction().attachment.setThirdPartyTotalDuration(att.getTotalDuration());
		}

		att = addGlobalSummary(cdnSummaries);
		if (att != null) {
			getRootAction().attachment.setCdnTotalDuration(att.getTotalDuration());
		}

		att = addGlobalSummary(firstPartySummaries);
		if (att != null) {
			getRootAction().attachment.setFirstPartyTotalDuration(att.getTotalDuration());
		}

		EndUserPageAction rootAction = getRootAction();
		EndUserPageAction loadAction = getLoadAction();

		if (rootAction != null) {
			boolean noPurePath = false;
			// Without a PurePath the durations come from the root attachment as stored. The lazy
			// evaluators then compute only those whose stored value is -1, and the attachment
			// values are not overwritten afterwards.
			if (rootPath == null) {
				// there is no Pure Path for this PageAction
				noPurePath = true;
				clientDuration = rootAction.attachment.getClientDuration();
				serverDuration = rootAction.attachment.getServerDuration();
				networkDuration = rootAction.attachment.getNetworkDuration();
			} else {
				// visitedPathIds.add returns false for a downlink path already seen, either as a
				// sub path or as an earlier link. Each web request is therefore analyzed only
				// once.
				for (RootExecPathInfoForUemCorrelationInterface link : rootPath.getLinkedPathsInfos()) {
					EndUserPageWebRequest webRequest = link.getTransactionAttachment(EndUserPageWebRequest.class);
					if (webRequest != null) {
						boolean firstVisit = visitedPathIds.add(link.getLink().getDownlinkPathIdentifier());
						if (firstVisit) {
							treeAnalyzer.analyzeWebRequest(webRequest);
						}
					}
				}

				rootAction.purePathStart = rootPath.getPurePathStartTime();
			}
			// This must run before calculateZones, which reads the baseline it sets as the
			// perception threshold.
			analyzeActionNodePerformanceBaseline(visit, rootAction, loadAction);

			calculateZones(bandwidth, rootAction);

			// Template measure for this path. Action name and type and the source page come from
			// the root action, and the target page comes from the load action when there is one,
			// otherwise from the root action. Measures are matched against these patterns.
			final EndUserPageActionMeasure eupam = new EndUserPageActionMeasure();

			final ActionMatcher actionMatch = eupam.getActionMatch();
			actionMatch.getNameMatcher().setPattern(rootAction.attachment.getName());
			actionMatch.getTypeMatcher().setPattern(rootAction.attachment.getType());

			eupam.getSourcePageMatch().getTitleMatcher().setPattern(rootAction.attachment.getSourceTitle());
			eupam.getSourcePageMatch().getUriMatcher().setPattern(rootAction.attachment.getPathWithoutQuery(true));
			eupam.getSourcePageMatch().getQueryMatcher().setPattern(rootAction.attachment.getQuery(true));

			final EuActionNodeAttachment attachment;

			// For a plain page load without a separate load action, the root action also serves as
			// the target page.
			if (loadAction == null) {
				attachment = rootAction.attachment;
			} else {
				attachment = loadAction.attachment;
			}

			eupam.getTargetPageMatch().getTitleMatcher().setPattern(attachment.getTitle());
			eupam.getTargetPageMatch().getUriMatcher().setPattern(attachment.getPathWithoutQuery(false));
			eupam.getTargetPageMatch().getQueryMatcher().setPattern(attachment.getQuery(false));

			// source title of the page load belonging to the action
			rootAction.attachment.setLoadActionTitle(attachment.getSourceTitle());
			
			// The analyzer is passed as the match listener, and match() is that listener method.
			// Matching runs before the durations below are written, so the evaluators rely on the
			// cached duration fields.
			measureAnalyzer = new MeasureMatcher2<EndUserPageActionMeasure>(eupam, systemIdProvider, this);
			measureAnalyzer.matchAgentMeasures(agentRecord, applicationName, this);

			//server and client time cannot be calculated if purepath is missing
			if (!noPurePath) {
				// The attachment gets the same bandwidth and response time based durations the
				// evaluators use. The byte bandwidth is -1 when bandwidth is unknown.
				rootAction.attachment.setServerDuration(rootAction.getServerDuration(getBandwidthBytes(), this.responseTime));
				rootAction.attachment.setNetworkDuration(rootAction.getNetworkDuration(getBandwidthBytes(), this.responseTime));
				rootAction.attachment.setClientDuration(rootAction.getClientDuration(getBandwidthBytes(), this.responseTime));
			}
			rootAction.attachment.setUserExperienceZone(userExperienceZone);
			rootAction.attachment.setPerformanceZone(performanceZone);
			if (visit != null) {
				rootAction.attachment.setApplicationVersion(this.visit.getApplicationVersion());
			}
			// Contributions are computed last, after the three durations above have been written.
			rootAction.attachment.calculateContributions(this.responseTime);
		}

		// Reporting needs a store, a visit and a real root path; a path without a PurePath is
		// never reported.
		if (visitStore != null && visit != null && rootPath != null) {
			visitStore.updateUserExperience(visit, rootPath);

			// Mobile native apps report the root action itself, web pages report their load
			// action, and nothing is reported when neither applies.
			if (mobileNative && rootAction != null) {
				reportPageInfo(rootAction);
			} else {
				if (loadAction != null) {
					reportPageInfo(loadAction);
				}
			}
		}

		// Per-path state that must not leak into the next path. The timing lists and visited ids
		// are cleared in analyzeExecPathStart instead.
		thirdPartySummaries = cdnSummaries = firstPartySummaries = null;
		rootPath = null;
		valueAttachments = null;
		mobileCrash = false;
	}

	/**
	 * Needs a configuration and at least one summary. The aggregate from getGlobalSummary is
	 * appended to the same list and returned. Otherwise the result is null and the root totals
	 * stay unchanged.
	 */
	private EuThirdPartySummaryNodeAttachment addGlobalSummary(List<EuThirdPartySummaryNodeAttachment> sums) {
		if (applicationConfig != null && sums != null && sums.size() > 0) {
			EuThirdPartySummaryNodeAttachment globalSum = EuThirdPartySummaryNodeAttachment.getGlobalSummary(sums);
			sums.add(globalSum);
			return globalSum;
		}
		return null;
	}

	/**
	 * Uses the calling action's title and duration with the root path's start date; start and
	 * duration are truncated to long.
	 */
	private void reportPageInfo(EndUserPageAction callingAction) {
		visitStore.updatePageInfo(visit, callingAction.attachment.getTitle(), (long) rootPath.getStartDate(),
				(long) callingAction.duration, rootPath.isErrorFailingUEMActionDetected());
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode host) {
		treeAnalyzer.analyzeExecPathNode(host);

		collectThirdPartySummary(host);
		collectNavigationTiming(host);
		collectValueAttachment(host);
		collectResourceTiming(host);
	}

	/**
	 * Every resource timing is kept here. Resources without a positive duration are skipped later
	 * in ResourceCounter.
	 */
	private void collectResourceTiming(ProcessibleExecPathNode pathNode) {
		EuResourceTimingNodeAttachment rt = pathNode.getFirstNodeAttachment(EuResourceTimingNodeAttachment.TYPE);
		if (rt != null) {
			resourceTimings.add(rt);
		}
	}

	/**
	 * A set, so an attachment equal to one already collected is not counted twice by
	 * evaluateAdkValue.
	 */
	private void collectValueAttachment(ProcessibleExecPathNode host) {
		EuValueNodeAttachment attach;
		attach = host.getFirstNodeAttachment(EuValueNodeAttachment.TYPE);
		if (attach != null) {
			if (valueAttachments == null) {
				valueAttachments = new HashSet<>(1);
			}
			valueAttachments.add(attach);
		}
	}

	/**
	 * Classification stops at the first match, in the order third party, CDN, first party; an
	 * attachment matching none is dropped. Without a configuration matchesResourceType is always
	 * true, so every attachment goes to the third-party list.
	 */
	private void collectThirdPartySummary(ProcessibleExecPathNode host) {
		EuThirdPartySummaryNodeAttachment thirdPartyAttachment = host
				.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
		if (thirdPartyAttachment != null) {
			List<EuThirdPartySummaryNodeAttachment> summaryList = null;

			if (matchesResourceType(thirdPartyAttachment, W3CResourceType.ThirdParty)) {
				if (thirdPartySummaries == null) {
					thirdPartySummaries = new ArrayList<>();
				}
				summaryList = thirdPartySummaries;
			} else if (matchesResourceType(thirdPartyAttachment, W3CResourceType.CDN)) {
				if (cdnSummaries == null) {
					cdnSummaries = new ArrayList<>();
				}
				summaryList = cdnSummaries;
			} else if (matchesResourceType(thirdPartyAttachment, W3CResourceType.FirstParty)) {
				if (firstPartySummaries == null) {
					firstPartySummaries = new ArrayList<>();
				}
				summaryList = firstPartySummaries;
			} else {
				return;
			}

			// The list is created even when the node's timing is rejected. It can stay empty,
			// which addGlobalSummary skips and the evaluators report as not found.
			if (host.getEntryTime() >= 0 && host.getExitTime() >= 0 && host.getEntryTime() <= host.getExitTime()) {
				summaryList.add(thirdPartyAttachment);
			}
		}
	}

	/**
	 * With a configuration, an attachment without a domain resolves to null, which equals none of
	 * the three types, so it lands in no list.
	 */
	private boolean matchesResourceType(EuThirdPartySummaryNodeAttachment attachment, W3CResourceType resourceType) {
		if (applicationConfig == null) {
			return true;
		}
		W3CResourceType attachmentResourceType;
		if (attachment.getDomain() == null) {
			attachmentResourceType = null;
		} else {
			attachmentResourceType = resolveAttachmentResourceType(attachment, applicationConfig, firstNodeDomain);
		}
		return resourceType == attachmentResourceType;
	}

	/**
	 * Classifies a domain or URL against the configured third-party domain rules. The third
	 * argument is whatever the caller passes; here that is always firstNodeDomain.
	 */
	private static final W3CResourceType resolveResourceType(String domain, ApplicationConfig config, String applicationName) {
		return W3CResourceURLUtils.getResourceDomainMatching(domain, config.getUEMConfig().getUEMDomainConfig().getThirdPartyDomains(), applicationName);
	}

	private static final W3CResourceType resolveAttachmentResourceType(EuThirdPartySummaryNodeAttachment attachment, ApplicationConfig config, String applicationName) {
		return resolveResourceType(attachment.getDomain(), config, applicationName);
	}

	/**
	 * A timing counts only when the same node also carries an action attachment and the timing
	 * type is available. Only the first one on a page-load action becomes navigationTiming and is
	 * applied to the root action.
	 */
	private void collectNavigationTiming(ProcessibleExecPathNode host) {
		EuActionNodeAttachment actionAttachment = host.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (actionAttachment != null) {
			EuNavigationTimingNodeAttachment timingAttachment = host.getFirstNodeAttachment(EuNavigationTimingNodeAttachment.TYPE);
			if (timingAttachment != null) {
				if (timingAttachment.getNavigationType() != EuNavigationTimingNodeAttachment.NavigationType.UNAVAILABLE) {
					navigationTimings.add(timingAttachment);
					if (actionAttachment.getActionCategory() == EuActionCategory.PAGELOAD && navigationTiming == null) {
						navigationTiming = timingAttachment;
						applyNavigationTiming(timingAttachment);
					}
				}
			}
		}
	}

	/**
	 * Copies ten navigation timing values onto the root action's attachment, so they are stored
	 * even when no measure asks for them.
	 */
	private void applyNavigationTiming(EuNavigationTimingNodeAttachment timingAttachment) {
		getRootAction().attachment.setNavigationTimingRequestStart(timingAttachment.getRequestStart());
		getRootAction().attachment.setNavigationTimingDomComplete(timingAttachment.getDomComplete());
		getRootAction().attachment.setNavigationTimingDomInteractive(timingAttachment.getDomInteractive());
		getRootAction().attachment.setNavigationTimingDomainLookupDuration(timingAttachment.getDomainLookupDuration());
		getRootAction().attachment.setNavigationTimingConnectDuration(timingAttachment.getConnectDuration());
		getRootAction().attachment.setNavigationTimingSecureConnectDuration(timingAttachment.getSecureConnectDuration());
		getRootAction().attachment.setNavigationTimingRedirectDuration(timingAttachment.getRedirectDuration());
		getRootAction().attachment.setNavigationTimingRequestDuration(timingAttachment.getRequestDuration());
		getRootAction().attachment.setNavigationTimingResponseDuration(timingAttachment.getResponseDuration());
		getRootAction().attachment.setNavigationTimingProcessingDuration(timingAttachment.getProcessingDuration());
	}

	@Override
	public void match(UniqueMeasureIdentifierInterface measure) {
		MeasureReferenceInterface ref = measure.getMeasureReference();
		if (!(ref.getDataObjectReadOnly() instanceof EndUserPageActionMeasure)) {
			return;
		}
		EndUserPageActionMeasure eupam = (EndUserPageActionMeasure) ref.getDataObjectReadOnly();
		StatCounter sc = new StatCounter();
		boolean found = evaluate(eupam, sc);
		if (found) {
			addPathMeasurement(measure, sc);
		}
	}

	/**
	 * The six criteria in the outer switch apply to every action. All others are evaluated only
	 * for non-mobile-native actions, so for a mobile native action they return false. Any
	 * criterion not listed also returns false.
	 */
	public boolean evaluate(EndUserPageActionMeasure params, StatCounter sc) {
		sc.reset();
		switch (params.getEvaluationCriterion()) {
		case ResponseTime:
			return evaluatePurePathTime(sc);
		case Apdex:
			return evaluateApdex(sc);
		case UserActionCount:
			return evaluateUserActionCount(sc);
		case ClientTime:
			return evaluateClientTime(sc);
		case NetworkTime:
			return evaluateNetworkTime(sc);
		case ServerTime:
			return evaluateServerTime(sc);
		default:
			// the remaining criteria are not evaluated for mobile native actions
			if (!mobileNative) {
				sc.reset();
				switch (params.getEvaluationCriterion()) {
				case DomReady:
					return evaluateDomReady(sc);
				case FullyLoaded:
					return evaluateActionDuration(sc);
				case Ttfb:
					return evaluateTtfb(sc);
				case Count:
					return evaluateUserActionCount(sc);
				case CustomAction:
					return evaluateCustomActionMeasure(params, sc);
				case NetworkLatency:
					return evaluateLatency(sc);
				case SequentialCount:
					return evaluateSequentialCount(sc);
				case ThirdPartyDuration:
					return evaluateThirdPartyDuration(params, sc);
				case ThirdPartyCount:
					return evaluateThirdPartyCount(params, sc);
				case ThirdPartySlowResourceCount:
					return evaluateThirdPartySlowResourceCount(params, sc);
				case CDNDuration:
					return evaluateCdnDuration(params, sc);
				case CDNCount:
					return evaluateCdnCount(params, sc);
				case CDNSlowResourceCount:
					return evaluateCdnSlowResourceCount(params, sc);
				case NavigationTimingRedirection:
					return evaluateRedirection(sc);
				case NavigationTimingDNS:
					return evaluateDnsTime(sc);
				case NavigationTimingConnect:
					return evaluateConnectTime(sc);
				case NavigationTimingSSL:
					return evaluateSslTime(sc);
				case NavigationTimingRequest:
					return evaluateRequestTime(sc);
				case NavigationTimingResponse:
					return evaluateResponseTiming(sc);
				case NavigationTimingProcessing:
					return evaluateProcessingTime(sc);
				case NavigationTimingRequestStart:
					return evaluateRequestStart(sc);
				case NavigationTimingDocumentDone:
					return evaluateDocumentDone(sc);
				case NavigationTimingDocumentInteractive:
					return evaluateDocumentInteractive(sc);
				case PerceivedRenderTime:
					return evaluatePerceivedRenderTime(sc);
				case AdkValue:
					return evaluateAdkValue(params, sc);
				case W3CResourceCount:
					return evaluateW3CResourceCount(params, sc);
				case W3CResourceTiming:
					return evaluateW3CResourceTiming(params, sc);
				default:
					break;
				}
			}
		}
		return false;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		// A null node info is never analyzable; otherwise page action nodes and third-party nodes
		// are.
		return nodeInfo != null && (nodeInfo.isEuPageActionNode() || nodeInfo.isThirdPartyNode());
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean checkCompatibility) {
		if (checkCompatibility && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}
		// The node's first argument is the action name that every default measure must equal.
		final String pageActionNodeName = nodeInfo.getArgumentString(0);
		Collection<? extends MetricReferenceInterface> refs = metricGroupReference.values();
		Collection<MeasureReferenceInterface<?>> ret = new ArrayList<>(refs.size());
		final boolean mobile = nodeInfo.isEuMobileNode();
		// do not add mobile PageAction metrics
		if (!mobile) {
			for (MetricReferenceInterface m : refs) {
				// for third party nodes only add the third party and CDN metrics
				if (nodeInfo.isThirdPartyNode() &&
						!"Third party content count".equals(m.getKeyId()) &&
						!"Third party content load time".equals(m.getKeyId()) &&
						!"Third party slow resource count".equals(m.getKeyId()) &&
						!"CDN content count".equals(m.getKeyId()) &&
						!"CDN content load time".equals(m.getKeyId()) &&
						!"CDN slow resource count".equals(m.getKeyId())) {
					continue;
				}
				EndUserPageActionMeasure eupam = new EndUserPageActionMeasure(m);
				eupam.getActionMatch().getNameMatcher().setPattern(pageActionNodeName);
				eupam.getActionMatch().getNameMatcher().setMatch(StringMatch.equals);
				final EuActionNodeAttachment actionNodeAttachment = nodeInfo.getNodeAttachmentByClass(EuActionNodeAttachment.class);
				if (actionNodeAttachment != null) {
					// A value of "-" means no source title or source URL, and the source matcher
					// is then left unset.
					if (!actionNodeAttachment.getSourceTitle().equals("-")) {
						eupam.getSourcePageMatch().getTitleMatcher().setPattern(actionNodeAttachment.getSourceTitle());
						eupam.getSourcePageMatch().getTitleMatcher().setMatch(StringMatch.equals);
					}
					if (!actionNodeAttachment.getSourceUrl().equals("-")) {
						eupam.getSourcePageMatch().getUriMatcher().setPattern(actionNodeAttachment.getPathWithoutQuery(true));
						eupam.getSourcePageMatch().getUriMatcher().setMatch(StringMatch.equals);
					}
					eupam.getTargetPageMatch().getTitleMatcher().setPattern(actionNodeAttachment.getTitle());
					eupam.getTargetPageMatch().getTitleMatcher().setMatch(StringMatch.equals);
					eupam.getTargetPageMatch().getUriMatcher().setPattern(actionNodeAttachment.getPathWithoutQuery(false));
					eupam.getTargetPageMatch().getUriMatcher().setMatch(StringMatch.equals);
				}
				ret.add(new MeasureReference(eupam));
				// The URL pattern is written several times and the last write wins. For example, a
				// node with a summary domain and a resource timing ends with the full resource URL
				// from the block below. A node with a third-party attachment but no resource
				// timing ends with that URL's host.
				if (nodeInfo.isThirdPartyNode()) {
					EuThirdPartySummaryNodeAttachment ta = nodeInfo.getNodeAttachmentByClass(EuThirdPartySummaryNodeAttachment.class);
					if (ta != null) {
						String domain = ta.getDomain();
						eupam.getUrlMatcher().setPattern(domain);
					}
					EuThirdPartyNodeAttachment tpa = nodeInfo.getNodeAttachmentByClass(EuThirdPartyNodeAttachment.class);
					EuResourceTimingNodeAttachment rta = nodeInfo.getNodeAttachmentByClass(EuResourceTimingNodeAttachment.class);
					if (tpa != null) {
						// On a malformed URL only a warning is logged, and the pattern keeps any
						// domain set just before.
						try {
							URL url = new URL(tpa.getUrl());
							eupam.getUrlMatcher().setPattern(url.getHost());
						} catch (MalformedURLException e) {
							log.warning("Could not parse third party domain from third party url: " + tpa.getUrl() + ", " + e.getMessage());
						}
					} else if (rta != null) {
						try {
							URL url = new URL(rta.getResourceUrl());
							eupam.getUrlMatcher().setPattern(url.getHost());
						} catch (MalformedURLException e) {
							log.warning("Could not parse third party domain from third party url: " + rta.getResourceUrl() + ", " + e.getMessage());
						}
					}
				}
				// An ADK value node narrows the measure to its key.
				EuValueNodeAttachment vna = nodeInfo.getNodeAttachmentByClass(EuValueNodeAttachment.class);
				if (vna != null) {
					eupam.getAdkValueMatcher().setPattern(vna.getKey());
				}
				EuResourceTimingNodeAttachment rta = nodeInfo.getNodeAttachmentByClass(EuResourceTimingNodeAttachment.class);
				if (rta != null) {
					eupam.getUrlMatcher().setPattern(rta.getResourceUrl());
				}
			}
		}
		return ret;
	}

	// #################$
	// # Evaluate Methods

	private boolean evaluatePurePathTime(StatCounter sc) {
		// A crashed mobile action is counted even when its response time is zero or negative.
		if (responseTime > 0 || mobileCrash) {
			sc.add(responseTime);
			return true;
		}
		return false;
	}

	private boolean evaluateActionDuration(StatCounter sc) {
		EndUserPageAction action = getRootAction();
		if (isCountableAction(action)) {
			sc.add(action.duration);
			return true;
		}
		return false;
	}

	/**
	 * Example: 800 kbit gives 800 * 1000 / 8 = 100000 bytes. Zero or negative bandwidth gives -1,
	 * the value passed on for unknown bandwidth.
	 */
	private double getBandwidthBytes() {
		if (bandwidth <= 0.0d) {
			return -1;
		} else {
			return bandwidth * 1000.0d / 8.0d; // set bandwidth from KBit to Bytes
		}
	}

	/**
	 * Computed at most once per path and cached. The -1 reset in analyzeExecPathStart, or a stored
	 * value in the no-PurePath case, decides whether it is computed here. Network and client time
	 * below follow the same rule.
	 */
	private boolean evaluateServerTime(StatCounter sc) {
		EndUserPageAction action = getRootAction();
		if (isCountableAction(action)) {
			if (serverDuration == -1) {
				serverDuration = action.getServerDuration(getBandwidthBytes(), responseTime);
			}
			sc.add(serverDuration);
			return true;
		}
		return false;
	}

	private boolean evaluateNetworkTime(StatCounter sc) {
		EndUserPageAction action = getRootAction();
		if (isCountableAction(action)) {
			if (networkDuration == -1) {
				networkDuration = action.getNetworkDuration(getBandwidthBytes(), responseTime);
			}
			sc.add(networkDuration);
			return true;
		}
		return false;
	}

	private boolean evaluateClientTime(StatCounter sc) {
		EndUserPageAction action = getRootAction();
		if (isCountableAction(action)) {
			if (clientDuration == -1) {
				clientDuration = action.getClientDuration(getBandwidthBytes(), responseTime);
			}
			sc.add(clientDuration);
			return true;
		}
		return false;
	}

	/**
	 * DOM ready and perceived render time exist only for a load action; for other actions no
	 * sample is added.
	 */
	private boolean evaluateDomReady(StatCounter sc) {
		if (getLoadAction() != null) {
			sc.add(getLoadAction().attachment.getDomReadyDuration());
			return true;
		}
		return false;
	}

	/**
	 * Takes the last sub-action named "_ttfb_" and reports its end relative to the action start.
	 * For example, offset 120 and duration 30 give 150.
	 */
	private boolean evaluateTtfb(StatCounter sc) {
		EndUserPageAction pageAction = getRootAction();
		EndUserPageAction ttfb = pageAction.getLastActionByName("_ttfb_", false);
		if (ttfb != null) {
			sc.add(ttfb.offset + ttfb.duration);
			return true;
		}
		return false;
	}

	/**
	 * Adds a single sample of 1 per countable root action, so the measure sums to the number of
	 * actions.
	 */
	private boolean evaluateUserActionCount(StatCounter sc) {
		if (isRootActionCounted()) {
			sc.add(1.0);
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search. A matching action adds its duration and its sub-actions are not
	 * searched; otherwise every child is searched. For example, a non-matching root with two
	 * matching children adds two samples and returns true.
	 */
	private static boolean evaluateCustomAction(ActionMatcher matcher, EndUserPageAction action, StatCounter sc) {
		boolean ret = false;
		if (matcher.matches(action.attachment.getName(), action.attachment.getType())) {
			sc.add(action.duration);
			ret = true;
		} else {
			for (EndUserPageAction subAction : action.subActions) {
				ret |= evaluateCustomAction(matcher, subAction, sc);
			}
		}
		return ret;
	}

	private boolean evaluateCustomActionMeasure(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateCustomAction(params.getCustomActionMatch(), getRootAction(), sc);
	}

	/**
	 * Always a sample. The zone was set by calculateZones before matching and is UNKNOWN until
	 * then.
	 */
	private boolean evaluateApdex(StatCounter sc) {
		sc.add(userExperienceZone.getApdex());
		return true;
	}

	private boolean evaluateLatency(StatCounter sc) {
		EndUserPageAction action = getRootAction();
		if (isCountableAction(action)) {
			sc.add(action.attachment.getLatency());
			return true;
		}
		return false;
	}

	/**
	 * Reports the visit's page view count, and nothing when the path has no visit.
	 */
	private boolean evaluateSequentialCount(StatCounter sc) {
		if (visit != null) {
			sc.add(visit.getNumPageViews());
			return true;
		}
		return false;
	}

	private boolean evaluateThirdPartyDuration(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummaryDuration(params, sc, thirdPartySummaries);
	}

	private boolean evaluateCdnDuration(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummaryDuration(params, sc, cdnSummaries);
	}

	/**
	 * Uses one of four duration types over the included summaries. BUSY reports the size of the
	 * merged intervals, so overlaps count once. AVG reports a count-weighted mean, MIN the
	 * smallest and MAX the largest non-negative value. An empty URL pattern includes only
	 * summaries without a domain; otherwise the pattern must match the summary's domain.
	 */
	private boolean evaluateSummaryDuration(EndUserPageActionMeasure params, StatCounter sc, List<EuThirdPartySummaryNodeAttachment> summaries) {
		if (summaries == null) {
			return false;
		}

		// Holds the running result for both MIN and MAX and starts at -1. min() and max() ignore
		// negative values, so -1 drops out at the first included summary.
		double min = -1;
		int totalCount = 0;
		double totalDuration = 0;
		IntervalSet intervalSet = new IntervalSet();
		boolean found = false;

		for (EuThirdPartySummaryNodeAttachment att : summaries) {
			// special treatment because if filter is set but att is unknown, no
			// match
			boolean allowInclude = (att.getDomain() == null && StringUtil.isTrimmedEmpty(params.getUrlMatcher().getPattern()));
			if (!allowInclude) {
				allowInclude = (!StringUtil.isTrimmedEmpty(params.getUrlMatcher().getPattern()) && params.getUrlMatcher().matches(att.getDomain()));
			}

			if (allowInclude) {
				if (params.getResourceType() == ResourceType.ALL) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(mergeIntervals(intervalSet, att.getTotalW3CDurations()), att.getTotalDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						// Weighted mean example: 2 images at 100 ms average plus 1 script at 400
						// ms gives (2 * 100 + 1 * 400) / 3 = 200 ms.
						int count = att.getImagesWithNetworkTiming() + att.getScriptWithNetworkTiming() + att.getTotalCssCount()
								+ att.getTotalOtherCount() + att.getImagesWithImpact()
								+ att.getScriptWithImpact() + att.getCustomCount();
						totalCount += count;
						totalDuration += (att.getImagesAverageNetworkDuration() * att.getImagesWithNetworkTiming())
								+ (att.getScriptAverageNetworkDuration() * att.getScriptWithNetworkTiming())
								+ (att.getCssAverageNetworkDuration() * att.getTotalCssCount())
								+ (att.getOtherAverageNetworkDuration() * att.getTotalOtherCount())
								+ (att.getImagesAverageDuration() * att.getImagesWithImpact())
								+ (att.getScriptAverageDuration() * att.getScriptWithImpact())
								+ (att.getCustomAverageDuration() * att.getCustomCount());
					} else if (params.getDurationType() == DurationType.MIN) {
						// A resource class with a zero count is replaced by Long.MAX_VALUE so its
						// unset minimum cannot win.
						min = min(min,
								att.getImagesWithNetworkTiming() > 0 ? att.getImagesMinNetworkDuration() : Long.MAX_VALUE,
								att.getScriptWithNetworkTiming() > 0 ? att.getScriptMinNetworkDuration() : Long.MAX_VALUE,
								att.getTotalCssCount() > 0 ? att.getCssMinNetworkDuration() : Long.MAX_VALUE,
								att.getTotalOtherCount() > 0 ? att.getOtherMinNetworkDuration() : Long.MAX_VALUE,
								att.getImagesWithImpact() > 0 ? att.getImagesMinDuration() : Long.MAX_VALUE,
								att.getScriptWithImpact() > 0 ? att.getScriptMinDuration() : Long.MAX_VALUE,
								att.getCustomCount() > 0 ? att.getCustomMinDuration() : Long.MAX_VALUE);
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min,
								att.getImagesMaxNetworkDuration(),
								att.getScriptMaxNetworkDuration(),
								att.getCssMaxNetworkDuration(),
								att.getOtherMaxNetworkDuration(),
								att.getImagesMaxDuration(),
								att.getScriptMaxDuration(),
								att.getCustomMaxDuration());
					}
				} else if (params.getResourceType() == ResourceType.IMAGE) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(mergeIntervals(intervalSet, att.getImageW3CDurations()), att.getImageDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						totalCount += att.getImagesWithNetworkTiming() + att.getImagesWithImpact();
						totalDuration += (att.getImagesAverageNetworkDuration() * att.getImagesWithNetworkTiming())
								+ (att.getImagesAverageDuration() * att.getImagesWithImpact());
					} else if (params.getDurationType() == DurationType.MIN) {
						min = min(min, att.getImagesMinNetworkDuration(), att.getImagesMinDuration());
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min, att.getImagesMaxNetworkDuration(), att.getImagesMaxDuration());
					}
				} else if (params.getResourceType() == ResourceType.SCRIPT) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(mergeIntervals(intervalSet, att.getScriptW3CDurations()), att.getScriptDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						totalCount += att.getScriptWithNetworkTiming() + att.getScriptWithImpact();
						totalDuration += (att.getScriptAverageNetworkDuration() * att.getScriptWithNetworkTiming())
								+ (att.getScriptAverageDuration() * att.getScriptWithImpact());
					} else if (params.getDurationType() == DurationType.MIN) {
						min = min(min, att.getScriptMinNetworkDuration(), att.getScriptMinDuration());
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min, att.getScriptMaxNetworkDuration(), att.getScriptMaxDuration());
					}
				} else if (params.getResourceType() == ResourceType.STYLES) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(intervalSet, att.getCssDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						totalCount += att.getTotalCssCount();
						totalDuration += att.getCssAverageNetworkDuration() * att.getTotalCssCount();
					} else if (params.getDurationType() == DurationType.MIN) {
						min = min(min, att.getCssMinNetworkDuration());
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min, att.getCssMaxNetworkDuration());
					}
				} else if (params.getResourceType() == ResourceType.OTHER) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(intervalSet, att.getOtherDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						totalCount += att.getTotalOtherCount();
						totalDuration += att.getOtherAverageNetworkDuration() * att.getTotalOtherCount();
					} else if (params.getDurationType() == DurationType.MIN) {
						min = min(min, att.getOtherMinNetworkDuration());
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min, att.getOtherMaxNetworkDuration());
					}
				} else if (params.getResourceType() == ResourceType.CUSTOM) {
					if (params.getDurationType() == DurationType.BUSY) {
						intervalSet = mergeIntervals(intervalSet, att.getCustomDurations());
					} else if (params.getDurationType() == DurationType.AVG) {
						totalCount += att.getCustomCount();
						totalDuration += att.getCustomAverageDuration() * att.getCustomCount();
					} else if (params.getDurationType() == DurationType.MIN) {
						min = min(min, att.getCustomMinDuration());
					} else if (params.getDurationType() == DurationType.MAX) {
						min = max(min, att.getCustomMaxDuration());
					}
				}
				// Set for every included summary, even when the chosen resource type adds nothing,
				// so BUSY can report 0.
				found = true;
			}
		}

		if (found) {
			if (DurationType.BUSY == params.getDurationType()) {
				sc.add(intervalSet.getSize());
			} else if (DurationType.AVG == params.getDurationType()) {
				// An AVG with no counted resources is reported as not found instead of dividing by
				// zero.
				if (totalCount > 0) {
					sc.add(totalDuration / totalCount);
				} else {
					found = false;
				}
			} else if (DurationType.MIN == params.getDurationType() || DurationType.MAX == params.getDurationType()) {
				// -1 can only remain if no included summary updated it, and is then reported as 0.
				if (min == -1) {
					min = 0;
				}
				sc.add(min);
			}
		}
		return found;
	}

	private boolean evaluateThirdPartyCount(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummaryCount(params, sc, thirdPartySummaries);
	}

	private boolean evaluateCdnCount(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummaryCount(params, sc, cdnSummaries);
	}

	/**
	 * Unlike the duration evaluator, a summary without a domain or not matched by the URL pattern
	 * is always skipped. found becomes true for any matching summary, so a total of 0 is still
	 * reported.
	 */
	private boolean evaluateSummaryCount(EndUserPageActionMeasure params, StatCounter sc, List<EuThirdPartySummaryNodeAttachment> summaries) {
		if (summaries == null) {
			return false;
		}

		int count = 0;
		boolean found = false;

		for (EuThirdPartySummaryNodeAttachment att : summaries) {
			if (att.getDomain() == null || !params.getUrlMatcher().matches(att.getDomain())) {
				continue;
			}

			if (params.getResourceType() == ResourceType.ALL || params.getResourceType() == ResourceType.IMAGE) {
				switch (params.getResourceState()) {
				case ALL:
					// The ALL state counts every resource except interrupted ones. For example, 10
					// images with 2 interrupted add 8.
					count += att.getTotalImageCount() - att.getImagesInterrupted();
					break;
				case CACHED:
					count += att.getImagesCached();
					break;
				case FAILED:
					count += att.getImagesFailed();
					break;
				case INTERRUPTED:
					count += att.getImagesInterrupted();
					break;
				case SUCCESSFUL:
					count += att.getImagesSuccessful();
					break;
				default:
					break;
				}
			}

			// only failed images
			if (params.getResourceType() == ResourceType.FAILED_IMAGES) {
				count += att.getImagesFailed();
			}

			if (params.getResourceType() == ResourceType.ALL || params.getResourceType() == ResourceType.SCRIPT) {
				switch (params.getResourceState()) {
				case ALL:
					count += att.getTotalScriptCount() - att.getScriptInterrupted();
					break;
				case CACHED:
					count += att.getScriptCached();
					break;
				case FAILED:
					count += att.getScriptFailed();
					break;
				case INTERRUPTED:
					count += att.getScriptInterrupted();
					break;
				case SUCCESSFUL:
					count += att.getScriptSuccessful();
					break;
				default:
					break;
				}
			}

			// Custom resources are counted without regard to the requested resource state.
			if (params.getResourceType() == ResourceType.ALL || params.getResourceType() == ResourceType.CUSTOM) {
				count += att.getCustomCount();
			}

			if (params.getResourceType() == ResourceType.ALL || params.getResourceType() == ResourceType.STYLES) {
				switch (params.getResourceState()) {
				case ALL:
					count += att.getTotalCssCount() - att.getCssInterrupted();
					break;
				case CACHED:
					count += att.getCssCached();
					break;
				case FAILED:
					count += att.getCssFailed();
					break;
				case INTERRUPTED:
					count += att.getCssInterrupted();
					break;
				case SUCCESSFUL:
					count += att.getCssSuccessful();
					break;
				default:
					break;
				}
			}

			if (params.getResourceType() == ResourceType.ALL || params.getResourceType() == ResourceType.OTHER) {
				switch (params.getResourceState()) {
				case ALL:
					count += att.getTotalOtherCount() - att.getOtherInterrupted();
					break;
				case CACHED:
					count += att.getOtherCached();
					break;
				case FAILED:
					count += att.getOtherFailed();
					break;
				case INTERRUPTED:
					count += att.getOtherInterrupted();
					break;
				case SUCCESSFUL:
					count += att.getOtherSuccessful();
					break;
				default:
					break;
				}
			}
			found = true;
		}

		if (found) {
			sc.add(count);
		}

		return found;
	}

	private boolean evaluateThirdPartySlowResourceCount(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummarySlowResourceCount(params, sc, thirdPartySummaries);
	}

	private boolean evaluateCdnSlowResourceCount(EndUserPageActionMeasure params, StatCounter sc) {
		return evaluateSummarySlowResourceCount(params, sc, cdnSummaries);
	}

	/**
	 * Counts the slowest resources whose duration reaches the threshold. For example, with
	 * threshold 500 a resource from 100 to 700 lasts 600 and counts. Unlike the plain count, a
	 * total of 0 is not reported.
	 */
	private boolean evaluateSummarySlowResourceCount(EndUserPageActionMeasure params, StatCounter sc, List<EuThirdPartySummaryNodeAttachment> summaries) {
		if (summaries == null) {
			return false;
		}
		int count = 0;
		for (EuThirdPartySummaryNodeAttachment sum : summaries) {
			if (sum.getDomain() == null || !params.getUrlMatcher().matches(sum.getDomain())) {
				continue;
			}

			for (EuThirdPartyNodeAttachment resource : sum.getSlowestResources()) {
				if (resource.getStop() - resource.getStart() >= params.getDurationThreshold()) {
					count++;
				}
			}
		}
		if (count > 0) {
			sc.add(count);
			return true;
		}
		return false;
	}

	/**
	 * One sample per navigation timing that has the phase, taken from every action's timing and
	 * not only the page load. The evaluators down to evaluateResponseTiming follow this pattern.
	 */
	private boolean evaluateRedirection(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasRedirectPhase()) {
					sc.add(navigationTimings.getRedirectDuration());
					found = true;
				}
			}
		}
		return found;
	}

	private boolean evaluateDnsTime(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasDomainLookupPhase()) {
					sc.add(navigationTimings.getDomainLookupDuration());
					found = true;
				}
			}
		}
		return found;
	}

	private boolean evaluateConnectTime(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasConnectPhase()) {
					sc.add(navigationTimings.getConnectDuration());
					found = true;
				}
			}
		}
		return found;
	}

	private boolean evaluateSslTime(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasSecureConnectPhase()) {
					sc.add(navigationTimings.getSecureConnectDuration());
					found = true;
				}
			}
		}
		return found;
	}

	private boolean evaluateRequestTime(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasRequestPhase()) {
					sc.add(navigationTimings.getRequestDuration());
					found = true;
				}
			}
		}
		return found;
	}

	private boolean evaluateResponseTiming(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTimings : navigationTimings) {
				if (navigationTimings.hasResponsePhase()) {
					sc.add(navigationTimings.getResponseDuration());
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * Processing runs from domLoading to loadEventEnd, and both must be positive. For example, 300
	 * and 1300 give 1000.
	 */
	private boolean evaluateProcessingTime(StatCounter sc) {
		boolean found = false;
		if (navigationTimings.size() > 0) {
			for (EuNavigationTimingNodeAttachment navigationTiming : navigationTimings) {
				long processingPhaseStart = navigationTiming.getDomLoading();
				long processingPhaseEnd = navigationTiming.getLoadEventEnd();
				if (processingPhaseStart > 0 && processingPhaseEnd > 0) {
					sc.add(processingPhaseEnd - processingPhaseStart);
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * These three read only the primary page-load timing. Zero is a valid value and only negatives
	 * are skipped.
	 */
	private boolean evaluateRequestStart(StatCounter sc) {
		if (navigationTiming != null && navigationTiming.getRequestStart() >= 0) {
			sc.add(navigationTiming.getRequestStart());
			return true;
		}
		return false;
	}

	private boolean evaluateDocumentDone(StatCounter sc) {
		if (navigationTiming != null && navigationTiming.getResponseEnd() >= 0) {
			sc.add(navigationTiming.getResponseEnd());
			return true;
		}
		return false;
	}

	private boolean evaluateDocumentInteractive(StatCounter sc) {
		if (navigationTiming != null && navigationTiming.getDomInteractive() >= 0) {
			sc.add(navigationTiming.getDomInteractive());
			return true;
		}
		return false;
	}

	private boolean evaluatePerceivedRenderTime(StatCounter sc) {
		if (getLoadAction() != null) {
			sc.add(getLoadAction().attachment.getPerceivedRenderTime());
			return true;
		}
		return false;
	}

	/**
	 * One sample per collected value attachment whose key matches, so several matching keys add
	 * several samples.
	 */
	private boolean evaluateAdkValue(EndUserPageActionMeasure params, StatCounter sc) {
		boolean found = false;
		if (valueAttachments != null) {
			for (EuValueNodeAttachment valueAttachment : valueAttachments) {
				if (params.getAdkValueMatcher().matches(valueAttachment.getKey())) {
					sc.add(valueAttachment.getValue());
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * Both W3C evaluators pass firstNodeDomain as the applicationName used to classify resource
	 * URLs.
	 */
	private boolean evaluateW3CResourceTiming(EndUserPageActionMeasure params, StatCounter sc) {
		return new ResourceDurationCounter().countMatchingResources(params, resourceTimings, applicationConfig, sc, firstNodeDomain);
	}

	private boolean evaluateW3CResourceCount(EndUserPageActionMeasure params, StatCounter sc) {
		return new ResourceCounter().countMatchingResources(params, resourceTimings, applicationConfig, sc, firstNodeDomain);
	}

	/**
	 * Filters resource timings by positive duration, URL pattern, resource kind and party
	 * category, in that order. Each resource that passes goes through addResourceCount, which adds
	 * 1 here and is overridden to add the duration.
	 */
	private static class ResourceCounter {

		public boolean countMatchingResources(EndUserPageActionMeasure params,
				List<EuResourceTimingNodeAttachment> resourceTimings,
				ApplicationConfig applicationConfig,
				StatCounter sc,
				String applicationName) {
			boolean found = false;

			if (resourceTimings != null) {
				for (EuResourceTimingNodeAttachment resourceTiming : resourceTimings) {
					// only analyze complete requests like ThirdParty
					if (resourceTiming.getDuration() <= 0) {
						continue;
					}

					if (!params.getUrlMatcher().matches(resourceTiming.getResourceUrl())) {
						continue;
					}

					EndUserPageActionMeasure.ResourceType type = params.getResourceType();
					if (!matchesResourceKind(type, resourceTiming.getResourceType())) {
						continue;
					}

					if (!matchesCategory(params.getCategory(), resourceTiming.getResourceUrl(), applicationConfig, applicationName)) {
						continue;
					}

					addResourceCount(params, resourceTiming, sc);
					found = true;
				}
			}
			return found;
		}

		protected void addResourceCount(EndUserPageActionMeasure params, EuResourceTimingNodeAttachment resource, StatCounter sc) {
			sc.add(1.0);
		}

		/**
		 * CUSTOM and FAILED_IMAGES match no W3C resource timing, so those measures never find
		 * anything here.
		 */
		private static boolean matchesResourceKind(ResourceType resourceType, EuResourceType euResourceType) {
			switch (resourceType) {
			case ALL:
				return true;
			case CUSTOM:
				return false;
			case IMAGE:
				return euResourceType == EuResourceType.IMAGE_TAG;
			case FAILED_IMAGES:
				return false;
			case OTHER:
				return euResourceType == EuResourceType.OTHER;
			case SCRIPT:
				return euResourceType == EuResourceType.SCRIPT;
			case STYLES:
				return euResourceType == EuResourceType.CSS;
			default:
				return false;
			}
		}

		/**
		 * Without a configuration every category passes. Otherwise the full resource URL is
		 * classified with the configured third-party domain rules.
		 */
		private static boolean matchesCategory(Category category, String resourceUrl, ApplicationConfig applicationConfig, String applicationName) {
			if (applicationConfig == null) {
				return true;
			}
			switch (category) {
			// With a configuration, only ALL avoids consulting it.
			case ALL:
				return true;
			case CDN:
				return resolveResourceType(resourceUrl, applicationConfig, applicationName) == W3CResourceType.CDN;
			case FIRST_PARTY:
				return resolveResourceType(resourceUrl, applicationConfig, applicationName) == W3CResourceType.FirstParty;
			case THIRD_PARTY:
				return resolveResourceType(resourceUrl, applicationConfig, applicationName) == W3CResourceType.ThirdParty;
			default:
				return false;
			}
		}
	}

	/**
	 * Same filtering as ResourceCounter, but each resource contributes its duration instead of 1.
	 */
	private static class ResourceDurationCounter extends ResourceCounter {
		@Override
		protected void addResourceCount(EndUserPageActionMeasure params, EuResourceTimingNodeAttachment resource, StatCounter sc) {
			sc.add(resource.getDuration());
		}
	}

	/**
	 * Callers pass the root action without a null check, so these checks need a root action to be
	 * set.
	 */
	private boolean isRootActionCounted() {
		return isCountableAction(getRootAction());
	}

	private boolean isCountableAction(EndUserPageAction action) {
		// ignore hidden action nodes like tt-fb
		return action.attachment == null || !action.attachment.isCustomInfoNode();
	}

	/**
	 * Skips negative values and returns Double.MAX_VALUE when none is non-negative. For example,
	 * min(-1, 40, 25) gives 25.
	 */
	private static double min(double... numbers) {
		double min = Double.MAX_VALUE;
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] >= 0 && numbers[i] < min) {
				min = numbers[i];
			}
		}
		return min;
	}

	/**
	 * Starts at 0 and skips negative values, so it never returns a negative number. For example,
	 * max(-1, 30, 80) gives 80.
	 */
	private static double max(double... numbers) {
		double max = 0;
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] >= 0 && numbers[i] > max) {
				max = numbers[i];
			}
		}
		return max;
	}

	/**
	 * Adds b into a and returns a, creating a only when it is null, so the caller's set grows with
	 * each call.
	 */
	private static IntervalSet mergeIntervals(IntervalSet a, IntervalSet b) {
		if (a == null) {
			a = new IntervalSet();
		}
		a.addAll(b);
		return a;
	}

	/**
	 * Resetting the cache keeps matchers built from the previous configuration from being used.
	 */
	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
		resetActionGroupCache();
	}

	/**
	 * The frustration threshold is four times the action group baseline. For example, a baseline
	 * of 3000 gives 12000. The action duration is truncated to long. Only the root path can flag
	 * an error, so a path without a PurePath never counts as failed.
	 */
	private void calculateZones(double bandwidth, EndUserPageAction rootAction) {
		boolean errorActionPresent;
		if (rootPath == null)
			errorActionPresent = false;
		else
			errorActionPresent = rootPath.isPurePathErrorFailingUEMActionDetected();
		int tPerception = rootAction.attachment.getActionGroupPerformanceBaseline();
		int tFrustration = tPerception * 4;
		this.userExperienceZone = ApdexCalculator.getUserExperienceZone(tPerception, tFrustration, (long) rootAction.duration, new Bandwidth((float) bandwidth), errorActionPresent);
		this.performanceZone = ApdexCalculator.getPerformanceZone(tPerception, tFrustration, (long) rootAction.duration, new Bandwidth((float) bandwidth));
	}

	/**
	 * Caches the matchers built from the named application's action groups. An unknown
	 * application, or one without UEM configuration, falls back to the default application's list
	 * through recursion. Without any configuration the shared empty list is returned and nothing
	 * is cached.
	 */
	private List<ActionGroupMatcher> getActionGroups(String applicationName) {
		assert applicationName != null;
		List<ActionGroupMatcher> matchers = actionGroupCache.get(applicationName);
		if (matchers == null) {
			if (applicationConfig != null) {
				Application application = applicationConfig.getUEMConfig().getApplication(applicationName);
				if (application != null) {
					ApplicationUEMConfiguration uemConfig = application.getAppUEMConfig();
					if (uemConfig != null) {
						List<ActionGroupConfig> actionGroups = uemConfig.getActionGroups();
						List<ActionGroupMatcher> actionGroupMatchers = new ArrayList<>(actionGroups.size());
						for (ActionGroupConfig ag : uemConfig.getActionGroups()) {
							ActionGroupMatcher matcher = ActionGroupFactory.createActionGroup(ag);
							actionGroupMatchers.add(matcher);
						}
						matchers = Collections.unmodifiableList(actionGroupMatchers);
						actionGroupCache.put(applicationName, matchers);
					} else {
						// No UEM config for this application. Fall back to the
						// default application.
						matchers = getActionGroups(applicationConfig.getUEMConfig().getDefaultApplication().getName());
					}
				} else {
					// No Application for this name. Fall back to the default
					// application.
					matchers = getActionGroups(applicationConfig.getUEMConfig().getDefaultApplication().getName());
				}
			} else {
				matchers = emptyActionGroups;
			}
		}

		return matchers;
	}

	/**
	 * The new map is sized to the number of configured applications, or 0 without a configuration.
	 */
	private void resetActionGroupCache() {
		int numApps = 0;
		if (applicationConfig != null) {
			numApps = applicationConfig.getUEMConfig().getApplications().size();
		}
		actionGroupCache = new HashMap<>(numApps);
	}
}
