/*
 * Builds one exported user action, plus the client errors seen along its exec path.
 * analyzeExecPathStart must run first: it creates the export object and fills visit, client,
 * action and business transaction data. Then analyzeExecPathNode runs per node, adding ADK values
 * and client errors, and analyzeExecPathEnd adds resource summary, navigation timing, onload and
 * DOM-ready data. When the first node carries no action attachment, the instance is marked
 * error-only and the end step fills nothing. Results are read through the getters. The client
 * error list accumulates across all node calls and is never reset.
 */
package com.dynatrace.diagnostics.server.dataexport;

import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.server.dataexport.datatypes.BrowserClientDetails;
import com.dynatrace.diagnostics.server.dataexport.datatypes.BrowserClientError;
import com.dynatrace.diagnostics.server.dataexport.datatypes.BrowserSourcePage;
import com.dynatrace.diagnostics.server.dataexport.datatypes.BrowserTargetPage;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ClientError;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ClientLocation;
import com.dynatrace.diagnostics.server.dataexport.datatypes.DomainSummary;
import com.dynatrace.diagnostics.server.dataexport.datatypes.DomainSummaryList;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ExportUserAction;
import com.dynatrace.diagnostics.server.dataexport.datatypes.JavascriptError;
import com.dynatrace.diagnostics.server.dataexport.datatypes.JavascriptInfo;
import com.dynatrace.diagnostics.server.dataexport.datatypes.JavascriptWarning;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileClientError;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileCrash;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileErrorCode;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileException;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileSourceView;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileTargetView;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileUserActionClientDetails;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileVisitClientDetails;
import com.dynatrace.diagnostics.server.dataexport.datatypes.MobileWebRequest;
import com.dynatrace.diagnostics.server.dataexport.datatypes.NavTiming;
import com.dynatrace.diagnostics.server.dataexport.datatypes.ResourceSummary;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.IntervalSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the export data of a single user action from an exec path.
 *
 */
public class NewUserAction {

	/**
	 * Null until analyzeExecPathStart runs; every fill method writes into this object.
	 */
	private ExportUserAction userActionData = null;
	private List<ClientError> clientErrors = new ArrayList<ClientError>();
	/**
	 * Set only in fillActionFields when the first node has no action attachment;
	 * analyzeExecPathEnd then returns early.
	 */
	private boolean errorOnly = false;
	private int errorCount = 0;

	public NewUserAction() {
		// NOOP
	}

	/**
	 * The visit is read before fillActionFields because the client details are filled from it.
	 * fillVisitFields sets the start time that analyzeExecPathEnd later subtracts from onload. The
	 * assert only fires with assertions enabled.
	 */
	public void analyzeExecPathStart(RootExecPathInterface rootExecPathIf2, ResolvedSessionBasedPurePathDataProvider prov) {
		ExecPathNodeInterface firstEpni = prov.readFirstNode();
		assert firstEpni != null : "calling function has to take care of this null checks"; //$NON-NLS-1$
		// Each call creates a fresh export object, replacing any earlier one, but leaves
		// clientErrors untouched.
		userActionData = new ExportUserAction();
		//visit is needed for the action fields
		final VisitInterface visitIf = fillVisitData(rootExecPathIf2);
		fillVisitFields(rootExecPathIf2);
		fillActionFields(firstEpni, visitIf);
		recordBusinessTransactions(prov);
	}



