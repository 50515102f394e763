/*
 * Node attachment for an IMS transaction message, on top of the shared z/OS transaction
 * attachment. It holds a terminal name, a user id, a unit-of-work id, a segment count and a
 * message length. Its id 57 appears both in TYPE and in getId, so the two must agree. toString
 * lists the superclass text first and then these fields.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

public class ImsTransactionNodeAttachment extends AbstractZosTransactionNodeAttachment {

	public static final AttachmentType<ImsTransactionNodeAttachment> TYPE = AttachmentType.create(57);

	private static final long serialVersionUID = 1L;
	
	private String terminalName;
	private String userId;
	private String unitOfWorkId;
	/**
	 * The segment count is a byte, so it can only hold -128 to 127.
	 */
	private byte messageSegmentCount;
	private int messageLength;
	
	public ImsTransactionNodeAttachment(String protocolId, TransactionCallType callType, String terminalName, String userId,
										String unitOfWorkId, byte messageSegmentCount, int messageLength) {
		
		// protocolId is passed as the superclass's first constructor argument, together with
		// callType.
		super(protocolId, callType);
		
		this.terminalName = terminalName;
		this.userId = userId;
		this.unitOfWorkId = unitOfWorkId;
		this.messageSegmentCount = messageSegmentCount;
		this.messageLength = messageLength;
	}

	/**
	 * Leaves every field at its Java default: null strings and zero numbers.
	 */
	public ImsTransactionNodeAttachment() {
	}

	@Override
	public byte getId() {
		return 57;
	}

	/**
	 * @return the terminalName
	 */
	public String getTerminalName() {
		return terminalName;
	}

	/**
	 * @param terminalName the terminalName to set
	 */
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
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
	 * @return the messageSegmentCount
	 */
	public byte getMessageSegmentCount() {
		return messageSegmentCount;
	}

	/**
	 * @param messageSegmentCount the messageSegmentCount to set
	 */
	public void setMessageSegmentCount(byte messageSegmentCount) {
		this.messageSegmentCount = messageSegmentCount;
	}

	/**
	 * @return the messageLength
	 */
	public int getMessageLength() {
		return messageLength;
	}

	/**
	 * @param messageLength the messageLength to set
	 */
	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder(256);
		stringBuilder.append("ImsTransactionNodeAttachment ").append(super.toString());
		stringBuilder.append(", terminalName=").append(terminalName);
		stringBuilder.append(", userId=").append(userId);
		stringBuilder.append(", unitOfWorkId=").append(unitOfWorkId);
		stringBuilder.append(", messageSegmentCount=").append(messageSegmentCount);
		stringBuilder.append(", messageLength=").append(messageLength);
		// The text ends with "]" after the last field; the 256 capacity above is only a starting
		// size.
		stringBuilder.append("]");
		
		return stringBuilder.toString();
	}
}
