package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.ActionMatcher;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents an action of an user on an page. Action contains subactions and sub web requests.
 *
 */
public class EndUserPageAction extends EndUserNode
{
    // get the debug flag
    private static final DebugFlag networkTimeDebugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugUemServerNetworkTimeCalculation", false);

    // get the logger
    private static final Logger logger = LoggerFactory.make();

    /**
     * Children are kept in insertion order. Searches rely on this order to decide first and last
     * matches.
     */
    public final ArrayList<EndUserPageAction> subActions = new ArrayList<EndUserPageAction>(1);

    public final ArrayList<EndUserPageWebRequest> subRequests = new ArrayList<EndUserPageWebRequest>(1);

    public final EuActionNodeAttachment attachment;

    public final double duration;

    public final double offset;

    /**
     * Stays null until calculateTimes runs. Being non-null marks the times as already computed.
     */
    private IntervalSet serverIntervals;

    /**
     * Sums the network contributions of every request in the subtree. For mobile native actions,
     * calculateTimes overwrites it.
     */
    private double networkDuration = 0.0f;

    /**
     * Not set here. computeMobileNativeDuration adds it to responseTime to get the cut-off on the
     * request timeline.
     */
    public long purePathStart; // start of PurePathTree


    // start of action, exec node entry time
    public final double startTime;

    /**
     * Possibly contains the 3rd party summary attachment.
     */
    public final EuThirdPartySummaryNodeAttachment thirdPartySummaryNodeAttachment;

    /**
     * Initialize a page action.
     *
     * @param depth Depth of the node
     * @param parent Reference to the parent node, can be <code>null</code> in case of a root node
     * @param node The processible execution path node
     * @param euActionNodeAttachment The attachment containing the end user action
     * @param euThirdPartySummaryNodeAttachment End user 3rd party summary attachment
     */
    public EndUserPageAction(int depth, EndUserNode parent, ProcessibleExecPathNode node, EuActionNodeAttachment euActionNodeAttachment, EuThirdPartySummaryNodeAttachment euThirdPartySummaryNodeAttachment) {
        super(depth, parent);

        this.attachment = euActionNodeAttachment;
        this.duration = node.getTotalTime();

        this.thirdPartySummaryNodeAttachment = euThirdPartySummaryNodeAttachment;

        // Entry time relative to the root path start, e.g. entry 1500 and root start 1000 give
        // 500. It is 0 when there is no exec or root path, or when the entry is not after the
        // start.
        this.offset = node.getExecPath() != null && node.getExecPath().getRootPath() != null && node.getEntryTime() > node.getExecPath().getRootPath().getEntryPath().getStartTime() ? node.getEntryTime()
                - node.getExecPath().getRootPath().getEntryPath().getStartTime()
                : 0;
        this.startTime = node.getEntryTime();
    }

    /**
     * Get the first {@link EndUserPageAction} for which the passed {@link ActionMatcher} returns <code>true</code>.
     *
     * @param matcher The ActionMatcher to use.
     *
     * @return A reference to the {@link EndUserPageAction} or <code>null</code> in case no action was found.
     */
    public EndUserPageAction getFirstActionByMatch(ActionMatcher matcher)
    {
        // Pre-order search: this node comes before its children, and earlier subtrees win.
        if (matcher.matches(attachment))
            return this;

        for (EndUserPageAction subAction : subActions)
        {
            EndUserPageAction action = subAction.getFirstActionByMatch(matcher);
            if (action != null)
                return action;
        }

        return null;
    }

    /**
     * Get the last action with the given name
     *
     * This method returns and {@link EndUserPageAction} with the given name. If an action occurs several times in the tree of the root
     * action, the last action will be returned.
     *
     * @param name The name of the action to search for.
     * @param regardSubFrames If <code>false</code>, any actions which happened in a subframe will be skipped.
     */
    public EndUserPageAction getLastActionByName(String name, boolean regardSubFrames)
    {
        EndUserPageAction matchedAction = null;
        if (attachment.getName().equals(name) && (!attachment.isInSubFrame() || regardSubFrames))
            matchedAction = this;

        // Later matches overwrite earlier ones, so the last match in pre-order wins. A match deep
        // in a later subtree beats this node.
        for (EndUserPageAction subAction : subActions)
        {
            EndUserPageAction action = subAction.getLastActionByName(name, regardSubFrames);
            if (action != null)
                matchedAction = action;
        }

        return matchedAction;
    }