	/**
	 * Collects ADK values and client errors of an exec path node.
	 *
	 * @param epni
	 *            node of exec path
	 */
	public void analyzeExecPathNode(ExecPathNodeInterface epni) {
		assert userActionData != null : "analyzeExecPathStart must have been called before analyzeExecPathNode!"; //$NON-NLS-1$
		List<EuActionNodeAttachment> list = epni.getAllNodeAttachments(EuActionNodeAttachment.TYPE);

		// Only the first value attachment and the first string attachment of the node are exported
		// as ADK data.
		EuValueNodeAttachment va = epni.getFirstNodeAttachment(EuValueNodeAttachment.TYPE);
		EuStringNodeAttachment sa = epni.getFirstNodeAttachment(EuStringNodeAttachment.TYPE);

		//inject adk attachments
		if ( va != null ) {
			userActionData.setAdkValue(va.getKey(), va.getValue());
		}

		if ( sa != null ) {
			userActionData.setAdkString(sa.getKey(), sa.getValue());
		}

		// check if we found something
		if(list != null && list.size() > 0) {
			for (EuActionNodeAttachment actionAttachment : list) {
				MobileClientError clientErr = null;
				// Checks run in this order, so an attachment flagged both as a crash and as an
				// error becomes a MobileCrash. Attachments matching none of the four kinds produce
				// no error.
				if (actionAttachment.isMobileCrash()) {
					clientErr = new MobileCrash();
				} else if (actionAttachment.isMobileErrorCode()) {
					clientErr = new MobileErrorCode();
				} else if (actionAttachment.isMobileError()) {
					clientErr = new MobileException();
				} else if (actionAttachment.isFailedMobileWebrequest()) {
					clientErr = new MobileWebRequest();
				} else {
					continue;
				}
				// The error's start time is the entry time of the node that carried it.
				clientErr.setStartTime(epni.getEntryTime());
				clientErr.fill(userActionData, actionAttachment);
				clientErrors.add(clientErr);
			}
		} else {
			EuInfoNodeAttachment ia = epni.getFirstNodeAttachment(EuInfoNodeAttachment.TYPE);
	        if (ia != null) {
	        	BrowserClientError clientErr = null;
	        	// Only the severe, informational and warning severities map to a JavaScript error
	        	// type; any other severity records nothing.
	        	switch (ia.getSeverity()) {
	        		case severe:
	        			clientErr = new JavascriptError();
	        			break;
	        		case informational:
	        			clientErr = new JavascriptInfo();
	        			break;
	        		case warning:
	        			clientErr = new JavascriptWarning();
	        			break;
        			default:
        				break;
	        	}
	        	if (clientErr != null) {
		   			clientErr.setStartTime(epni.getEntryTime());
		   			clientErr.fill(userActionData, ia);
		   			clientErrors.add(clientErr);
	        	}
	        }
		}
	}



	/**
	 * Fills resource summary, navigation timing, onload and dom ready data.
	 */
	public void analyzeExecPathEnd(EuActionNodeAttachment actionAttachment, EuActionNodeAttachment actionDomReadyAttachment, List<EuThirdPartySummaryNodeAttachment> thirdParty, List<EuThirdPartySummaryNodeAttachment> cdn, List<EuThirdPartySummaryNodeAttachment> firstParty, EuNavigationTimingNodeAttachment navi, long onload) {
		if(errorOnly) {
			return; //error-only action, nothing more to fill
		}
		fillResourceSummary(thirdParty, cdn, firstParty);
		fillNavTiming(navi);
		// An onload of 0 is exported as -1; otherwise it is made relative to the action start. For
		// example, onload 1500 with start 1000 gives 500.
		if(onload == 0) {
			userActionData.setOnLoad(-1);
		} else {
			userActionData.setOnLoad(onload - userActionData.getStartTime());
		}
		if(actionAttachment == null) {
			return;
		}
		// DOM-ready duration is exported only for page, AJAX and JavaScript ADK action groups.
		switch (actionAttachment.getActionGroupType()) {
		case PAGE_ACTIONS:
		case AJAX_ACTIONS:
		case JAVASCRIPT_ADK_ACTIONS:
			if(actionDomReadyAttachment != null) {
				userActionData.setDomready(actionDomReadyAttachment.getDomReadyDuration());
			}
			break;
		default:
			break;
		}
	}


