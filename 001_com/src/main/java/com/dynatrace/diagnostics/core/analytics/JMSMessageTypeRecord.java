/*
 * Accumulates messaging statistics for one destination and one message type code, kept separately
 * for sent, received and peeked operations. Each update call adds one operation's time and, when
 * known, its size to the matching pair of StatCounters, and raises that direction's base count
 * and, on error, its error count. Identity rests on the destination name and message type: equals,
 * hashCode and matchesNode compare these, while ordering uses only the sent time sum. Static
 * helpers turn the byte codes into display names.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecordFriend;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JMSMessageTypeRecord extends BaseRecord implements AnalyzerResultRecordInterface, Serializable {

	private static final long serialVersionUID = 1L;
	private String destinationName;
	private String queueManagerName;
	/**
	 * Code read by getMessageTypeName, so 5 displays as "JMS TextMessage" and an unlisted code
	 * such as 9 as "unknown".
	 */
	private byte messageType;
	private StatCounter sentTimeCounter;
	private StatCounter sentSizeCounter;
	private StatCounter receivedTimeCounter;
	private StatCounter receivedSizeCounter;
	private StatCounter peekedTimeCounter;
	private StatCounter peekedSizeCounter;
	/**
	 * Counts every send operation, failed ones included, and is exposed through
	 * getSendErrorBaseCount next to sendErrorCount; the receive and peek pairs below work the same
	 * way.
	 */
	private int sendBaseCount = 0;
	private int receiveBaseCount = 0;
	private int peekBaseCount = 0;
	private int sendErrorCount = 0;
	private int receiveErrorCount = 0;
	private int peekErrorCount = 0;

	/**
	 * Leaves all six counters null, so they must be set through the setters before update or
	 * compareTo is called.
	 */
	public JMSMessageTypeRecord() {
	}

	public JMSMessageTypeRecord(String destinationName, Byte messageType) {
		// Unboxing the Byte throws NullPointerException for a null messageType; each of the six
		// counters gets its own new StatCounter.
		this(destinationName, messageType.byteValue(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter());
	}

	protected JMSMessageTypeRecord(String destinationName, byte messageType, StatCounter sentTimeCounter, StatCounter sentSizeCounter, StatCounter receivedTimeCounter,
			StatCounter receivedSizeCounter, StatCounter peekedTimeCounter, StatCounter peekedSizeCounter) {
		this.destinationName = destinationName;
		this.messageType = messageType;
		this.sentTimeCounter = sentTimeCounter;
		this.sentSizeCounter = sentSizeCounter;
		this.receivedTimeCounter = receivedTimeCounter;
		this.receivedSizeCounter = receivedSizeCounter;
		this.peekedTimeCounter = peekedTimeCounter;
		this.peekedSizeCounter = peekedSizeCounter;
	}

	@Override
	public int compareTo(Record obj) {
		// Sorts ascending by total sent time: sums of 3.0 and 5.0 give -1, equal sums give 0. The
		// cast throws ClassCastException for any other record type.
		if (this.sentTimeCounter.sum < ((JMSMessageTypeRecord) obj).sentTimeCounter.sum) return -1;
		if (this.sentTimeCounter.sum == ((JMSMessageTypeRecord) obj).sentTimeCounter.sum) return 0;
		return 1;
	}

	/**
	 * Transmission types: 0 = sent, 1 = received, 2 = peeked. A negative size is not counted.
	 */
	public void update(RootExecPathInterface rootExecPath, double time, long size, byte transmissionType, boolean error, boolean addDrilldown) {
		// Drilldown data is added before the switch, so a call with an unknown transmission code
		// still records drilldown while no counter changes.
		if(addDrilldown)
			BaseRecordFriend.addDrilldownData(this, rootExecPath);
		
		switch (transmissionType) {
			case 0:
				this.sentTimeCounter.add(time);
				// Only sizes of zero or more are counted, so -1 marks an unknown size: the time
				// and base count still grow but the size counter does not.
				if (size > -1L) this.sentSizeCounter.add(size);
				this.sendBaseCount++;
				if (error) this.sendErrorCount++;
				break;
			case 1:
				this.receivedTimeCounter.add(time);
				if (size > -1L) this.receivedSizeCounter.add(size);
				this.receiveBaseCount++;
				if (error) this.receiveErrorCount++;
				break;
			case 2:
				this.peekedTimeCounter.add(time);
				if (size > -1L) this.peekedSizeCounter.add(size);
				this.peekBaseCount++;
				if (error) this.peekErrorCount++;
				break;
			// Codes other than 0, 1 and 2 leave every counter and count unchanged.
			default:
				break;
		}
	}

	/**
	 * @return the destinationName
	 */
	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * @return the messageType
	 */
	public byte getMessageType() {
		return messageType;
	}

	/**
	 * @param messageType
	 *            the messageType to set
	 */
	public void setMessageTypeSerializer(byte messageType) {
		this.messageType = messageType;
	}

	/**
	 * @return the receivedSizeCounter
	 */
	public StatCounter getReceivedSizeCounter() {
		return this.receivedSizeCounter;
	}

	/**
	 * @return the receivedTimeCounter
	 */
	public StatCounter getReceivedTimeCounter() {
		return this.receivedTimeCounter;
	}

	/**
	 * @return the sentSizeCounter
	 */
	public StatCounter getSentSizeCounter() {
		return this.sentSizeCounter;
	}

	/**
	 * @return the sentTimeCounter
	 */
	public StatCounter getSentTimeCounter() {
		return this.sentTimeCounter;
	}

	/**
	 * @return the peekedSizeCounter
	 */
	public StatCounter getPeekedSizeCounter() {
		return this.peekedSizeCounter;
	}

	/**
	 * @return the peekedTimeCounter
	 */
	public StatCounter getPeekedTimeCounter() {
		return this.peekedTimeCounter;
	}

	/**
	 * Maps a message type code to its display name; codes 9, 10 and anything above 11 fall through
	 * to "unknown".
	 */
	public static String getMessageTypeName(byte messageType) {
		switch (messageType) {
			case 0:
				return "JMS Message";
			case 1:
				return "JMS MapMessage";
			case 2:
				return "JMS ObjectMessage";
			case 3:
				return "JMS StreamMessage";
			case 4:
				return "JMS BytesMessage";
			case 5:
				return "JMS TextMessage";
			case 6:
				return "Tibco Message";
			case 7:
				return "MSMQ Message";
			case 8:
				return "WebSphereMQ Message";
			case 11:
				return "AMQP Message";
			default:
				return "unknown";
		}
	}

	/**
	 * Uses the same codes as update's transmissionType switch, so 1 yields "Received".
	 */
	public static String getTransmissionType(byte messageType) {
		switch (messageType) {
			case 0:
				return "Sent";
			case 1:
				return "Received";
			case 2:
				return "Peeked";
			default:
				return "unknown";
		}
	}

	/**
	 * Check if this record matches the specified node.
	 * 
	 * @param node
	 *            The node to check.
	 */
	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		// Nodes carrying neither the JMS nor the AMQP API are rejected before their attachment is
		// looked up.
		if (!node.hasApi("JMS") && !node.hasApi("AMQP")) {
			return false;
		}

		MessagingNodeAttachment att = node.getNodeAttachmentByClass(MessagingNodeAttachment.class);
		if (att == null) return false;

		// Both the destination name and the message type code must match; the queue manager name
		// plays no part.
		if (this.destinationName.equals(att.getDestinationName()) && this.messageType == att.getMessageType()) return true;
		return false;
	}

	/**
	 * Each of these setters stores the given reference as is, replacing the counter that update
	 * writes to.
	 */
	public void setSentTimeCounterSerializer(StatCounter sentTimeCounter) {
		this.sentTimeCounter = sentTimeCounter;
	}

	public void setSentSizeCounterSerializer(StatCounter sentSizeCounter) {
		this.sentSizeCounter = sentSizeCounter;
	}

	public void setReceivedTimeCounterSerializer(StatCounter receivedTimeCounter) {
		this.receivedTimeCounter = receivedTimeCounter;
	}

	public void setReceivedSizeCounterSerializer(StatCounter receivedSizeCounter) {
		this.receivedSizeCounter = receivedSizeCounter;
	}

	public void setPeekedTimeCounterSerializer(StatCounter peekedTimeCounter) {
		this.peekedTimeCounter = peekedTimeCounter;
	}

	public void setPeekedSizeCounterSerializer(StatCounter peekedSizeCounter) {
		this.peekedSizeCounter = peekedSizeCounter;
	}
	
	public void setDestinationNameSerializer(String destinationName) {
		this.destinationName = destinationName;
	}
	
	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.JMSMessageTypeRecord;
	}
	
	@Override
	public int hashCode() {
		// Extends the base hash with the same two fields that equals compares, which keeps the two
		// methods consistent.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((destinationName == null) ? 0 : destinationName.hashCode());
		result = prime * result + messageType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The base class check runs first, so two records with the same destination and type can
		// still differ on base state.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		JMSMessageTypeRecord other = (JMSMessageTypeRecord) obj;
		if (destinationName == null) {
			if (other.destinationName != null) {
				return false;
			}
		} else if (!destinationName.equals(other.destinationName)) {
			return false;
		}
		// Counters, counts and queue manager name are left out, so records with different
		// statistics still compare equal.
		if (messageType != other.messageType) {
			return false;
		}
		return true;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}
	
	/**
	 * Returns the total number of send operations, not the number of errors, despite the method
	 * name.
	 */
	public int getSendErrorBaseCount() {
		return sendBaseCount;
	}

	public void setSendErrorBaseCount(int base_count_send) {
		this.sendBaseCount = base_count_send;
	}

	public int getSendErrorCount() {
		return sendErrorCount;
	}
	
	public void setSendErrorCount(int sendErrorCount) {
		this.sendErrorCount = sendErrorCount;
	}

	public int getReceiveErrorBaseCount() {
		return receiveBaseCount;
	}

	public void setReceiveErrorBaseCount(int base_count_receive) {
		this.receiveBaseCount = base_count_receive;
	}

	public int getReceiveErrorCount() {
		return receiveErrorCount;
	}
	
	public void setReceiveErrorCount(int receiveErrorCount) {
		this.receiveErrorCount = receiveErrorCount;
	}

	public int getPeekErrorBaseCount() {
		return peekBaseCount;
	}

	public void setPeekErrorBaseCount(int base_count_peek) {
		this.peekBaseCount = base_count_peek;
	}

	public int getPeekErrorCount() {
		return peekErrorCount;
	}

	public void setPeekErrorCount(int peekErrorCount) {
		this.peekErrorCount = peekErrorCount;
	}
}
