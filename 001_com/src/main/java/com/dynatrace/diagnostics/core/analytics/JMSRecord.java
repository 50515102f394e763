package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Result record for JMS statistics of a destination, with one sub record per message type.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JMSRecord extends BaseRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by message type; each entry is created in update from this record's destination and
	 * queue manager.
	 */
	private HashMap<Byte, JMSMessageTypeRecord> jMSMessageTypeRecords = new HashMap<Byte, JMSMessageTypeRecord>();
	private StatCounter sumTimeCounter;
	private StatCounter sumSizeCounter;
	private String destinationName;
	private String queueManagerName;

	/**
	 * Default constructor.
	 */
	public JMSRecord() {
	}

	public JMSRecord(String destinationName, String queueMgrName) {
		this.sumTimeCounter = new StatCounter();
		this.sumSizeCounter = new StatCounter();
		this.destinationName = destinationName;
		this.queueManagerName = queueMgrName;
	}

	/**
	 * @param destinationName
	 *            the destinationName to set
	 */
	public void setDestinationNameSerializer(String destinationName) {
		this.destinationName = destinationName;
	}
	
	@Override
	public void setTechType(byte techType) {
		// Only sub records that exist now receive the tech type; sub records created later by
		// update do not get it from here.
		super.setTechType(techType);
		// pass tech type down to children
		for (JMSMessageTypeRecord record : this.jMSMessageTypeRecords.values()) {
			record.setTechType(techType);
		}
	}

	/**
	 * Updates the record. Add a new sub record if there isn't one.
	 * 
	 * @return true if a new sub record was created
	 */
	public boolean update(RootExecPathInterface rootPath, double time, long size, byte messageType, byte transmissionType, boolean error, boolean addDrilldown) {
		boolean newMessageRecord = false;
		
		// Totals grow for every call, whatever the transmission type, including codes the sub
		// record ignores.
		this.sumTimeCounter.add(time);
		if (size > -1L) this.sumSizeCounter.add(size);

		JMSMessageTypeRecord m = this.jMSMessageTypeRecords.get(Byte.valueOf(messageType));
		if (m == null) {
			// The sub record copies destination and queue manager once, so later
			// setDestinationName or setQueueManagerName calls do not reach existing sub records.
			m = new JMSMessageTypeRecord(this.destinationName, Byte.valueOf(messageType));
			m.setQueueManagerName(this.queueManagerName);
			this.jMSMessageTypeRecords.put(Byte.valueOf(messageType), m);
			newMessageRecord = true;
		}
		m.update(rootPath, time, size, transmissionType, error, addDrilldown);
		
		return newMessageRecord;
	}

	@Override
	public int compareTo(Record obj) {
		// Orders by total time over all message types and transmission kinds.
		if (this.sumTimeCounter.sum < ((JMSRecord) obj).sumTimeCounter.sum) return -1;
		if (this.sumTimeCounter.sum == ((JMSRecord) obj).sumTimeCounter.sum) return 0;
		return 1;
	}

	public String getDestinationName() {
		return this.destinationName;
	}

	/**
	 * @param value
	 *            the destinationName to set
	 */
	public void setDestinationName(String value) {
		this.destinationName = value;
	}

	/**
	 * @return the sumSizeCounter
	 */
	public StatCounter getSumSizeCounter() {
		return this.sumSizeCounter;
	}

	/**
	 * @return the sumTimeCounter
	 */
	public StatCounter getSumTimeCounter() {
		return this.sumTimeCounter;
	}

	/**
	 * @return the message type records
	 */
	public HashMap<Byte, JMSMessageTypeRecord> getJMSMessageTypeRecords() {
		// Returns the live map, so changes made through it alter this record.
		return this.jMSMessageTypeRecords;
	}

	/**
	 * Check if this record matches the specified node. Always false.
	 * @param node
	 *            The node to check.
	 */
	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		return false;
	}

	/**
	 * @param messageTypeRecords
	 *            the messageTypeRecords to set
	 */
	public void setJMSMessageTypeRecordsSerializer(HashMap<Byte, JMSMessageTypeRecord> messageTypeRecords) {
		this.jMSMessageTypeRecords = messageTypeRecords;
	}

	/**
	 * @param sumTimeCounter
	 *            the sumTimeCounter to set
	 */
	public void setSumTimeCounterSerializer(StatCounter sumTimeCounter) {
		this.sumTimeCounter = sumTimeCounter;
	}

	/**
	 * @param sumSizeCounter
	 *            the sumSizeCounter to set
	 */
	public void setSumSizeCounterSerializer(StatCounter sumSizeCounter) {
		this.sumSizeCounter = sumSizeCounter;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.JMSRecord;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}
	
	/**
	 * Identity is destination plus queue manager; sub records and counters do not take part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((destinationName == null) ? 0 : destinationName.hashCode());
		result = prime * result + ((queueManagerName == null) ? 0 : queueManagerName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		JMSRecord other = (JMSRecord) obj;
		if (!valuesEqual(destinationName, other.destinationName)) {
			return false;
		}
		if (!valuesEqual(queueManagerName, other.queueManagerName)) {
			return false;
		}
		return true;
	}

	/**
	 * Null-tolerant equality in which two nulls count as equal.
	 */
	private boolean valuesEqual(Object value1, Object value2) {
		if (value1 == null && value2 == null ) {
			return true;
		}
		
		if (value1 == null){
			return false;
		}
		
		if (value2 == null) {
			return false;
		}
		
		return value1.equals(value2);
	}
}