	/**
	 * The exported map holds only user-defined transactions, but failing reasons are gathered from
	 * every transaction in the list. A reason is the name of an error measure whose severity is
	 * error_causing_pageview_fail. When none are found, null is stored instead of an empty list.
	 */
	private void recordBusinessTransactions( ResolvedSessionBasedPurePathDataProvider prov ) {
		List<BusinessTransactionData> listCollectionBtd = prov.readBusinessTransactionData();
		userActionData.setBusinessTransactions(BTAndMeasureHelper.getBusinessTransactionData(listCollectionBtd));
		List<String> failingReason = new ArrayList<String>();
		for (BusinessTransactionData btd : listCollectionBtd) {
			final BTInfo actualBTInfo = PathInfo.createBTInfo(btd, null);
			if (actualBTInfo.isErrorDetected() == true) {
				// Unchecked cast through the raw List type to reach the occurrence-specific error
				// info.
				List<BTInfo.ErrorMeasureOccurrenceInfo> errors = (List<BTInfo.ErrorMeasureOccurrenceInfo>) (List) actualBTInfo.getErrorMeasures();
				for (BTInfo.ErrorMeasureOccurrenceInfo error : errors) {
					if (error.getErrorSeverity() == ErrorEvaluationSeverity.error_causing_pageview_fail) {
						failingReason.add(error.getErrorMeasureName());
					}
				}
			}
		}
		userActionData.setFailingReasons(failingReason.isEmpty() ? null : failingReason);
	}



	/**
	 * Picks the client details type from the first action. A hybrid mobile action gets visit-based
	 * details, and a native mobile action gets details filled from both the action and the visit.
	 * Anything else, including a missing action, gets browser details; a missing action also marks
	 * the instance error-only and leaves all action fields unset.
	 */
	private void fillActionFields(ExecPathNodeInterface firstNode, VisitInterface visitIf) {
		final EuActionNodeAttachment firstAction = firstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		if (firstAction != null && firstAction.isMobileHybrid()) {
			final MobileVisitClientDetails cdMobile = new MobileVisitClientDetails();
			cdMobile.fill(visitIf);
			userActionData.setClientDetails(cdMobile);
		} else if (firstAction != null && firstAction.isMobileNative()) {
			final MobileUserActionClientDetails cdMobile = new MobileUserActionClientDetails();
			cdMobile.fill(firstAction, visitIf);
			userActionData.setClientDetails(cdMobile);
		} else {
			if (firstAction == null) {
				errorOnly = true;
			}
			final BrowserClientDetails cdBrwsr = new BrowserClientDetails();
			cdBrwsr.fill(visitIf);
			userActionData.setClientDetails(cdBrwsr);
		}

		if (firstAction != null) {
			userActionData.setName(firstAction.getName());
			userActionData.setPrettyName(firstAction.getPrettyName());
			userActionData.setType(firstAction.getType());
			userActionData.setActionGroup(firstAction.getActionGroupName());
			userActionData.setActionGroupPerformanceBaseline(firstAction.getActionGroupPerformanceBaseline());
			// Without a user experience zone, apdex is exported as -1.0f and the experience name
			// as null.
			userActionData.setApdex( firstAction.getUserExperienceZone() != null ? (float)firstAction.getUserExperienceZone().getApdex()  : -1.0f );
			userActionData.setUserExperience( firstAction.getUserExperienceZone() != null ? firstAction.getUserExperienceZone().getDisplayName() : null);
			userActionData.setResponseTime(computeResponseTime(firstNode, firstAction));
			userActionData.setNetworkContributionTime((float)firstAction.getNetworkDuration());
			userActionData.setServerContributionTime((float)firstAction.getServerDuration());
			userActionData.setThirdPartyContribution((float)firstAction.getThirdPartyTotalDuration());
			userActionData.setCdnContribution((float)firstAction.getCdnTotalDuration());
			userActionData.setFirstPartyContribution((float)firstAction.getFirstPartyTotalDuration());
			userActionData.setXhrUrl(firstAction.getXhrUrl());
			userActionData.setPerceivedRenderTime(firstAction.getPerceivedRenderTime());
			userActionData.setPerceivedRenderTimeSlowestImageSrc(firstAction.getPerceivedRenderTimeSlowestImageSrc());
			userActionData.setMetaData(firstAction.getMetaDataMap());

			// Source and target are set as pages for browser groups and as views for mobile
			// groups; any other group leaves both unset.
			switch (firstAction.getActionGroupType()) {
			case PAGE_ACTIONS:
			case AJAX_ACTIONS:
			case JAVASCRIPT_ADK_ACTIONS:
				BrowserSourcePage src = new BrowserSourcePage();
				src.setTitle(firstAction.getSourceTitle());
				src.setUrl(firstAction.getSourceUrl());
				src.setViewDuration(firstAction.getViewDuration());
				userActionData.setSource(src);

				BrowserTargetPage target = new BrowserTargetPage();
				target.setTitle(firstAction.getTitle());
				target.setUrl(firstAction.getUrl());
				userActionData.setTarget(target);
				break;
			case MOBILE_ACTIONS:
			case MOBILE_ADK_ACTIONS:
			case MOBILE_APPSTART:
				MobileSourceView srcMobile = new MobileSourceView();
				srcMobile.setName(firstAction.getSourceTitle());
				srcMobile.setViewDuration(firstAction.getViewDuration());
				userActionData.setSource(srcMobile);

				MobileTargetView targetMobile = new MobileTargetView();
				targetMobile.setName(firstAction.getTitle());
				userActionData.setTarget(targetMobile);
				break;
			}
		}
	}

