package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SuspensionRecord extends AbstractMetaMethodRecord {

	private static final long serialVersionUID = 1L;
	/**
	 * Aggregation of suspensionTime
	 */
	private StatCounter suspensionTime = null;
	
	/**
	 * Aggregation of execution time of method in which suspension occurred
	 */
	private StatCounter execTime = null;
	/**
	 * Name of suspension reason
	 */
	private String reason = null;
	
	/**
	 * Creates new instance
	 */
	public SuspensionRecord() {
	}

	/**
	 * Creates new instance
	 * @param metaMethod META Method entry point
	 * @param reason Name of suspension reason
	 */
	public SuspensionRecord(MetaMethod metaMethod, String reason) {
		// The counters are created only here. With the no-argument constructor, both setters must
		// be called before update or compareTo, or the null counters throw NullPointerException.
		suspensionTime = new StatCounter();
		execTime = new StatCounter();
		setMetaMethod(metaMethod);
		this.reason = reason;
	}
	
	@Override
	public String getClassName() {
		return getMetaMethod().getClassName();
	}

	@Override
	public String getMethodName() {
		// This is the MetaMethod's toString, which matchesNode compares with the node's method
		// name.
		return getMetaMethod().toString();
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nii) {
		
		// if the node has none of the attachments
		ArrayList<RuntimeSuspensionNodeAttachment> matchingNodeAttachments = nii.getNodeAttachments(RuntimeSuspensionNodeAttachment.class);
		// Only attachments of class RuntimeSuspensionNodeAttachment are examined; a node without
		// any never matches.
		if (matchingNodeAttachments.isEmpty()) {
			return false;
		}
		
		// check if meta info and suspension reason of node matches
		if (!getMethodName().equals(nii.getMethodName())) {
			return false;
		}
		
		if (!getClassName().equals(nii.getClassName())) {
			return false;
		}
		
		for (RuntimeSuspensionNodeAttachment attachment : matchingNodeAttachments) {
			// Matching uses the reason text. A node matches only if one of its attachments carries
			// the same text as this record.
			if (attachment.getReasonText().equals(reason)) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int compareTo(Record o) {
		// Records are ordered ascending by summed suspension time, and equal sums compare as 0.
		// The cast throws ClassCastException for any other record type.
		if (suspensionTime.sum < ((SuspensionRecord)o).suspensionTime.sum)
			return -1;
		else if(suspensionTime.sum == ((SuspensionRecord)o).suspensionTime.sum)
			return 0;
		else
			return 1;
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.SuspensionRecord;
	}

	/**
	 * Update the suspensionTime and execTime of this record.
	 * @param suspensionTime suspension time to add
	 * @param execTime execution time to add
	 */
	public void update(StatCounter suspensionTime, double execTime) {		
		// Suspension stats with a sum of zero or less are dropped, but the exec time is added on
		// every call. This means the two counters can receive different numbers of values.
		if (suspensionTime.getSum()>0) this.suspensionTime.add(suspensionTime);
		this.execTime.add(execTime);
	}

	/**
	 * Getter for aggregated suspension time
	 * @return Reference to aggregation
	 */
	public StatCounter getCounterSuspensionTime() {
		return suspensionTime;
	}

	/**
	 * Getter for aggregated execution time of methods in which suspensions occurred
	 * @return Reference to aggregation
	 */
	public StatCounter getCounterExecTime() {
		return execTime;
	}

	/**
	 * Getter for name of reason for suspension
	 * @return Name of reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Setter for suspension reason
	 * @param reason Name of reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Setter for aggregation of suspension time
	 * @param time Aggregation of suspension time
	 */
	public void setCounterSuspensionTime(StatCounter time) {
		this.suspensionTime = time;
	}
	
	/**
	 * Setter for aggregation of execution time of methods in which suspensions occurred
	 * @param time Aggregation of execution time
	 */
	public void setCounterExecTime(StatCounter time) {
		this.execTime = time;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The reason is included in hashing and equality, so one method with two reasons gives
		// unequal records. The counters are left out, so updates never change the hash.
		int result = super.hashCode();
		result = prime * result
				+ ((reason == null) ? 0 : reason.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		SuspensionRecord other = (SuspensionRecord) obj;
		if (reason == null) {
			if (other.reason != null)
				return false;
		} else if (!reason.equals(other.reason))
			return false;
		return true;
	}



	
	
}
