package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.metadata.MetaMethodProviding;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Collection;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.util.modern.ApiCategoryInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import java.util.List;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

/**
 * A node (method call) of a PurePath.
 */
public interface ExecPathNodeInterface extends MetaMethodProviding {

	boolean isActive();

	ExecPathInterface getExecPath();

	double getTotalTime();

	double getTotalCPUTime();

	double getTotalSyncTime();

	double getTotalWaitTime();

	double getTotalTimeWithoutSuspension();

	double getTotalSuspensionTime();

	double getCachedWaitTime();

	double getNormalizedStartTime();

	double getRelativeEntryTime();

	String getMostSignificantApi();

	boolean hasAnyApi();

	boolean hasPrecalculatedMostSignificantApi();

	double getCachedExeTime();

	double getEntryTime();

	int getDepth();

	double getExitTime();

	Object[] getArguments();

	Object getArgumentByNo(int argNo);

	int getLastEventType();

	Object getReturnValue();

	int getEntryTagHopCount();

	int getExitTagHopCount();

	int getNodeAttachmentCount();

	boolean hasNodeAttachments();

	double getCachedExeCPUTime();

	double getCachedSyncTime();

	double getExecSuspensionTime();

	int getLinkTaggingSensorId();

	boolean isLinkNode();

	boolean isSyncLinkNode();

	boolean isExceptionNode();

	boolean isLoggingNode();

	boolean isHeapNode();

	boolean isAggregateNode();

	/** Also true if the node represents a tagged async link sender. */
	boolean isAsyncLinkNode();

	boolean hasReturnedByException();

	int getSerialNo();

	int getCaptureBitSet();

	boolean hasCaptureBitSet();

	int getAgentTechnologyType();

	int getAgentId();

	int getTagId();

	int getTechnologyType();

	boolean isErrorDetected();

	boolean isErrorFailingTransactionDetected();

	boolean isErrorFailingUEMActionDetected();

	boolean isDeepErrorDetected();

	Collection<MeasureReferenceInterface<?>> getErrorMeasureReferences();

	byte getFlags();

	boolean isCorrupted();

	boolean isCustomExternalCall();

	<T extends NodeAttachment> T getFirstNodeAttachment(AttachmentType<T> anAttachmentType);

	<T extends NodeAttachment> List<T> getAllNodeAttachments(AttachmentType<T> type);

	ApiCategoryInterface getApiRepository();

	/**
	 * @return the bits of the APIs of this path (node)
	 */
	OpenBitSet getApiBitSet();

	/**
	 * @return the names of the APIs of this path (node)
	 */
	String[] getApiStrings();

	boolean hasApi(String api);

	/**
	 * @return the API names sorted by name
	 */
	String[] getSortedApiStrings();

	/**
	 * @return the API names as one string, as stored
	 */
	String getEncodedApisString();
}