	/**
	 * Start and end times come from the pure path, not from the action node.
	 */
	private void fillVisitFields(RootExecPathInterface rootExecPathIf2) {
		userActionData.setVisitId(rootExecPathIf2.getVisitId()); // aka session ID  in export
		userActionData.setTagId(rootExecPathIf2.getTagId());
		userActionData.setAgentId(rootExecPathIf2.getAgentId()); // aka agent ID in export
		userActionData.setStartTime(rootExecPathIf2.getPurePathStartTime());
		userActionData.setEndTime(rootExecPathIf2.getPurePathEndTime());
		userActionData.setFailed(rootExecPathIf2.isPurePathErrorFailingUEMActionDetected());
	}

	/**
	 * Returns the visit even when it is null, in which case application, location, visit tag and
	 * additional tags stay unset.
	 */
	private VisitInterface fillVisitData(RootExecPathInterface rootExecPathIf2) {
		VisitInterface visitIf = rootExecPathIf2.getVisit();
		if (visitIf != null) {
			userActionData.setApplication(visitIf.getApplicationName());
			userActionData.setAppVersion(visitIf.getApplicationVersion());
			final ClientLocation location = new ClientLocation();
			//fill location with visit instance
			location.fill(visitIf);
			userActionData.setLocation(location);
			userActionData.setVisitTag(visitIf.getUsername());

			//additional tags
			userActionData.setAdditionalTags(visitIf.getVisitTagsWithDisplayNameAsKeyNoPrimary());
		}
		return visitIf;
	}

	/**
	 * Each category is summarized only when its list is non-empty. The summary is attached only if
	 * at least one of its three parts is non-null afterwards.
	 */
	private void fillResourceSummary(List<EuThirdPartySummaryNodeAttachment> thirdParty, List<EuThirdPartySummaryNodeAttachment> cdn, List<EuThirdPartySummaryNodeAttachment> firstParty) {
		ResourceSummary rs = new ResourceSummary();
		//THIRD PARTY
		if (thirdParty != null && thirdParty.size() > 0) {
			DomainSummaryList dsl = new DomainSummaryList();
			//fill
			fillDomainSummaries(dsl, thirdParty);
			//update
			rs.setThirdPartyAndUpdate(dsl);
		}

		//CDN STUFF
		if (cdn != null && cdn.size() > 0) {
			DomainSummaryList dsl = new DomainSummaryList();
			//fill
			fillDomainSummaries(dsl, cdn);
			//update
			rs.setCdnAndUpdate(dsl);
		}

		//FIRST PARTY STUFF
		if (firstParty != null && firstParty.size() > 0) {
			DomainSummaryList dsl = new DomainSummaryList();
			//fill
			fillDomainSummaries(dsl, firstParty);
			//update
			rs.setFirstPartyAndUpdate(dsl);
		}
		if (rs.getCdn() != null || rs.getThirdParty() != null || rs.getFirstParty() != null) {
			userActionData.setResourceSummary(rs);
		}
	}