    /**
     * Adds the request's contribution to the given action, which is the one calculateTimes was
     * called on, not to the request's own parent.
     */
    private static void addRequestContribution(EndUserPageWebRequest request, EndUserPageAction action, double clientTime, double responseTime)
    {
        if (action.serverIntervals == null)
            action.serverIntervals = new IntervalSet();

        assert request.attachment != null;

        int responseSize = request.attachment.getResponseSize();
        double _networkDuration = 0.0;

        //
        // we only have to calculate the network time if this is not a mobile native one
        //
        if (!action.attachment.isMobileNative())
        {
            // compute networkDuration
            if (clientTime > 0 && responseSize > 0)
            {
                // Only counted when both values are positive. For example, 50000 / 1000 * 1000
                // gives 50000.
                _networkDuration = responseSize / clientTime * 1000;
                action.networkDuration += _networkDuration;
            }

            if (networkTimeDebugFlag.getValue())
            {
                logger.info(String.format("*** network contribution for: %s ***", request.attachment.getUri())); //$NON-NLS-1$
                logger.info(String.format("  bandwidth             : %f", clientTime)); //$NON-NLS-1$
                logger.info(String.format("  responseSize          : %d", responseSize)); //$NON-NLS-1$
                logger.info(String.format("  networkDuration       : %f", _networkDuration)); //$NON-NLS-1$
                logger.info(String.format("  action.networkDuration: %f", action.networkDuration)); //$NON-NLS-1$
            }
        }

        // compute server contribution (account latency)
        int latency = action.attachment.getLatency() > 0 ? action.attachment.getLatency() : 0;
        // Offset of the request from the action start, less the latency, and clamped at 0. For
        // example, action start 100, request start 250 and latency 50 give 100. A negative latency
        // counts as 0.
        double requestOffset = request.startTime - action.startTime - latency;
        if (requestOffset < 0) requestOffset = 0;

        if (networkTimeDebugFlag.getValue())
        {
            logger.info(String.format("*** server contribution for: %s ***", request.attachment.getUri())); //$NON-NLS-1$
            logger.info(String.format("  action.starttime   : %fms", action.startTime)); //$NON-NLS-1$
            logger.info(String.format("  action.responsetime: %fms", responseTime)); //$NON-NLS-1$
            logger.info(String.format("  action.latency     : %dms", latency)); //$NON-NLS-1$
            logger.info(String.format("  request.starttime  : %fms", request.startTime)); //$NON-NLS-1$
            logger.info(String.format("  offset             : %fms", requestOffset)); //$NON-NLS-1$

            if (requestOffset > responseTime)
                logger.info("  offset > action.responseTime !! out of bounds -> ignore it !!"); //$NON-NLS-1$
        }

        //
        // Now we compute if the request was out of the page range.
        // If this is the case we decrease the request contribution
        // to fit into the page range
        //
        if (requestOffset <= responseTime)
        {
            // A request starting after responseTime adds nothing. Otherwise it is cut at
            // responseTime: offset 100, responseTime 400 and duration 500 give the interval [100,
            // 400].
            double maxReqContrib = responseTime - requestOffset;
            double totalRequestDuration = Math.min(request.getTotalDuration(), maxReqContrib);
            double requestEnd = requestOffset + totalRequestDuration;
            action.serverIntervals.add(requestOffset, requestEnd);

            if (networkTimeDebugFlag.getValue())
            {
                logger.info(String.format("  request.totalDuration: %fms", request.getTotalDuration())); //$NON-NLS-1$
                logger.info(String.format("  maxServerDuration    : %fms", maxReqContrib)); //$NON-NLS-1$
                logger.info(String.format("  calc. request.end    : %fms", requestEnd)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Walks the whole subtree and feeds every request into the same top action. Sub-actions get no
     * intervals of their own.
     */
    private void accumulateTimes(EndUserPageAction action, double clientTime, double responseTime) {
        for (EndUserPageWebRequest request : subRequests)
            addRequestContribution(request, action, clientTime, responseTime);

        for (EndUserPageAction subAction : subActions)
            subAction.accumulateTimes(action, clientTime, responseTime);
    }

    /**
     * Runs only once per instance. Later calls, even with other arguments, return early because
     * serverIntervals is already set.
     */
    public void calculateTimes(double clientTime, double responseTime)
    {
        if (serverIntervals != null)
            return;

        accumulateTimes(this, clientTime, responseTime);

        // Must be set before getServerDuration below, which calls calculateTimes again and relies
        // on the early return. It also marks an action without requests as computed.
        if (serverIntervals == null)
            serverIntervals = new IntervalSet();

        if (attachment.isMobileNative()) {
            double totalTime = 0.0;

            HashMap<String, MobileRequestTimeInfo> map = attachment.getMobileRequestTimeInfos();
            if (map != null) {
                totalTime = computeMobileNativeDuration(map, responseTime);
            }

            if (totalTime > 0) {
                // The network time is the merged request time minus the server time. It can come
                // out negative and is floored at 0 by getNetworkDuration.
                networkDuration = totalTime - getServerDuration(clientTime, responseTime);
            }
        }
    }

    @Override
    public String toString() {
        return attachment.getName() + " (" + subActions.size() + ", " + subRequests.size() + ")";
    }

    public double getClientDuration(double clientTime, double responseTime) {

        if (attachment.isMobileNative()){
            // Mobile native actions are measured against responseTime instead of the node's own
            // duration.
            double clientDuration = responseTime - getServerIntervalSize(clientTime,responseTime) - getNetworkDuration(clientTime, responseTime);
            return Math.max(0f, clientDuration);
        }

        double clientDuration = duration - getServerIntervalSize(clientTime, responseTime) - getNetworkDuration(clientTime, responseTime);
        return Math.max(0f,clientDuration);
    }

    private double getServerIntervalSize(double clientTime, double responseTime) {
        calculateTimes(clientTime, responseTime);
        return serverIntervals != null ? serverIntervals.getSize() : 0f;
    }

    public double getServerDuration(double clientTime, double responseTime) {
        return getServerIntervalSize(clientTime, responseTime);
    }

    public double getNetworkDuration(double clientTime, double responseTime) {
        calculateTimes(clientTime, responseTime);

        // mobile native is a special case here: the network duration was already computed
        // as the total request time minus the server time, so it is not limited by the action duration.
        if (attachment.isMobileNative()) {
            return Math.max(0,networkDuration);
        }

        // Capped by the time left after the server part and floored at 0. For example, duration
        // 1000, server 300 and network 900 give 700.
        return Math.max(0f, Math.min(duration - getServerIntervalSize(clientTime, responseTime), networkDuration));
    }

    @Override
    public EndUserPageWebRequest toRequest() {
        return null;
    }

    @Override
    public EndUserPageAction toAction() {
        return this;
    }

    /**
     * Sorts ascending by start time. Passing anything other than a MobileRequestTimeInfo throws a
     * ClassCastException.
     */
    private class StartTimeComparator implements Comparator<Object>{

        public int compareStartTimes (MobileRequestTimeInfo info0, MobileRequestTimeInfo info1) {

            return CompareUtils.compareLong(info0.getStartTime(), info1.getStartTime());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareStartTimes((MobileRequestTimeInfo) o1, (MobileRequestTimeInfo) o2);
        }
    }

    /**
     * Adds up request time in start order, counting time before the previous end only once.
     * Requests [0,100], [50,150] and [200,250] give 100 + 50 + 50 = 200. The first request ending
     * at or after responseTime + purePathStart is cut there and ends the scan. With a cut-off of
     * 220, the third adds 20, for 170.
     */
    private double computeMobileNativeDuration (HashMap<String, MobileRequestTimeInfo> map, double responseTime) {

        double totalTime = 0.0;

        long endTime = 0;

        // create sorted list
        List < MobileRequestTimeInfo> requestList = new ArrayList < MobileRequestTimeInfo>(map.size());
        for (MobileRequestTimeInfo timeInfo : map.values())
            requestList.add(timeInfo);

        Collections.sort(requestList, new StartTimeComparator());

        // An empty map gives 0.
        if (requestList.isEmpty())
            return 0.0;

        double fullResponseSize = responseTime + purePathStart;
        for (MobileRequestTimeInfo timeInfo : requestList){

            // Invalid entries add nothing and do not move endTime.
            if (timeInfo.isValid()){

                if (timeInfo.getEndTime() >= fullResponseSize){
                    if (timeInfo.getStartTime () < endTime){
                        totalTime = totalTime + (fullResponseSize - endTime);
                    }else{
                        totalTime = totalTime + (fullResponseSize - timeInfo.getStartTime());
                    }

                    return totalTime;

                }

                if (timeInfo.getStartTime() > endTime){
                    totalTime = totalTime + timeInfo.getDuration();
                }else{
                    if (timeInfo.getEndTime() > endTime) {
                        totalTime = totalTime + (timeInfo.getEndTime() - endTime);
                    }
                }

                endTime = Math.max(endTime, timeInfo.getEndTime());
            }
        }

        return totalTime;
    }

    /**
     * Exposes the computation for tests. The result still depends on this instance's
     * purePathStart.
     */
    public double calculateMobileNativeTotalDurationTestOnly(HashMap<String, MobileRequestTimeInfo> map, double responseTime){

        return computeMobileNativeDuration (map, responseTime);
    }
}
