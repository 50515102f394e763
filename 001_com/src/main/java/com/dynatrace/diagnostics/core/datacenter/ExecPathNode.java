/*
 * Represents one recorded method call or event inside an execution path. It keeps the call's
 * timings, captured arguments and return value, API bits, error and state flags, and a chain of
 * typed attachments. Times are stored as doubles or floats where -1 means unset, and rarely set
 * times live in a side record that is created on first use. Attachments form a singly linked list
 * with the newest in front, plus a bit mask that tells whether any attachment of a type is present
 * without walking the list. The most significant API is resolved lazily and cached until a
 * metadata or API change invalidates it, while agent id, technology and API map are read through
 * the exec path's tag agent.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassListener;
import com.dynatrace.diagnostics.core.datacenter.ppnamer.PurePathNamerFactory;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.events.PairableItem;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.BasicTransformation;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.apimapping.ApiPriorityMap;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.apimapping.LocalApiStringStore;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaMethodProviding;
import com.dynatrace.diagnostics.metadata.MetaMethodReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EventTypeProviding;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathNodeMetaInfo;
import com.dynatrace.diagnostics.types.purepath.MetaMethodContainer;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuMobileNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.uem.EuMobileNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.uem.EuWebRequestNodeAttachmentInterface;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.purepath.uem.TransactionInfoForUemCorrelationFactory;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.dynatrace.diagnostics.util.serializer.Confidential;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * I am a node of a ExecPath. I have entry and exit time, metamethodId and an
 * array of optional arguments and return value.
 */
