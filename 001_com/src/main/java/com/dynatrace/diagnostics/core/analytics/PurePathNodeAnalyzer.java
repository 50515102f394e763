/*
 * Builds the list of display nodes for one PurePath tree out of the traversal callbacks it
 * receives. analyzeExecPathStart must come first, because it sets rootExecPath, which the sub path
 * and node callbacks then use. Each analyzeSubPathStart pushes a SubPathNodeInfoWrapper onto
 * subPathWrapperStack, and analyzeSubPathEnd pops it, so node infos land in the wrapper on top and
 * the wrappers form a tree under topLevelWrappers. On the way through, end user link nodes are
 * held back as pending nodes, W3C resource timings are merged into web request nodes or grouped
 * under summary wrappers, and third party data feeds four W3CResourceSummary accumulators and the
 * matching helper. getRecords flattens the wrapper tree depth first and then inserts exception and
 * database summary nodes.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.common.NodeInfoCreator;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathNodeState;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MobileRequestTimeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.SensorIdTranslator;
import com.dynatrace.diagnostics.core.datacenter.shared.SubPathNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.TextNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.types.CommunicationTypeIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.uem.ResourceDomainRule;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.PathStateFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SessionServer - PurePathNodeAnalyzer.
 * This class knows how to transform a NodeInfo into something that is readable for the user.<br>
 * This class is not part of the SDK.
 *
 */
public class PurePathNodeAnalyzer extends AbstractAnalyzerWithStack {


    /**
     * Off by default. When set, addSubPathNodeInfo overwrites the total time of a web request sub
     * path node with RootExecPath.getDuration(), but only when that exec path is a RootExecPath.
     */
    private static final DebugFlag showDurationOfWebRequests = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.uem.showDurationOfWebRequestsInsteadOfExecTime", false);

    /**
     * SubPathNodeInfoWrapper to contain all the NodeInfo elements, that belong to a SubPath.
     */
    static class SubPathNodeInfoWrapper extends EnhancedSamplingNodeInfo{
        private static final long serialVersionUID = 1L;

        /**
         * List of all the nodes, that belong directly to the subpath represented by this wrapper.
         */
        private List<NodeInfoInterface> nodes = New.ArrayList();

        /**
         * Difference to the level of the parent wrapper.
         */
        private int levelDiff = 0;

        /**
         * RootExecPathInterface, that was represented by the creation of this wrapper.
         * rootPath is null, when the wrapper was created from another wrapper.
         */
        private RootExecPathInterface rootPath;

        /**
         * Create a wrapper as the top level container for a root path.
         *
         * @param rootPath RootExecPathInterface this wrapper will represent
         */
        SubPathNodeInfoWrapper(final RootExecPathInterface rootPath) {
            // getRecords descends into a wrapper and never adds the wrapper itself to the result
            // list, so the wrapper only carries timing values and the linked server side path
            // identifier.
            super(null);
            this.rootPath = rootPath;
            // The copy constructor hands this identifier on, so wrappers built from it keep
            // pointing at the same server side path.
            setLinkedServerSidePathIdentifier(rootPath.getExtendedPathIdentifierWithApiStrings());
        }

        /**
         * Copies only the four total times and the linked identifier. The copy starts with an
         * empty node list and levelDiff 0, and rootPath stays null as the field comment says.
         */
        SubPathNodeInfoWrapper(final SubPathNodeInfoWrapper old) {
            super(null);
            setTotalTimeCur(old.getTotalTimeCur());
            setTotalCPUTimeCur(old.getTotalCPUTimeCur());
            setTotalWaitTimeCur(old.getTotalWaitTimeCur());
            setTotalSyncTimeCur(old.getTotalSyncTimeCur());
            setLinkedServerSidePathIdentifier(old.getLinkedServerSidePathIdentifier());
        }

        public int getLevelDiff() {
            return levelDiff;
        }

        public void setLevelDiff(final int levelDiff) {
            this.levelDiff = levelDiff;
        }

        /**
         * Returns true if the wrapper contains no child wrappers or NodeInfos.
         *
         * @return true if the wrapper is empty
         */
        public boolean isEmpty() {
            return nodes.isEmpty();
        }

        /**
         * Get child node at given index. You must make sure the index is smaller than the
         * number of childs, as no checking is performed.
         *
         * @param index zero-based index below number of childs
         * @return NodeInfoInterface
         */
        public NodeInfoInterface getNode(final int index) {
            return nodes.get(index);
        }

        /**
         * Get the effective level, that has to be used for this element in the final result.
         * Takes the levelDiff into account.
         *
         * @return The real level including the levelDiff
         */
        @Override
        public int getRealLevel()
        {
            // levelDiff starts at 0 and changes only through setLevelDiff. For example, a wrapper
            // at level 3 with levelDiff 2 reports a real level of 5.
            return getLevel() + this.levelDiff;
        }
    }

    /**
     * Gathers W3C resource timing nodes of an end user action under one "web requests" summary
     * node. The constructor inserts a child wrapper into the parent right away, so the group keeps
     * its place among later siblings. finish removes the group again if nothing was counted. For
     * depth 2 the wrapper is at level 3, the summary node at level 4, and each resource timing
     * node at level 5.
     */
    static class WebrequestSummaryNodeWrapper {
        NodeInfoInterface summaryNode;
        SubPathNodeInfoWrapper subPathWrapper;
        SubPathNodeInfoWrapper parentWrapper;
        int resourceCount = 0;
        int depth;
        EuActionNodeAttachment attachment;

        WebrequestSummaryNodeWrapper(SubPathNodeInfoWrapper parentWrapper, int depth, EuActionNodeAttachment attachment) {
            this.parentWrapper = parentWrapper;
            this.depth = depth;
            this.attachment = attachment;
            // The child wrapper shares the parent's root path because addResourceTiming measures
            // start times against that root path's entry start date.
            this.subPathWrapper = new SubPathNodeInfoWrapper(parentWrapper.rootPath);
            this.subPathWrapper.setLevel(depth + 1);
            // The wrapper is added before any resource timing exists, so it takes the position
            // right after the node that created it.
            parentWrapper.nodes.add(this.subPathWrapper);
            this.summaryNode = new NodeInfo();
            this.summaryNode.setLevel(subPathWrapper.getLevel() + 1);
            this.summaryNode.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUESTS);
            this.subPathWrapper.nodes.add(this.summaryNode);
        }

        void addResourceTiming(NodeInfoInterface nodeInfo, EuResourceTimingNodeAttachment resourceTiming)
        {
            // Sets the level before adding so the timing node sits one level below the summary
            // node, whatever level createNodeInfo gave it.
            nodeInfo.setLevel(summaryNode.getLevel() + 1);
            subPathWrapper.nodes.add(nodeInfo);
            // Start time is made relative to the root path's entry and clamped at zero. A start of
            // 1200 with a root start of 1000 gives 200, and a start of 900 gives 0.
            final double relativeEntryTime = Math.max(0, resourceTiming.getStartTime() - subPathWrapper.rootPath.getEntryPath().getStartDate());
            // The interval is recorded on the summary node, and resourceCount rises, so finish
            // keeps this group.
            summaryNode.addSubNodeInterval(relativeEntryTime, resourceTiming.getDuration());
            resourceCount++;
        }

        /**
         * Unhooks the wrapper created in the constructor from its parent and sends later additions
         * to the given wrapper and node. addSubPathNodeInfo passes the held web request link node
         * here, so later intervals build up on that node. Because parentWrapper becomes null,
         * finish can no longer remove anything.
         */
        void replaceWrapper(SubPathNodeInfoWrapper subPathNodeInfoWrapper, NodeInfoInterface nodeInfoInterface) {
            if(parentWrapper != null && parentWrapper.nodes != null)
                parentWrapper.nodes.remove(subPathWrapper);
            parentWrapper = null;
            this.subPathWrapper = subPathNodeInfoWrapper;
            this.summaryNode = nodeInfoInterface;
        }

        void finish() {
            // A group that got neither a resource timing nor an interval is taken out of its
            // parent again, so no empty "web requests" node reaches the result. After
            // replaceWrapper this branch never runs.
            if(resourceCount == 0 && parentWrapper != null) {
                parentWrapper.nodes.remove(subPathWrapper);
            }
        }

        /**
         * Used for tagged web requests. It counts toward resourceCount just like a resource timing
         * does.
         */
        void addInterval(double relativeEntryTime, double totalTime)
        {
            summaryNode.addSubNodeInterval(relativeEntryTime, totalTime);
            resourceCount++;
        }

