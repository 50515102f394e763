package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

public class CicsTransactionNodeAttachment extends AbstractZosTransactionNodeAttachment {

	public static final AttachmentType<CicsTransactionNodeAttachment> TYPE = AttachmentType.create(37);

	private static final long serialVersionUID = 1L;

	private String sysId;  // 8 characters, space padded
	private int taskId;
	private long unitOfWorkId;

	public CicsTransactionNodeAttachment(String txnCode, AbstractZosTransactionNodeAttachment.TransactionCallType type, String sysId, int taskId, long unitOfWorkId) {
		super(txnCode, type);
		this.sysId = sysId;
		this.taskId = taskId;
		this.unitOfWorkId = unitOfWorkId;
	}
	public CicsTransactionNodeAttachment() {
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#getId()
	 */
	@Override
	public byte getId() {
		return 37;
	}


	/**
	 * @param sysId the sysId to set
	 */
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
	/**
	 * @return the sysId
	 */
	public String getSysId() {
		return this.sysId;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	/**
	 * @return the taskId
	 */
	public int getTaskId() {
		return this.taskId;
	}

	/**
	 * @param unitOfWorkId the unitOfWorkId to set
	 */
	public void setUnitOfWorkId(long unitOfWorkId) {
		this.unitOfWorkId = unitOfWorkId;
	}
	/**
	 * @return the unitOfWorkId
	 */
	public long getUnitOfWorkId() {
		return this.unitOfWorkId;
	}

	/**
	 * Return the task ID (without its lowest 4 bits) as a 7-character,
	 * zero padded hexadecimal string.
	 */
	public String getTaskIdAsString()
	{
		// %H prints the upper-case hex of the argument's hashCode, which for an Integer is its
		// value. The shift drops the lowest 4 bits, and the width pads to 7 with spaces that are
		// then replaced by zeros: taskId 0x12345 gives "0001234". >> keeps the sign, so a negative
		// taskId yields 8 digits, e.g. -1 gives "FFFFFFFF".
		String safeResult = String.format("%7H", this.taskId>>4);
		return safeResult.replace(' ', '0');
	}

	/**
	 * Return the unitOfWorkId as hexadecimal string.
	 */
	public String getUnitOfWorkIdAsString()
	{
		// The result is unpadded and upper-case, e.g. 255 gives "FF". A negative value gives all
		// 16 hex digits of its two's complement.
		return Long.toHexString(this.unitOfWorkId).toUpperCase();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(256);
		builder.append("CicsTransactionNodeAttachment ").append(super.toString());
		builder.append(", sysId=").append(this.sysId).append(", taskId=").append(this.taskId);
		builder.append(", unitOfWorkId=").append(this.unitOfWorkId);
		builder.append("]");
		return builder.toString();
	}

}
