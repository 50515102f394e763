package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;

public abstract class AbstractZosTransactionNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Byte constants so that fromProtocolId can use them as case labels. Each must stay distinct
	 * and match its enum constant.
	 */
	private static final byte unknownProtocolId = 0;
	private static final byte startProtocolId = 1;
	private static final byte dplProtocolId = 2;
	private static final byte mqProtocolId = 3;
	private static final byte txProtocolId = 4;
	private static final byte adkProtocolId = 5;
	private static final byte soapProtocolId = 6;
	private static final byte ctgProtocolId = 7;

	
	public static enum TransactionCallType {

		/** matches any call type */
		ANY(-1, "<any>"), //$NON-NLS-1$

		/**
		 * ANY uses -1, which has no case label, so fromProtocolId returns ANY for -1 and for every
		 * other unlisted byte.
		 */
		UNKNOWN(unknownProtocolId, "<unknown>"), //$NON-NLS-1$
		START(startProtocolId, Messages.ZosTransactionNodeAttachment_1),
		DPL(dplProtocolId, Messages.ZosTransactionNodeAttachment_2),
		MQ(mqProtocolId, Messages.ZosTransactionNodeAttachment_3),
		TX(txProtocolId, Messages.ZosTransactionNodeAttachment_4),
		ADK(adkProtocolId, Messages.ZosTransactionNodeAttachment_5),
		SOAP(soapProtocolId, Messages.ZosTransactionNodeAttachment_6),
		CTG(ctgProtocolId, Messages.ZosTransactionNodeAttachment_7);

		private final byte protocolId;
		private final String displayName;
		
		/**
		 * This list contains a cache of all values of the {@link TransactionCallType} enum
		 */
		private static TransactionCallType[] valuesCache;
		
		static {
			// values() builds a new array on each call, so it is cached once. Ordinals follow
			// declaration order (ANY 0, UNKNOWN 1, ... CTG 8), and reordering constants changes
			// what fromOrd returns.
			valuesCache = TransactionCallType.values();
		}

		TransactionCallType(int protocolId, String displayName) {
			// Every id lies in -1..7, so the byte cast keeps its value.
			this.protocolId = (byte) protocolId;
			this.displayName = displayName;
		}
		
		/**
		 * Accepts 0..8 and throws for anything else.
		 */
		public static TransactionCallType fromOrd(int ord) {
			if (ord < 0 || ord >= valuesCache.length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return valuesCache[ord];
		}
		
		/**
		 * Never returns null. Bytes outside 0..7 map to ANY.
		 */
		public static TransactionCallType fromProtocolId(byte protValue) {
			TransactionCallType callType = null;
			switch (protValue) {
				case unknownProtocolId: callType = UNKNOWN; break;
				case startProtocolId:	callType = START; break;
				case dplProtocolId:		callType = DPL; break;
				case mqProtocolId:		callType = MQ; break;
				case txProtocolId:		callType = TX; break;
				case adkProtocolId:		callType = ADK; break;
				case soapProtocolId:	callType = SOAP; break;
				case ctgProtocolId:		callType = CTG; break;
				default:				callType = ANY; break;
			}		
			return callType;
		}
		
		/**
		 * @return Reference to the display name.
		 */
		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * @return the protocol id
		 */
		public byte getProtocolId() {
			return protocolId;
		}

	}

	/*
	 * BEGIN INTERNAL MEMBERS
	 */

	private String transactionId;

	private TransactionCallType transactionCallType = TransactionCallType.UNKNOWN;

	/*
	 * END INTERNAL MEMBERS
	 */

	/**
	 * Creates an attachment with the given transaction id and call type.
	 * 
	 * @param transactionId
	 *            the transaction id.
	 * @param tct
	 *            the transaction call type.
	 */
	public AbstractZosTransactionNodeAttachment(String transactionId, TransactionCallType tct) {
		this.transactionId = transactionId;
		this.transactionCallType = tct;
	}

	/**
	 * Minimal constructor, does not set any values.
	 */
	public AbstractZosTransactionNodeAttachment() {

	}

	/**
	 * Set transaction id.
	 * 
	 * @param transactionId
	 *            the transaction id
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * @return <code>String</code> containing the transaction id
	 * @see #setTransactionId(String)
	 */
	public String getTransactionId() {
		return this.transactionId;
	}

	/**
	 * Set transaction call type.
	 * 
	 * @param transactionCallType
	 *            the transaction call type
	 */
	public void setTransactionCallType(TransactionCallType transactionCallType) {
		this.transactionCallType = transactionCallType;
	}

	/**
	 * 
	 * @return the {@code TransactionCallType} of this object
	 */
	public TransactionCallType getTransactionCallType() {
		return this.transactionCallType;
	}

	/**
	 * @return whether this call is to a Transactional System
	 */
	public boolean isTxSensor() {
		// For enum constants compareTo is 0 only for the same constant.
		return this.transactionCallType.compareTo(TransactionCallType.TX) == 0;
	}

	/**
	 * @return whether this call is to a SOAP System
	 */
	public boolean isSOAPSensor() {
		return this.transactionCallType.compareTo(TransactionCallType.SOAP) == 0;
	}

	/**
	 * @return whether this call is to an MQ System
	 */
	public boolean isMQSensor() {
		return this.transactionCallType.compareTo(TransactionCallType.MQ) == 0;
	}

	/**
	 * @return {@link String} representation of our {@link TransactionCallType}
	 */
	public String getTransactionCallTypeAsString() {
		return this.transactionCallType.getDisplayName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(256);
		s.append("[transactionId="); //$NON-NLS-1$
		s.append(this.transactionId);
		s.append(", transactionCallType="); //$NON-NLS-1$
		s.append(this.transactionCallType);
		return s.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#applyOnEntry(com.dynatrace.diagnostics.core.datacenter.ExecPathNode, com.dynatrace.diagnostics.global.AgentRecord)
	 */
	@Override
	public void applyOnEntry(ExecPathNode node, AgentRecord agentRecord) {
		// Existing arguments are never overwritten. Only a node without arguments gets the
		// transaction id, possibly null, as its single argument.
		if (node.getArguments() == null || node.getArguments().length == 0) {
			node.setArguments(new String[] { this.transactionId });
		}
	}
}