        @Override
        public String toString() {
            // The attachment is the action attachment passed by addWebRequestSummary, which
            // creates a wrapper only when that attachment is not null.
            return "WR summary node for: " + attachment.toString();
        }
    }

    private static final Logger logger = Logger.getLogger(PurePathNodeAnalyzer.class.getName());

    /**
     * analyzeExecPathStart switches this to SamplingNodeInfoFactory when samples are shown. It is
     * read only by expandSamples.
     */
    private NodeInfoFactory nodeInfoFactory = DefaultNodeInfoFactory.INSTANCE;

    /**
     * There are four accumulators: third party, CDN, first party and ignored. analyzeExecPathNode
     * routes each third party node into one of them by its W3C resource type. Each is finalized
     * when a third party summary attachment appears and again at the end of the exec path.
     */
    private W3CResourceSummary thirdPartySummary = new W3CResourceSummary();
    private W3CResourceSummary cdnSummary = new W3CResourceSummary();
    private W3CResourceSummary firstPartySummary = new W3CResourceSummary();
    private W3CResourceSummary ignoredSummary = new W3CResourceSummary();
    /**
     * Set from the analyzer parameters or by setCreateSummaryNodesEnabled. It decides whether
     * getRecords runs insertSummaryNodes.
     */
    private boolean createSummaryNodesEnabled = true;
    /**
     * Receives every traversal callback alongside this analyzer. At the end of the exec path it
     * yields the Cassandra states used to fill in database time on their defining nodes.
     */
    private final JdbcCassandraHelper.CassandraStateStack cassandraStateStack = new JdbcCassandraHelper.CassandraStateStack();
    /**
     * Wrapper whose nodes are handed to the W3C matching helper when a third party group ends.
     */
    private SubPathNodeInfoWrapper thirdPartyRootWrapper;
    /**
     * Stays null unless initialize finds a UEM domain configuration. Every use checks for null,
     * except the add call in analyzeExecPathNode, which runs only when w3cResourceType is set, and
     * that is set only when this helper exists.
     */
    private W3CResourceMatchingHelper w3cMatchingHelper;

    static final boolean enabled = true;


    /**
     * @param analyzerParameters parameter for this analyzer
     */
    public PurePathNodeAnalyzer(final AnalyzerParameters analyzerParameters) {
        super(analyzerParameters);
        // Only PureNodeAnalyzerParameters carry the sampling and summary switches. Any other
        // parameters object, or null, leaves samples off and keeps summary nodes on.
        if((analyzerParameters != null) && (analyzerParameters instanceof PureNodeAnalyzerParameters)){
            final PureNodeAnalyzerParameters pureNodeParams = (PureNodeAnalyzerParameters)analyzerParameters;
            this.showingSamples = pureNodeParams.isShowingSamples();
            this.createSummaryNodesEnabled = pureNodeParams.isShowingSummaryNodes();
        }else{
            this.showingSamples = false;
        }
    }

    @Override
    protected void initialize(final SessionConfigProvider sessionConfigProvider) {
        try {
            final ApplicationConfig config = sessionConfigProvider.getApplicationConfig();
            // The helper is built only when the application, UEM and domain configurations all
            // exist. Otherwise it stays null and nodes are not classified as first party, third
            // party or CDN.
            if(config != null && config.getUEMConfig() != null && config.getUEMConfig().getUEMDomainConfig() != null)
                w3cMatchingHelper = new W3CResourceMatchingHelper(config.getUEMConfig().getUEMDomainConfig());
        } catch (Exception e) {
            // Any exception while reading the configuration is only logged, so the analysis
            // carries on without classification.
            logger.log(Level.WARNING, "Failed to create third party / CDN configuration. A classification into Third Party and CDN will not be displaed.");
        }
    }

    /**
     * Defines, which Sessions will be loaded, when using this Analyzer.
     *
     * @return Backward
     */
    @Override
    public SessionReadDirection getSessionReadDirection() {
        // Backward tells the caller which sessions to load for this analyzer. Nothing else in this
        // class depends on it.
        return SessionReadDirection.Backward;
    }

    /**
     * PreviewAnalysisResult enables analyzers to return a previewResult instead
     * of the complete result to show only the first "n" records
     *
     * @return false if all records should be returned
     */
    @Override
    public boolean previewAnalysisResult() {
        return false; // e.g. return true if only n records should be returned
    }

    /**
     * Set true by analyzeExecPathStart, and nothing here sets it back. While it is false,
     * getRecords returns only a single message node saying the path cannot be displayed.
     */
    private boolean analyzingExecPath = false;
    /**
     * Node info of the last async link node that carried an end user link attachment.
     * analyzeExecPathNode holds it back instead of adding it. The next addSubPathNodeInfo either
     * puts it first into the new sub path's wrapper or drops it, for example on an unrecognized
     * link type.
     */
    private NodeInfoInterface pendingWebRequestNode;
    /**
     * Set by analyzeSubPathStart. The SubPathNodeInfo is then built by whichever comes first: the
     * first node of the sub path, which supplies a method node, or the end of the sub path, which
     * does not.
     */
    private boolean subPathStartPending;
    /**
     * Together with subPathExecPathNode, this keeps the arguments of the deferred
     * addSubPathNodeInfo call until the pending flag is consumed.
     */
    private ExecPathInterface subPathExecPath;
    private ExecPathNodeInterface subPathExecPathNode;
    /**
     * Set by analyzeExecPathStart. The sub path and node callbacks read its first node and entry
     * start date, so it must be set before them.
     */
    private RootExecPathInterface rootExecPath;
    /**
     * Final, and set once in the constructor. It also decides the node info factory and whether
     * node infos are sampling node infos.
     */
    private final boolean showingSamples;

    /**
     * Stack for the Subpath wrappers.
     */
    private final Stack<SubPathNodeInfoWrapper> subPathWrapperStack = new Stack<SubPathNodeInfoWrapper>();

    /**
     * Current Subpath wrapper. The wrapper on the top of the stack.
     */
    private SubPathNodeInfoWrapper currentSubPathWrapper = null;

    /**
     * Subpath wrapper, that contains nodes of the last ResourceTiming Webrequest (all nodes since
     * the last LinkNode ResourceTiming Linktag).
     */
    private SubPathNodeInfoWrapper webRequestWrapper = null;

    /**
     * List of all wrappers from our top level.
     */
    private final List<SubPathNodeInfoWrapper> topLevelWrappers = new ArrayList<>(1);

    /**
     * Count the records in the current execpath.
     */
    private int recordCount = 0;

    /**
     * Set in {@link #addSubPathNodeInfo(ExecPathInterface, ExecPathNodeInterface, ExecPathNodeInterface, AgentInfo, SessionBasedNodeDataProvider)}. Also used there.
     * Checked and reset in {@link #analyzeExecPathNode(ExecPathNodeInterface, SessionBasedNodeDataProvider)}
     */
    private SubPathNodeInfo currentSubPathNodeInfo;

    /**
     * Set when an async link node with a web request end user link is seen. While it is non-null,
     * addWebRequestSummary creates no further summary groups, and nothing here sets it back to
     * null.
     */
    private NodeInfoInterface webRequestNodeInfo;

    /**
     * Stack of web request summary wrappers, popped when the sub path at their depth ends.
     */
    private final Stack<WebrequestSummaryNodeWrapper> webRequestSummaryStack = new Stack<WebrequestSummaryNodeWrapper>();

    /**
     * Handles start and continuation of all SubPaths.
     * A subpath is a path, that starts with an ExecPathNode, marked as a LinkNode
     * and in turn comunicates with an external ExecPath through some other EcecPathNode.
     */
    @Override
    protected final boolean analyzeSubPathStart(final ExecPathInterface subExecPath,
            ExecPathNodeInterface linkNode, final SessionBasedNodeDataProvider sessionBasedDataProvider, final boolean isLastSubPath) {
        // The Cassandra state stack is told first so it mirrors the sub path nesting, even when
        // the link node is dropped below.
        cassandraStateStack.analyzeSubPathStart(subExecPath, linkNode);
        ExecPathNodeInterface curNode = rootExecPath.getFirstNode();
        // Applies only when the session's product major version is 6 or higher and the root path
        // has a first node.
        if (linkNode != null && curNode != null
                && sessionBasedDataProvider.getProductVersion().getMajor() >= 6 )
        {
            final EuActionNodeAttachment curAction = curNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
            if (curAction != null && curAction.isMobileNative()) {
                // native mobile actions: skip link nodes of link type 2
                final EuLinkNodeAttachment curLinkAttachment = linkNode.getFirstNodeAttachment(EuLinkNodeAttachment.TYPE);
                // When a native mobile action links to a web request, the link node is dropped. No
                // SubPathNodeInfo is created, because addSubPathNodeInfo returns 0 for a null link
                // node, and the depth goes down by one.
                if (curLinkAttachment != null && curLinkAttachment.getType() == EuLinkNodeAttachment.TYPE_WEB_REQUEST) {
                    linkNode = null;
                    decCurrentPathDepth(1);
                }
            }
        }
        // A kept link node adds one level. A nested sub path, where the analyzer stack holds more
        // than one element, adds another. So a kept link in a nested sub path raises the depth by
        // 2, and a dropped mobile link in a nested sub path leaves it unchanged.
        if(linkNode != null) {
            incCurrentPathDepth();
        }
        if(getStackSize() > 1)
            incCurrentPathDepth();
        subPathExecPath = subExecPath;
        subPathExecPathNode = linkNode;
        subPathStartPending = true;
        // Every sub path gets its own wrapper, even when its link node was dropped, because
        // analyzeSubPathEnd always pops one wrapper.
        final SubPathNodeInfoWrapper newWrapper = new SubPathNodeInfoWrapper(rootExecPath);

        // Wrapperstack handling... For new wrapper add the old top of stack as parent for
        // the new wrapper. Or add as top level wrapper if the stack was empty.
        if(currentSubPathWrapper != null) {
            // Nesting under the current top wrapper is what lets getRecords output sub path nodes
            // right where the sub path started in the parent's node order.
            currentSubPathWrapper.nodes.add(newWrapper);
        } else {
            topLevelWrappers.add(newWrapper);
        }

        // Cleared so that a servlet attachment in this sub path can never rename the
        // SubPathNodeInfo of the previous sub path.
        currentSubPathNodeInfo = null;
        currentSubPathWrapper = newWrapper;
        subPathWrapperStack.push(currentSubPathWrapper);
        return false;
    }

    @Override
    public PureNodeAnalyzerParameters getAnalyzerParameters() {
        // Narrows the inherited parameters to the type the constructor checked for, so callers can
        // read the debug flag, agent property keys and sampling settings.
        return (PureNodeAnalyzerParameters)super.getAnalyzerParameters();
    }

    /**
     * Used to mark a sub ExecPath as ended by adding a SubPathNodeInfo or TextNodeInfo
     * to indicate the end of the sub path e.g. no instrumented methods, incomplete, timed out,
     * corrupted or truncated subpath
     */
    @Override
    protected final void analyzeSubPathEnd(final ExecPathInterface subExecPath, final ExecPathNodeInterface subPathExecPath,final SessionBasedNodeDataProvider sessionBasedDataProvider)
            throws IOException{
        TextNodeInfo truncatedMessage = null;

        cassandraStateStack.analyzeSubPathEnd(subExecPath);
        // No node came in this sub path, so the pending SubPathNodeInfo is built now without a
        // method node. For a web request link this takes the fallback naming branch. The depth
        // value returned is not used here.
        if (subPathStartPending) {
            subPathStartPending = false;
            addSubPathNodeInfo(this.subPathExecPath, this.subPathExecPathNode, null, getCurrentStackElement().execPathAgentInfo, sessionBasedDataProvider);
        }
        // subPathHasNodes is set only for non-link nodes that reach the end of
        // analyzeExecPathNode, so a sub path with only link nodes or resource timings also gets
        // this text node.
        if(!getCurrentStackElement().subPathHasNodes) {
            final TextNodeInfo noInstrumentedInfo = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(),
                                                                     PurePathNodeInfoIdentifier.INFONODE_NO_INSTRUMENTED_METHODS,
                                                                     getCurrentPathDepth()+1);
            currentSubPathWrapper.nodes.add(noInstrumentedInfo);
        }
        // A truncated sub path gets its own text node. This is added before, and apart from, the
        // completion status message below, so one sub path can end with two text nodes.
        if (subExecPath.isTruncated()) {
            truncatedMessage = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(), PurePathNodeInfoIdentifier.INFONODE_TRUNCATED_SUB_PATH, getCurrentPathDepth()+1);
        }
        if(truncatedMessage != null) {
            // Text nodes inherit the inactive state of a blocked sub path, just as regular nodes
            // do in analyzeExecPathNode.
            if(getCurrentStackElement().blockCurSubPath) {
                truncatedMessage.setExecPathNodeState(ExecPathNodeState.inactive.ordinal());
            }
            currentSubPathWrapper.nodes.add(truncatedMessage);
            truncatedMessage = null;
        }
        // At most one status message is chosen, checked in this order: incomplete, timed out,
        // corrupted. An incomplete path reads "incomplete" when it comes from a stored session and
        // "processing" otherwise.
        if (!subExecPath.isCompleted()) {
            if (subExecPath.getRootPath().originsFromStoredSession()) {
                truncatedMessage = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(), PurePathNodeInfoIdentifier.INFONODE_INCOMPLETE_SUB_PATH, getCurrentPathDepth()+1);
            } else {
                truncatedMessage = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(), PurePathNodeInfoIdentifier.INFONODE_PROCESSING, getCurrentPathDepth()+1);
            }
        } else if (subExecPath.isTimedOut()) {
            truncatedMessage = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(), PurePathNodeInfoIdentifier.INFONODE_TIMEOUT_SUB_PATH, getCurrentPathDepth()+1);
        } else if (subExecPath.isCorrupted()) {
            truncatedMessage = new TextNodeInfo(subExecPath.getTagAgent().createAgentInfo(), PurePathNodeInfoIdentifier.INFONODE_CORRUPTED_SUB_PATH, getCurrentPathDepth()+1);
        }
        if(truncatedMessage != null) {
            if(getCurrentStackElement().blockCurSubPath) {
                truncatedMessage.setExecPathNodeState(ExecPathNodeState.inactive.ordinal());
            }
            currentSubPathWrapper.nodes.add(truncatedMessage);
        }
        // Turns the sub path's sampling slices into a sample sequence and correlates it with the
        // node infos collected so far. The end is treated as guaranteed only when the whole
        // PurePath is complete and this sub path is not corrupted.
        if(showingSamples) {
            final SampleSequence sequence = SampleExpander.expandSlices(subExecPath.getSlices(),
                        ServerAgentRecord.cast(subExecPath.getTagAgent()), (ApiResolver) subExecPath.getRootPath().getEntryPath(), subExecPath.getNodeCount());
            final PureNodeAnalyzerParameters params = this.getAnalyzerParameters();
            if(!sequence.isEmpty()) {
                // The wrapper's node list is replaced by the correlated list, or kept as it is
                // when correlation fails, so the wrapper owns whatever expandSamples returns.
                this.currentSubPathWrapper.nodes = (List<NodeInfoInterface>)expandSamples(
                    currentSubPathWrapper.nodes, sequence, subExecPath.getStartTimestamp(),
                    subExecPath.getRootPath().isPurePathCompleted() && !subExecPath.isCorrupted(),
                    SamplingAnalyzerHelper.debug(params));
            }else if(SamplingAnalyzerHelper.debug(params)) {
                currentSubPathWrapper.nodes.get(0).setThreadName("no samples attached");
            }
        }
        // The running total of node counts over all ended wrappers. getRecords uses it only as the
        // initial capacity of its result list.
        recordCount += currentSubPathWrapper.nodes.size();

        // Pop the old path from the stack and switch the currentSubPathWrapper to the current top of the stack
        subPathWrapperStack.pop();
        if(!subPathWrapperStack.isEmpty())
            currentSubPathWrapper = subPathWrapperStack.peek();
        else
            currentSubPathWrapper = null;

        // Only the top summary group is checked, and at most one is finished per call. It is
        // finished when the depth recorded at its creation equals the current path depth here.
        if(!webRequestSummaryStack.isEmpty() && webRequestSummaryStack.peek().depth == getCurrentPathDepth()) {
            WebrequestSummaryNodeWrapper cur = webRequestSummaryStack.pop();
            cur.finish();
        }
    }

    /**
     * Reserves four output slots per input node. When correlation fails, the original list is
     * returned unchanged, so the sub path still shows its nodes without samples.
     */
    private List<? extends NodeInfoInterface> expandSamples(final List<NodeInfoInterface> list, final SampleSequence sampleSequence, final double subPathStartTimestamp, final boolean guarenteedEnd, final boolean addDebugInfos) {
        List<EnhancedSamplingNodeInfo> out = New.ArrayList((list.size()*4));
        SamplingAnalyzerHelper helper = new SamplingAnalyzerHelper(sampleSequence, list, out, nodeInfoFactory, subPathStartTimestamp, guarenteedEnd, addDebugInfos);
        // progressInfo is passed through so the correlation can report progress.
        boolean success = helper.correlateSamples(progressInfo);
        if(!success) {
            return list; // correlation did not succeed, keep the original nodes
        }
        return out;
    }

    @Override
    public final void analyzeExecPathEnd(final RootExecPathInterface rootPath, final SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider, final SessionBasedPurePathDataUpdater sessionBasedPurePathDataUpdater)
    {
        // Open third party groups are finalized first, so their summaries are complete before the
        // collected nodes go to the matching helper.
        this.thirdPartySummary.finalizeNode(PurePathNodeInfoIdentifier.THIRD_PARTY_SUMMARY);
        this.firstPartySummary.finalizeNode(PurePathNodeInfoIdentifier.FIRST_PARTY_SUMMARY);
        this.cdnSummary.finalizeNode(PurePathNodeInfoIdentifier.CDN_SUMMARY);
        this.ignoredSummary.finalizeNode(PurePathNodeInfoIdentifier.IGNORED_SUMMARY);

        boolean debug = false;
        if(getAnalyzerParameters() != null)
            debug = getAnalyzerParameters().isDebug();

        // The matching helper is cleared only here at the end of the exec path.
        // beginThirdPartyGroup flushes into it but does not clear it.
        if(thirdPartyRootWrapper != null && w3cMatchingHelper != null) {
            w3cMatchingHelper.addCollectedNodeInfos(thirdPartyRootWrapper.nodes, debug);
            w3cMatchingHelper.recreateGlobalSummaryNodes();
            w3cMatchingHelper.clear();
        }

        // Both hooks do nothing by default. A subclass returning true from clearResult drops all
        // collected top level wrappers, including those of earlier root paths.
        onExecPathEnd(rootPath);

        if(clearResult(rootPath))
            topLevelWrappers.clear();

        // Only asynchronous Cassandra states are used. Their database time goes onto node infos
        // whose exec path node is the same object as the defining node. The search covers only the
        // direct children of top level wrappers of this root path, not nested wrappers.
        for (final JdbcCassandraHelper.CassandraNodeState cassandraNodeState : cassandraStateStack.analyzeExecPathEnd()) {
            if (!cassandraNodeState.isSynchronous()) {
                final ExecPathNodeInterface definingNode = cassandraNodeState.getDefiningNode();
                for (final SubPathNodeInfoWrapper wrapper : topLevelWrappers) {
                    if (wrapper.rootPath != rootPath) {
                        continue;
                    }
                    for (final NodeInfoInterface n : wrapper.nodes) {
                        if (n.getExecPathNode() == definingNode) {
                            n.setCassandraTimeCur(cassandraNodeState.getDatabaseTime());
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after the third party groups are flushed and before the optional clear and the
     * Cassandra times, so a subclass sees the finished summaries.
     */
    protected void onExecPathEnd(RootExecPathInterface rootPath){/*empty method body by default*/}

    protected boolean clearResult(RootExecPathInterface rootPath){
        return false;
    }

    /**
     * analyze the given {@link RootExecPath} (entry node info).
     * @param rootPath the {@link RootExecPath} to be analyzed
     * @param sessionBasedPurePathDataProvider the {@link SessionBasedPurePathDataProvider} implementation instance
     * @return always <code>false</code>
     * @throws IOException in case of read error from session
     */
    @Override
    public final boolean analyzeExecPathStart(final RootExecPathInterface rootPath, final SessionBasedPurePathDataProvider sessionBasedPurePathDataProvider) throws IOException {
        // recordCount restarts for each root path. analyzingExecPath stays true from here on.
        cassandraStateStack.analyzeExecPathStart(rootPath);
        recordCount = 0;
        analyzingExecPath = true;
        rootExecPath = rootPath;
        try{
            // A failing read of the first node is logged and the analysis continues, so later
            // callbacks must cope with missing first node data.
            if (sessionBasedPurePathDataProvider != null) sessionBasedPurePathDataProvider.readFirstNode();
        }catch(SerializationException e){
            logger.log(Level.WARNING, "Unable to read first node from Stored Session: {0}", e.getMessage());
        }
        // Because showingSamples never changes, the factory switch is permanent for this instance.
        if(showingSamples) {
            nodeInfoFactory = SamplingNodeInfoFactory.INSTANCE;
        }
        return false;
    }


    /**
     * Builds the node that opens a sub path and returns a depth correction. It returns 0 when
     * there is no link node, 1 when the node was added, -1 for a sub frame link and -2 for a sub
     * action link, and in the last two cases nothing is added. analyzeExecPathNode reduces the
     * path depth by the absolute value, so -2 lowers it by two.
     */
    private int addSubPathNodeInfo(final ExecPathInterface execPath, final ExecPathNodeInterface linkNode, final ExecPathNodeInterface methodNode, final AgentInfo execPathAgentInfo, final SessionBasedNodeDataProvider sessionBasedNodeDataProvider)
            throws IOException {

        if (linkNode == null) {
            return 0;
        }
        // Attachments must be read before any getFirstNodeAttachment call on the link or method
        // node, or those calls would miss them.
        sessionBasedNodeDataProvider.readNodeAttachments();

        final String id = "";
        int webRequestFlag = 0;
        Object[] tagObjectKeys = null;
        final Set<String> apis = new HashSet<>();
        final List<NodeAttachment> attachments = new ArrayList<>();
        // -1 means no tagged web request set an entry time. The check near the end then falls back
        // to the exec path start time.
        double relativeEntryTime = -1d;
        // A custom tag from the previous path is shown as its hex string in the tag object keys.
        if (execPath.getPrevCustomTag() != null) {
            tagObjectKeys = new Object[1];
            tagObjectKeys[0] = CommonFormatter.getCustomTagHexString(execPath.getPrevCustomTag());
        }
        boolean killLinkNode = false;
        boolean isLastNode = false;

        SubPathNodeInfo subPathNodeInfo = new SubPathNodeInfo(id, getCurrentPathDepth(), execPath, execPathAgentInfo, tagObjectKeys);
        // Async links start with the generic asynchronous name plus the communication type. The
        // link attachment types below may replace it with a more specific name.
        if (linkNode.isAsyncLinkNode()) {
            final CommunicationTypeIdentifier communicationTypeIdentifier = SensorIdTranslator.getCommunicationType(execPath.getCreationSensorId());
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE, communicationTypeIdentifier);

            final LinkNodeAttachment linkAttach = linkNode.getFirstNodeAttachment(LinkNodeAttachment.TYPE);
            if(linkAttach != null){
                switch (linkAttach.getType()) {
                    case LinkNodeAttachment.TYPE_XHR:
                        // For an XHR link, a method node of the network kind means code sent a
                        // request. Any other method node is named by its event attachment, and no
                        // method node means the ready state callback fired.
                        if (methodNode != null) {
                            final NodeKind methodKind = NodeKind.get(methodNode.getMetaMethod());
                            if (methodKind == NodeKind.NETWORK) {
                                // a network request has been initiated by code
                                subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SENDING_REQUEST);
                            }
                            else {
                                String eventNodeType = null;
                                final EventNodeAttachment eventAttachment = methodNode.getFirstNodeAttachment(EventNodeAttachment.TYPE);
                                if (eventAttachment != null) {
                                    eventNodeType = eventAttachment.getEventType();
                                }
                                subPathNodeInfo.setSpecialMethodName(getAsyncEventIdentifier(eventNodeType));
                            }
                        }
                        else {
                            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_ONREADYSTATE_FIRED);
                        }
                        break;

                    case LinkNodeAttachment.TYPE_TIMEOUT:
                        subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_TIMEOUT_FIRED);
                        break;

                    case LinkNodeAttachment.TYPE_INTERVAL:
                        subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_INTERVAL_FIRED);
                        break;
                }
            }

            final EuLinkNodeAttachment euLinkNode = linkNode.getFirstNodeAttachment(EuLinkNodeAttachment.TYPE);
            if (euLinkNode != null){
                switch (euLinkNode.getType()) {
                    case EuLinkNodeAttachment.TYPE_SUB_FRAME:
                        isLastNode = true;
                        break;

                    // When a held web request link node exists, the top summary group is
                    // retargeted to it. Intervals counted below then build up on that node instead
                    // of on the group's own summary node.
                    case EuLinkNodeAttachment.TYPE_WEB_REQUEST:
                        webRequestFlag = 1;
                        WebrequestSummaryNodeWrapper summaryWrapper = null;
                        if(!webRequestSummaryStack.isEmpty())
                            summaryWrapper = webRequestSummaryStack.peek();
                        if(pendingWebRequestNode != null && summaryWrapper != null) {
                            summaryWrapper.replaceWrapper(currentSubPathWrapper, pendingWebRequestNode);
                        }
                        // With a servlet attachment on the method node, the name is set at once.
                        // Without one, the node is kept in currentSubPathNodeInfo so
                        // analyzeExecPathNode can rename it when a later node carries the servlet
                        // attachment.
                        if(methodNode != null){
                            // found tagged webrequest
                            final ServletNodeAttachment servletNode = (ServletNodeAttachment)methodNode.getFirstNodeAttachment(ServletNodeAttachment.TYPE);
                            if (servletNode != null){
                                addServletAttachment(apis, attachments, subPathNodeInfo, servletNode);
                            }else{
                                // Website URI not yet available => will be adapted in analyzeExecPathNode()
                                currentSubPathNodeInfo = subPathNodeInfo;
                            }
                            // Entry time relative to the root path, clamped at zero. It also
                            // becomes the interval added to the summary group, which keeps that
                            // group from being removed by finish.
                            relativeEntryTime = Math.max(0, execPath.getStartDate() - rootExecPath.getEntryPath().getStartDate());
                            subPathNodeInfo.setIsEndUserWebRequestLinkNode(true);
                            if(summaryWrapper != null)
                                summaryWrapper.addInterval(relativeEntryTime, methodNode.getTotalTime());
                        }else{
                            // fallback
                            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST);
                            apis.add(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST.getIDString());
                        }
                        break;

                    // A sub action link adds no node and lowers the depth by two. Its pending node
                    // is kept for a later sub path, because the insertion below skips killed
                    // links.
                    case EuLinkNodeAttachment.TYPE_SUB_ACTION:
                        isLastNode = true;
                        killLinkNode = true;
                        break;

                    default:
                        // Any other end user link type discards the held node, so it never appears
                        // in the result.
                        pendingWebRequestNode = null;
                        break;
                }

                // The held node is put into the new wrapper before this sub path's own node. If
                // the wrapper is still empty, the wrapper takes the held node's level.
                if(pendingWebRequestNode != null && !killLinkNode) {
                    if(currentSubPathWrapper.nodes.isEmpty())
                        currentSubPathWrapper.setLevel(pendingWebRequestNode.getLevel());
                    currentSubPathWrapper.nodes.add(pendingWebRequestNode);
                    pendingWebRequestNode = null;
                }
            }
        }else if (execPath.getCreationSensorId() == 101 && methodNode != null && "JavaScript Error".equals(methodNode.getMetaMethod().getName())) {
            // handle JavaScript error
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_JAVASCRIPT_ERROR_THROWN);
        }else if (execPath.isForceAsync()){
            // forced asynchronous invocation
            final CommunicationTypeIdentifier communicationTypeIdentifier = SensorIdTranslator.getCommunicationType(execPath.getCreationSensorId());
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_PARTLY_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE, communicationTypeIdentifier);
        }else{
            // synchronous invocation
            final CommunicationTypeIdentifier communicationTypeIdentifier = SensorIdTranslator.getCommunicationType(execPath.getCreationSensorId());
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SYNCHRONOUS_WITH_COMMUNICATIONTYPE, communicationTypeIdentifier);
        }
        // Sub frame and sub action links stop here. The pending node was already handled above,
        // and the caller lowers the depth by the negated return value.
        if(isLastNode) {
            // the node is not added; the caller reduces the path depth by the negated result
            if(killLinkNode) {
                return -2;
            }
            return -1;
        }
        // Web request sub path nodes take their times from the exec path totals. The two overrides
        // below may then replace the total time.
        if(webRequestFlag != 0) {
            subPathNodeInfo.setTotalTimeCur(execPath.getTotalTime());
            subPathNodeInfo.setTotalCPUTimeCur(execPath.getTotalCPUTime());
            subPathNodeInfo.setTotalSuspensionTimeCur(execPath.getTotalSuspensionTime());
            subPathNodeInfo.setTotalSyncTimeCur(execPath.getTotalSyncTime());
            subPathNodeInfo.setTotalWaitTimeCur(execPath.getTotalWaitTime());
            // Applies only when the product major version is below 6. The total time is replaced
            // by the mobile request time that the root path's native mobile action holds for this
            // request's URL decoded HTTP tag, and only if that time is valid.
            if (methodNode != null && sessionBasedNodeDataProvider.getProductVersion().getMajor() < 6) {
                // older versions: use the mobile request time of a native mobile action if it is valid
                final ServletNodeAttachment servletNode = (ServletNodeAttachment)methodNode.getFirstNodeAttachment(ServletNodeAttachment.TYPE);
                if (servletNode != null) {
                    String httpTag = servletNode.getHttpTag();
                    if (httpTag != null) {
                        try {
                            // Decodes with the JVM's file.encoding property. If the encoding is
                            // unsupported, the raw tag is kept and a warning is logged.
                            httpTag = URLDecoder.decode(httpTag, System.getProperty("file.encoding"));
                        } catch (final UnsupportedEncodingException e) {
                            logger.log(Level.WARNING, "could not URLdecode request HTTP Tag: " + e.getMessage());
                        }
                    }
                    final ExecPathNodeInterface firstRootNode = rootExecPath.getFirstNode();
                    MobileRequestTimeInfo requestTimeInfo = null;
                    if (firstRootNode != null) {
                        final EuActionNodeAttachment actionNode = firstRootNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
                        if ((actionNode != null) && actionNode.isMobileNative()) {
                            requestTimeInfo = actionNode.getMobileRequestTimeInfo(httpTag);
                        }
                    }
                    if ((requestTimeInfo != null) && requestTimeInfo.isValid()) {
                        subPathNodeInfo.setTotalTimeCur(requestTimeInfo.getDuration());
                    }
                }
            }

            if(showDurationOfWebRequests.getValue() && execPath instanceof RootExecPath) {
                subPathNodeInfo.setTotalTimeCur(((RootExecPath)execPath).getDuration());
            }
        }
        // For a tagged web request, the absolute entry time is the root start plus the clamped
        // offset: a root start of 1000 with an offset of 250 gives 1250. Otherwise the relative
        // time is the exec path start time minus the root start and may be negative.
        if(relativeEntryTime != -1) { //fix entry time when ResourceTiming is involved
            subPathNodeInfo.setAbsoluteEntryTime(rootExecPath.getEntryPath().getStartDate() + relativeEntryTime);
            subPathNodeInfo.setRelativeEntryTime(relativeEntryTime);
        }else{
            subPathNodeInfo.setRelativeEntryTime(execPath.getStartTime() - rootExecPath.getEntryPath().getStartDate());
        }
        if(!apis.isEmpty()){
            subPathNodeInfo.setApis(apis.toArray(new String[apis.size()]));
        }
        // Servlet attachments gathered above are added to the node's existing attachment list
        // instead of replacing it.
        if (!attachments.isEmpty()) {
            ArrayList<NodeAttachment> curAt = subPathNodeInfo.getNodeAttachments();
            if (curAt==null) {
                curAt = new ArrayList<>();
            }
            curAt.addAll(attachments);
            subPathNodeInfo.setNodeAttachments(curAt);
        }
        if(getCurrentStackElement().blockCurSubPath){
            subPathNodeInfo.setExecPathNodeState(ExecPathNodeState.inactive.ordinal());
        }

        // The first node added to a wrapper decides the wrapper's level.
        if(currentSubPathWrapper.nodes.isEmpty())
            currentSubPathWrapper.setLevel(subPathNodeInfo.getLevel());
        currentSubPathWrapper.nodes.add(subPathNodeInfo);
        return 1;
    }

    /**
     * Maps an XHR event type to its info node identifier. A null or unknown event type falls back
     * to the ready state callback identifier.
     */
    private PurePathNodeInfoIdentifier getAsyncEventIdentifier(final String eventNodeType) {
        if (eventNodeType == null) {
            return PurePathNodeInfoIdentifier.INFONODE_ONREADYSTATE_FIRED;
        }

        switch (eventNodeType) {
            case "onabort":
                return PurePathNodeInfoIdentifier.INFONODE_ONABORT_FIRED;
            case "onerror":
                return PurePathNodeInfoIdentifier.INFONODE_ONERROR_FIRED;
            case "onload":
                return PurePathNodeInfoIdentifier.INFONODE_ONLOAD_FIRED;
            case "onloadend":
                return PurePathNodeInfoIdentifier.INFONODE_ONLOADEND_FIRED;
            case "onloadstart":
                return PurePathNodeInfoIdentifier.INFONODE_ONLOADSTART_FIRED;
            case "onprogress":
                return PurePathNodeInfoIdentifier.INFONODE_ONPROGRESS_FIRED;
            case "ontimeout":
                return PurePathNodeInfoIdentifier.INFONODE_ONTIMEOUT_FIRED;
            case "upload.onabort":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONABORT_FIRED;
            case "upload.onerror":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONERROR_FIRED;
            case "upload.onload":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOAD_FIRED;
            case "upload.onloadend":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOADEND_FIRED;
            case "upload.onloadstart":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOADSTART_FIRED;
            case "upload.onprogress":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONPROGRESS_FIRED;
            case "upload.ontimeout":
                return PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONTIMEOUT_FIRED;
            default:
                return PurePathNodeInfoIdentifier.INFONODE_ONREADYSTATE_FIRED;
        }
    }

    /**
     * With a positive response status, the name is host plus URI and the status becomes the
     * argument. For example, status 404 with host "h" and URI "/a" gives "h/a" with argument "404"
     * and the failed web request API. With no status, only the URI is shown and the plain web
     * request API is used.
     */
    private void addServletAttachment(final Set<String> apis, final List<NodeAttachment> attachments, final SubPathNodeInfo subPathNodeInfo, final ServletNodeAttachment servletNodeInfo) {
        attachments.add(servletNodeInfo);
        if (servletNodeInfo.getResponseStatus() > 0){
            String hostname = servletNodeInfo.getHostname();
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.NODE_ANALYZER_RESPONSESTATUS_SERVLETURI, (hostname!=null?hostname:"") + servletNodeInfo.getUri());
            subPathNodeInfo.setArguments(new String[]{servletNodeInfo.getResponseStatus() + ""}, ConfidentialStringType.MethodArgumentValue);
            if (servletNodeInfo.getResponseStatus() >= 400){
                apis.add(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST_FAILED.getIDString());
            }else{
                apis.add(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST.getIDString());
            }
        }else{
            subPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.SERVLET_URI, servletNodeInfo.getUri());
            apis.add(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUEST.getIDString());
        }
    }

    /**
     * Uses the current path depth as the level, and analyzeExecPathNode adds one to it. When
     * samples are shown, the node info is a SamplingNodeInfo.
     */
    private NodeInfoInterface createNodeInfo(final ExecPathNodeInterface execPathNode, final AgentInfo agentInfo) {
        NodeInfoInterface nodeInfo;
        if(showingSamples) {
            nodeInfo = NodeInfoCreator.createNodeInfo(execPathNode, new SamplingNodeInfo(), agentInfo, getCurrentPathDepth(), rootExecPath);
        }else {
            nodeInfo = NodeInfoCreator.createNodeInfo(execPathNode, agentInfo, getCurrentPathDepth(), rootExecPath);
        }
        // Link nodes are virtual, so their times and percentages are -1, meaning not measured.
        // When no entry time was calculated, the entry time falls back to the normalized start
        // time relative to the root path.
        if (execPathNode.isLinkNode()) {
            /*
             * if no calculated entry time (e.g. there was no start node) then use start time of node (normalized) and calculate relative time to rootpath.
             * Total times are set to -1 to indicate that the times corresponding to this node are not approximated.
             * Set percentages to -1 to indicate that this node is a virtual node and percentages cannot be used.
             */
            if (nodeInfo.getRelativeEntryTime() < 0) {
                nodeInfo.setRelativeEntryTime(execPathNode.getNormalizedStartTime() - rootExecPath.getEntryPath().getStartDate());
            }
            nodeInfo.setTotalTimeCur(-1d);
            nodeInfo.setExecTimeCur(-1d);
            nodeInfo.setExecPct(-1f);
            // CPU
            nodeInfo.setExecCPUTimeCur(-1d);
            nodeInfo.setExecCPUPct(-1f);
            // set tagged link sensor id
            nodeInfo.setLinkTaggingSensorId(execPathNode.getLinkTaggingSensorId());
        }
        return nodeInfo;
    }

    /**
     * Try to match the given path to the URI of a WebRequestNodeAttachment of some existing NodeInfos along
     * the given nodes and their wrappers. Return true, if a match was found.
     *
     * @param path Path to match to the URI of a WebRequestNodeAttachment
     * @param host Host used for the description of a matched node
     * @param port Port used for the description of a matched node, if above -1
     * @param w3CResourceTimingNodeAttachment Attachment to attach, if it matches
     * @param nodes List of NodeInfos (or wrappers)
     * @return True if matched, false otherwise
     */
    private boolean matchResourceTiming(final String path, final String host, final int port, final EuResourceTimingNodeAttachment w3CResourceTimingNodeAttachment,
                                        final List<NodeInfoInterface> nodes) {
        // Searches depth first through nested wrappers and stops at the first node whose web
        // request URI equals the path exactly. A matched node takes the resource timing's start
        // time and duration and is renamed.
        WebRequestNodeAttachment wrAtt = null;

        for(final NodeInfoInterface cur : nodes) {
            wrAtt = cur.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
            if(wrAtt != null && wrAtt.getUri().equals(path)) {
                final double relativeStartTime = cur.getRelativeEntryTime();
                cur.getNodeAttachments().add(w3CResourceTimingNodeAttachment);
                cur.setEntryTime(w3CResourceTimingNodeAttachment.getStartTime());
                // normalize relative start time
                cur.setRelativeEntryTime(relativeStartTime - w3CResourceTimingNodeAttachment.getCalculatedWaitEnd());
                cur.setTotalTimeCur(w3CResourceTimingNodeAttachment.getDuration());
                // A port of -1 means the URL had no explicit port, so it is left out:
                // "host:8080/path" against "host/path".
                cur.setSpecialMethodName(PurePathNodeInfoIdentifier.RESOURCE_TIMING_DESCRIPTION_METHOD_NAME, host + (port>-1 ? ":" + port : "") + path);
                cur.setArguments(new String[]{wrAtt.getResponseStatus() + ""}, ConfidentialStringType.MethodArgumentValue);
                cur.setApis(new String[]{"W3C Resource Timings", "Web Request"});
                return true;
            }
            if(cur instanceof SubPathNodeInfoWrapper) {
                if(matchResourceTiming(path, host, port, w3CResourceTimingNodeAttachment, ((SubPathNodeInfoWrapper)cur).nodes))
                    return true;
            }
        }
        return false;
    }

    @Override
    public final void analyzeExecPathNode(final ExecPathNodeInterface execPathNode, final SessionBasedNodeDataProvider sessionBasedNodeDataProvider)
            throws IOException {
        // The Cassandra stack sees the node before its attachments are read, and then the
        // attachments, in that order.
        cassandraStateStack.analyzeExecPathNode(execPathNode);
        sessionBasedNodeDataProvider.readNodeAttachments();
        cassandraStateStack.analyzeAttachments(execPathNode);


        final AnalyzerStack.AnalyzerStackElement currentStackElement = getCurrentStackElement();
        // The deferred sub path node is built now, with this node as its method node. A negative
        // result means a sub frame or sub action link, and the path depth is lowered to match.
        if(subPathStartPending) {
            subPathStartPending = false;
            int newPathDepth = addSubPathNodeInfo(subPathExecPath, subPathExecPathNode, execPathNode, currentStackElement.execPathAgentInfo, sessionBasedNodeDataProvider);
            if(newPathDepth < 0) // link node ended the path: reduce the path depth
                decCurrentPathDepth(Math.abs(newPathDepth));

        }

        ResourceDomainRule.W3CResourceType w3cResourceType = null;
        sessionBasedNodeDataProvider.readNodeAttachments();
        // A W3C resource type is found only when the helper exists and the node carries a valid
        // third party attachment. A non-null type later sends the node to the helper instead of to
        // the wrapper.
        if(w3cMatchingHelper != null && w3cMatchingHelper.isValidThirdPartyAttachmentOnNode(execPathNode))
            w3cResourceType = w3cMatchingHelper.getW3CResourceType(execPathNode);

        boolean thirdPartyHandled = false;
        NodeInfoInterface execPathNodeInfo = createNodeInfo(execPathNode, currentStackElement.execPathAgentInfo);


        final ExecPathInterface execPath = execPathNode.getExecPath();
        if (execPath != null) {
            final AnalyzableAgentRecord analyzableAgent = execPath.getTagAgent();
            final Properties agentProps = (analyzableAgent != null ? analyzableAgent.getProperties() : null);
            if (agentProps != null) {
                String prop;
                final PureNodeAnalyzerParameters aDescr = this.getAnalyzerParameters();
                if(aDescr != null){
                    // Each entry maps a key to an agent property name. The stored value is that
                    // property's value, or null when the agent lacks it. Entries with a null
                    // property name are skipped.
                    final Map<String, String> propKeys = aDescr.getAgentPropertiesKeysMap();
                    if (!propKeys.isEmpty()) {
                        final Map<String, String> propMap = New.HashMap();
                        for (final Map.Entry<String, String> entry : propKeys.entrySet()) {
                            prop = entry.getValue();
                            if (prop != null) {
                                propMap.put(entry.getKey(), agentProps.getProperty(prop));
                            }
                        }
                        execPathNodeInfo.setAgentPropertiesForExtensions(propMap);
                    }
                }
            }
        }
        // One level deeper than the current path depth, so the node sits under its sub path node.
        execPathNodeInfo.setLevel(execPathNodeInfo.getLevel()+1);
        execPathNodeInfo.setExecPathState(currentStackElement.execPath.getState());
        execPathNodeInfo.setPurePathState(rootExecPath.getPurePathState());
        if(currentStackElement.blockCurSubPath)
            execPathNodeInfo.setExecPathNodeState(ExecPathNodeState.inactive.ordinal());

        // Resource timing nodes never go into a wrapper directly. They are merged into a matching
        // web request node, first under the last web request link and then in the current wrapper.
        // Failing that, they go into the top summary group, and with no group they are dropped.
        final EuResourceTimingNodeAttachment w3cResourceTimingAttachment = execPathNode.getFirstNodeAttachment(EuResourceTimingNodeAttachment.TYPE);
        if (w3cResourceTimingAttachment != null) {
            final String resourceUrl = w3cResourceTimingAttachment.getResourceUrl();
            try {
                final URL url = new URL(resourceUrl);
                final String host = url.getHost();
                final int port = url.getPort();
                final String path = url.getPath();
                final boolean matched = (webRequestWrapper != null && matchResourceTiming(path, host, port, w3cResourceTimingAttachment, webRequestWrapper.nodes))
                                        || (currentSubPathWrapper != null && matchResourceTiming(path, host, port, w3cResourceTimingAttachment, currentSubPathWrapper.nodes));
                if(matched) {
                    return;
                }
                if(webRequestSummaryStack.isEmpty())
                    return;
                WebrequestSummaryNodeWrapper summaryWrapper = webRequestSummaryStack.peek();
                execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.RESOURCE_TIMING_DESCRIPTION_METHOD_NAME, host + (port>-1 ? ":" + port : "") + path);
                summaryWrapper.addResourceTiming(execPathNodeInfo, w3cResourceTimingAttachment);
            } catch (Exception e) {
                logger.log(Level.FINE, "Error handling W3C resource timing attachment with URL \"" + resourceUrl + "\"", e);
            }
            return;
        }

        // check if tagged web request exists - set methodname to link tag description string
        if (execPathNode.isAsyncLinkNode()){
            final LinkNodeAttachment linkNode = execPathNode.getFirstNodeAttachment(LinkNodeAttachment.TYPE);
            if (linkNode != null){
                switch (linkNode.getType()) {
                    case LinkNodeAttachment.TYPE_INTERVAL:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SET_INTERVAL_IN_MILLISECONDS, linkNode.getDelay());
                        break;

                    case LinkNodeAttachment.TYPE_TIMEOUT:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SET_TIMEOUT_IN_MILLISECONDS, linkNode.getDelay());
                        break;

                    case LinkNodeAttachment.TYPE_XHR:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_XHR);
                        break;
                }
            }

            final EuLinkNodeAttachment euLinkNode = execPathNode.getFirstNodeAttachment(EuLinkNodeAttachment.TYPE);
            if (euLinkNode != null) {
                switch (euLinkNode.getType()) {
                    case EuLinkNodeAttachment.TYPE_SUB_FRAME:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SUB_FRAMES);
                        break;

                    case EuLinkNodeAttachment.TYPE_WEB_REQUEST:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUESTS);
                        // The node and its wrapper are remembered so later resource timings can be
                        // matched against the web requests in this wrapper.
                        this.webRequestNodeInfo = execPathNodeInfo;
                        this.webRequestWrapper = currentSubPathWrapper;
                        break;

                    case EuLinkNodeAttachment.TYPE_SUB_ACTION:
                        execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_SUB_ACTIONS);
                        break;

                    default:
                        // no case
                }

                this.pendingWebRequestNode = execPathNodeInfo;

                return;
            }
        }

        final EuThirdPartyNodeAttachment thirdPartyNodeAtt = execPathNode.getFirstNodeAttachment(EuThirdPartyNodeAttachment.TYPE);
        if (thirdPartyNodeAtt != null) {
            // A third party attachment of type NONE opens a new group, and its node becomes the
            // main node. Any other type is counted into the CDN, first party or ignored summary by
            // resource type. The third party summary is used when the type is third party or
            // unknown.
            if(thirdPartyNodeAtt.getType() == EuResourceType.NONE){
                execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_THIRD_PARTY);
                beginThirdPartyGroup(execPathNodeInfo, currentStackElement.execPathAgentInfo, execPathNode);
                thirdPartyHandled = true;
            }else{
                if(w3cResourceType != null && w3cResourceType != ResourceDomainRule.W3CResourceType.ThirdParty) {
                    if(w3cResourceType == ResourceDomainRule.W3CResourceType.CDN) {
                        this.cdnSummary.setMethodNameAndIncrease(execPathNodeInfo, thirdPartyNodeAtt, PurePathNodeInfoIdentifier.CDN_DESCRIPTION_METHOD_NAME);
                    } else if(w3cResourceType == ResourceDomainRule.W3CResourceType.FirstParty) {
                        this.firstPartySummary.setMethodNameAndIncrease(execPathNodeInfo, thirdPartyNodeAtt, PurePathNodeInfoIdentifier.FIRST_PARTY_DESCRIPTION_METHOD_NAME);
                    }else {
                        this.ignoredSummary.setMethodNameAndIncrease(execPathNodeInfo, thirdPartyNodeAtt, PurePathNodeInfoIdentifier.PLUGIN_DESCRIPTION_METHOD_NAME);
                    }
                }else{
                    this.thirdPartySummary.setMethodNameAndIncrease(execPathNodeInfo, thirdPartyNodeAtt, PurePathNodeInfoIdentifier.THIRD_PARTY_DESCRIPTION_METHOD_NAME);
                }
            }
        }
        final EuThirdPartySummaryNodeAttachment thirdPartySummaryAtt = execPathNode.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
        if(thirdPartySummaryAtt != null){
            // A summary attachment closes any open groups first, so their counts are final before
            // a new group or summary starts.
            this.thirdPartySummary.finalizeNode(PurePathNodeInfoIdentifier.THIRD_PARTY_SUMMARY);
            this.firstPartySummary.finalizeNode(PurePathNodeInfoIdentifier.FIRST_PARTY_SUMMARY);
            this.cdnSummary.finalizeNode(PurePathNodeInfoIdentifier.CDN_SUMMARY);
            this.ignoredSummary.finalizeNode(PurePathNodeInfoIdentifier.IGNORED_SUMMARY);

            // Without a domain, the summary attachment starts a new group like a type NONE node.
            // With a domain, it sets up the matching summary with the description and the total
            // resource count.
            if(thirdPartySummaryAtt.getDomain() == null) { // There is no _all nodes_ summary;
                execPathNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.INFONODE_THIRD_PARTY);
                beginThirdPartyGroup(execPathNodeInfo, currentStackElement.execPathAgentInfo, execPathNode);
                thirdPartyHandled = true;
            }else{
                if(w3cMatchingHelper != null)
                    w3cMatchingHelper.addAttachment(w3cResourceType, thirdPartySummaryAtt);
                if(w3cResourceType != null && w3cResourceType != ResourceDomainRule.W3CResourceType.ThirdParty) {
                    if(w3cResourceType == ResourceDomainRule.W3CResourceType.CDN)
                        this.cdnSummary.setUp(execPathNodeInfo, thirdPartySummaryAtt.getDescription(), countThirdPartyResources(thirdPartySummaryAtt));
                    else if(w3cResourceType == ResourceDomainRule.W3CResourceType.FirstParty)
                        this.firstPartySummary.setUp(execPathNodeInfo, thirdPartySummaryAtt.getDescription(), countThirdPartyResources(thirdPartySummaryAtt));
                    else
                        this.ignoredSummary.setUp(execPathNodeInfo, thirdPartySummaryAtt.getDescription(), countThirdPartyResources(thirdPartySummaryAtt));
                }else{
                    this.thirdPartySummary.setUp(execPathNodeInfo, thirdPartySummaryAtt.getDescription(), countThirdPartyResources(thirdPartySummaryAtt));
                }
            }
        }

        // check for nodeattachment with website URI => set method name and method arguments
        if(currentSubPathNodeInfo != null){
            final ServletNodeAttachment servletNodeInfo = (ServletNodeAttachment)execPathNode.getFirstNodeAttachment(ServletNodeAttachment.TYPE);
            if(servletNodeInfo != null){
                // create a copy of apis
                final Set<String> apis = new HashSet<>();
                final String[] apiStrings = currentSubPathNodeInfo.getApiStrings();
                if (apiStrings != null) {
                    for (final String apiStr : apiStrings) {
                        apis.add(apiStr);
                    }
                }
                ArrayList<NodeAttachment> newAttachments = currentSubPathNodeInfo.getNodeAttachments();
                if (newAttachments == null) {
                    newAttachments = new ArrayList<>();
                }
                addServletAttachment(apis, newAttachments, currentSubPathNodeInfo, servletNodeInfo);
                currentSubPathNodeInfo.setNodeAttachments(newAttachments);
                if (!apis.isEmpty()) {
                    currentSubPathNodeInfo.setApis(apis.toArray(new String[apis.size()]));
                }
                currentSubPathNodeInfo = null;
            }
        }

        // Group start nodes are kept out of the wrapper here. Classified nodes go to the matching
        // helper instead. Only the remaining nodes enter the wrapper and may open a web request
        // summary group.
        if(!thirdPartyHandled){
            if(w3cResourceType != null) {
                w3cMatchingHelper.add(w3cResourceType, execPathNodeInfo);
            }else {
                currentSubPathWrapper.nodes.add(execPathNodeInfo);
                addWebRequestSummary(execPathNode);
            }
        }

        // Only non-link nodes count as content, so a sub path with only link nodes still gets the
        // "no instrumented methods" text node at its end.
        if(!execPathNode.isLinkNode()){
            currentStackElement.subPathHasNodes = true;
        }
    }

    /**
     * Opens a summary group for a node with an end user action attachment, but only until the
     * first web request link node is seen, and only if the top group does not already belong to
     * the current wrapper.
     */
    private void addWebRequestSummary(ExecPathNodeInterface execPathNode) {
        EuActionNodeAttachment actionAttachment = execPathNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);

        if(actionAttachment != null && webRequestNodeInfo == null) {
            if(!webRequestSummaryStack.isEmpty()) {
                WebrequestSummaryNodeWrapper cur = webRequestSummaryStack.peek();
                if(cur.parentWrapper == currentSubPathWrapper)
                    return;
            }
            webRequestSummaryStack.push(new WebrequestSummaryNodeWrapper(currentSubPathWrapper, getCurrentPathDepth(), actionAttachment));
        }
    }

    /**
     * The total number of resources behind a third party summary: images, scripts, CSS, other and
     * custom.
     */
    private int countThirdPartyResources(final EuThirdPartySummaryNodeAttachment thirdPartySummary) {
        return thirdPartySummary.getTotalImageCount()
               + thirdPartySummary.getTotalScriptCount()
               + thirdPartySummary.getTotalCssCount()
               + thirdPartySummary.getTotalOtherCount()
               + thirdPartySummary.getCustomCount();
    }

    /**
     * Flushes the nodes collected for the previous group to the matching helper, then makes the
     * current wrapper the group root. The given node is set as main node only to read its level.
     * Each of the four summaries then gets a fresh node info at that level with its own
     * identifier.
     */
    private void beginThirdPartyGroup(final NodeInfoInterface execPathNodeInfo, final AgentInfo execPathAgentInfo, final ExecPathNodeInterface execPathNode) {
        boolean debugMode = false;
        if(getAnalyzerParameters() != null)
            debugMode = getAnalyzerParameters().isDebug();
        if(thirdPartyRootWrapper != null && w3cMatchingHelper != null) {
            w3cMatchingHelper.addCollectedNodeInfos(thirdPartyRootWrapper.nodes, debugMode);
            w3cMatchingHelper.recreateGlobalSummaryNodes();
        }
        thirdPartyRootWrapper = currentSubPathWrapper;
        thirdPartySummary.setMainNode(execPathNodeInfo);
        final int nodeLevel = thirdPartySummary.getMainNodeInfo().getLevel();
        thirdPartySummary.setMainNode(createNodeInfo(execPathNode, execPathAgentInfo),
                PurePathNodeInfoIdentifier.INFONODE_THIRD_PARTY, nodeLevel);
        cdnSummary.setMainNode(createNodeInfo(execPathNode, execPathAgentInfo),
                PurePathNodeInfoIdentifier.INFONODE_CDN, nodeLevel);
        firstPartySummary.setMainNode(createNodeInfo(execPathNode, execPathAgentInfo),
                PurePathNodeInfoIdentifier.INFONODE_FIRST_PARTY, nodeLevel);
        ignoredSummary.setMainNode(createNodeInfo(execPathNode, execPathAgentInfo),
                PurePathNodeInfoIdentifier.INFONODE_IGNORED, nodeLevel);
        if(w3cMatchingHelper != null)
            w3cMatchingHelper.setMainNodeInfos(this.thirdPartySummary.getMainNodeInfo(),
                    cdnSummary.getMainNodeInfo(),
                    ignoredSummary.getMainNodeInfo(),
                    firstPartySummary.getMainNodeInfo());
    }

    @Override
    public int getCurrentNumberOfResultRecords() {
        // The number is not known before getRecords runs, so this always reports 0.
        return 0; // Cannot tell
    }

    @Override
    public Collection<NodeInfoInterface> getRecords() {
        // The first branch flattens all top level wrappers into one list in depth first order.
        // Only non-wrapper nodes are emitted, and each has the summed levelDiff of its enclosing
        // wrappers added to its level in place.
        if(analyzingExecPath) {
            if(topLevelWrappers.isEmpty())
                return Collections.emptyList();
            final List<NodeInfoInterface> nodesList = New.ArrayList(recordCount);

            // Iterate over all top level wrappers and all their children to
            // flatten the data structure to one list.
            for(final SubPathNodeInfoWrapper wrapper : topLevelWrappers) {
                Iterator<NodeInfoInterface> iter = wrapper.nodes.iterator();
                int levelDiff = 0;
                final double totalExecCPUTimeCur;
                final double totalWaitTimeCur;
                final double totalExecNonSuspendedTimeCur;
                final double totalSyncTimeCur;

                // These root path totals are the denominators for the sampling percentages
                // computed per node.
                totalExecCPUTimeCur = wrapper.rootPath.getCPUDuration();
                totalWaitTimeCur = wrapper.rootPath.getWaitDuration();
                totalExecNonSuspendedTimeCur = wrapper.rootPath.getDuration();
                totalSyncTimeCur = wrapper.rootPath.getSyncDuration();
                final double totalSuspensionTimeCur = wrapper.rootPath.getSuspensionDuration();
                // An explicit iterator stack replaces recursion. Entering a wrapper pushes its
                // iterator and levelDiff, and leaving it pops both, so levelDiff always equals the
                // sum along the current wrapper chain.
                final com.dynatrace.diagnostics.util.collections.Stack<Iterator<NodeInfoInterface>> stack = New.UnsynchronizedStack(10);
                final com.dynatrace.diagnostics.util.collections.Stack<Integer> levelDiffStack = New.UnsynchronizedStack(10);
                stack.push(iter);
                levelDiffStack.push(wrapper.levelDiff);
                levelDiff = wrapper.levelDiff;
                while(iter.hasNext()) {

                    final NodeInfoInterface cur = iter.next();
                    // is another wrapper => push the current iterator and start with the next one
                    if(cur instanceof SubPathNodeInfoWrapper) {
                        iter = ((SubPathNodeInfoWrapper)cur).nodes.iterator();
                        levelDiff += ((SubPathNodeInfoWrapper)cur).levelDiff;
                        stack.push(iter);
                        levelDiffStack.push(((SubPathNodeInfoWrapper)cur).levelDiff);
                        // is a node => increase path and push it into the resultlist
                    } else {
                        cur.setLevel(cur.getLevel() + levelDiff);
                        if (showingSamples) {
                            computePercentages(totalExecNonSuspendedTimeCur,
                                    totalWaitTimeCur, totalExecCPUTimeCur,
                                    totalSyncTimeCur, totalSuspensionTimeCur, cur);
                        }
                        nodesList.add(cur);
                    }

                    // if we finished the last iterator try to go up the stack
                    while(!iter.hasNext() && !stack.isEmpty()) {
                        stack.pop();
                        levelDiff -= levelDiffStack.pop();
                        if(!stack.isEmpty())
                            iter = stack.peek();
                    }
                }
            }
            // Summary nodes are inserted after flattening because insertSummaryNodes works on the
            // final levels and order.
            if(createSummaryNodesEnabled) {
                int createdNodes = insertSummaryNodes(nodesList);
                if(logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "PurePathNodeAnalyzer.postProcessForSummaryNodes() nodes created="
                        + createdNodes);
                }
            }
            return nodesList;
        } else {
            // Before any exec path was analyzed, the result is a single message node that includes
            // the server name.
            final List<NodeInfoInterface> nodesList = New.ArrayList(1);
            final TextNodeInfo txtNodeInfo = new TextNodeInfo(null, PurePathNodeInfoIdentifier.IS_NULL, 0);
            txtNodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.PUREPATHNODEANALYZER_LOG_MESSAGE, "PurePath no longer in the " + Version.getServerName() + " buffer. Therefore the selected path cannot be displayed.");
            nodesList.add(txtNodeInfo);
            return nodesList;
        }
    }

    /**
     * @param levelStarts current start indices per level
     * @param requiresMaxLevel number of levels that must fit
     * @return arrayLevelStarts (new array if needed)
     */
    private static int[] growLevelStarts(final int[] levelStarts, final int requiresMaxLevel) {
        // Doubles the array at most once. With 32 slots and 41 required, the result has 64 slots,
        // with the old values first and zeros after them.
        int[] result = levelStarts;
        if (requiresMaxLevel > levelStarts.length) {
            result = new int[2 * levelStarts.length];
            System.arraycopy(levelStarts, 0, result, 0, levelStarts.length);
            /*
             * now levelstarts has double the size, all old values at beginning and default values at end
             */
        }
        return result;
    }

    /**
     * Insert a SummaryNode before each set of successive aggregated nodes (exceptions or database nodes)
     * of the same level and shift the summarised nodes one level to the right.
     * @param list flattened list of nodes, modified in place
     * @return number of inserted SummaryNodes
     */
    private static int insertSummaryNodes(final List<NodeInfoInterface> list) {
        // Scans the flat list once. For each run of same-level nodes, it inserts a summary node at
        // the run's start and moves the matching aggregated nodes right behind it, one level
        // deeper. For example, [A, DB1, B, DB2] at level 2 becomes [S, DB1, DB2, A, B], with S at
        // level 2 and both database nodes at level 3.
        assert (list instanceof ArrayList) : "need ArrayList for performance";
        /*
         * list.get(int) - we need quick random list access; ArrayList implements the RandomAccess interface
         */
        NodeInfo summaryNode = null;
        PurePathNodeInfoIdentifier prevSummaryKind = null;
        final int listSize = list.size();
        int listSizeNow = listSize;
        int summaryHead = -1; // insert summaryNode top
        int summaryTail = -1; // moving tail of summarised nodes
        int levelPrev = -1; // init level does not match
        int[] levelStarts = new int[32];
        int openHBaseChildren = 0;
        for (int i = 0; i < listSizeNow; ++i) {

            assert (listSizeNow == list.size()) : "error in size calc";
            assert (openHBaseChildren >= 0/*not negative!*/) : "openHBaseChildren should not be negative";

            final NodeInfoInterface ni = list.get(i);
            final int level = ni.getLevel();
            // A change of level starts a new block and clears the open summary. levelStarts is
            // updated only when the level goes deeper, so after leaving children the parent level
            // keeps its earlier block start.
            if (level != levelPrev && openHBaseChildren == 0) {
                // new block started - if top level recalculate levelStarts[]
                levelStarts = growLevelStarts(levelStarts, level + 1);
                assert (0 <= level && level < levelStarts.length) : "levelStart[] bounds. level=" + level;
                if (level > levelPrev) { // next block started
                    levelStarts[level] = i; // updated top for next block
                }
                // else: old block ended -> levelStarts[children] not changed
                summaryHead = -1;
                summaryTail = -1;
                summaryNode = null;
                prevSummaryKind = null;
                levelPrev = level; // level of new block - for next node-iteration
            }

            // Sampling nodes are never grouped, and they do not break an open summary.
            if (ni.isSamplingNode()) {
                continue;
            }
            final PurePathNodeInfoIdentifier summaryKind;
            // Exception nodes with aggregated exceptions and database aggregated nodes start or
            // extend a summary. An asynchronous invocation on the same agent, thread id and thread
            // name as an open database summary joins that summary.
            if (ni.isExceptionNode() && ni.isHasAggregatedNodeExceptions()) {
                summaryKind = PurePathNodeInfoIdentifier.INFONODE_EXCEPTION_SUMMARY;
            } else if (ni.isDatabaseAggregatedNode()) {
                /*
                 * intercept nodes of kind DB - introduce a synopsis node
                 */
                summaryKind = PurePathNodeInfoIdentifier.INFONODE_DATABASE_SUMMARY;
            } else if (prevSummaryKind == PurePathNodeInfoIdentifier.INFONODE_DATABASE_SUMMARY && summaryNode != null
                    && ni.isAsynchronousInvocation() && ni.getAgentInfo().equals(summaryNode.getAgentInfo())
                    && ni.getThreadId() == summaryNode.getThreadId() && ni.getThreadName().equals(summaryNode.getThreadName())) {
                // asynchronous invocation in the thread of the current database summary
                summaryKind = PurePathNodeInfoIdentifier.INFONODE_DATABASE_SUMMARY;
            } else {
                continue;
            }

            // A new summary node is inserted at the block start whenever the kind changes. The
            // index and list size each grow by one, so i still points at the current node.
            if (summaryNode == null || prevSummaryKind != summaryKind) {
                // new summaryNode for a first aggregated node
                prevSummaryKind = summaryKind;
                summaryNode = createSummaryNode(ni, prevSummaryKind);
                summaryTail = summaryHead = levelStarts[level]; // insert summaryNode top
                assert (summaryHead <= i) : "wrong summaryHead insert position";
                list.add(summaryHead, summaryNode);
                ++i;
                ++listSizeNow; // +1 element
            }
            summaryTail++; // moving tail; const summaryHead
            // Moves the node up to directly follow the last summarised node, unless it is already
            // there.
            if (i != summaryTail) {
                list.remove(i); // move node to summaryTail
                list.add(summaryTail, ni);
            }
            assert (list.get(summaryTail) == ni) : "inserted wrong summaryTail";

            ni.setLevel(ni.getLevel() + 1); // shift part of block to the right

            // Database summaries add up the total, exec and CPU times of their nodes, and
            // sumNonNegative skips values of -1.
            if (prevSummaryKind == PurePathNodeInfoIdentifier.INFONODE_DATABASE_SUMMARY) {
                // sum up db time of the node to the summary node
                summaryNode.setTotalTimeCur(sumNonNegative(summaryNode.getTotalTimeCur(), ni.getTotalTimeCur()));
                summaryNode.setExecTimeCur(sumNonNegative(summaryNode.getExecTimeCur(), ni.getExecTimeCur()));
                summaryNode.setTotalCPUTimeCur(sumNonNegative(summaryNode.getTotalCPUTimeCur(), ni.getTotalCPUTimeCur()));
                summaryNode.setExecCPUTimeCur(sumNonNegative(summaryNode.getExecCPUTimeCur(), ni.getExecCPUTimeCur()));
            }
        }
        // The growth of the list, which is the number of summary nodes inserted.
        return (listSizeNow - listSize);
    }

    /**
     * @param v1 - the 1st value
     * @param v2 - the 2nd value
     * @return v1 if v2 is negative, else v2 if v1 is negative, else v1 + v2
     */
    private static double sumNonNegative(final double v1, final double v2) {
        // A negative value counts as missing: (-1, 5) gives 5, (3, -1) gives 3, (2, 5) gives 7,
        // and (-1, -1) gives -1.
        return (v2<0 ? v1 : v1<0 ? v2 : (v1+v2));
    }

    private static NodeInfo createSummaryNode(final NodeInfoInterface ni, final PurePathNodeInfoIdentifier specialInfo) {
        // The summary takes the level, thread and agent of its first node. The asynchronous
        // database branch compares later nodes against these thread fields.
        final NodeInfo summaryNode = new TextNodeInfo(null, PurePathNodeInfoIdentifier.IS_NULL, 0);
        summaryNode.setLinkTaggingSensorId(ni.getLinkTaggingSensorId());
        summaryNode.setLevel(ni.getLevel());
        summaryNode.setSpecialClassName("-");
        summaryNode.setSpecialMethodName(specialInfo);
        summaryNode.setApis(new String[]{"-"});
        // set thread info
        summaryNode.setAgentInfo(ni.getAgentInfo());
        summaryNode.setThreadId(ni.getThreadId());
        summaryNode.setThreadName(ni.getThreadNameOnly());
        return summaryNode;
    }


    /**
     * compute Exec, Wait, CPU, Sync and Suspension percentage of a node.
     *
     * @param execPathTotalExecTimeCur total exec time of the path
     * @param execPathTotalWaitTimeCur total wait time of the path
     * @param execPathTotalExecCPUTimeCur total CPU time of the path
     * @param execPathTotalSyncTimeCur total sync time of the path
     * @param execPathTotalSuspensionTimeCur total suspension time of the path
     * @param ni node to compute percentage for
     */
    private void computePercentages(final double execPathTotalExecTimeCur, final double execPathTotalWaitTimeCur,
            final double execPathTotalExecCPUTimeCur, final double execPathTotalSyncTimeCur,
            final double execPathTotalSuspensionTimeCur, final NodeInfoInterface ni) {

        // Exec & Dur
        final double startingNodeExecTimeCur = execPathTotalExecTimeCur;
        // A path without exec time gets -1 for exec, CPU, wait and sync percentages, and the
        // suspension percentage is not changed.
        if (startingNodeExecTimeCur <= 0) {
            ni.setExecPct(-1.f);
            ni.setExecCPUPct(-1.f);
            ni.setWaitPct(-1.f);
            ni.setSyncPct(-1.f);
        } else {
            // Each share is capped at 100 and is -1 when the path total is zero or less. For
            // example, 25 of 200 exec time gives 12.5. The CPU share alone is raised to 0 instead
            // of -1.
            ni.setExecPct((float)Math.min(ni.getExecTimeCur() / startingNodeExecTimeCur * 100.0, 100.0));
            ni.setWaitPct(execPathTotalWaitTimeCur > 0 ? (float)Math.min(ni.getWaitTimeCur() / execPathTotalWaitTimeCur * 100.0, 100.0) : -1);
            ni.setExecCPUPct(Math.max(execPathTotalExecCPUTimeCur > 0 ? (float)Math.min(ni.getExecCPUTimeCur() / execPathTotalExecCPUTimeCur * 100.0, 100.0) : -1, 0));
            ni.setSyncPct(execPathTotalSyncTimeCur > 0 ? (float)Math.min(ni.getSyncTimeCur() / execPathTotalSyncTimeCur * 100.0, 100.0) : -1);
            ni.setSuspensionPct(execPathTotalSuspensionTimeCur > 0 ? (float)Math.min(ni.getSuspensionTimeCur() / execPathTotalSuspensionTimeCur * 100.0, 100.0) : -1);

        }
    }

    /**
     * Reading options that include the sampling data.
     *
     * @return SessionReadingOptions
     */
    @Override
    @Deprecated
    public SessionReadingOptions getDeserializationOptions() {
        // Sampling data is always read, whether or not samples are shown.
        final SessionReadingOptions opt = new SessionReadingOptions();
        opt.readSamplingData = true;
        return opt;
    }


    /**
     * Returns the filter criterias for PurePathNodeAnalyzer
     *
     * @return Collection of all filter criterias
     */
    @Override
    public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
        // Offers the end user path meta info and path state criteria, both built with the same two
        // flags.
        return Arrays.<AbstractFilterCriterion>asList(
                new EndUserPathMetaInfoFilterCriterion(true, true),
                new PathStateFilterCriterion(true, true)
        );
    }

    @Override
    @Deprecated
    public boolean requiresExcludedNodes() {
        // Always true, so the reader is asked to include excluded nodes.
        return true;
    }

    /**
     * Enables or disables the creation of summary nodes.
     *
     * @param isCreateSummaryNodes true to create summary nodes
     */
    public void setCreateSummaryNodesEnabled(final boolean isCreateSummaryNodes) {
        // Takes effect at the next getRecords call, where it decides whether summary nodes are
        // inserted.
        this.createSummaryNodesEnabled = isCreateSummaryNodes;
    }

}