public class ExecPathNode extends LocalApiStringStore implements PairableItem, MetaMethodProviding,
        EventTypeProviding, ExecPathNodeMetaInfo, MetaMethodContainer, ProcessibleExecPathNode,
        TransactionInfoForUemCorrelationFactory {

    private static Logger log = Logger.getLogger(ExecPathNode.class.getName());

    /**
     * Event type code that every node-kind check below compares against; 0 until setLastEventType
     * is called.
     */
    private int lastEventType = 0;
    /**
     * -1 means no serial number, and equals and hashCode then fall back to the superclass instead
     * of the agent id and serial pair.
     */
    private int serialNo = -1;
    /**
     * -1 until set; setErrorDetected treats depth 0 specially by also marking the path's level-0
     * error.
     */
    private int depth = -1;
    private ExecPath execPath;

    private MetaMethodReference metaMethodReference = null;
    /**
     * For non-PHP nodes bit i marks parameter i+1 as captured, which getArgumentByNo uses to map a
     * parameter position to an index in arguments; for link nodes the same int is returned as the
     * link tagging sensor id.
     */
    private int captureBitSet = 0;

    /** The argument values injected by agents */
    @Confidential
    private Object[] arguments = null;

    /**
     * the method return value (if return caption activated)
     **/
    @Confidential
    private Object returnValue = null;

    /**
     * Head of the attachment chain; appendNodeAttachment prepends, so the newest attachment comes
     * first.
     */
    private AbstractNodeAttachment firstAttachment = null;
    /**
     * Kept equal to the number of attachments in the chain, which hasConsistentAttachmentCount
     * asserts after setNodeAttachments.
     */
    private int attachmentCount;
    /**
     * OR of the single-bit masks of all attachments in the chain; a clear bit proves no attachment
     * of that type is present, so lookups can skip the walk.
     */
    private long attachmentMask = 0L;

    /**
     * Both start at -1 (unset); getTotalTime derives a duration only when both are non-negative.
     */
    private double entryTime = -1;
    private double exitTime = -1;
    /**
     * Stays -1 until the first non-negative compilation CPU time is added, then accumulates.
     */
    private double totalCompilationCPUTime = -1;

    private double entryCPUTime = -1;
    /**
     * Stored as a float to save space; negative values read back as -1 through getTotalCPUTime.
     */
    private float totalCPUTime = -1;
    /**
     * -1 means not set; for default method nodes a non-negative exit hop count is what
     * hasMethodReturned takes as proof of return.
     */
    private int entryTagHopCount = -1;
    private int exitTagHopCount = -1;

    /**
     * Filled by setCachedExeTime and setCachedExeCPUTime and returned as is, so -1 means not
     * calculated yet.
     */
    private float cachedExeTime = -1;
    private float cachedExeCPUTime = -1;
    /**
     * Eight boolean bits: 0 active, 1 synchronized, 2 error, 3 failing transaction, 4 failing UEM
     * action, 5 deep error, 6 corrupted, 7 custom external call.
     */
    private byte flags = 0; // 0000 0000

    /**
     * Created on first store of a sync, wait, suspension or exec suspension time, so nodes without
     * them carry only a null reference.
     */
    private OptionalTimesRecord optionalTimes = null;

    /**
     * Maps an attachment type id to an API bit; transient, so Java serialization leaves it out,
     * and clone does not copy it.
     */
    private transient IntHashMap<Integer> dynamicApiMap;

    /**
     * Null until the first reference is added; the getter hides this by returning an empty list.
     */
    private Collection<MeasureReferenceInterface<?>> errorMeasureReferences = null;

    /**
     * Most significant API, either pre-calculated or cached after resolving it.
     */
    private String mostSignificantApi = null;

    /**
     * Same -1 sentinel that the time fields start with.
     */
    static final double UNDEFINED_TIME = -1.0;

    /**
     * Side record for times that most nodes never set; each float starts at UNSET (-1), which the
     * getters report as not computed.
     */
    private static class OptionalTimesRecord {

        private final static float UNSET = -1;
        private float syncTime = UNSET;
        private float waitTime = UNSET;
        private float suspensionTime = UNSET;
        private float execSuspensionTime = UNSET;

        private float cachedSyncTime = UNSET;
        private float cachedWaitTime = UNSET;

        /**
         * Copies all six values into a fresh record, so a cloned node can change its times without
         * touching the original.
         */
        @Override
        public OptionalTimesRecord clone() {
            OptionalTimesRecord result = new OptionalTimesRecord();
            result.syncTime = syncTime;
            result.waitTime = waitTime;
            result.suspensionTime = suspensionTime;

            result.cachedSyncTime = cachedSyncTime;
            result.cachedWaitTime = cachedWaitTime;
            result.execSuspensionTime = execSuspensionTime;
            return result;
        }
    }

    /**
     * Every new node starts active; tryHideNode is the path that clears this flag.
     */
    public ExecPathNode() {
        setActive(true);
    }

    /**
     * Tolerance of 1e-5 absorbs float rounding, so 0.000001 counts as zero while 0.00002 does not.
     */
    private static boolean isNearZero(double value) {
        return value < 1e-5 && value > -1e-5;
    }

    /**
     * Values slightly below zero, such as -0.000001, still count as non-negative.
     */
    private static boolean isNonNegative(double value) {
        return value > -1e-5;
    }

    /**
     * Strictly above the tolerance, so a near-zero value is treated as zero rather than positive.
     */
    private static boolean isPositive(double value) {
        return value > 1e-5;
    }

    /**
     * A null transformation is ignored and leaves the current meta method reference in place.
     */
    public void setTransformationInfo(BasicTransformation transformation) {
        if (transformation == null) {
            return;
        }
        // Replaces the reference object itself, unlike setMetaMethod, which updates an existing
        // reference in place.
        metaMethodReference = transformation.getMetaMethodReference();
        invalidateMostSignificantApi();
    }

    /**
     * The assertion guards the int counter against overflow when assertions are enabled.
     */
    private void incrementAttachmentCount() {
        assert attachmentCount < Integer.MAX_VALUE - 1;
        attachmentCount++;
    }

    @Override
    public boolean isActive() {
        return FlagUtils.isFlagSet(flags, 0);
    }

    /**
     * Final, so the constructor's call cannot reach a subclass override; only bit 0 of flags
     * changes.
     */
    public final void setActive(boolean active) {
        this.flags = FlagUtils.setFlag(this.flags, 0, active);
    }

    /**
     * Sets the ExecPath where this ExecPathNode belongs to.
     */
    public void setExecPath(ExecPath execPath) {
        // execPath must not be null, since its tag agent is read right after.
        this.execPath = execPath;

        // store API bits in the agent's API string store to utilize caching
        if (execPath.getTagAgent() != null) {
            // Switches to the agent's shared API string map; dropping the single cached API string
            // makes later lookups go through that map.
            this.apiStringMap = execPath.getTagAgent().getApiStringMap();

            // agent cache is active
            this.singleApiString = null;
        }

        invalidateMostSignificantApi();
    }

    /**
     * Returns the ExecPath where this ExecPathNode belongs to.
     */
    @Override
    public ExecPath getExecPath() {
        return execPath;
    }

    /**
     * Only sets the reference; unlike setExecPath it neither switches the API string map nor
     * invalidates the cached API.
     */
    public void setExecPathSimple(ExecPath execPath) {
        this.execPath = execPath;
    }

    /**
     * Returns the total time invested in this ExecPathNode. A value of -1 indicates that the total
     * time has not been set so far.
     */
    @Override
    public double getTotalTime() {
        // Only the newest attachment is checked, and only an exact
        // EuThirdPartySummaryNodeAttachment class counts; for it the duration comes from the
        // attachment, using the W3C resource timing total when resources are present.
        double result = -1;
        if (firstAttachment != null && firstAttachment.getClass() == EuThirdPartySummaryNodeAttachment.class) {
            EuThirdPartySummaryNodeAttachment attachment = (EuThirdPartySummaryNodeAttachment)firstAttachment;
            if (attachment.hasW3CResourceTimingResources()) {
                result = attachment.getTotalW3CDuration();
            }
            else {
                result = attachment.getTotalDuration();
            }
        }
        else {
            // Otherwise the span of the timestamps, e.g. entry 100 and exit 250 give 150; if
            // either is unset the result stays -1.
            if (entryTime >= 0 && exitTime >= 0) {
                result = exitTime - entryTime;
            }
        }
        return result;
    }

    /**
     * Compares against exactly -1, the value getTotalTime returns when no duration is known.
     */
    public boolean hasTotalTime() {
        return this.getTotalTime() != -1;
    }

    @Override
    public double getTotalCPUTime() {
        // Any negative stored value, not just -1, is reported as -1.
        if(totalCPUTime < 0){
            return -1;
        }else{
            return totalCPUTime;
        }
    }

    public void setTotalCPUTime(double value) {
        this.totalCPUTime = (float)value;
    }

    /**
     * Returns if this node is marked as synchronized.
     */
    public boolean isSynchronizedNode() {
        return FlagUtils.isFlagSet(flags, 1);
    }

    /**
     * Returns the sync time of this node, 0 for a synchronized node without a sync time, or -1 if
     * not computed.
     */
    @Override
    public double getTotalSyncTime() {
        // A synchronized node without a stored positive sync time reports 0 rather than -1.
        if (optionalTimes == null || optionalTimes.syncTime < 0) {
            if (FlagUtils.isFlagSet(flags, 1)) {
                return 0;
            }
            return -1;
        }
        else {
            return optionalTimes.syncTime;
        }
    }

    public void setTotalSyncTime(double value) {
        // Only a clearly positive value is stored; zero and negative values instead go through the
        // synchronized flag below.
        if (isPositive(value)) {
            OptionalTimesRecord ot = getOrCreateOptionalTimes();
            ot.syncTime = (float)value;
        }
        else {
            // A near-zero value marks the node synchronized; a negative value leaves the flag as
            // it was, and this method never clears the flag once set.
            boolean sync = FlagUtils.isFlagSet(flags, 1) || isNearZero(value);
            this.flags = FlagUtils.setFlag(this.flags, 1, sync);
        }
    }

    /**
     * Returns the total wait time of this node, or -1 if not computed.
     */
    @Override
    public double getTotalWaitTime() {
        // Negative stored values, including the UNSET default, read back as -1.
        return optionalTimes == null || optionalTimes.waitTime < 0.0 ? -1 : optionalTimes.waitTime;
    }

    public void setTotalWaitTime(double value) {
        // Negative values are ignored, so an earlier stored wait time is kept.
        if (isNonNegative(value)) {
            OptionalTimesRecord ot = getOrCreateOptionalTimes();
            ot.waitTime = (float)value;
        }
    }

    /**
     * gets the total time minus the total suspension time. Returns -1 if not computed
     */
    @Override
    public double getTotalTimeWithoutSuspension() {
        // With total 10 and suspension 4 this gives 6; with suspension 12 it is clamped to 0; with
        // no suspension the total is returned unchanged.
        double tt = getTotalTime();
        if (tt < 0) {
            return -1;
        }
        double totalSuspensionTime = getTotalSuspensionTime();
        if (totalSuspensionTime <= 0) {
            return tt;
        }
        if (tt < totalSuspensionTime) {
            return 0;
        }
        else {
            return tt - totalSuspensionTime;
        }
    }

    @Override
    public double getTotalSuspensionTime() {
        return optionalTimes == null || optionalTimes.suspensionTime < 0.0 ? -1 : optionalTimes.suspensionTime;
    }

    /**
     * sets the total suspension time contained within this ExecPathNode.
     */
    public void setTotalSuspensionTime(double value) {
        // Negative values are dropped and leave the previous suspension time.
        if (isNonNegative(value)) {
            OptionalTimesRecord ot = getOrCreateOptionalTimes();
            ot.suspensionTime = (float)value;
        }
    }

    /**
     * Sets the sum of all contained ExecPathNode's wait times.
     */
    public void setCachedWaitTime(double value) {
        // Only non-negative values are stored; others leave the record untouched and do not create
        // it.
        if (isNonNegative(value)) {
            OptionalTimesRecord ot = getOrCreateOptionalTimes();
            ot.cachedWaitTime = (float)value;
        }
    }

    @Override
    public double getCachedWaitTime() {
        // Returns the stored value directly, which is UNSET (-1) when the record exists but no
        // cached wait time was stored.
        return optionalTimes == null ? -1 : optionalTimes.cachedWaitTime;
    }

    @Override
    public double getNormalizedStartTime() {
        // Always -1: this node type has no normalized start time.
        return -1;
    }

    public static float calculatePercentage(double baseTime, double relativeTime) {
        // Non-positive inputs give -1, e.g. a base of 0 cannot be divided.
        if (baseTime <= 0 || relativeTime <= 0) {
            return -1;
        }
        // Base 200 and relative 50 give 25.0; relative 300 gives 150, clipped to 100.
        float result = (float)(relativeTime / baseTime * 100);
        return result > 100 ? 100 : result;
    }

    private double toRootRelativeTime(double nodeTime, RootExecPathInterface root) {
        // Both paths must exist, so callers check for a path and root first, as
        // getRelativeEntryTime does.
        double thisPathStartTime = this.getExecPath().getStartDate();
        double rootPathStartTime = root.getStartDate();
        if (!(thisPathStartTime >= 0 && rootPathStartTime >= 0 && nodeTime >= 0)) {
            return -1;
        }
        // Offset of this path's start from the root's start, clamped to 0 so a path that seems to
        // start before its root is not shifted backwards.
        double inRoot = thisPathStartTime - rootPathStartTime;
        if (inRoot < 0) {
            inRoot = 0;
        }
        // Node time measured from this path's start timestamp, added to the path offset; e.g. path
        // offset 100 and node 50 into the path give 150.
        double inThis = nodeTime - this.getExecPath().getStartTimestamp();
        return inRoot + inThis;
    }

    @Override
    public double getRelativeEntryTime() {
        // Any missing piece (path, root path or entry time) yields -1 instead of a partial value.
        ExecPath pth = this.getExecPath();
        if (pth == null) {
            return -1;
        }
        RootExecPath root = pth.getRootPath();
        if (root == null) {
            return -1;
        }
        double et = this.entryTime;
        if (et < 0) {
            return -1;
        }
        return this.toRootRelativeTime(et, root);
    }

    public void setMostSignificantApi(String api) {
        // An empty name is normalized to null so the getter resolves the API again instead of
        // returning an empty string.
        if (api != null && api.isEmpty()) {
            mostSignificantApi = null;
        }
        else {
            mostSignificantApi = api;
        }
    }

    @Override
    public String getMostSignificantApi() {
        // A non-empty stored value, whether set directly or cached by an earlier call, ends the
        // lookup.
        if (mostSignificantApi != null && !mostSignificantApi.isEmpty()) {
            // Most significant API pre-calculated or cached for this node
            return mostSignificantApi;
        }
        // Kept across the steps below so its API can serve as a fallback when the bit set gives
        // nothing usable.
        APIDescriptor customApi = null;
        // Try to resolve a custom most significant API for the method of this node
        if (metaMethodReference != null) {
            MetaMethod method = metaMethodReference.getMetaMethod();
            if (method != null) {
                customApi = execPath.resolveMostSignificantApi(method.getMethodRecord());
                if (customApi.isCustomApi()) {
                    mostSignificantApi = customApi.getApi();
                    return mostSignificantApi;
                }

            }
        }
        // Use API name from bitset
        try {
            // Step two: the inherited bit-set lookup; if it throws IllegalStateException the value
            // becomes "-" and a warning with the path identifier is logged.
            mostSignificantApi = super.getMostSignificantApi();
        }
        catch (IllegalStateException e) {
            mostSignificantApi = "-";
            log.log(Level.WARNING, "Failed to get most significant API, "+this.getExecPath().getPathIdentifier().toString(), e);
        }
        // Fall back to the resolved API if the bitset yields no known API
        if (customApi != null && (mostSignificantApi == "-" || "<api unknown>".equals(mostSignificantApi))) {
            // Step three, reached only when a descriptor was resolved but the bit set yielded "-"
            // or "<api unknown>": the descriptor's API replaces that placeholder and is cached.
            mostSignificantApi = customApi.getApi();
            return mostSignificantApi;
        }
        return mostSignificantApi;
    }

    @Override
    public boolean hasPrecalculatedMostSignificantApi() {
        // True for any non-null value, including one cached by getMostSignificantApi, not only one
        // set explicitly.
        return mostSignificantApi != null;
    }

    /**
     * Returns if this ExecPathNode could be paired up and has got entry and exit time set.
     */
    public boolean isPairedUp() {
        // Only the exact -1 sentinel counts as unset here, whereas getTotalTime requires both
        // times to be non-negative.
        return (this.entryTime != -1 && this.exitTime != -1);
    }

    /**
     * Returns if this ExecPathNode was marked by an agent for CPU time capturing
     */
    public boolean isCPUPairedUp() {
        // Checks the -1 sentinel, so any other stored value, even another negative one, counts as
        // captured.
        return (this.totalCPUTime != -1);
    }

    /**
     * Returns the meta method, or null if no meta method reference is set.
     */
    @Override
    public MetaMethod getMetaMethod() {
        // Null-safe shortcut; getQualifiedMethodName builds on it and also returns null without a
        // method.
        if (metaMethodReference == null) {
            return null;
        }
        return metaMethodReference.getMetaMethod();
    }

    /**
     * Returns the qualified method name including parameter list or null.
     */
    public String getQualifiedMethodName() {
        final MetaMethod mr = getMetaMethod();
        if (mr == null) {
            return null;
        }
        return mr.getQualifiedName();

    }

    /**
     * Returns -1 if the cached execution time has not been calculated yet.
     */
    @Override
    public final double getCachedExeTime() {
        return cachedExeTime;
    }

    /**
     * Returns the entry timestamp of this ExecPathNode.
     */
    @Override
    public final double getEntryTime() {
        return entryTime;
    }

    @Override
    public final int getDepth() {
        return depth;
    }

    /**
     * Returns the exit timestamp of this ExecPathNode.
     */
    @Override
    public final double getExitTime() {
        return exitTime;
    }

    @Override
    public final Object[] getArguments() {
        return arguments;
    }

    /**
     * Returns the corresponding captured argument at the specified position of the corresponding
     * parameter. This method is 1-indexed. For ECTs only those arguments marked for capture are
     * considered,i.e. asking for the first argument returns the first marked one.
     *
     * @param argNo
     *            1-indexed position of the corresponding argument
     */
    @Override
    public Object getArgumentByNo(int argNo) {
        // Missing arguments yield an empty string rather than null, as do out-of-range positions
        // below.
        if (arguments == null) {
            return "";
        }
        // Stays -1 when no captured parameter is found, which the bounds check below turns into an
        // empty string.
        int argumentIndex = -1; // use this for ECT argument list
        // PHP nodes carry no capture bits, so the position maps directly to an index: argNo 2
        // gives index 1.
        if (TechnologyType.isPHP((byte)this.getTechnologyType())) {
            argumentIndex = argNo - 1;
        }
        else {
            // Counts set capture bits from parameter 1 up to argNo; with captureBitSet 1011b and
            // argNo 4, bits 1, 2 and 8 are set, so the index ends at 2, the third captured value.
            // argNo 0 shifts by -1 into a negative mask, the loop does not run, and the result is
            // an empty string.
            int mask = 1 << (argNo - 1);
            for (int i = 1; i <= mask; i <<= 1) { // assume no > 32 (int) arguments

                if ((i & captureBitSet) != 0) {
                    ++argumentIndex;

                }
            }
        }
        // Guards against capture bits that name more parameters than were actually delivered.
        if (argumentIndex != -1 && argumentIndex < arguments.length) {

            return arguments[argumentIndex];
        }
        else {
            return ""; // argument was out of bounds

        }

    }

    /**
     * Returns the kind of event type of this ExecPathNode.
     */
    @Override
    public final int getLastEventType() {
        return lastEventType;
    }

    /**
     * Returns the return value of the ExecPathNode, if any.
     */
    @Override
    public final Object getReturnValue() {
        return returnValue;
    }

    public void setMetaMethod(final MetaMethod metaMethod) {
        // The first call creates the reference; later calls update it in place, which a clone that
        // shares the same reference also sees.
        if (metaMethodReference == null) {
            metaMethodReference = new MetaMethodReference(metaMethod);
        }
        else {
            metaMethodReference.setMetaMethod(metaMethod);
        }
        // A different method can resolve to a different custom API, so the cached API may have to
        // be dropped.
        invalidateMostSignificantApi();

    }

    public final void setTimes(final double entryTime, final double exitTime) {
        this.entryTime = entryTime;
        this.exitTime = exitTime;
    }

    public final void setEntryTime(final double entryTime) {
        this.entryTime = entryTime;
    }

    public final void setExitTime(final double exitTime) {
        this.exitTime = exitTime;
    }

    public final void setLastEventType(final int lastEventType) {
        this.lastEventType = lastEventType;
    }

    public final void setDepth(final int depth) {
        this.depth = depth;
    }

    @Override
    public final int getEntryTagHopCount() {
        return entryTagHopCount;
    }

    public final void setEntryTagHopCount(final int entryTagHopCount) {
        this.entryTagHopCount = entryTagHopCount;
    }

    @Override
    public final int getExitTagHopCount() {
        return exitTagHopCount;
    }

    public final void setExitTagHopCount(final int exitTagHopCount) {
        this.exitTagHopCount = exitTagHopCount;
    }

    public final boolean hasMethodReturned() {
        // Non-default nodes count as returned; default method nodes need a non-negative exit hop
        // count.
        if (!isDefaultNode()) {
            return true;
        }
        return exitTagHopCount >= 0;
    }

    @Deprecated
    public int getUniqueId() {
        return 0;
    }

    @Deprecated
    public void setUniqueId(int uniqueId) {
    }

    // ----------------------------------------------------------------------- handling of attachments

    @Override
    public Iterable<? extends NodeAttachment> getNodeAttachments() {
        // The head attachment itself serves as the Iterable over the chain; with no attachments an
        // empty set is returned.
        return firstAttachment == null ? Collections.<NodeAttachment> emptySet() : this.firstAttachment;
    }

    @Override
    public int getNodeAttachmentCount() {
        return attachmentCount;
    }

    @Override
    public boolean hasNodeAttachments() {
        return firstAttachment != null;
    }

    public List<AbstractNodeAttachment> getNodeAttachmentList() {
        // Unlike getNodeAttachments this returns null, not an empty collection, when there are no
        // attachments.
        if (firstAttachment == null) {
            return null;
        }
        final List<AbstractNodeAttachment> list = new ArrayList<AbstractNodeAttachment>(this.attachmentCount);
        for (AbstractNodeAttachment at = this.firstAttachment; at != null; at = at.next()) {
            list.add(at);
        }
        return list;
    }

    /**
     * Returns the first attachment of the specified {@link AttachmentType}, if any.
     *
     * @return The first attachment of the specified type, if any, {@code null} otherwise.
     */
    @Override
    public final <T extends NodeAttachment> T getFirstNodeAttachment(AttachmentType<T> anAttachmentType) {
        // Mask shortcut: if no attachment carries this type's bit, the chain is not walked.
        if (!anAttachmentType.apply(attachmentMask)) {
            return null;
        }
        // Walks from newest to oldest, so the most recently added match is returned.
        for (AbstractNodeAttachment at = this.firstAttachment; at != null; at = at.next) {
            if (anAttachmentType.apply(at.getMask())) {
                return (T)at;
            }
        }
        // The mask said a match exists, so finishing the walk without one means the mask and chain
        // disagree.
        assert false; // should not be reachable
        return null;
    }

    /**
     * Returns the first attachment that is an instance of the given class, if any.
     */
    public final <T extends NodeAttachment> T getFirstNodeAttachmentOfClass(Class<T> attachmentClass) {
        // No mask shortcut here, and isInstance also matches subclasses of the given class.
        for (AbstractNodeAttachment at = this.firstAttachment; at != null; at = at.next) {
            if (attachmentClass.isInstance(at)) {
                return attachmentClass.cast(at);
            }
        }
        return null;
    }

    /**
     * Returns the attachment of the same class as the given one that follows it in the chain (the
     * next older one, as attachments are prepended); if the given one is not attached, the first
     * attachment of its class.
     */
    @SuppressWarnings("unchecked")
    public final <T extends AbstractNodeAttachment> T getNextNodeAttachmentWithSameClass(T attachment) {
        // If the given attachment is not in the chain, the search starts from the head.
        AbstractNodeAttachment start = this.firstAttachment;
        for (AbstractNodeAttachment at = this.firstAttachment; at != null; at = at.next) {
            if (at == attachment) {
                start = at.next;
                break;
            }
        }
        // Requires the exact same class, so subclasses of the given attachment's class are
        // skipped.
        for (AbstractNodeAttachment at = start; at != null; at = at.next) {
            if (at != attachment && at.getClass() == attachment.getClass()) {
                return (T) at;
            }
        }
        return null;
    }

    @Override
    public final <T extends NodeAttachment> List<T> getAllNodeAttachments(AttachmentType<T> type) {
        // Same mask shortcut as getFirstNodeAttachment; the result lists matches from newest to
        // oldest.
        if (!type.apply(attachmentMask)) {
            return Collections.emptyList();
        }
        // Sized for the worst case that every attachment matches.
        final List<T> result = new ArrayList<T>(this.attachmentCount);
        for (AbstractNodeAttachment at = this.firstAttachment; at != null; at = at.next) {
            if (type.apply(at.getMask())) {
                result.add((T)at);
            }
        }
        return result;
    }

    public void setNodeAttachments(ApplicableNodeAttachment aNodeAttachmentList,
            int aTotalNodeAttachmentCount) {
        // Adopts the given chain as is; the caller supplies the matching count, which is checked
        // only under assertions.
        this.attachmentCount = aTotalNodeAttachmentCount;
        this.firstAttachment = (AbstractNodeAttachment)aNodeAttachmentList;
        // The mask is rebuilt from the new chain so type lookups reflect it immediately.
        recomputeAttachmentMask();
        assert hasConsistentAttachmentCount();
    }

    private void recomputeAttachmentMask() {
        // Full rebuild, because after a removal another attachment may still carry the removed
        // one's bit.
        attachmentMask = 0L;
        for (ApplicableNodeAttachment at = this.firstAttachment; at != null; at = at.next()) {
            attachmentMask |= at.getMask();
        }
    }

    private boolean hasConsistentAttachmentCount() {
        // An empty chain is consistent only with a count of 0.
        if (firstAttachment == null) {
            return attachmentCount == 0;
        }
        int count = 1;
        ApplicableNodeAttachment at = firstAttachment;
        while ((at = at.next()) != null) {
            count++;
        }
        return count == attachmentCount;
    }

    /**
     * Adds a node attachment if not contained yet.
     */
    public final void addNodeAttachment(ApplicableNodeAttachment instance) {
        // Null is silently ignored.
        if (instance == null) {
            return;
        }
        // Adding the same instance twice would link it into the chain twice, so this is checked
        // when assertions are enabled.
        assert !containsNodeAttachment(instance) : instance + " of class "
                + instance.getClass() + " is already contained";
        appendNodeAttachment(instance);
    }

    private void appendNodeAttachment(ApplicableNodeAttachment instance) {
        // Prepends: the new instance links to the old head and becomes the head, so its next
        // pointer is overwritten.
        instance.setNext(firstAttachment);
        firstAttachment = (AbstractNodeAttachment)instance;

        incrementAttachmentCount();
        // Each attachment must have exactly one mask bit, or the mask shortcuts would give wrong
        // answers.
        assert Long.bitCount(instance.getMask()) == 1 : (int)instance.getId();
        attachmentMask |= instance.getMask();
    }

    /**
     * Returns true if the instance, or any attachment linked after it, is already in this chain;
     * the recursion ends when the instance has no next.
     */
    private boolean containsNodeAttachment(ApplicableNodeAttachment instance) {
        if (instance == null) {
            return false;
        }
        for (ApplicableNodeAttachment at = firstAttachment; at != null; at = at.next()) {
            if (at == instance) {
                return true;
            }
        }
        return containsNodeAttachment(instance.next());
    }

    /**
     * Replaces all contained {@link NodeAttachment}s that are assignment-compatible to newInstance.
     *
     * @param newInstance
     *            the replacing attachment.
     */
    public final void replaceNodeAttachment(@Nonnull ApplicableNodeAttachment newInstance) {
        // Removes every attachment that is an instance of the new one's class, subclasses
        // included; the counter and mask are updated.
        removeAttachmentsOfType(newInstance.getClass());
        // For ids 1 and 33 the new instance is not added, so the call only removes existing
        // attachments of that class.
        switch (newInstance.getId()) {
            case 1:
            case 33:
                break;
            default:
                appendNodeAttachment(newInstance);
                break;
        }
    }

    /**
     * Remove all contained {@link NodeAttachment} instances of the given type. Does not clear
     * members set from removed attachments!
     *
     * @param classType
     *            the class type of removed attachments (subclasses included)
     */
    private void removeAttachmentsOfType(@Nonnull Class<? extends ApplicableNodeAttachment> classType) {
        // temp trails at as the predecessor, so a match past the head can be unlinked by rewiring
        // temp's next.
        ApplicableNodeAttachment at = firstAttachment;
        ApplicableNodeAttachment temp = firstAttachment;
        while (at != null) {
            if (classType.isInstance(at)) {
                // Removing the head moves the head and both cursors forward; temp must follow,
                // since the new head has no predecessor yet.
                if (at == firstAttachment) {
                    AbstractNodeAttachment nxt = (AbstractNodeAttachment)at.next();
                    firstAttachment = nxt;
                    at = nxt;
                    temp = nxt;
                    attachmentCount--;
                }
                else {
                    // temp is not advanced after an unlink, so consecutive matches are removed
                    // from the same predecessor.
                    assert temp.next() == at;
                    temp.setNext(at.next());
                    at = temp.next();
                    attachmentCount--;
                }
            }
            else {
                temp = at;
                at = at.next();
            }
        }
        // Mask is rebuilt once after all removals rather than for each one.
        recomputeAttachmentMask();
    }

    /**
     * Remove the passed instance from the attachment chain
     */
    public final void removeNodeAttachment(ApplicableNodeAttachment instance) {
        // A null instance with an empty chain takes this branch, and firstAttachment.next() is
        // then called on null.
        if (instance == firstAttachment) {
            firstAttachment = firstAttachment.next();
            attachmentCount--;
            recomputeAttachmentMask();
        }
        else {
            // Walks with a trailing pointer; if the instance is not found, the chain, count and
            // mask stay unchanged.
            ApplicableNodeAttachment temp = firstAttachment;
            ApplicableNodeAttachment at = firstAttachment;
            while (at != null) {
                if (at == instance) {
                    temp.setNext(at.next());
                    attachmentCount--;
                    recomputeAttachmentMask();
                    return;
                }
                temp = at;
                at = at.next();
            }
        }
    }

    public void addRuntimeSuspensionNodeAttachment(byte reason, double time) {
        // Sum of the durations of all runtime suspension attachments, across all reasons, read
        // after the new time is added.
        double runtimeExceptionsTime = 0;
        RuntimeSuspensionNodeAttachment added = null;
        ApplicableNodeAttachment temp = firstAttachment;
        while (temp != null) {
            if (temp instanceof RuntimeSuspensionNodeAttachment) {
                RuntimeSuspensionNodeAttachment runtimeSuspensionTime = (RuntimeSuspensionNodeAttachment)temp;
                // Only an attachment with the same reason absorbs the time; attachments for other
                // reasons just contribute their durations.
                if (runtimeSuspensionTime.getReason() == reason) {
                    runtimeSuspensionTime.add(time);
                    added = (RuntimeSuspensionNodeAttachment)temp;
                }
                // Read after add, so the matching attachment's updated duration is included.
                runtimeExceptionsTime += runtimeSuspensionTime.getDuration();
            }
            temp = temp.next();
        }
        // No attachment for this reason yet: a new one is created and its duration joins the
        // total.
        if (added == null) {
            added = new RuntimeSuspensionNodeAttachment(time, reason);
            addNodeAttachment(added);
            runtimeExceptionsTime += added.getDuration();
        }
        // Stored only if positive; this overwrites the exec suspension time that a compilation
        // time attachment may have set.
        setExecSuspensionTime(runtimeExceptionsTime);
    }

    /**
     * Adds the compilation time to an already contained {@link CompilationTimeNodeAttachment}, or
     * adds a new one if none is contained, and updates the exec suspension time.
     *
     * @param ct
     *            compilation time to be added.
     * @param cct
     *            compilation CPU time to be added.
     * @param methodName
     *            name of the compiled method
     */
    public void addCompilationTimeNodeAttachment(AgentRecord agentRecord, byte reason, double ct, double cct, String methodName) {
        // Negative CPU times are ignored; the first non-negative one replaces the -1 sentinel,
        // e.g. -1 then 3 then 2 gives 5.
        if(cct >= 0) {
            if (this.totalCompilationCPUTime < 0) {
                this.totalCompilationCPUTime = 0;
            }
            this.totalCompilationCPUTime += cct;
        }

        // Only the first compilation attachment found is updated; it accumulates every later
        // compilation time.
        ApplicableNodeAttachment temp = firstAttachment;
        while (temp != null) {
            if (temp instanceof CompilationTimeNodeAttachment) {
                CompilationTimeNodeAttachment runtimeSuspensionTime = (CompilationTimeNodeAttachment)temp;
                runtimeSuspensionTime.addCompilationTime(ct, cct, methodName);
                // The exec suspension time becomes that attachment's total compilation time,
                // replacing any runtime suspension total.
                setExecSuspensionTime(runtimeSuspensionTime.getTotalCompilationTime());
                return;
            }
            temp = temp.next();
        }
        // First compilation time for this node: a new attachment is added and the exec suspension
        // time is just ct.
        addNodeAttachment(new CompilationTimeNodeAttachment(ct, cct, methodName));
        setExecSuspensionTime(ct);
    }

    @Override
    public final double getCachedExeCPUTime() {
        return cachedExeCPUTime;
    }

    /**
     * Sets the cached execution CPU time of this ExecPathNode.
     */
    public final void setCachedExeCPUTime(double value) {
        cachedExeCPUTime = (float)value;
    }

    /**
     * Sets the cached execution time of this ExecPathNode.
     */
    public final void setCachedExeTime(double value) {
        cachedExeTime = (float)value;
    }

    public final void setCachedSyncTime(double value) {
        // Same rule as setTotalSyncTime: positive values are stored, near-zero ones mark the node
        // synchronized.
        if (isPositive(value)) {
            OptionalTimesRecord times = getOrCreateOptionalTimes();
            times.cachedSyncTime = (float)value;
        }
        else {
            // Negative values leave the synchronized flag as it is; this method never clears it.
            boolean sync = FlagUtils.isFlagSet(flags, 1) || isNearZero(value);
            this.flags = FlagUtils.setFlag(this.flags, 1, sync);
        }
    }

    @Override
    public final double getCachedSyncTime() {
        // A synchronized node without a stored positive cached sync time reports 0.
        if (optionalTimes == null || optionalTimes.cachedSyncTime < 0) {
            if (FlagUtils.isFlagSet(flags, 1)) {
                return 0;
            }
            return -1;
        }
        else {
            return optionalTimes.cachedSyncTime;
        }
    }

    public final void setExecSuspensionTime(double value) {
        // Zero and negative values are ignored, so they never overwrite or clear an earlier exec
        // suspension time.
        if (value > 0) {
            OptionalTimesRecord ot = getOrCreateOptionalTimes();
            ot.execSuspensionTime = (float)value;
        }
    }

    @Override
    public final double getExecSuspensionTime() {
        // Returns UNSET (-1) when the record exists but no positive exec suspension time was
        // stored.
        return optionalTimes == null ? -1 : optionalTimes.execSuspensionTime;
    }

    /**
     * Returns the link tagging sensor id, which is kept in the capture bit set, or -1 if this is
     * no link node.
     */
    @Override
    public int getLinkTaggingSensorId() {
        // Non-link nodes use the capture bits for arguments, so only link nodes expose the field
        // as a sensor id.
        if (!isLinkNode()) {
            return -1;
        }
        return captureBitSet;
    }

    @Override
    public final boolean isLinkNode() {
        // Covers the synchronous and asynchronous type codes, including both custom link codes.
        return isSyncLinkNode() || isAsyncLinkNode();
    }

    public static boolean isLinkNode(int aNodeType) {
        return isSyncLinkNode(aNodeType) || isAsyncLinkNode(aNodeType);
    }

    /** Also return <code>true</code> if the node represents a tagged custom link sender */
    public boolean isCustomLinkNode() {
        // 72 is also accepted by isSyncLinkNode and 73 by isAsyncLinkNode, so every custom link
        // node is also a link node.
        return lastEventType == 72 || lastEventType == 73;
    }

    public static boolean isCustomLinkNode(int aNodeType) {
        return aNodeType == 72 || aNodeType == 73;
    }

    /** Also return <code>true</code> if the node represents a tagged custom link sender */
    @Override
    public final boolean isSyncLinkNode() {
        return isSyncLinkNode(this.lastEventType);
    }

    public static boolean isSyncLinkNode(int aNodeType) {
        // Type 72 counts here as well as in isCustomLinkNode.
        return aNodeType == 36 || aNodeType == 72;
    }

    @Override
    public boolean isExceptionNode() {
        // Code 88 also makes the node an aggregate node.
        return lastEventType == 27
                || lastEventType == 28
                || lastEventType == 88;
    }

    @Override
    public boolean isLoggingNode() {
        return lastEventType == 20;
    }

    @Override
    public boolean isHeapNode() {
        return lastEventType == 41
                || lastEventType == 57;
    }

    @Override
    public boolean isAggregateNode() {
        // Unlike isDefaultOrAggregateNode, this also accepts code 88.
        return lastEventType == 82
                || lastEventType == 85
                || lastEventType == 88;
    }

    @Override
    /** Also return <code>true</code> if the node represents a tagged async link sender */
    public final boolean isAsyncLinkNode() {
        return isAsyncLinkNode(this.lastEventType);
    }

    /** Also return <code>true</code> if the node represents a tagged async link sender */
    public static boolean isAsyncLinkNode(int aNodeType) {
        return aNodeType == 37 || aNodeType == 73;
    }

    /**
     * Returns <code>true</code> if the this node is a default method node, i.e. a method entry,
     * a regular return or an exit via exception.
     */
    public final boolean isDefaultNode() {
        // Codes 1, 2 and 3 form the default group; hasReturnedByException checks code 3 alone.
        return lastEventType == 1 ||
                lastEventType == 2 ||
                lastEventType == 3;
    }

    /**
     * Same as {@link #isDefaultNode()} but also return <code>true</code> when this node represents an
     * aggregated or combined call.
     */
    boolean isDefaultOrAggregateNode() {
        // Includes 82 and 85 but not 88, which isAggregateNode does accept.
        return isDefaultNode() || lastEventType == 82
                || lastEventType == 85;
    }

    /**
     * Returns <code>true</code> if this node was exited via exception.
     */
    @Override
    public boolean hasReturnedByException() {
        return lastEventType == 3;
    }

    /**
     * Returns the serial number of this node. It's unique within a tagScope and only if the scope
     * didn't wrap
     */
    @Override
    public final int getSerialNo() {
        return serialNo;
    }

    public void setArguments(Object[] args) {
        this.arguments = args;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public int getCaptureBitSet() {
        return captureBitSet;
    }

    @Override
    public boolean hasCaptureBitSet() {
        // PHP nodes index arguments by position, so only other technologies use a capture bit set.
        return !TechnologyType.isPHP(((byte)getTechnologyType()));
    }

    public void setCaptureBitSet(int captureBitSet) {
        this.captureBitSet = captureBitSet;
    }

    private OptionalTimesRecord getOrCreateOptionalTimes() {
        // Lazily created; callers invoke this only on the store path, so reads never allocate.
        if (optionalTimes == null) {
            optionalTimes = new OptionalTimesRecord();
        }
        return optionalTimes;
    }

    @Override
    public int hashCode() {
        // Without a serial number, identity comes from the superclass, consistent with equals
        // below.
        if (serialNo == -1) {
            return super.hashCode();
        }
        // Agent id shifted left 16 bits XOR serial; agent 3 and serial 5 give 196608 ^ 5 = 196613.
        // Without a tag agent the id is -1.
        return (getAgentId() << 16) ^ serialNo;
    }

    @Override
    public boolean equals(Object obj) {
        // Any PairableItem may compare equal, not only ExecPathNode instances.
        if (!(obj instanceof PairableItem)) {
            return false;
        }
        // Unnumbered nodes use the superclass equality, matching hashCode.
        if (serialNo == -1) {
            return super.equals(obj);
        }
        final PairableItem compare = (PairableItem)obj;
        // Two numbered items are equal when agent id and serial number match.
        return getAgentId() == compare.getAgentId() && serialNo == compare.getSerialNo();
    }

    @Override
    @SuppressWarnings("all")
    public ExecPathNode clone() {
        // The constructor marks the copy active, but the flags copied below overwrite that.
        final ExecPathNode node = new ExecPathNode();

        node.lastEventType = this.lastEventType;
        node.serialNo = this.serialNo;
        node.depth = this.depth;

        node.entryTime = this.entryTime;
        node.entryCPUTime = this.entryCPUTime;
        node.exitTime = this.exitTime;
        node.totalCPUTime = this.totalCPUTime;

        // Reference copies: the clone shares the meta method reference, arguments, return value
        // and error measure list with this node.
        node.metaMethodReference = this.metaMethodReference;
        node.captureBitSet = this.captureBitSet;
        node.arguments = this.arguments;
        node.returnValue = this.returnValue;
        // The attachment chain is shared; prepending to the clone leaves the original unchanged,
        // but unlinking a later attachment rewires the shared nodes seen by both.
        node.firstAttachment = this.firstAttachment;
        node.attachmentCount = this.attachmentCount;
        node.attachmentMask = this.attachmentMask;
        node.execPath = this.execPath;
        node.entryTagHopCount = this.entryTagHopCount;
        node.exitTagHopCount = this.exitTagHopCount;

        node.cachedExeTime = this.cachedExeTime;
        node.cachedExeCPUTime = this.cachedExeCPUTime;

        // API bit set and string map are shared; the most significant API and dynamic API map are
        // not copied, so the clone resolves its API again.
        node.apiBitSet = this.apiBitSet;
        node.apiStringMap = this.apiStringMap;
        node.singleApiBit = this.singleApiBit;
        node.singleApiString = this.singleApiString;
        node.flags = this.flags;

        node.errorMeasureReferences = this.errorMeasureReferences;

        // The optional times record is the one part copied deeply, so time setters on the clone do
        // not affect this node.
        if (this.optionalTimes != null) {
            node.optionalTimes = this.optionalTimes.clone();
        }
        else {
            node.optionalTimes = null;
        }
        return node;
    }

    public void setDynamicApiMap(IntHashMap<Integer> apiBitMap) {
        dynamicApiMap = apiBitMap;
    }

    /**
     * Read once at class load; when true, tryHideNode never hides a node.
     */
    private final static DebugFlag preventHideNodeFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.server.preventHideNode", false);

    /**
     * Tries to hide this node, i.e. it will be inactive from now on.
     */
    public void tryHideNode() {
        // 1. try to hide only if there's no link information
        if (this.isLinkNode()) {
            return;
        }

        // 2. try to hide only if there's no API information
        if (hasAnyApi()) {
            return;
        }

        // 3. try to hide only if this node isn't already inactive
        if (!this.isActive()) {
            return;
        }

        // 4. if the execpath is a RootNode and the first node, don't hide
        if (execPath != null && execPath.isRoot() && (execPath.getFirstNode() == this)) {
            return;
        }
        
        // 5. don't hide if hiding has been switched off through
        //    debug option com.dynatrace.diagnostics.server.preventHideNode
        if (preventHideNodeFlag.getValue()) {
            return;
        }

        // all preconditions are true -> hide this node
        if (execPath != null && execPath.getRootPath() != null) {
            // set "containsHiddenNodes"
            execPath.getRootPath().setPurePathContainsHiddenNodes(true);
        }

        // Hiding decrements the path's node count, keeping it equal to the number of active nodes.
        setActive(false);
        // adjust nodes count
        this.getExecPath().setNodeCount(this.getExecPath().getNodeCount() - 1);
        // adjust the count of totalPurePathNodes
        RootExecPath rootPath = this.getExecPath().getRootPath();
        // ensure that the check & set is atomic!
        synchronized (rootPath) {
            // The root path is the lock for this read-modify-write, since several paths of one
            // PurePath can update its node count.
            rootPath.setPurePathNodeCount(rootPath.getPurePathNodeCount() - 1);
        }
    }

    public void checkDynamicApis() {
        // Without a map there are no dynamic APIs to check.
        if (dynamicApiMap == null) {
            return;
        }
        OpenBitSet toClear = null;
        IntHashMap.Entry<Integer> entry;
        Iterator<IntHashMap.Entry<Integer>> iterator = dynamicApiMap.entryIterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            // An unknown type id or a missing attachment both mean the API bit is not backed, so
            // it is collected for clearing.
            AttachmentType<?> at = AttachmentType.forId(entry.getKey());
            if (at != null && getFirstNodeAttachment(at) != null) {
                // the attachment of this dynamic API is present
                continue;
            }
            if (toClear == null) {
                // we need to clear some bits
                toClear = new OpenBitSet();
            }
            // E.g. an entry from type id 5 to bit 12, with no attachment of type 5, clears bit 12.
            toClear.set(entry.getValue());
        }
        if (toClear != null) {
            // clear dynamic api bits to make them non-existent in this node
            clearApiBits(toClear);
        }
    }

    @Override
    public int getAgentTechnologyType() {
        // Returns 0 when there is no path or tag agent, matching getTechnologyType.
        return execPath != null && execPath.getTagAgent() != null ? execPath.getTagAgent().getTechnologyType() : 0;
    }

    @Override
    public int getAgentId() {
        // -1 when there is no path or tag agent; hashCode and equals then use this -1 as the agent
        // id.
        return execPath != null && execPath.getTagAgent() != null ? execPath.getTagAgent().getId() : -1;
    }

    @Override
    public int getTagId() {
        // The tag id comes from the path itself but is reported only when a tag agent exists.
        return execPath != null && execPath.getTagAgent() != null ? execPath.getTagId() : -1;
    }

    @Override
    public int getTechnologyType() {
        // Copied to a local so both checks and the read use the same path reference.
        ExecPath involvedPath = execPath;
        if (involvedPath == null) {
            return 0;
        }
        AgentRecord tagAgent = involvedPath.getTagAgent();
        if (tagAgent == null)
            return 0;
        return tagAgent.getTechnologyType();
    }

    @Override
    public String toString() {
        // Only the method reference is printed; toStringWithAttachments adds the attachment list
        // in brackets.
        return metaMethodReference == null ? "<null>" : metaMethodReference.toString();
    }

    private String toStringWithAttachments() {
        // Produces e.g. "method [a, b]"; with no method reference the text starts with the
        // bracket.
        StringBuilder sb = new StringBuilder();
        if (metaMethodReference != null) {
            sb.append(metaMethodReference.toString());
        }
        if (this.firstAttachment != null) {
            ApplicableNodeAttachment temp = firstAttachment;
            sb.append(" [");
            while (temp != null) {
                sb.append(temp);
                temp = temp.next();
                if (temp != null) {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Sets the default PurePath name as tag info of the root path if this node is its first node
     * and no tag info has been set yet.
     */
    public void createTagInfo() {
        // execPath must be set; only the first node of a root path names the PurePath.
        RootExecPath rootPath = this.execPath.getRootPath();
        if (rootPath == null || rootPath.getFirstNode() != this) {
            return;
        }
        // A non-empty existing tag info is never overwritten.
        if (rootPath.getTagInfo() != null && rootPath.getTagInfo().length() != 0) {
            return;
        }
        // A null result from the namer leaves the tag info unset.
        String invokeAsDefaultName = PurePathNamerFactory.getForAndInvoke(this);
        if (invokeAsDefaultName != null) {
            rootPath.setTagInfo(invokeAsDefaultName);
        }
    }

    @Override
    public void setErrorDetected() {
        // Sets bit 2 and also marks the exec path; a depth-0 node also sets the path's level-0
        // error marker.
        this.flags = FlagUtils.setFlag(this.flags, 2, true);
        ExecPath pth = this.getExecPath();
        if (pth != null) {
            pth.setErrorDetected(true);
            if (this.getDepth() == 0) {
                pth.setErrorDetectedOnLevel0Node(true);
            }
        }
    }

    @Override
    public boolean isErrorDetected() {
        return FlagUtils.isFlagSet(flags, 2);
    }

    @Override
    public void setErrorFailingTransactionDetected() {
        // Part of a cascade: failing transaction implies the general error flag set below.
        this.flags = FlagUtils.setFlag(this.flags, 3, true);
        ExecPath pth = this.getExecPath();
        if (pth != null) {
            pth.setErrorFailingTransactionDetected(true);
        }
        setErrorDetected();
    }

    @Override
    public boolean isErrorFailingTransactionDetected() {
        return FlagUtils.isFlagSet(flags, 3);
    }
    @Override
    public void setErrorFailingUEMActionDetected() {
        // Top of the cascade: setting this also sets the failing transaction and general error
        // flags on the node and path.
        this.flags = FlagUtils.setFlag(this.flags, 4, true);
        ExecPath pth = this.getExecPath();
        if (pth != null) {
            pth.setErrorFailingUEMActionDetected(true);
        }
        setErrorFailingTransactionDetected();
    }
    @Override
    public boolean isErrorFailingUEMActionDetected() {
        return FlagUtils.isFlagSet(flags, 4);
    }

    @Override
    public void setDeepErrorDetected(boolean deepErrorDetected) {
        // Unlike the other error setters this can clear its bit and does not touch the exec path.
        this.flags = FlagUtils.setFlag(flags, 5, deepErrorDetected);
    }

    @Override
    public boolean isDeepErrorDetected() {
        return FlagUtils.isFlagSet(flags, 5);
    }

    @Override
    public void addErrorMeasureReference(MeasureReferenceInterface<?> mri) {
        // Created with capacity 1 on first use.
        if (errorMeasureReferences == null) {
            errorMeasureReferences = new ArrayList<MeasureReferenceInterface<?>>(1);
        }
        errorMeasureReferences.add(mri);
    }

    public void setErrorMeasureReferences(Collection<MeasureReferenceInterface<?>> measureReferences) {
        // Stores the given collection itself, so later addErrorMeasureReference calls add to the
        // caller's collection.
        this.errorMeasureReferences = measureReferences;
    }

    @Override
    public Collection<MeasureReferenceInterface<?>> getErrorMeasureReferences() {
        if (errorMeasureReferences == null) {
            return Collections.emptyList();
        }
        // Returns a copy, so callers cannot change the node's collection through the result.
        return new ArrayList<MeasureReferenceInterface<?>>(errorMeasureReferences);
    }

    /**
     * Registers the given API <code>names</code> for this PurePathNode. The first name becomes the
     * most significant API.
     *
     * @param apiNames
     *            the names of the APIs
     */
    public void setApis(String[] apiNames) {
        // A null or empty array leaves the API bits untouched and only may drop the cached most
        // significant API.
        if (apiNames == null || apiNames.length <= 0) {
            invalidateMostSignificantApi();
            return;
        }
        int singleApiBit = -1;
        OpenBitSet newApiBitSet = new OpenBitSet();
        for (String element : apiNames) {
            if (element == null) {
                continue;
            }
            // addApi returns the bit for the name, which is set in the new bit set; null names are
            // skipped.
            singleApiBit = apiStringMap.addApi(element);
            newApiBitSet.set(singleApiBit);
        }
        // With identical bits nothing changes, including the cached most significant API.
        if (apiBitSet != null && apiBitSet.equals(newApiBitSet)) {
            // there are no differences
            return;
        }
        // With one name its bit and string are cached for fast lookup; otherwise the single-API
        // cache is cleared.
        if (apiNames.length == 1) {
            this.singleApiBit = singleApiBit;
            this.singleApiString = apiNames[0];
            assert newApiBitSet.cardinality() == 1L : "cached single api but had " + newApiBitSet.cardinality() + " apis";
        }
        else {
            this.singleApiBit = -1;
            this.singleApiString = null;
        }
        this.apiBitSet = newApiBitSet;
        // The first name becomes the most significant API directly, so no resolution is needed
        // afterwards.
        this.mostSignificantApi = apiNames[0];

    }

    private void invalidateMostSignificantApi(){
        // Drops the cached API only when the root path does not allow API modification, or when
        // there is no exec path or root path.
        if (!isApiModificationAllowed()) {
            mostSignificantApi = null;
        }
    }

    private boolean isApiModificationAllowed() {
        // Requires an exec path and a root path; without either this is false.
        return execPath != null && execPath.getRootPath() != null && execPath.getRootPath().isPurePathApiModificationAllowed();
    }

    @Override
    public void clearApiBits(OpenBitSet api) {
        // Clearing bits can change which API the bit set yields, so the cache may need dropping.
        super.clearApiBits(api);
        invalidateMostSignificantApi();
    }

    public void setApiBitsFromFileSession(int aSingleApiBit, OpenBitSet api, ApiStringMap map) {
        // Uses the given map instead of the agent's, and unlike setApiBits does not invalidate the
        // cached API.
        this.apiStringMap = map;
        super.setApiBits(api);
        // The single API bit recomputed by setApiBits must match the stored one, unless -1 was
        // passed.
        assert aSingleApiBit == -1 || this.singleApiBit == aSingleApiBit : "got singleApiBit " + aSingleApiBit + " but was " + this.singleApiBit;
    }

    @Override
    public OpenBitSet setApiBits(OpenBitSet api) {
        // Returns whatever the superclass reports as overwritten, after the cache check.
        OpenBitSet overwritten = super.setApiBits(api);
        invalidateMostSignificantApi();
        return overwritten;
    }

    @Override
    public byte getFlags() {
        return this.flags;
    }

    public void setFlags(byte aFlag) {
        // Replaces all eight flag bits at once, including active, error and corrupted.
        this.flags = aFlag;
    }

    @Override
    public boolean isCorrupted() {
        return FlagUtils.isFlagSet(this.flags, 6);
    }

    public final void setCorrupted(boolean corrupted) {
        // Setting marks the exec path corrupted too; clearing only resets the node's bit.
        this.flags = FlagUtils.setFlag(this.flags, 6, corrupted);
        if (this.execPath != null && corrupted){
            this.execPath.setCorrupted(PurePathCorruptionReason.CORRUPTED_NODE);
        }
    }

    @Override
    public final boolean isCustomExternalCall() {
        return FlagUtils.isFlagSet(this.flags, 7);
    }

    public final void setCustomExternalCall(boolean customExternalCall) {
        this.flags = FlagUtils.setFlag(this.flags, 7, customExternalCall);
    }

    public String getEventType() {
        // Null when the node has no event attachment.
        EventNodeAttachment att = getFirstNodeAttachment(EventNodeAttachment.TYPE);
        return att != null ? att.getEventType() : null;
    }

    public double getTotalCompilationCPUTime() {
        // -1 until a non-negative compilation CPU time was added.
        return totalCompilationCPUTime;
    }

    void setTotalCompilationCPUTime(double compilationCPUTime) {
        this.totalCompilationCPUTime = compilationCPUTime;
    }

    @Deprecated
    public static ExecPathNode cast(ExecPathNodeInterface epni) {
        return (ExecPathNode)epni;
    }

    protected ApiPriorityMap getApiPriorityMap() {
        // Null when there is no path or tag agent.
        if (execPath != null && execPath.getTagAgent() != null) {
            return execPath.getTagAgent().getApiPriorityMap();
        }
        return null;
    }

    @Override
    public LocalApiStringStore getApiRepository() {
        // The node itself holds the API strings, so it serves as its own repository.
        return this;
    }

    public MetaClassListener getMetaClassListener() {
        // The root path is the listener, so an exec path with a root path is needed.
        return getExecPath().getRootPath();
    }

    public void setEntryCPUTime(double value) {
        this.entryCPUTime = value;
    }

    public double getEntryCPUTime() {
        return this.entryCPUTime;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public final RootExecPathInfoForUemCorrelationInterface getOrCreateInfoForUemCorrelation() {
        // Delegates to the root path, so all nodes of one PurePath share the same correlation
        // info.
        return this.getExecPath().getRootPath().getOrCreateInfoForUemCorrelation();
    }

    public WebRequestNodeAttachment getWebRequestAttachment() {
        // These accessors return the newest attachment of their type, or null if none.
        return this.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
    }

    public EuWebRequestNodeAttachmentInterface getEuWebRequestNodeAttachment() {
        return getFirstNodeAttachment(EuWebRequestNodeAttachment.TYPE);
    }

    public EuWebSocketRequestNodeAttachment getEuWebSocketRequestAttachment() {
        return this.getFirstNodeAttachment(EuWebSocketRequestNodeAttachment.TYPE);
    }

    public EuMobileNodeAttachmentInterface getEuMobileAttachment() {
        return this.getFirstNodeAttachment(EuMobileNodeAttachment.TYPE);
    }
}
