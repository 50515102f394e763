/*
 * Node attachment for an IMS transaction execution, layered on the shared z/OS transaction
 * attachment. It holds a PSB name, a unit-of-work id, schedule and commit counts, an execution
 * class and a current priority. Two constructors fill these fields, and one of them also passes a
 * transaction id and call type to the superclass. toString appends the fields to the superclass
 * text.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

public class ImsTransactionExecutionNodeAttachment extends AbstractZosTransactionNodeAttachment {

	/**
	 * TYPE is created with 58, the same value getId returns, so the two must change together.
	 */
	public static final AttachmentType<ImsTransactionExecutionNodeAttachment> TYPE = AttachmentType.create(58);

	private static final long serialVersionUID = 1L;
	
	private String psbName;
	private String unitOfWorkId;
	private int scheduleCount;
	private int commitCount;
	/**
	 * The execution class is a short and the current priority a byte, so values outside
	 * -32768..32767 and -128..127 cannot be stored.
	 */
	private short executionClass;
	private byte currentPriority;
	
	/**
	 * The inherited transaction id and call type are left to the superclass no-arg constructor,
	 * because super() is called implicitly here.
	 */
	public ImsTransactionExecutionNodeAttachment(String psbName, String unitOfWorkId, int scheduleCount, int commitCount, short executionClass, byte currentPriority) {
		
		this.psbName = psbName;
		this.unitOfWorkId = unitOfWorkId;
		this.scheduleCount = scheduleCount;
		this.commitCount = commitCount;
		this.executionClass = executionClass;
		this.currentPriority = currentPriority;
	}

	public ImsTransactionExecutionNodeAttachment(String transactionId, TransactionCallType callType, String psbName, String unitOfWorkId,
			int scheduleCount, int commitCount, short executionClass, byte currentPriority) {
		
		// The transaction id and call type go to the superclass before the local fields are set.
		super(transactionId, callType);
		
		this.psbName = psbName;
		this.unitOfWorkId = unitOfWorkId;
		this.scheduleCount = scheduleCount;
		this.commitCount = commitCount;
		this.executionClass = executionClass;
		this.currentPriority = currentPriority;
	}

	/**
	 * All fields stay at their Java defaults: null strings and zero numbers.
	 */
	public ImsTransactionExecutionNodeAttachment() {
	}

	@Override
	public byte getId() {
		return 58;
	}
	
	/**
	 * @return the psbName
	 */
	public String getPsbName() {
		return psbName;
	}

	/**
	 * @param psbName the psbName to set
	 */
	public void setPsbName(String psbName) {
		this.psbName = psbName;
	}

	/**
	 * @return the unitOfWorkId
	 */
	public String getUnitOfWorkId() {
		return unitOfWorkId;
	}

	/**
	 * @param unitOfWorkId the unitOfWorkId to set
	 */
	public void setUnitOfWorkId(String unitOfWorkId) {
		this.unitOfWorkId = unitOfWorkId;
	}

	/**
	 * @return the scheduleCount
	 */
	public int getScheduleCount() {
		return scheduleCount;
	}

	/**
	 * @param scheduleCount the scheduleCount to set
	 */
	public void setScheduleCount(int scheduleCount) {
		this.scheduleCount = scheduleCount;
	}

	/**
	 * @return the commitCount
	 */
	public int getCommitCount() {
		return commitCount;
	}

	/**
	 * @param commitCount the commitCount to set
	 */
	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}

	/**
	 * @return the executionClass
	 */
	public short getExecutionClass() {
		return executionClass;
	}

	/**
	 * @param executionClass the executionClass to set
	 */
	public void setExecutionClass(short executionClass) {
		this.executionClass = executionClass;
	}

	/**
	 * @return the currentPriority
	 */
	public byte getCurrentPriority() {
		return currentPriority;
	}

	/**
	 * @param currentPriority the currentPriority to set
	 */
	public void setCurrentPriority(byte currentPriority) {
		this.currentPriority = currentPriority;
	}

	@Override
	public String toString() {
		// 256 is only an initial capacity; the builder grows if the text is longer.
		StringBuilder stringBuilder = new StringBuilder(256);
		stringBuilder.append("ImsTransactionExecutionNodeAttachment ").append(super.toString());
		stringBuilder.append(", psbName=").append(psbName);
		stringBuilder.append(", unitOfWorkId=").append(unitOfWorkId);
		stringBuilder.append(", scheduleCount=").append(scheduleCount);
		stringBuilder.append(", commitCount=").append(commitCount);
		stringBuilder.append(", executionClass=").append(executionClass);
		stringBuilder.append(", currentPriority=").append(currentPriority);
		// The closing bracket follows the last field; this method writes no opening bracket of its
		// own.
		stringBuilder.append("]");
		
		return stringBuilder.toString();
	}
}
