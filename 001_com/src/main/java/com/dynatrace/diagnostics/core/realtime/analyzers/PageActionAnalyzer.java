package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.RealtimeEndUserActionNodeAttachmentFactory;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.EndUserPageAction;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.EndUserPageActionTree;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ThirdPartyProviderConfig;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserPageActionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserStreamingMediaMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.UEMDomainConfig;
import com.dynatrace.diagnostics.sdk.agent.shared.ToplevelDomain;
import com.dynatrace.diagnostics.sdk.uem.BrowserWindowSize;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule;
import com.dynatrace.diagnostics.sdk.uem.W3CResourceURLUtils;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.IntervalSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Analyzer implementation for End User Page Actions (client side).
 * <p>
 * All measure types available for this analyzer are matched to the root page action of
 * an execution path, which is determined from the contained {@linkplain EuActionNodeAttachment}s.
 * The root page action is often a Load (or Reload) page action.
 * However, in the case of AJAX web applications, it could also be a XmlHTTPRequest or one of the
 * other action types (e.g., ClickEvent, MouseOverEvent etc.).
 * Therefore measures are always matched to the root action for splitting or filtering.
 */
final class PageActionAnalyzer extends MeasureAnalyzer {

	private final EndUserPageActionTree actionTree = new EndUserPageActionTree();
	
	private final MeasureMatcher2<EndUserPageActionMeasure> pageActionMeasurer;
	private final MeasureMatcher2<EndUserStreamingMediaMeasure> streamingMeasurer;
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> execPathSource;
	private final AgentRecord agentRecord;
	
	private String applicationName;
	private VisitInterface visit;
	private boolean pathHasFailingUemAction;
	
	private String mediaSource;
	private List<EuStringNodeAttachment> stringAttachments;
	
