package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractCommunicationNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Represents node attachment that is used to store the information about JMS Messaging operations.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class MessagingNodeAttachment extends AbstractCommunicationNodeAttachment {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Id 23, passed to AttachmentType.create below.
	 */
	public static final byte ID = (byte) 23;
	public static final AttachmentType<MessagingNodeAttachment> TYPE = AttachmentType.create(ID);
	
	private String destinationName;
	private String queueManagerName;
	private long messageSize;
	/**
	 * Raw code that getCommunicationSide maps to a side: 0 gives 0, 1 or 2 give 1, any other value
	 * gives -1.
	 */
	private byte transmissionType;
	private byte messageType;
	/**
	 * Flagged to the serializer as confidential string content.
	 */
	@Confidential (Confidential.Kind.String)
	private String messageContents;

	/**
	 * Constructs a new MessagingNodeAttachment instance.
	 */
	public MessagingNodeAttachment() {
		super(TYPE);
	}

	/**
	 * Return the destinationName of this attachment.
	 * @return the destinationName of this attachment
	 */
	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * Sets the destinationName for this attachment.
	 * @param destinationName the destinationName
	 */
	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	/**
	 * Return the messageSize of this attachment.
	 * @return the messageSize of this attachment
	 */
	public long getMessageSize() {
		return messageSize;
	}

	/**
	 * Sets the messageSize for this attachment.
	 * @param messageSize the messageSize
	 */
	public void setMessageSize(long messageSize) {
		this.messageSize = messageSize;
	}
	
	/**
	 * Sets the messageSize for this attachment.
	 * @param messageSize the messageSize as String
	 */
	public void setMessageSize(String messageSize) {
		// Long.parseLong throws NumberFormatException for null, empty or non-numeric text such as
		// "12kB". When it throws, the field keeps its old value.
		this.messageSize = Long.parseLong(messageSize);
	}
	
	/**
	 * Return the messageType of this attachment.
	 * @return the messageType of this attachment
	 */
	public byte getMessageType() {
		return messageType;
	}

	/**
	 * Sets the messageType for this attachment.
	 * @param messageType the messageType
	 */
	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}
	
	/**
	 * Sets the messageType for this attachment.
	 * @param messageType the messageType as String
	 */
	public void setMessageType(String messageType) {
		// Byte.parseByte accepts only -128 to 127; "200" throws NumberFormatException.
		this.messageType = Byte.parseByte(messageType);
	}
	
	/**
	 * Return the transmissionType of this attachment.
	 * @return the transmissionType of this attachment
	 */
	public byte getTransmissionType() {
		return transmissionType;
	}

	/**
	 * Sets the transmissionType for this attachment.
	 * @param transmissionType the transmissionType
	 */
	public void setTransmissionType(byte transmissionType) {
		this.transmissionType = transmissionType;
	}
	
	/**
	 * Sets the transmissionType for this attachment.
	 * @param transmissionType the transmissionType as String
	 */
	public void setTransmissionType(String transmissionType) {
		// Same range rule as setMessageType(String): "200" throws NumberFormatException.
		this.transmissionType = Byte.parseByte(transmissionType);
	}
	
	/**
	 * Sets the messageContents for this attachment.
	 * @param messageContents the messageContents
	 */
	public void setMessageContent(String messageContents) {
		this.messageContents = messageContents;
	}

	/**
	 * Return the messageContents of this attachment.
	 * @return the messageContents of this attachment
	 */
	public String getMessageContents() {
		return messageContents;
	}
	
	/**
	 * Sets the queueManagerName for this attachment.
	 * @param queueManagerName
	 */
	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}
	
	/**
	 * Return the queueManagerName of this attachment.
	 * @return the queueManagerName
	 */
	public String getQueueManagerName() {
		return queueManagerName;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment#getCommunicationSide()
	 */
	@Override
	public byte getCommunicationSide() {
		// The field defaults to 0, so a new attachment reports side 0 until a transmission type is
		// set. Unknown codes give -1 rather than an exception.
		switch(transmissionType) {
		case 0:
			return 0;
		case 1:
		case 2:
			return 1;
		default:
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment#getCommunicationTechnology()
	 */
	@Override
	public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
		return CommunicationSideAttachment.CommunicationTechnology.Messaging;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment#getCriterion(com.dynatrace.diagnostics.global.customtiers.CustomTierRule.CriterionType)
	 */
	@Override
	public String getCriterion(CustomTierRule.CriterionType criterion) {
		// Only side 0 answers criteria, and only for MESSAGING_DESTINATION. That value is null if
		// no destination was set. Sides 1 and -1 always give null.
		if (getCommunicationSide() == 0) {
			switch (criterion) {
			case MESSAGING_DESTINATION:
				return getDestinationName();
			// not implemented for all other criteria
			default:
				return null;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// messageSize and the confidential messageContents are not part of this text.
		sb.append("MessagingNodeAttachment [destinationName=").append(destinationName).append(", queueManagerName=")
			.append(queueManagerName).append(", transmissionType=").append(transmissionType).append(", messageType=")
			.append(messageType).append(", side=").append(getCommunicationSide()).append("]");
		return sb.toString();
	}

}
