/*
 * Holds the data recorded for one call node of a traced path and derives display text and
 * classifications from it. The four main timings live in plain fields, while sync, wait,
 * suspension and similar timings go into an OptionalTimesRecord created only when a setter first
 * receives a non-negative value. Boolean markers are packed as positions into the flags short, the
 * typeFlags byte and the zOsFlags byte. Names come from metaMethod when set, otherwise from
 * specialClassName, nodeInfoIdentifier or the event type. reset() and the copy constructor refill
 * an instance field by field, so a new field belongs in both.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsPhpErrorRecord;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.StoredAttachmentInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.transactionsampling.util.SignatureFormatter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStore;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * NodeInfo is the core-implementation of the {@link NodeInfoInterface}.<br/>
 * It is serializable and can be transferred over network.<br/>
 * It also extends {@link AtomicApiStringStore}.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class NodeInfo
extends AtomicApiStringStore
implements AnalyzerResultRecordInterface, NodeInfoInterface {

	/**
	 * Fixed Java serialization version id; changing it makes streams written with the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -2259781987386181886L;

	/**
	 * Positions within the flags short, handed to FlagUtils by the setters and predicates below;
	 * each value must stay distinct so two markers never share a position.
	 */
	public static final byte FLAG_IS_SAMPLING_NODE = 0;

	/**
	 * The error markers travel with the other positions as one short through getFlags, setFlags
	 * and the copy constructor.
	 */
	public static final byte FLAG_ERROR_DETECTED = 1;
	public static final byte FLAG_ERROR_FAILING_TRANSACTION_DETECTED = 2;

	public static final byte FLAG_ERROR_FAILING_UEMACTION_DETECTED = 3;
        
	public static final byte FLAG_IS_EU_PAGE_ACTION_NODE = 4;
        
        public static final byte FLAG_IS_EU_MOBILE_NODE = 5;
	public static final byte FLAG_IS_THIRD_PARTY_NODE = 6;
	public static final byte FLAG_IS_STREAMING_MEDIA_NODE = 7;
	public static final byte FLAG_IS_ADK_VALUE_NODE = 8;
	public static final byte FLAG_IS_JAVASCRIPT_ERROR_WARNING_INFO_NODE = 9;
	public static final byte FLAG_CUSTOM_EXTERNAL_CALL = 10;

	/**
	 * A value of -1 marks a timing that was never recorded; reset() restores the same sentinel.
	 */
	private double totalTimeCur		= -1.0;
	private double execTimeCur		= -1.0;
	private double totalCPUTimeCur	= -1.0;
	private double execCPUTimeCur	= -1.0;

	/**
	 * Created on demand by getOrCreateOptionalTimes; while it is null every optional-time getter
	 * answers -1.
	 */
	private OptionalTimesRecord optionalTimes			= null;

	private double absoluteEntryTime	= -1.0;
	/**
	 * getDate adds this to purePathStartDate and reports -1 if either is negative.
	 */
	private double relativeEntryTime	= -1.0;
	private int level					= -1;

	/**
	 * entryTagHopCount starts at -1 and exitTagHopCount at 0; isMethodReturned treats a default
	 * node as returned while exitTagHopCount is zero or more.
	 */
	private int entryTagHopCount	= -1;
	private int exitTagHopCount	= 0;
	/**
	 * -1 means unset and makes getClassName return ""; the codes 36, 37, 72 and 73 select the
	 * invocation branches in the naming and link checks.
	 */
	private int eventType			= -1;

	@Confidential
	private Object[] arguments;
	private ConfidentialStringType confidentialType;
	
	/**
	 * Cache filled by getArgumentString; the client-server serializer skips it, so a transferred
	 * node rebuilds it on first call.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient String argumentString;
	@Confidential
	private Object returnValue;
	/**
	 * Cache filled by getReturnValueString under the same scheme.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient String returnValueString;

	/**
	 * Percentages use -1 as the unset marker, like the times.
	 */
	private float execPct		= -1.0F;
	private float execCPUPct	= -1.0F;

	private String tagInfo;

	/**
	 * Holds the list passed to setNodeAttachments; the copy constructor wraps it in a new
	 * ArrayList that shares the attachment objects.
	 */
	private ArrayList<NodeAttachment> nodeAttachments;

	private MetaMethod metaMethod;
	private int tagId				= -1;

	/**
	 * Starts as "" rather than null, and reset() restores "".
	 */
	private String phpSourceFileName = "";

	/**
	 * Consulted by the naming methods when metaMethod is null; setSpecialMethodName rejects a null
	 * identifier, but the field is null after construction and after reset().
	 */
	protected String specialClassName;
	protected PurePathNodeInfoIdentifier nodeInfoIdentifier;
	private Object[] specialMethodNameParameters;

	private Map<String, String> agentPropertiesForExtensions;

	/**
	 * Byte ordinal of ExecPathNodeState, starting at active; setExecPathNodeState keeps only the
	 * low eight bits of its argument.
	 */
	private byte state = (byte) ExecPathNodeState.active.ordinal();
	private AgentInfo agentInfo;

	private String threadName;
	private int threadId = -1;

	// purepath node states
	private short execPathState;
	/**
	 * -1 marks an unset tagging sensor id; the surrounding path states start at 0.
	 */
	private byte execPathTaggingSensorId = -1;
	private double purePathStartDate = -1;
	private int purePathState;

	/**
	 * Bit set addressed by the FLAG_ positions; protected so subclasses can read it directly.
	 */
	protected short flags = 0;
	/**
	 * Stays null until set; getErrorMeasureReferences maps null to an empty list while
	 * getErrorDetectionMeasures returns it unchanged, which lets the copy constructor carry a null
	 * over.
	 */
	private Collection<MeasureReferenceInterface<?>> errorDetectionMeasures = null;

	/**
	 * Skipped by the client-server serializer and written only through setEntryTime.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double entryTime;

	private ExtendedPathIdentifier linkedServerSidePathIdentifier;
	/**
	 * -1 means unset; in debug mode describeInvocation appends the sensor name for this id to the
	 * invocation label.
	 */
	private int linkTaggingSensorId = -1;
	
	/**
	 * Positions inside the typeFlags byte, kept apart from the FLAG_ positions used in flags.
	 */
	private static final int TYPE_EXCEPTION_NODE = 0;
	private static final int TYPE_HAS_AGGREGATED_NODE_EXCEPTIONS = 1;
	private static final int TYPE_DATABASE_STATEMENT_AGGREGATED = 2;
	private static final int TYPE_DATABASE_CONNECTION_AGGREGATED = 3;
	
	private byte typeFlags;
	/**
	 * NOT_PRESENT tells hasPhpErrorType to look the type up from an ExceptionNodeAttachment and
	 * store the result here.
	 */
	private ErrorDetectionDetailsPhpErrorRecord.PhpErrorType phpErrorType = ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.NOT_PRESENT;
	
	/**
	 * Skipped by the client-server serializer; the copy constructor shares the source's reference.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private ExecPathNodeInterface execPathNode;
	
	/**
	 * Read through SqlEquivalentZosUtils; when isZos() is true, getMethodName and
	 * getArgumentString take their text from that helper instead of metaMethod and arguments.
	 */
	private byte zOsFlags;

	/**
	 * Created by the first addSubNodeInterval call; null means no interval was added.
	 */
	private IntervalSet subNodeIntervals;

	/**
	 * -1 means no capture bit set was recorded, which hasCaptureBitSet tests.
	 */
	private int captureBitSet = -1;
        
	private int modifier = -1;

	@Override
	public Object[] getSpecialMethodNameParameters() {
		return specialMethodNameParameters;
	}

	/**
	 * Replaces the parameters without the IRuntimeLocalizer checks that the setSpecialMethodName
	 * overloads perform.
	 */
	public void setSpecialMethodNameParameters(Object[] specialMethodNameParameters) {
		this.specialMethodNameParameters = specialMethodNameParameters;
	}

	/**
	 * Leaves every field at its declared initial value.
	 */
	public NodeInfo() {
	}

	/**
	 * Copy-Constructor
	 *
	 * @param source
	 */
	public NodeInfo(NodeInfoInterface source) {
		// Reads each value through the source's interface getters; the first three assignments
		// write fields inherited from AtomicApiStringStore. References are stored as the getters
		// return them, except that optionalTimes is cloned and the attachment list is re-wrapped.
		this.apiStrings = source.getApiStrings();
		this.formattedApiString = source.getFormattedApiString();
		this.mostSignificantApiString = source.getMostSignificantApiString();
		this.totalTimeCur = source.getTotalTimeCur();
		this.execTimeCur = source.getExecTimeCur();
		this.totalCPUTimeCur = source.getTotalCPUTimeCur();
		this.execCPUTimeCur = source.getExecCPUTimeCur();
		// Cloning keeps later optional-time writes on this node out of the source's record; a null
		// record stays null, so hasOptionalTimes() matches the source.
		if (source.getOptionalTimes() != null) {
			this.optionalTimes = source.getOptionalTimes().clone();
		} else {
			this.optionalTimes = null;
		}
		this.purePathStartDate = source.getPurePathStartDate();
		this.relativeEntryTime = source.getRelativeEntryTime();
		this.level = source.getLevel();
		this.entryTagHopCount = source.getEntryTagHopCount();
		this.eventType = source.getEventType();
		this.agentInfo = source.getAgentInfo();
		this.arguments = source.getArguments();
		this.confidentialType = source.getConfidentialType();
		this.argumentString = source.getArgumentString();
		this.returnValue = source.getReturnValue();
		this.returnValueString = source.getReturnValueString();
		this.execPct = source.getExecPct();
		this.execCPUPct = source.getExecCPUPct();
		this.tagInfo = source.getTagInfo();
		this.threadName = source.getThreadName();
		this.threadId = source.getThreadId();
		// A null list stays null instead of becoming empty, so getNodeAttachments() on the copy
		// also returns null.
		if (source.getNodeAttachments() == null) {
			this.nodeAttachments = null;
		} else {
			this.nodeAttachments = new ArrayList<NodeAttachment>(source.getNodeAttachments());
		}
		this.exitTagHopCount = source.getExitTagHopCount();
		this.metaMethod = source.getMetaMethod();
		this.tagId = source.getTagId();

		this.specialClassName = source.getSpecialClassName();
		this.nodeInfoIdentifier = source.getNodeInfoIdentifier();
		this.specialMethodNameParameters = source.getSpecialMethodNameParameters();

		this.linkTaggingSensorId = source.getLinkTaggingSensorId();

		this.execPathState = source.getExecPathState();
		this.execPathTaggingSensorId = source.getExecPathTaggingSensorId();
		this.purePathState = source.getPurePathState();
		this.state = source.getState();

		this.flags = source.getFlags();
		this.errorDetectionMeasures = source.getErrorDetectionMeasures();

		this.linkedServerSidePathIdentifier = source.getLinkedServerSidePathIdentifier();

		this.typeFlags = source.getTypeFlags();
		this.agentPropertiesForExtensions = source.getAgentPropertiesForExtensions();

		this.execPathNode = source.getExecPathNode();
		this.zOsFlags = source.getZOsFlags();

		this.captureBitSet = source.getCaptureBitSet();
	}

	@Override
	public void reset() {
		// Clears the inherited string store first, then sets the fields below back to sentinels
		// (-1 for unset numbers, 0 for bit sets, null or "" for references) so the instance can be
		// filled again; a field left out of this list keeps its value across reuse.
		super.reset();
		this.totalTimeCur		= -1.0;
		this.execTimeCur		= -1.0;
		this.totalCPUTimeCur	= -1.0;
		this.execCPUTimeCur	= -1.0;

		this.optionalTimes		= null;

		this.purePathStartDate = -1.0;
		this.absoluteEntryTime = -1.0;
		this.relativeEntryTime = -1.0;
		this.level = -1;

		this.entryTagHopCount = -1;
		this.eventType = -1;

		this.agentInfo = null;

		this.arguments = null;
		this.confidentialType = ConfidentialStringType.NotConfidential;
		this.argumentString = null;
		this.returnValue = null;
		this.returnValueString = null;

		this.execPct = -1.0F;
		this.execCPUPct = -1.0F;

		this.tagInfo = null;

		this.threadName = null;
		this.threadId = -1;

		this.nodeAttachments = null;

		this.exitTagHopCount = 0;

		this.metaMethod = null;
		this.tagId = -1;
		this.phpSourceFileName = "";

		this.specialClassName = null;
		this.nodeInfoIdentifier = null;
		specialMethodNameParameters = null;

		this.execPathState = 0;
		this.execPathTaggingSensorId = -1;
		this.purePathState = 0;
		// Returns to the active state, the same value a new instance starts with.
		this.state = (byte) ExecPathNodeState.active.ordinal();

		this.flags = 0;
		this.errorDetectionMeasures = null;

		this.linkedServerSidePathIdentifier = null;

		this.typeFlags = 0;
		this.agentPropertiesForExtensions = null;

		this.execPathNode = null;
		this.zOsFlags = 0;

		this.captureBitSet = -1;

		this.phpErrorType = ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.NOT_PRESENT;
		this.subNodeIntervals = null;
	}

	@Override
	public String getTagInfo() {
		return tagInfo;
	}

	@Override
	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}

	@Override
	public double getTotalTimeCur() {
		return totalTimeCur;
	}

	@Override
	public void setTotalTimeCur(final double totalTimeCur) {
		this.totalTimeCur = totalTimeCur;
	}

	@Override
	public double getExecTimeCur() {
		return execTimeCur;
	}

	@Override
	public void setExecTimeCur(final double execTimeCur) {
		this.execTimeCur = execTimeCur;
	}

	/**
	 * True once an optional-time setter has stored a non-negative value or the copy constructor
	 * cloned a record.
	 */
	public boolean hasOptionalTimes() {
		return optionalTimes != null;
	}
	
	/**
	 * Keeps nodes without optional timings free of the extra record; only the setters can make it
	 * allocate, and they call it after dropping negative values.
	 */
	private OptionalTimesRecord getOrCreateOptionalTimes() {
		if (optionalTimes == null) {
			optionalTimes = new OptionalTimesRecord();
		}
		return optionalTimes;
	}

	@Override
	public short getFlags() {
		return flags;
	}

	/**
	 * Replaces the whole bit set, so any marker absent from the argument is cleared.
	 */
	public void setFlags(short flags) {
		this.flags = flags;
	}

	public void setSamplingNode() {
		// Sets only the sampling position; clearing it takes setFlags or reset().
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_SAMPLING_NODE);
	}

	@Override
	public boolean isSamplingNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_SAMPLING_NODE);
	}

	@Override
	public boolean isErrorDetected() {
		return FlagUtils.isFlagSet(flags, FLAG_ERROR_DETECTED);
	}

	@Override
	public void setErrorDetected(final boolean errorDetected) {
		this.flags = FlagUtils.setFlag(flags, FLAG_ERROR_DETECTED, errorDetected);
	}

	@Override
	public boolean isErrorFailingTransactionDetected() {
		return FlagUtils.isFlagSet(flags, FLAG_ERROR_FAILING_TRANSACTION_DETECTED);
	}

	@Override
	public void setErrorFailingTransactionDetected(final boolean errorFailingTransactionDetected) {
		this.flags = FlagUtils.setFlag(flags, FLAG_ERROR_FAILING_TRANSACTION_DETECTED, errorFailingTransactionDetected);
	}
	
	@Override
	public void setErrorFailingUEMActionDetected(final boolean errorFailingUEMActionDetected) {
		this.flags = FlagUtils.setFlag(flags, FLAG_ERROR_FAILING_UEMACTION_DETECTED, errorFailingUEMActionDetected);
	}
	
	@Override
	public boolean isErrorFailingUEMActionDetected() {
		return FlagUtils.isFlagSet(flags, FLAG_ERROR_FAILING_UEMACTION_DETECTED);
	}
        
	@Override
        public void setEuPageActionNode(boolean euPageActionNode) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_EU_PAGE_ACTION_NODE, euPageActionNode);
	}

	@Override
	public boolean isEuPageActionNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_EU_PAGE_ACTION_NODE);
	}
        
	@Override
        public void setEuMobileNode(boolean euMobileNode) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_EU_MOBILE_NODE, euMobileNode);
	}

	@Override
	public boolean isEuMobileNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_EU_MOBILE_NODE);
	}
        
	@Override
	public boolean isThirdPartyNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_THIRD_PARTY_NODE);
	}

	public boolean isADKValueNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_ADK_VALUE_NODE);
	}
	
	@Override
	public void setADKValueNode(boolean value) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_ADK_VALUE_NODE, value);
	}

	public boolean isJavaScriptErrorWarningOrInfoNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_JAVASCRIPT_ERROR_WARNING_INFO_NODE);
	}
	
	@Override
	public void setJavaScriptErrorWarningOrInfoNode(final boolean setJavaScriptErrorWarningOrInfoNode) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_JAVASCRIPT_ERROR_WARNING_INFO_NODE, setJavaScriptErrorWarningOrInfoNode);
	}
	
	@Override
	public void setThirdPartyNode(boolean value) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_THIRD_PARTY_NODE, value);
	}

	@Override
	public boolean isStreamingMediaNode() {
		return FlagUtils.isFlagSet(flags, FLAG_IS_STREAMING_MEDIA_NODE);
	}

	@Override
	public void setStreamingMediaNode(boolean value) {
		this.flags = FlagUtils.setFlag(flags, FLAG_IS_STREAMING_MEDIA_NODE, value);
	}

	@Override
	public void setErrorMeasureReferences(final Collection<MeasureReferenceInterface<?>> errorDetectionMeasures) {
		this.errorDetectionMeasures = errorDetectionMeasures;
	}

	@Override
	public boolean isCustomExternalCall() {
		return FlagUtils.isFlagSet(flags, FLAG_CUSTOM_EXTERNAL_CALL);
	}

	@Override
	public void setCustomExternalCall(boolean value) {
		flags = FlagUtils.setFlag(flags, FLAG_CUSTOM_EXTERNAL_CALL, value);
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getErrorMeasureReferences() {
		// Never returns null; when unset the result is Collections.emptyList(), which rejects
		// additions.
		if (errorDetectionMeasures == null) {
			return Collections.emptyList();
		} else {
			return errorDetectionMeasures;
		}
	}

	@Override
	public double getSyncTimeCur() {
		// Answers -1 while no record exists; once one exists, fields the setters never wrote hold
		// whatever OptionalTimesRecord initializes them to.
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.syncTimeCur;
	}

	@Override
	public void setSyncTimeCur(final double syncTimeCur) {
		// A negative value is dropped without creating the record, so -1 can be passed to mean "no
		// value"; e.g. setSyncTimeCur(-1.0) on a fresh node leaves hasOptionalTimes() false, while
		// setSyncTimeCur(0.0) creates the record.
		if (syncTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().syncTimeCur = syncTimeCur;
	}

	@Override
	public double getTotalSyncTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.totalSyncTimeCur;
	}

	@Override
	public void setTotalSyncTimeCur(final double totalSyncTimeCur) {
		// Uses the same negative-value filter as setSyncTimeCur, as do all the optional-time
		// setters below.
		if (totalSyncTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().totalSyncTimeCur = totalSyncTimeCur;
	}

	@Override
	public float getSyncPct() {
		if (optionalTimes == null) {
			return -1.0F;
		}
		return optionalTimes.syncPct;
	}

	@Override
	public void setSyncPct(final float syncPct) {
		if (syncPct < 0.0F) {
			return;
		}
		getOrCreateOptionalTimes().syncPct = syncPct;
	}

	@Override
	public double getWaitTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.waitTimeCur;
	}

	@Override
	public void setWaitTimeCur(final double waitTimeCur) {
		if (waitTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().waitTimeCur = waitTimeCur;
	}

	@Override
	public double getTotalWaitTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.totalWaitTimeCur;
	}

	@Override
	public void setTotalWaitTimeCur(final double totalWaitTimeCur) {
		if (totalWaitTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().totalWaitTimeCur = totalWaitTimeCur;
	}

	@Override
	public float getWaitPct() {
		if (optionalTimes == null) {
			return -1.0F;
		}
		return optionalTimes.waitPct;
	}

	@Override
	public void setWaitPct(final float waitPct) {
		if (waitPct < 0.0F) {
			return;
		}
		getOrCreateOptionalTimes().waitPct = waitPct;
	}

	@Override
	public double getSuspensionTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.suspensionTimeCur;
	}

	@Override
	public void setSuspensionTimeCur(final double suspensionTimeCur) {
		if (suspensionTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().suspensionTimeCur = suspensionTimeCur;
	}

	@Override
	public double getCassandraTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		// The null check above means this call only reads an existing record and never creates
		// one.
		return getOrCreateOptionalTimes().cassandraTimeCur;
	}

	@Override
	public void setCassandraTimeCur(final double cassandraTimeCur) {
		if (cassandraTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().cassandraTimeCur = cassandraTimeCur;
	}

	@Override
	public double getTotalSuspensionTimeCur() {
		if (optionalTimes == null) {
			return -1.0;
		}
		return optionalTimes.totalSuspensionTimeCur;
	}

	@Override
	public void setTotalSuspensionTimeCur(final double totalSuspensionTimeCur) {
		if (totalSuspensionTimeCur < 0.0) {
			return;
		}
		getOrCreateOptionalTimes().totalSuspensionTimeCur = totalSuspensionTimeCur;
	}

	@Override
	public float getSuspensionPct() {
		if (optionalTimes == null) {
			return -1.0F;
		}
		return optionalTimes.suspensionPct;
	}

	@Override
	public void setSuspensionPct(final float suspensionPct) {
		if (suspensionPct < 0.0F) {
			return;
		}
		getOrCreateOptionalTimes().suspensionPct = suspensionPct;
	}

	/**
	 * Descheduled times are not part of the node data (the path store reads and drops them), so
	 * the node answers "no value", -1, like a node without optional times.
	 */
	public double getDescheduledTimeCur() {
		return -1.0;
	}

	/** @see #getDescheduledTimeCur() */
	public double getTotalDescheduledTimeCur() {
		return -1.0;
	}

	/** @see #getDescheduledTimeCur() */
	public float getDescheduledPct() {
		return -1.0F;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getEventType() {
		return eventType;
	}

	@Override
	public void setEventType(final int eventType) {
		this.eventType = eventType;
	}

	@Override
	public String getAgentName() {
		// Falls back to "-" when there is no agent or it has no name, so display code always
		// receives text.
		if (agentInfo == null || agentInfo.getName() == null) {
			return "-";
		}
		return agentInfo.getName();
	}

	@Override
	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	@Override
	public String getMethodName() {
		return getMethodName(true);
	}

	@Override
	public String getMethodName(boolean extended) {
		// Without a metaMethod the name is chosen in this order: class plus identifier text,
		// identifier text alone, an invocation label for the asynchronous or synchronous event
		// codes, and finally the unknown-type text.
		if (metaMethod == null) {
			//no known MetaMethod
			String tmp = null;
			//tmp is set if nodeInfoIdentifier is not null and not empty
			if (nodeInfoIdentifier != null && !nodeInfoIdentifier.isNull()) {
				tmp = nodeInfoIdentifier.getIDString();
			}
			if (tmp != null && specialClassName != null) {
				//combine the class name and the method name
				//eg. 'JobRunner' and 'run' to 'JobRunner.run'
				return specialClassName + "." + tmp;
			} else if (tmp != null) {
				//return specialMethodName
				return tmp;
			} else if (eventType == 37 || eventType == 73) {
				//return asynchronous invocation
				return describeInvocation(true, linkTaggingSensorId);
			} else if (eventType == 36 || eventType == 72) {
				//return synchronous invocation
				return describeInvocation(false, linkTaggingSensorId);
			} else {
				//return unknown
				return PurePathNodeInfoIdentifier.UNKNOWN_TYPE.getIDString();
			}
		} else {
			//known MetaMethod
			//return class+methodname
			if (isZos()) {
				// isZos() nodes build their name from the SQL-equivalent statement text, starting
				// from an empty prefix, instead of the method signature.
				return SqlEquivalentZosUtils.appendStatementString("", this);
			} else {
				// The extended flag has effect only here; the identifier-based names ignore it.
				return metaMethod.getMethodSignature(extended);
			}
		}
	}

	@Override
	public String getCompactMethodName() {
		// Unlike getMethodName, specialClassName is never used here, and the identifier counts
		// only for sampling nodes; every other node without metaMethod gets an invocation label or
		// the unknown text.
		if (metaMethod == null) {
			//no known MetaMethod
			final boolean isValidIdentifier = nodeInfoIdentifier != null && !nodeInfoIdentifier.isNull();
			if (isValidIdentifier && isSamplingNode()) {
				nodeInfoIdentifier.getIDString();
				if (!nodeInfoIdentifier.isNull() && isSamplingNode()) {
					// The text is split at its first '(' into a prefix and the span up to the last
					// character, which is dequalified; e.g. "int(foo(a.b.C))" gives prefix "int"
					// and inner "foo(a.b.C)". The substring calls need a '(' in the text.
					final String text = nodeInfoIdentifier.getLocalizedStringWithParams(specialMethodNameParameters);
					final int bracketPos = text.indexOf("(");
					final String returnValueName = text.substring(0, bracketPos);
					final String methodName = text.substring(bracketPos + 1, text.length() - 1);

					return returnValueName + SignatureFormatter.dequalifySignature(methodName);
				}
			}

			if (eventType == 37 || eventType == 73) {
				//return asynchronous invocation
				return describeInvocation(true, linkTaggingSensorId);
			} else if (eventType == 36 || eventType == 72) {
				//return synchronous invocation
				return describeInvocation(false, linkTaggingSensorId);
			} else {
				//return unknown
				return PurePathNodeInfoIdentifier.UNKNOWN_TYPE.getIDString();
			}
		} else {
			//known MetaMethod
			String methodname = metaMethod.getName();
			// The unqualified-form signature is dequalified and appended directly to the bare
			// method name.
			String signature = metaMethod.getSignature(false);
			return methodname + SignatureFormatter.dequalifySignature(signature);
		}
	}

	private static String describeInvocation(boolean asynchronous, int linkTaggingSensorId) {
		// Debug mode appends the sensor name for linkTaggingSensorId in parentheses after the
		// localized label; otherwise only the label is returned.
		if (ClientUtils.isDebugMode()) {
			return TextUtils.merge("{0} ({1})", new Object[] { asynchronous ?
					PurePathNodeInfoIdentifier.ASYNCHRONOUS_INVOCATION.getLocalizedString() :
					PurePathNodeInfoIdentifier.SYNCHRONOUS_INVOCATION.getLocalizedString(),
					SensorIdTranslator.getSensorName(linkTaggingSensorId) });
		} else {
			return asynchronous ?
					PurePathNodeInfoIdentifier.ASYNCHRONOUS_INVOCATION.getLocalizedString():
					PurePathNodeInfoIdentifier.SYNCHRONOUS_INVOCATION.getLocalizedString();
		}
	}

	protected boolean isCustomTaggingArgument() {
		// Link nodes and custom link event types get their argument text hidden outside debug mode
		// by getArgumentString.
		return ExecPathNode.isCustomLinkNode(eventType) || isLinkNode();
	}

	@Override
	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public String getArgumentString() {
		if (isCustomTaggingArgument()) {
			// This branch skips the cache: its result depends on the debug mode at call time and
			// is never stored in argumentString.
			return ClientUtils.isDebugMode() ? argumentsToString(arguments) : "";
		}

		if (argumentString == null) {
			// Built on first call and cached in argumentString; only reset() clears the cache.
			argumentString = isZos() ? SqlEquivalentZosUtils.getArgumentString(this) : argumentsToString(arguments);
		}

		return argumentString;
	}

	/**
	 * Joins elements with ';' and no trailing separator, a null element printing as "null"; e.g.
	 * {"a", null, 3} gives "a;null;3", and a null or empty array gives "".
	 */
	private static String argumentsToString(Object[] arguments) {
		if (arguments == null || arguments.length == 0) {
			return "";
		}

		final StringBuilder buffer = new StringBuilder();
		String separator = "";
		for (int i = 0; i < arguments.length; i++) {
			buffer.append(separator).append(arguments[i]);
			separator = ";";
		}
		return buffer.toString();
	}
	
	@Override
	public String getArgumentString(int num) {
		// An index at or past the end, a null array or a null element yields "" instead of an
		// exception.
		if ((arguments == null) || (num >= arguments.length)) {
			return "";
		}
		if (arguments[num] == null) {
			return "";
		}
		return arguments[num].toString();
	}
	
	@Override
	public Object getReturnValue() {
		return returnValue;
	}

	@Override
	public String getReturnValueString() {
		// Cached like the argument string; a null return value caches "", so the check is not
		// repeated.
		if (returnValueString == null) {
			if (returnValue != null) {
				returnValueString = returnValue.toString();
			} else {
				returnValueString = "";
			}
		}
		return returnValueString;
	}
	
	@Override
	public void setArguments( Object[] arguments, ConfidentialStringType confidentialType ) {
		this.arguments = arguments;
		this.confidentialType = confidentialType;
	}
	
	@Override
	public final ConfidentialStringType getConfidentialType() {
		return confidentialType;
	}

	@Override
	public final void setConfidentialType(ConfidentialStringType confidentialType) {
		this.confidentialType = confidentialType;
	}

	@Override
	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	@Override
	public float getExecPct() {
		return execPct;
	}

	@Override
	public void setExecPct(final float execPct) {
		this.execPct = execPct;
	}

	@Override
	public float getExecCPUPct() {
		return execCPUPct;
	}

	@Override
	public void setExecCPUPct(final float execCPUPct) {
		this.execCPUPct = execCPUPct;
	}

	@Override
	public String getClassName() {
		return getClassName(true);
	}

	@Override
	public String getClassName(boolean extended) {
		// Order of precedence: metaMethod's class name (full or short by extended), "" for event
		// codes 37, 36 and the unset -1, the custom tagging class id in debug mode (or "") for
		// custom link events, specialClassName, then the unknown-type text. Only the metaMethod
		// branch honours extended.
		if (metaMethod != null && metaMethod.getClassName() != null) {
			return (extended ? metaMethod.getClassName() : metaMethod.getShortClassName());
		}
		else if (eventType == 37
				|| eventType == 36 
				|| eventType == -1) {
			return "";
		} else if (ExecPathNode.isCustomLinkNode(eventType)) {
			return ClientUtils.isDebugMode() ? PurePathNodeInfoIdentifier.CUSTOM_TAGGING_CLASS.getIDString() : "";
		} else if (specialClassName != null) {
			return specialClassName;
		} else {
			return PurePathNodeInfoIdentifier.UNKNOWN_TYPE.getIDString();
		}
	}

	@Override
	public int getEntryTagHopCount() {
		return entryTagHopCount;
	}

	@Override
	public void setEntryTagHopCount(final int entryTagHopCount) {
		this.entryTagHopCount = entryTagHopCount;
	}

	@Override
	public void setThreadName(final String threadName) {
		this.threadName = threadName;
	}

	/**
	 * Returns threadName like it is saved in {@code this.threadName}.
	 * 
	 * @return If this NodeInfo has no threadName (null) null will be returned. ("" is returned while appending a threadID)
	 */
	public String getThreadNameSerializer() {
		return threadName;
	}

	@Override
	public String getThreadName() {
		if (threadName == null) {
			return "";
		}
		// Appends the thread id in angle brackets and interns the result, e.g. name "main" with id
		// 7 gives "main <7>"; an id never set shows as "<-1>".
		return (threadName + " <" + threadId + ">").intern();
	}

	@Override
	public String getThreadNameOnly() {
		if (threadName == null) {
			return "";
		}
		return threadName;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public ArrayList<NodeAttachment> getNodeAttachments() {
		return nodeAttachments;
	}

	@Override
	public <T extends NodeAttachment> ArrayList<T> getNodeAttachments(Class<T> attachmentClass) {
		// Always returns a new list that callers may change; a null attachmentClass matches
		// nothing, giving an empty list.
		ArrayList<? extends NodeAttachment> attachments = nodeAttachments;
		ArrayList<T> matchingAttachments = new ArrayList<>(0);
		if (attachments == null)
			return matchingAttachments;
		for (NodeAttachment attachment : attachments) {
			if (attachmentClass == null)
				continue;
			if (attachmentClass.isInstance(attachment)) 
				matchingAttachments.add((T) attachment);
		}
		
		return matchingAttachments;
	}

	@Override
	public void setNodeAttachments(ArrayList<NodeAttachment> nodeAttachments) {
		// Keeps the caller's list rather than copying it, then asks each StoredAttachmentInterface
		// element to fetch its optional data at once; the list must be non-null since size() is
		// called on it.
		this.nodeAttachments = nodeAttachments;
		int numAttachments = nodeAttachments.size();
		for (int i = 0; i < numAttachments; i++) {
			NodeAttachment nodeAttachment = nodeAttachments.get(i);
			if (nodeAttachment instanceof StoredAttachmentInterface) {
				((StoredAttachmentInterface)nodeAttachment).fetchAllOptionalData();
			}
		}
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public <T extends NodeAttachment> T getNodeAttachmentByClass(Class<T> cls) {
		// Returns the first attachment, in list order, that is an instance of cls, subclasses
		// included; null when there is no list, no class or no match.
		if (nodeAttachments == null || cls == null) {
			return null;
		}
		
		for (NodeAttachment nodeAttachment : nodeAttachments) {
			if (cls.isInstance(nodeAttachment)) {
				return (T)nodeAttachment;
			}
		}
		return null;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public <T extends NodeAttachment> T getFirstNodeAttachment(AttachmentType<T> attachmentType) {
		// Returns the first attachment, in list order, that attachmentType accepts; null without a
		// list or a match.
		if (nodeAttachments == null) {
			return null;
		}
		
		for (NodeAttachment nodeAttachment : nodeAttachments) {
			if (attachmentType.apply(nodeAttachment)) {
				return (T) nodeAttachment;
			}
		}
		return null;
	}

	@Override
	public void setExitTagHopCount(final int exitTagHopCount) {
		this.exitTagHopCount = exitTagHopCount;
	}

	@Override
	public int getExitTagHopCount() {
		return exitTagHopCount;
	}

	@Override
	public double getExecCPUTimeCur() {
		return execCPUTimeCur;
	}

	@Override
	public void setExecCPUTimeCur(final double execCPUTimeCur) {
		this.execCPUTimeCur = execCPUTimeCur;
	}

	@Override
	public double getTotalCPUTimeCur() {
		return totalCPUTimeCur;
	}

	@Override
	public void setTotalCPUTimeCur(final double totalCPUTimeCur) {
		this.totalCPUTimeCur = totalCPUTimeCur;
	}

	@Override
	public int getTagId() {
		return tagId;
	}

	@Override
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
	@Override
	public String getSourceFileName() {
		// null here and -1 in getSourceLineNumber signal that no metaMethod, and so no source
		// location, is known.
		return (metaMethod != null ? metaMethod.getSourceFileName() : null);
	}
	
	@Override
	public int getSourceLineNumber() {
		return (metaMethod != null ? metaMethod.getSourceLineNumber() : -1);
	}

	@Override
	public String getSpecialClassName() {
		return getSpecialClassName(true);
	}

	@Override
	public String getSpecialClassName(boolean extended) {
		// For extended=false the text after the last separator is kept; e.g. "com.a.Outer[x.y]"
		// gives "Outer[x.y]" because only dots before the first '[' count, "com.a.Bar" gives
		// "Bar", and a name without a separator comes back whole.
		if (specialClassName == null) {
			return null;
		} else if (!extended) {
			int idx;

			//agents of this technology separate names with '/' or '\'
			if (getAgentInfo().getAgentTechnology() == -128) {
				idx = specialClassName.lastIndexOf('/');
				if (idx < 0) {
					idx = specialClassName.lastIndexOf('\\');
				}
			} else {
				idx = specialClassName.indexOf('[');

				if (idx != -1) {
					idx = specialClassName.lastIndexOf('.', idx);
				} else {
					idx = specialClassName.lastIndexOf('.');
				}
			}

			if (idx < 0) {
				return specialClassName;
			} else {
				return specialClassName.substring(idx + 1);
			}
		} else {
			return specialClassName;
		}
	}

	@Override
	public PurePathNodeInfoIdentifier getSpecialMethodName() {
		// Returns IS_NULL instead of null so callers can call isNull() or equals() directly;
		// getNodeInfoIdentifier returns the raw field.
		if (nodeInfoIdentifier == null) {
			return PurePathNodeInfoIdentifier.IS_NULL;
		}
		return nodeInfoIdentifier;
	}

	@Override
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		return nodeInfoIdentifier;
	}
	
	/**
	 * Will localize this nodeInfoIdentifier with the specified translation parameter.
	 * @return the localized and translated nodeInfoIdentifier.
	 * 
	 * @see PurePathNodeInfoIdentifier#getLocalizedStringWithParams(Object...)
	 * @deprecated {@link#getNodeInfoIdentifier()).{@link PurePathNodeInfoIdentifier#getLocalizedStringWithParams(Object...)}
	 */
	@Deprecated
	public String getSpecialMethodNameLocalizedWithParams() {
		return getSpecialMethodName().getLocalizedStringWithParams(getSpecialMethodNameParameters());
	}

	@Override
	public void setSpecialClassName(String specialClassName) {
		this.specialClassName = specialClassName;
	}

	@Override
	public void setSpecialMethodName(PurePathNodeInfoIdentifier specialMethodName) {
		// The cast to Object[] binds the Object... overload, which accepts null parameters.
		setSpecialMethodName(specialMethodName, (Object[])null);
	}

	@Override
	public void setSpecialMethodName(PurePathNodeInfoIdentifier specialMethodName, Object... parameters) {
		// A null identifier is rejected because IS_NULL stands for "no name". Parameters may be
		// null, but none may be an IRuntimeLocalizer; those go through the other overload, which
		// checks their type.
		if (specialMethodName == null) {
			throw new IllegalArgumentException("Special method name MUST NOT be null. Use " +
					"PurePathNodeInfoIdentifier.IS_NULL instead!");
		}

		this.nodeInfoIdentifier = specialMethodName;
		this.specialMethodNameParameters = parameters;

		if (parameters != null) {
			for(Object oObject : parameters) {
				if (oObject instanceof IRuntimeLocalizer) {
					throw new IllegalArgumentException("Params MUST NOT contain IRuntimeLocalizers. DO NOT mix Object with IRuntimeLocalizer.");
				}
			}
		}
	}

	private void validateParameterType(PurePathNodeInfoIdentifier specialMethodName, Class<?> parameterType) {
		// Compares with ==, so a parameter's exact runtime class must equal the identifier's
		// parameter localizer and a subclass fails; an identifier with no localizer rejects every
		// localizer parameter, with a separate message.
		final boolean typeMatchesLocalization = parameterType == specialMethodName.getParameterLocalizer();

		if (!typeMatchesLocalization) {
			if (specialMethodName.getParameterLocalizer() != null) {
				throw new IllegalArgumentException( "Parameters must be of type '" + specialMethodName.getParameterLocalizer() + "'" );
			} else {
				throw new IllegalArgumentException( "Parameters MUST NOT be of type ' IRuntimeLocalizer '");
			}
		}
	}

	@Override
	public <T extends IRuntimeLocalizer> void setSpecialMethodName(PurePathNodeInfoIdentifier specialMethodName, final T... parameters) {
		if (specialMethodName == null) {
			throw new IllegalArgumentException("Special method name MUST NOT be null. Use " +
					"PurePathNodeInfoIdentifier.IS_NULL instead!");
		}

		this.nodeInfoIdentifier = specialMethodName;
		this.specialMethodNameParameters = parameters;

		// length and getClass() are read here, so neither the array nor any element may be null.
		for (int i = 0; i < parameters.length ; i++) {
			validateParameterType( specialMethodName, parameters[ i ].getClass() );
		}
	}

	@Override
	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	@Override
	public String getAgentHost() {
		// Falls back to "-" like getAgentName.
		if (agentInfo != null && agentInfo.getHost() != null) {
			return agentInfo.getHost();
		}
		return "-";
	}

	@Override
	public int getAgentId() {
		// -1 marks a missing agent.
		if (agentInfo == null) {
			return -1;
		}
		return agentInfo.getAgentId();
	}

	@Override
	public String getAgentGroupId() {
		// null when no agent is attached; getAgentMappingId follows the same rule.
		if (agentInfo == null) {
			return null;
		}
		return agentInfo.getAgentGroupId();
	}

	public String getAgentMappingId() {
		if (agentInfo == null) {
			return null;
		}
		return agentInfo.getAgentMappingId();
	}

	@Override
	public byte getAgentTechnologyType() {
		if (agentInfo == null) {
			// 0 is returned when no agent is attached.
			return 0;
		}
		return agentInfo.getAgentTechnology();
	}

	@Override
	public String getAgentInstanceName() {
		// Only a missing agent gives "-"; an agent's own instance name is passed through as it is.
		if (agentInfo == null) {
			return "-";
		}
		return agentInfo.getAgentInstanceName();
	}

	@Override
	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

	@Override
	public void setMetaMethod(MetaMethod metaMethod) {
		this.metaMethod = metaMethod;
	}


	public int getAgentPid() {
		// -1 when no agent is attached; otherwise the process id is cast to int.
		if (agentInfo == null) {
			return -1;
		}
		return (int) agentInfo.getProcessId();
	}

	@Override
	public int getThreadId() {
		return threadId;
	}

	@Override
	public void setThreadId(final int threadId) {
		this.threadId = threadId;
	}

	@Override
	public void setAbsoluteEntryTime(final double absoluteEntryTime) {
		this.absoluteEntryTime = absoluteEntryTime;
	}

	public double getAbsoluteEntryTime() {
		return this.absoluteEntryTime;
	}

	@Override
	public void setRelativeEntryTime(final double relativeEntryTime) {
		this.relativeEntryTime = relativeEntryTime;
	}

	@Override
	public double getRelativeEntryTime() {
		return this.relativeEntryTime;
	}

	@Override
	public short getExecPathState() {
		return execPathState;
	}

	@Override
	public void setExecPathState(final short execPathState) {
		this.execPathState = execPathState;
	}

	@Override
	public byte getExecPathTaggingSensorId() {
		return execPathTaggingSensorId;
	}

	public void setExecPathTaggingSensorId(final byte execPathTaggingSensorId) {
		this.execPathTaggingSensorId = execPathTaggingSensorId;
	}

	@Override
	public int getPurePathState() {
		return purePathState;
	}

	@Override
	public void setPurePathState(final int purePathState) {
		this.purePathState = purePathState;
	}

	@Override
	public byte getExecPathNodeState() {
		return state;
	}

	@Override
	public void setExecPathNodeState(final int nodeState) {
		// Only the low eight bits survive the byte cast; e.g. 300 & 0xFF is 44, and 200 becomes
		// byte -56.
		this.state = (byte) (nodeState & 0xFF);
	}

	@Override
	public double getPurePathStartDate() {
		return purePathStartDate;
	}

	public double getDate() {
		// Path start plus relative entry gives the node's date, e.g. 1000.0 + 25.5 = 1025.5;
		// either value still at its -1 default, or any other negative, gives -1.
		if ((this.relativeEntryTime < 0.0) || (this.purePathStartDate < 0.0)) {
			return -1.0;
		} else {
			return this.purePathStartDate + this.relativeEntryTime;
		}
	}

	@Override
	public void setPurePathStartDate(double purePathStartDate) {
		this.purePathStartDate = purePathStartDate;
	}

	@Override
	public AnalyzerResultType getAnalyzerResultType() {
		return AnalyzerResultType.NodeInfo;
	}

	@Override
	public String toString() {
		// Uses the extended method name, so printing a node follows getMethodName's precedence.
		return getMethodName(true);
	}

	@Override
	public boolean isDefaultNode() {
		// Event codes 1, 2 and 3 count as default nodes; isMethodReturned relies on this split.
		return eventType == 1 || eventType == 2 || eventType == 3;
	}

	@Override
	public final boolean isMethodReturned() {
		// Non-default nodes always count as returned; a default node counts as returned while
		// exitTagHopCount is at least 0, which holds for the initial value 0.
		if (!isDefaultNode()) {
			return true;
		}

		return exitTagHopCount >= 0;
	}

	@Override
	public boolean equals(Object other) {
		// Both equals and hashCode delegate to AtomicApiStringStore, keeping the two consistent
		// with each other.
		return super.equals(other);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	protected boolean equalsSpecialNames(NodeInfo other) {
		// With a class name on this node, both class names must match and this identifier must be
		// non-null and equal the other's; with both class names null, the identifiers are compared
		// and two nulls count as equal. other must be non-null.
		if (this.specialClassName != null) {
			if (!this.specialClassName.equals(other.specialClassName)
					|| this.nodeInfoIdentifier == null)
				return false;
			return this.nodeInfoIdentifier.equals(other.nodeInfoIdentifier);
		} else if (other.specialClassName != null) {
			return false;
		} else {
			if (this.nodeInfoIdentifier != null)
				return this.nodeInfoIdentifier.equals(other.nodeInfoIdentifier);
			return other.nodeInfoIdentifier == null;
		}
	}

	@Override
	public boolean couldBeInSample() {
		// Only nodes with a resolved metaMethod can be in a sample.
		if (this.metaMethod == null) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isLinkOrInfoNode() {
		final int eventType = getEventType();
		// True for the insert-link event codes, identifier-based link nodes, three info-node
		// identifiers and any XHR callback identifier; equals is called on the constants, so a
		// null nodeInfoIdentifier is passed as an argument and never dereferenced.
		return eventType == 36 || eventType == 37
				|| eventType == 72 || eventType == 73
				|| isLinkNode()
				|| PurePathNodeInfoIdentifier.INFONODE_TIMEOUT_FIRED.equals(nodeInfoIdentifier)
				|| PurePathNodeInfoIdentifier.INFONODE_INTERVAL_FIRED.equals(nodeInfoIdentifier)
				|| PurePathNodeInfoIdentifier.INFONODE_SENDING_REQUEST.equals(nodeInfoIdentifier)
				|| isXHRCallbackInfoNode(nodeInfoIdentifier);
	}
	
	public boolean isXHRCallbackInfoNode(final PurePathNodeInfoIdentifier nodeInfoId) {
		// Covers the callback identifiers for both the request and its upload; it reads only its
		// argument, not this node's state.
		return PurePathNodeInfoIdentifier.INFONODE_ONABORT_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONERROR_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONLOAD_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONLOADEND_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONLOADSTART_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONPROGRESS_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONREADYSTATE_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_ONTIMEOUT_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONABORT_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONERROR_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOAD_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOADEND_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONLOADSTART_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONPROGRESS_FIRED.equals(nodeInfoId)
				|| PurePathNodeInfoIdentifier.INFONODE_UPLOAD_ONTIMEOUT_FIRED.equals(nodeInfoId);
	}

	@Override
	public boolean isInsertLinkNode() {
		// The same event codes that getMethodName maps to invocation labels.
		return eventType == 36 || eventType == 37
				|| eventType == 72 || eventType == 73;
	}

	@Override
	public boolean isLinkNode() {
		// Decided by the identifier, whereas isInsertLinkNode uses the event code.
		return isAsynchrounousPath() || isSynchrounousPath();
	}

	public boolean isWebRequestsOrFrames() {
		// The field is checked for null first, so a missing identifier returns false before equals
		// is called; the PHP and frame checks below follow the same pattern.
		return nodeInfoIdentifier != null && (
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUESTS) || 
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.INFONODE_SUB_FRAMES));
	}
	
	@Override
	public boolean isPhpRequireOrInclude() {
		return nodeInfoIdentifier != null && (
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_INCLUDE) ||
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_INCLUDE_ONCE) ||
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_REQUIRE) ||
				nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_REQUIRE_ONCE));
	}
	
	@Override
	public boolean isPhpExecution() {
		return nodeInfoIdentifier != null && nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.EXECPATHNODE_PHP_EXECUTION);
	}

	public boolean isFrameNode() {
		return nodeInfoIdentifier != null && nodeInfoIdentifier.equals(PurePathNodeInfoIdentifier.INFONODE_SUB_FRAME);
	}

	/**
	 * Returns <code>true</code> if this NodeInfo is a synchronous Invokation
	 *
	 * @see #isAsynchronousInvocation ()
	 */
	@Override
	public boolean isSynchronousInvokation() {
		return eventType == 36 || eventType == 72;
	}

	@Override
	public boolean isAsynchronousInvocation() {
		// This check accepts the asynchronous event types, like isSynchronousInvokation, and also
		// the method-name text.
		return eventType == 37 || eventType == 73
				|| getMethodName().equals(PurePathNodeInfoIdentifier.ASYNCHRONOUS_INVOCATION.getIDString());
	}

	@Override
	public boolean isSynchrounousPath() {
		final PurePathNodeInfoIdentifier nodeIDs = getSpecialMethodName();
		// Needs a non-null identifier among four kinds; the partly asynchronous identifiers count
		// as synchronous paths here, not in isAsynchrounousPath.
		return !nodeIDs.isNull()
				&& (nodeIDs.equals(PurePathNodeInfoIdentifier.INFONODE_SYNCHRONOUS)
						|| nodeIDs
								.equals(PurePathNodeInfoIdentifier.INFONODE_PARTLY_ASYNCHRONOUS)
						|| nodeIDs
								.equals(PurePathNodeInfoIdentifier.INFONODE_PARTLY_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE) || nodeIDs
								.equals(PurePathNodeInfoIdentifier.INFONODE_SYNCHRONOUS_WITH_COMMUNICATIONTYPE));
	}

	@Override
	public boolean isAsynchrounousPath() {
		final PurePathNodeInfoIdentifier nodeIDs = getSpecialMethodName();
		// Accepts the asynchronous identifier with or without communication type.
		return !nodeIDs.isNull()
				&& (nodeIDs.equals(PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS)
						|| nodeIDs
								.equals(PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE) || nodeIDs
								.equals(PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS));
	}

	/**
	 * Returns <code>true</code> if this NodeInfo is a Web Requests NodeInfo
	 *
	 */
	@Override
	public boolean isWebRequests() {
		// getSpecialMethodName maps a null identifier to IS_NULL, so equals is never called on
		// null here or in isFrame and isNotInstrumentedMethods.
		return getSpecialMethodName().equals(PurePathNodeInfoIdentifier.INFONODE_WEB_REQUESTS);
	}

	/**
	 * Returns <code>true</code> if this NodeInfo is a Sub frames NodeInfo
	 *
	 */
	@Override
	public boolean isFrame() {
		return getSpecialMethodName().equals(PurePathNodeInfoIdentifier.INFONODE_SUB_FRAME);
	}

	@Override
	public boolean isNotInstrumentedMethods() {
		return getSpecialMethodName().equals(PurePathNodeInfoIdentifier.INFONODE_NO_INSTRUMENTED_METHODS);
	}

	@Override
	public void setEntryTime(double entryTime) {
		this.entryTime = entryTime;
	}

	@Override
	public double getEntryTime() {
		return this.entryTime;
	}

	@Override
	public ExtendedPathIdentifier getLinkedServerSidePathIdentifier() {
		return this.linkedServerSidePathIdentifier;
	}

	public void setLinkedServerSidePathIdentifier(ExtendedPathIdentifier linkedServerSidePathIdentifier) {
		this.linkedServerSidePathIdentifier = linkedServerSidePathIdentifier;
	}

	@Override
	public void setLinkTaggingSensorId(final int linkTaggingSensorId) {
		this.linkTaggingSensorId = linkTaggingSensorId;
	}

	@Override
	public int getLinkTaggingSensorId() {
		return linkTaggingSensorId;
	}
	
	@Override
	public void setExceptionNode(boolean exceptionNode) {
		// Exception, aggregated-exception and database-aggregation markers share typeFlags and
		// travel as one byte through getTypeFlags and setTypeFlags.
		typeFlags = FlagUtils.setFlag(typeFlags, TYPE_EXCEPTION_NODE, exceptionNode);	
	}
	
	@Override
	public void setDatabaseStatementAggregatedNode(boolean databaseStatementAggregatedNode) {
		typeFlags = FlagUtils.setFlag(typeFlags, TYPE_DATABASE_STATEMENT_AGGREGATED, databaseStatementAggregatedNode);
	}
	
	@Override
	public void setHasAggregatedNodeExceptions(boolean hasAggregatedNodeExceptions) {
		typeFlags = FlagUtils.setFlag(typeFlags, TYPE_HAS_AGGREGATED_NODE_EXCEPTIONS, hasAggregatedNodeExceptions);
	}
	
	@Override
	public boolean isExceptionNode() {
		return FlagUtils.isFlagSet(typeFlags, TYPE_EXCEPTION_NODE);
	}
	
	@Override
	public boolean isPhpFunction() {
		return getMetaMethod() != null && getMetaMethod().isPhpFunction();
	}

	@Override
	public boolean isDatabaseAggregatedNode() {
		// True when either database aggregation marker is set.
		return isDatabaseStatementAggregatedNode() || isDatabaseConnectionAggregatedNode();
	}
	
	@Override
	public boolean isDatabaseStatementAggregatedNode() {
		return FlagUtils.isFlagSet(typeFlags, TYPE_DATABASE_STATEMENT_AGGREGATED);
	}
	
	@Override
	public boolean isHasAggregatedNodeExceptions() {
		return FlagUtils.isFlagSet(typeFlags, TYPE_HAS_AGGREGATED_NODE_EXCEPTIONS);
	}
	
	public void setPhpSourceFileName(String phpSourceFileName) {
		this.phpSourceFileName = phpSourceFileName;
	}
	
	@Override
	public String getPhpSourceFileName() {
		return phpSourceFileName;
	}
	
	@Override
	public boolean isDatabaseConnectionAggregatedNode() {
		return FlagUtils.isFlagSet(typeFlags, TYPE_DATABASE_CONNECTION_AGGREGATED);
	}
	
	@Override
	public void setDatabaseConnectionAggregatedNode(boolean databaseStatementAggregatedNode) {
		typeFlags = FlagUtils.setFlag(typeFlags, TYPE_DATABASE_CONNECTION_AGGREGATED, databaseStatementAggregatedNode);
	}
	
	@Override
	public String getPhpErrorType() {
		// Returns the stored value without the attachment lookup; call hasPhpErrorType first if
		// the type should be resolved from an ExceptionNodeAttachment.
		return this.phpErrorType.getStrValue();
	}
	
	/**
	 * Checks if this NodeInfo object has a known PHP error type value or not.
	 * 
	 * @return true if a known error type is present
	 */
	@Override
	public boolean hasPhpErrorType() {
		// The lookup runs only while the type is NOT_PRESENT; any other result is kept, so later
		// calls skip the search, while a node without an exception attachment repeats it on each
		// call.
		if(phpErrorType.equals(ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.NOT_PRESENT)) {
			//obtain the PHP error type from the exception node attachment
			ExceptionNodeAttachment exceptionNodeAttachment = getNodeAttachmentByClass(ExceptionNodeAttachment.class);
			if(exceptionNodeAttachment != null) {
				this.phpErrorType = ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.getByNumber(exceptionNodeAttachment.getPhpErrorType());
			}
		}
		
		// NOT_PRESENT and NOT_FOUND both count as no known type.
		return (phpErrorType != ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.NOT_PRESENT
				&& phpErrorType != ErrorDetectionDetailsPhpErrorRecord.PhpErrorType.NOT_FOUND);
	}

	@Override
	public Map<String, String> getAgentPropertiesForExtensions()
	{
		// Stored and returned by reference; the copy constructor shares the same map.
		return this.agentPropertiesForExtensions;
	}

	@Override
	public void setAgentPropertiesForExtensions(Map<String, String> agentPropertiesForExtensions)
	{
		this.agentPropertiesForExtensions = agentPropertiesForExtensions;
	}

	@Override
	public ExecPathNodeInterface getExecPathNode() {
		return this.execPathNode;
	}

	public void setExecPathNode(ExecPathNode execPathNode) {
		// Both setExecPathNode overloads write the same field; a caller holding an ExecPathNode
		// reference binds to this one at compile time.
		this.execPathNode = execPathNode;
	}

	@Override
	public boolean isZos() {
		// Leaves the bit meaning of zOsFlags to SqlEquivalentZosUtils; the result switches
		// getMethodName and getArgumentString to that helper.
		return SqlEquivalentZosUtils.isZos(zOsFlags);
	}

	@Override
	public boolean isCicsDB2() {
		return SqlEquivalentZosUtils.isCicsDB2(zOsFlags);
	}

	public byte getZosFlags() {
		// Returns the same byte as getZOsFlags, which is the getter the copy constructor reads.
		return zOsFlags;
	}

	@Override
	public void setZosFlags(byte zOsFlags) {
		this.zOsFlags = zOsFlags;
	}

	@Override
	public byte getTypeFlags() {
		return typeFlags;
	}

	public void setTypeFlags(byte typeFlags) {
		this.typeFlags = typeFlags;
	}

	@Override
	public void addSubNodeInterval(double startTime, double duration) {
		// Created on first use; each call adds the range start to start plus duration, e.g. start
		// 10.0 and duration 5.0 add 10.0 to 15.0.
		if (subNodeIntervals == null) {
			subNodeIntervals = new IntervalSet();
		}
		subNodeIntervals.add(startTime, startTime + duration);
	}

	@Override
	public IntervalSet getSubNodeIntervals() {
		return subNodeIntervals;
	}

	public void setSubNodeIntervals(IntervalSet subNodeIntervals) {
		// Replaces the set outright; null returns the node to the state before any
		// addSubNodeInterval.
		this.subNodeIntervals = subNodeIntervals;
	}

	public boolean hasCaptureBitSet() {
		return captureBitSet != -1;
	}

	@Override
	public int getCaptureBitSet() {
		return captureBitSet;
	}

	@Override
	public void setCaptureBitSet(int captureBitSet) {
		this.captureBitSet = captureBitSet;
	}
        
        @Override
        public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	@Override
	public void setExecPathNode(ExecPathNodeInterface execPathNode) {
		this.execPathNode = execPathNode;
	}

	@Override
	public String getFormattedApiString() {
		// Returns inherited fields that the copy constructor fills directly from the source.
		return formattedApiString;
	}

	@Override
	public String getMostSignificantApiString() {
		return mostSignificantApiString;
	}

	@Override
	public OptionalTimesRecord getOptionalTimes() {
		// Exposes the live record, not a copy; the copy constructor clones what it receives from
		// this getter.
		return optionalTimes;
	}

	@Override
	public byte getZOsFlags() {
		return zOsFlags;
	}

	@Override
	public byte getState() {
		return state;
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getErrorDetectionMeasures() {
		return errorDetectionMeasures;
	}
}