	private void fillNavTiming(EuNavigationTimingNodeAttachment navi) {
		if (navi != null) {
			NavTiming navTiming = new NavTiming();
			navTiming.setUrlRedirect(navi.getRedirectDuration());
			navTiming.setConnect(navi.getConnectDuration());
			navTiming.setDocumentRequest(navi.getRequestDuration());
			navTiming.setProcessing(navi.getProcessingDuration());
			navTiming.setDns(navi.getDomainLookupDuration());
			navTiming.setSsl(navi.getSecureConnectDuration());
			navTiming.setDocumentResponse(navi.getResponseDuration());
			userActionData.setNavTiming(navTiming);
		}
	}

	/**
	 * Entries with a null domain are skipped entirely and add nothing to the list totals. Totals
	 * sum css, image, other and script counts; for example, 2 css, 3 images, 0 other and 1 script
	 * give 6.
	 */
	private void fillDomainSummaries( DomainSummaryList domainSummaryList, List<EuThirdPartySummaryNodeAttachment> nasSummaries ) {
		for (EuThirdPartySummaryNodeAttachment nas : nasSummaries) {
			if (nas.getDomain() != null) {
				final int totalCount = nas.getTotalCssCount() + nas.getTotalImageCount() + nas.getTotalOtherCount() + nas.getTotalScriptCount();
				final int failedCount = nas.getCssFailed() + nas.getImagesFailed() + nas.getOtherFailed() + nas.getScriptFailed();
				// Merges both duration sets into one interval set, and that same set object is
				// added to both the list and the domain summary.
				final IntervalSet overAllUrlDruations = new IntervalSet();
				overAllUrlDruations.addAll(nas.getTotalDurations());
				overAllUrlDruations.addAll(nas.getTotalW3CDurations());
				domainSummaryList.incTotalCount(totalCount);
				domainSummaryList.incFailedCount(failedCount);
				domainSummaryList.addIntervalSet(overAllUrlDruations);
				DomainSummary domainSummary = new DomainSummary();
				domainSummary.setName(nas.getDomain());
				domainSummary.incTotalCount(totalCount);
				domainSummary.incFailedCount(failedCount);
				domainSummary.addIntervalSet(overAllUrlDruations);
				domainSummaryList.addDomainSummary(domainSummary);
			}
		}
	}
	/**
	 * Compute response time. Response time of:
	 * <ul>
	 * <li>mobile crash actions or nodes without entry/exit time is -1
	 * <li>all other actions is user action duration
	 * </ul>
	 *
	 * @return the response time of a user action
	 */
	private long computeResponseTime(ExecPathNodeInterface currentEpni, EuActionNodeAttachment currentAction) {
		// Returns -1 when either timestamp is -1 or the action is a mobile crash. Otherwise it
		// returns exit minus entry, with the cast dropping any fraction; for example, entry 100.0
		// and exit 350.5 give 250.
		if (currentEpni.getEntryTime() != -1 && currentEpni.getExitTime() != -1 && currentAction.getMobileEventType() != EuActionNodeAttachment.MobileEventType.crash) {
			return (long) (currentEpni.getExitTime() - currentEpni.getEntryTime());
		}
		return -1;
	}



	/**
	 * Null until analyzeExecPathStart has run.
	 */
	public final ExportUserAction getUserActionData() {
		return userActionData;
	}



	public final void setUserActionData(ExportUserAction userActionData) {
		this.userActionData = userActionData;
	}



	/**
	 * Returns the internal list itself, so changes made by callers affect this instance.
	 */
	public final List<ClientError> getClientErrors() {
		return clientErrors;
	}



	public final boolean isErrorOnly() {
		return errorOnly;
	}

}