	private HashMap<String, IntervalSet> thirdPartyDurations = new HashMap<String, IntervalSet>(10);
	private HashMap<String, IntervalSet> cdnDurations = new HashMap<String, IntervalSet>(10);
	
	
	/**
	 *
	 * @param analyzerGroup the group that contains this analyzer
	 * @param execPathSource a source of path nodes
	 */
	public PageActionAnalyzer(
			AnalyzerGroup analyzerGroup,
			SystemIdAware idAware,
			ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> execPathSource) {
		super(analyzerGroup);
		this.pageActionMeasurer = new MeasureMatcher2<EndUserPageActionMeasure>(new EndUserPageActionMeasure(), idAware, analyzerGroup);
		this.streamingMeasurer = new MeasureMatcher2<EndUserStreamingMediaMeasure>(new EndUserStreamingMediaMeasure(), idAware, analyzerGroup);
		this.execPathSource = execPathSource;
		
		// Every measure from this analyzer is booked against this one record, which has id 1 and
		// no agent group or host name.
		this.agentRecord = new AgentRecord() {
			public int getId() {
				return 1;
			}
			
			public AgentGroupReference getAgentGroup() {
				return null;
			}
			
			public String getHostName() {
				return null;
			}
		};
	}
	
	
	/**
	 * Analyze any browser-side node on the page actions analyzers. Depending
	 * on the node attachment, this node is analyzed or just ignored.
	 * {@inheritDoc}
	 */
	@Override public boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		// Only nodes whose path has a tag agent are analyzed. A missing path source also disables
		// analysis, because analyzeNode needs it for the node depth.
		if (node.getExecPath().getTagAgent() == null) {
			// no browser-side agent tag available 
			return false;
		}
		if (execPathSource == null) {
			return false;
		}
		return true;
	}
	

	/**
	 * Return true if the node info uses EUM attachments
	 * {@inheritDoc}
	 */
	@Override public boolean canAnalyzeNodeInfo(NodeInfoInterface nii) {
		EuThirdPartySummaryNodeAttachment ps = nii.getNodeAttachmentByClass(EuThirdPartySummaryNodeAttachment.class);
		if (ps != null) {
			return true;
		}
		
		// mobile actions should not be split up with EUE measures
		EuActionNodeAttachment ac = nii.getNodeAttachmentByClass(EuActionNodeAttachment.class);
		if (ac == null) {
			return false;
		} else if (ac.isMobileNative()) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends MeasureReferenceInterface<?>> getDefaultMeasures(
			NodeInfoInterface nii,
			boolean recurseFlag,
			MetricGroupReferenceInterface mgr
	) {
		ArrayList<MeasureReferenceInterface<?>> res;
		res = new ArrayList<MeasureReferenceInterface<?>>();
		for(MetricReferenceInterface m: mgr.values()) {
			// Null entries in the metric group are skipped.
			if(m == null) {
				continue;
			}
			MetricInterface metric = m.getDataObjectReadOnly();
			
			// mobile native actions do not use EUEXP_THIRDPARTY_SUMMARY
			EuThirdPartySummaryNodeAttachment ps = nii.getNodeAttachmentByClass(EuThirdPartySummaryNodeAttachment.class);

			if (metric != null && metric.getMeasureClass() == EndUserPageActionMeasure.class
					&& this.canAnalyzeNodeInfo(nii) &&
					((ps == null) || (ps != null && "Page Actions - Third party hot spot".equals(m.getKeyId())))) {
				// Each default measure is built from its metric reference, so its key id decides
				// later which branch books it.
				res.add(new MeasureReference<EndUserPageActionMeasure>(new EndUserPageActionMeasure(m)));
			}
		}
		return res;
	}
	
	/**
	 * {@inheritDoc}
	 * Reset the current execution path, such as source and target pages.
	 */
	@Override
	public void startPath(ProcessibleRootExecPath rootNode) {
		// All per-path state is reset here. Values from the previous path must not leak into the
		// next one's measures.
		actionTree.clear();
		
		applicationName = ApplicationNameBeautifier.getApplicationName(rootNode);
		visit = rootNode.getVisit();
		pathHasFailingUemAction = rootNode.isPurePathErrorFailingUEMActionDetected();
		thirdPartyDurations.clear();
		cdnDurations.clear();
		mediaSource = null;
		// The list is replaced rather than cleared; it is only read while matching in endPath.
		stringAttachments = new ArrayList<EuStringNodeAttachment>();
	}
	
	
	/**
	 * Analyze a browser-side execution path node. Extract the attached EUExp
	 * information and use it for later splitting or filtering.
	 */
	@Override
	public void analyzeNode(ProcessibleExecPathNode node) {
		if (!canAnalyzeNode(node)) {
			return;
		}
		// The depth lets the action tree place this action relative to the actions seen before it.
		int nodeDepth = execPathSource.getCurrentDepth();
		
		EuActionNodeAttachment action = RealtimeEndUserActionNodeAttachmentFactory.getOrCreateActionNodeAttachment(node);
		if(action != null) {
			actionTree.analyzeAction(nodeDepth, node, action);
		}

		// check for third party providers
		EuThirdPartySummaryNodeAttachment thirdPartySummary = node.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
		
		if (thirdPartySummary != null && thirdPartySummary.getDomain() != null) {
			
			String providerName = ThirdPartyProviderConfig.instance().getThirdPartyProviderName(thirdPartySummary.getDomain());
			if(null == providerName) {
				// The provider name is the grouping key. Without a configured provider, all hosts
				// under the same top private domain share one IntervalSet.
				providerName = ToplevelDomain.getTopPrivateDomain(thirdPartySummary.getDomain());
			}

			HashMap<String, IntervalSet> durations = null;
			// Third party is tested before CDN, so a domain's durations land in at most one of the
			// two maps. Domains that are neither are dropped.
			if (isThirdPartyDomain(thirdPartySummary.getDomain())) {
				durations = thirdPartyDurations;

			} else if (isCdnDomain(thirdPartySummary.getDomain())) {
				durations = cdnDurations;
			}

			if (durations != null) {
				
				IntervalSet intervals = durations.get(providerName);
				if (intervals == null) {
					intervals = new IntervalSet();
					durations.put(providerName, intervals);
				}

				// W3C resource timing durations take precedence over the plain totals whenever the
				// attachment carries them.
				if (thirdPartySummary.hasW3CResourceTimingResources()) {
					intervals.addAll(thirdPartySummary.getTotalW3CDurations());
				} else {
					intervals.addAll(thirdPartySummary.getTotalDurations());
				}
			}
		}
		
		EuStreamingMediaNodeAttachment streamingMedia = node.getFirstNodeAttachment(EuStreamingMediaNodeAttachment.TYPE);
		if (streamingMedia != null) {
			// Only the last streaming attachment of a path is kept as the media source.
			mediaSource = streamingMedia.getSource();
		}
		EuStringNodeAttachment jsString = node.getFirstNodeAttachment(EuStringNodeAttachment.TYPE);
		if (jsString != null) {
			// String attachments are collected in node order, one per node at most, and are
			// evaluated together at endPath.
			stringAttachments.add(jsString);
		}
		
	}
	
	/** Check if the given domain is defined as a third party domain.
	 *  @param domain The domain for which we will check if is a third party one.
	 *  @return true if the domain is a third party, false if it is not.
	 **/
	private boolean isThirdPartyDomain(final String domain) {

		// Without an application config every domain counts as third party. isCdnDomain then
		// returns false, so nothing is ever recorded as CDN.
		if(null == owner.applicationConfig) {
			return true;
		}
		if(null == domain) {
			return false;
		}

		UEMDomainConfig uemDomainConfig = owner.applicationConfig.getUEMConfig().getUEMDomainConfig();
		
		return ResourceDomainRule.W3CResourceType.ThirdParty == W3CResourceURLUtils.getResourceDomainMatching(domain,
										uemDomainConfig.getThirdPartyDomains(),
										getRootPageAction().attachment.getDomain(false));
							
	}
	
	/** Check if the given domain is defined as a CDN resource.
	 *  @param domain The domain for which we will check if is a CDN one.
	 *  @return true if the domain is a CDN, false if it is not.
	 **/
	private boolean isCdnDomain(final String domain) {

		if(null == owner.applicationConfig) {
			return false;
		}
		if(null == domain) {
			return false;
		}

		UEMDomainConfig uemDomainConfig = owner.applicationConfig.getUEMConfig().getUEMDomainConfig();
		
		return ResourceDomainRule.W3CResourceType.CDN == W3CResourceURLUtils.getResourceDomainMatching(domain,
										uemDomainConfig.getThirdPartyDomains(),
										getRootPageAction().attachment.getDomain(false));
							
	}
	
	/**
	 * @return the root-level EUExp node attachment recognized during the execution path traversal
	 */
	private EndUserPageAction getRootPageAction() {
		return actionTree.getRootAction();
	}

	/**
	 * @return the load action recognized during the execution path traversal
	 */
	private EndUserPageAction getLoadPageAction() {
		// This may be null, for example on paths that have no load action; callers check for that.
		return actionTree.getLoadAction();
	}
	
	
	/**
	 * {@inheritDoc}
	 *
	 * Book all matching end user experience measures.
	 */
	@Override
	public void endPath() {
		EndUserPageAction action = this.getRootPageAction();
		if (action != null) {
			// add page action instance data to measure
			EndUserPageActionMeasure measure = new EndUserPageActionMeasure();
			
			// set name and type for action matching
			ActionMatcher actionMatch = measure.getActionMatch();
			actionMatch.getNameMatcher().setPattern(action.attachment.getName());
			actionMatch.getTypeMatcher().setPattern(action.attachment.getType());
			
			// set source page information
			if (!action.attachment.getSourceTitle().equals("-")) {
				measure.getSourcePageMatch().getTitleMatcher().setPattern(action.attachment.getSourceTitle());
			}
			if (!action.attachment.getSourceUrl().equals("-")) {
				measure.getSourcePageMatch().getQueryMatcher().setPattern(action.attachment.getQuery(true));
				measure.getSourcePageMatch().getUriMatcher().setPattern(action.attachment.getPathWithoutQuery(true));
			}
			
			// set target page information
			measure.getTargetPageMatch().getTitleMatcher().setPattern(action.attachment.getTitle());
			measure.getTargetPageMatch().getUriMatcher().setPattern(action.attachment.getPathWithoutQuery(false));
			measure.getTargetPageMatch().getQueryMatcher().setPattern(action.attachment.getQuery(false));
			
			// match all quantities available for the given end user action
			this.pageActionMeasurer.matchAgentMeasures(agentRecord, applicationName, pageActionCallback);
		}
		
		// Streaming measures are matched independently of page actions, whenever any streaming
		// attachment was seen.
		if (mediaSource != null) {
			this.streamingMeasurer.matchAgentMeasures(agentRecord, applicationName, mediaCallback);
		}
	}
	
	/**
	 * Book a reusable measure matching callback
	 */
	private final MeasureMatcher2.MatchListener pageActionCallback = new MeasureMatcher2.MatchListener() {
		public void match(UniqueMeasureIdentifierInterface umi) {
			matchPageActionMeasure(umi);
		}
	};
	
	
	/**
	 * Book a reusable measure matching callback
	 */
	private final MeasureMatcher2.MatchListener mediaCallback = new MeasureMatcher2.MatchListener() {
		public void match(UniqueMeasureIdentifierInterface umi) {
			matchStreamingMeasure(umi);
		}
	};
	
	
	/**
	 * @param umi the matched measure identifier
	 */
	@SuppressWarnings("unchecked")
	private void matchPageActionMeasure(UniqueMeasureIdentifierInterface umi) {

		// Measures with no measure object or no metric reference are skipped, since the metric key
		// id selects the branch.
		EndUserPageActionMeasure measure = (EndUserPageActionMeasure) umi.getMeasureReference().getMeasure();
		
		if (measure == null) {
			return;
		}
		if(measure.getMetricReference() == null) {
			return;
		}
		
		// check for all different predefined measures
		if ("Page Actions - Apdex Performance Zone".equals(measure.getMetricReference().getKeyId())) {
			// for Apdex measures, determine the current visit and if it was seen for the respective time interval
			if (visit == null || visit.getApplication() == null) {
				// Apdex is booked only for paths that have a visit with an application.
				return;
			}
			
			Zone pathZone = getRootPageAction().attachment.getUserExperienceZone();
			Zone measureZone = measure.getApdexZone();
			// A measure with zone UNKNOWN matches every path. Otherwise only the path's own zone
			// matches, and the split value is always the path zone's id.
			if (measureZone == Zone.UNKNOWN || measureZone == pathZone) {
				bookMeasureAtRoot(umi, 1.0, Double.NaN, pathZone.getIDString(), false);
			}
			
		} else if (!getRootPageAction().attachment.isMobileNative() && (
				"Page Actions - Name".equals(measure.getMetricReference().getKeyId())
				||
				"Visits - Landing Page".equals(measure.getMetricReference().getKeyId())
				||
				"Visits - Exit Page".equals(measure.getMetricReference().getKeyId()))
		) {
			// measures for action or page attributes
			String splitValue = measure.createSplittingString(
					getRootPageAction().attachment.getName(), getRootPageAction().attachment.getType(),
					getRootPageAction().attachment.getSourceTitle(), getRootPageAction().attachment.getPathWithoutQuery(true),
					getRootPageAction().attachment.getQuery(true),
					getRootPageAction().attachment.getTitle(), getRootPageAction().attachment.getPathWithoutQuery(false),
					getRootPageAction().attachment.getQuery(false));
				
			// add splitting attribute
			if (!splitValue.isEmpty()) {
				bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue, false);
			}

		} else if ("Page Actions - Third party hot spot".equals(measure.getMetricReference().getKeyId())) {

			// An empty map means no third party resource was seen on this path, and nothing is
			// booked.
			if (thirdPartyDurations.size() > 0) {
				
				String providerName = null;
				double totalTime = 0;
				IntervalSet intervals = null;
				
				for (String currentProviderName : thirdPartyDurations.keySet()) {
					intervals = thirdPartyDurations.get(currentProviderName);
					
					double currentTotalTime = intervals.getSize();
					// The first provider is always taken, even with zero duration, because
					// totalTime is still 0. After that, only a strictly longer duration replaces
					// it, so on a tie the first key in HashMap iteration order wins. Example:
					// sizes {a: 120, b: 300} select b with 300.
					if (totalTime == 0 || (currentTotalTime > totalTime)) {
						providerName = currentProviderName;
						totalTime = currentTotalTime;
					}
				}
				
				// create measure only if exceeded the threshold
				if (totalTime >= measure.getDurationThreshold()) {
					bookMeasureAtRoot(umi, 1.0, Double.NaN, providerName, false);
				}
			}
		
		} else if ("Page Actions - CDN hot spot".equals(measure.getMetricReference().getKeyId())) {

			// An empty map means no CDN resource was seen on this path, and nothing is booked.
			if (cdnDurations.size() > 0) {
				
				String providerName = null;
				double totalTime = 0;
				IntervalSet intervals = null;
				
				for (String currentProviderName : cdnDurations.keySet()) {
					intervals = cdnDurations.get(currentProviderName);
					
					double currentTotalTime = intervals.getSize();
					if (totalTime == 0 || (currentTotalTime > totalTime)) {
						providerName = currentProviderName;
						totalTime = currentTotalTime;
					}
				}
				
				// create measure only if exceeded the threshold
				if (totalTime >= measure.getDurationThreshold()) {
					bookMeasureAtRoot(umi, 1.0, Double.NaN, providerName, false);
				}
			}
			
		} else if ("Page Actions - Browser window size".equals(measure.getMetricReference().getKeyId())) {
			// filter for actions with invalid screen size attribute
			EndUserPageAction action = this.getLoadPageAction();
			// Window size is taken from the load action, not the root action. Paths without a load
			// action, or with an invalid screen size, book nothing.
			if (action == null || !action.attachment.hasValidScreenSize()) {
				return;
			}

			bookMeasureAtRoot(umi, 1.0, Double.NaN, BrowserWindowSize.createWindowSizeString(action.attachment.getBrowserWindowSizeWidth(), action.attachment.getBrowserWindowSizeHeight()), false);
		} else if ("JavaScript ADK String value".equals(measure.getMetricReference().getKeyId())) {
			// iterate through attachments and check for key matches
			for(EuStringNodeAttachment jsString : this.stringAttachments) {

				String key = jsString.getKey();
				String value = jsString.getValue();

				// Both key and value must be non-empty, and the key must match. Every matching
				// attachment books separately, so one measure can be booked several times per
				// path.
				if (key != null && !key.isEmpty() && measure.getAdkValueMatcher().matches(key) && value != null && !value.isEmpty()) {

					// create string splitting attribute, if key and value match
					String splitValue = measure.createADKStringSplitting(value);
					
					// add splitting attribute
					if (!splitValue.isEmpty()) {
						bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue, false);
					}
				}
			}
		} else if ("Page Actions - Action Group".equals(measure.getMetricReference().getKeyId())) {
			
			final String actionGroupName = getRootPageAction().attachment.getActionGroupName(); 
			
			// Actions without an action group name are not booked.
			if(null != actionGroupName && !actionGroupName.isEmpty()) {
				bookMeasureAtRoot(umi, 1.0, Double.NaN, actionGroupName, false);
			} 
		} else if ("Slowest Image".equals(measure.getMetricReference().getKeyId())) {
		
			EndUserPageAction action = this.getLoadPageAction();
			if (action != null && action.attachment != null) {
				final String slowestImageSrc = action.attachment.getPerceivedRenderTimeSlowestImageSrc();

				// Only load actions that report a slowest image source are booked.
				if(null != slowestImageSrc && !slowestImageSrc.isEmpty()) {
					// create string splitting attribute for the slowest image URL
					String splitValue = measure.createSlowestImageURLStringSplitting(slowestImageSrc);

					// add splitting attribute
					if (!splitValue.isEmpty()) {
						bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue, false);
					}
				}
			}
		} else if (!getRootPageAction().attachment.isMobileNative()
				&& "Page Actions - Metadata".equals(measure.getMetricReference().getKeyId())) {
			// Metadata prefers the load action and falls back to the root action.
			EndUserPageAction action = getLoadPageAction();
			if (action == null) {
				action = getRootPageAction();
			}
			
			// Without a metadata map nothing is booked, whichever evaluation option is set.
			HashMap<String, String> metaData = action.attachment.getMetaDataMap();
			if (metaData == null) {
				return;
			}
			
			// create string splitting attribute, if metadata value is there
			String splitValue = measure.createMetaDataSplitting(metaData);
			
			// add splitting attribute based on selected option in measure
			if (!splitValue.isEmpty()) {
				switch (measure.getMetadataEvaluation()) {
				case occurrence:
					// Occurrence books a count with no split value, unlike the other options.
					bookMeasure(umi, 1.0, false);
					break;
				case stringValue:
					bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue, false);
					break;
				case numericValue:
					try {
						// A value such as "12.5" is booked with value 12.5 and split "12.5". A
						// value such as "abc" books nothing.
						double val = Double.parseDouble(splitValue);
						bookMeasureAtRoot(umi, val, Double.NaN, splitValue, false);
					} catch (NumberFormatException nfe) {
						// cannot convert to numeric value, do nothing
					}
					break;
				case lowercaseStringValue:
					// For example, "Gold" is booked with split value "gold".
					bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue.toLowerCase(), false);
                    break;
				default:
					break;
				}
			}
			
		}

	}
	
	/**
	 * @param umi the matched measure identifier
	 */
	private void matchStreamingMeasure(UniqueMeasureIdentifierInterface umi) {

		EndUserStreamingMediaMeasure measure = (EndUserStreamingMediaMeasure) umi.getMeasureReference().getMeasure();
		
		if (measure == null) {
			return;
		}
		if(measure.getMetricReference() == null) {
			return;
		}

		if ("Media Stream - URI".equals(measure.getMetricReference().getKeyId())) {
			
			// create string splitting attribute
			String splitValue = measure.createSplittingString(mediaSource);
			
			// An empty split value books nothing.
			if (!splitValue.isEmpty()) {
				bookMeasureAtRoot(umi, 1.0, Double.NaN, splitValue, false);
			}
		}
	}
}
