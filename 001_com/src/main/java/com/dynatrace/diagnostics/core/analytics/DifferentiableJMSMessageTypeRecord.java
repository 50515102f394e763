/*
 * Builds a JMS destination and message-type record that compares a base run with a source run.
 * createDifferential takes destination name and message type from the base when present, otherwise
 * from the source. It builds six DifferentialStatCounters, for sent, received and peeked time and
 * size, each from the matching counter of both inputs. The result keeps both originals;
 * getObjectKey gives the string by which records of the two runs are paired.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * Records store information about differential JMSMessageTypeRecords.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableJMSMessageTypeRecord extends JMSMessageTypeRecord implements DifferentiableRecord<JMSMessageTypeRecord> {
	private static final long serialVersionUID = 1L;

	/**
	 * Either may be null when the destination and message type occur in only one run.
	 */
	private JMSMessageTypeRecord baseRecord = null;
	private JMSMessageTypeRecord sourceRecord = null;

	/**
	* Constructor used for afterit serialization only 
	 */
	public DifferentiableJMSMessageTypeRecord() {
	}
	
	/**
	 * Constructor for differential JMSMessageTypeRecord
	 */
	private DifferentiableJMSMessageTypeRecord(String destinationName, byte messageType, DifferentialStatCounter sentTimeCounter, DifferentialStatCounter sentSizeCounter, DifferentialStatCounter receivedTimeCounter, DifferentialStatCounter receivedSizeCounter, DifferentialStatCounter peekedTimeCounter, DifferentialStatCounter peekedSizeCounter) {
		// The constructor is private, so apart from the no-argument constructor, instances come
		// only from createDifferential. The counters are passed in the superclass order: sent
		// time, sent size, received time, received size, peeked time, peeked size.
		super(destinationName, messageType, sentTimeCounter, sentSizeCounter, receivedTimeCounter, receivedSizeCounter, peekedTimeCounter, peekedSizeCounter);
	}

	@Override
	public JMSMessageTypeRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public JMSMessageTypeRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/**
	 * sets the base record
	 * @param baseRecord
	 */
	public void setBaseRecord(JMSMessageTypeRecord baseRecord) {
		this.baseRecord = baseRecord;
	}
	
	/**
	 * sets the source record
	 * @param sourceRecord
	 */
	public void setSourceRecord(JMSMessageTypeRecord sourceRecord) {
		this.sourceRecord = sourceRecord;
	}
	
	/**
	 * Returns the object key to aggregate JMSMessageTypeRecords.
	 */
	public static Object getObjectKey(JMSMessageTypeRecord record) {
		
		if(record == null) {
			return null;
		}
		
		// Key is "techType.destinationName,messageType"; for example tech type 3, destination
		// "orders" and type 2 give "3.orders,2". A null destination appears as "null".
		return record.getTechType() + "." + record.getDestinationName() + "," + record.getMessageType(); 
	}
	
	/**
	 * Creates a differential record from the two given record.
	 */
	public static DifferentiableJMSMessageTypeRecord createDifferential(JMSMessageTypeRecord baseRecord, JMSMessageTypeRecord sourceRecord) {
		
		if(baseRecord == null && sourceRecord == null) {
			return null;
		}
		
		String destinationName = null;
		// The -1 default is never kept, because the early return guarantees that one of the
		// branches below assigns both values.
		byte messageType = -1;
		
		// Base identity takes priority; the source is read only when no base exists.
		if(baseRecord != null) {
			destinationName = baseRecord.getDestinationName();
			messageType = baseRecord.getMessageType();
		} else if(sourceRecord != null) {
			destinationName = sourceRecord.getDestinationName();
			messageType = sourceRecord.getMessageType();
		}
		
		// Each counter pairs the same measurement from both runs, base first, with null for a
		// missing side. The six must match the constructor's parameter order or values land in the
		// wrong slot.
		DifferentialStatCounter sentTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getSentTimeCounter() : null, sourceRecord != null ? sourceRecord.getSentTimeCounter() : null);
		DifferentialStatCounter sentSizeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getSentSizeCounter() : null, sourceRecord != null ? sourceRecord.getSentSizeCounter() : null);
		DifferentialStatCounter receivedTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getReceivedTimeCounter() : null, sourceRecord != null ? sourceRecord.getReceivedTimeCounter() : null);
		DifferentialStatCounter receivedSizeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getReceivedSizeCounter() : null, sourceRecord != null ? sourceRecord.getReceivedSizeCounter() : null);
		DifferentialStatCounter peekedTimeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getPeekedTimeCounter() : null, sourceRecord != null ? sourceRecord.getPeekedTimeCounter() : null);
		DifferentialStatCounter peekedSizeCounter = new DifferentialStatCounter(baseRecord != null ? baseRecord.getPeekedSizeCounter() : null, sourceRecord != null ? sourceRecord.getPeekedSizeCounter() : null);

		DifferentiableJMSMessageTypeRecord differentialRecord = new DifferentiableJMSMessageTypeRecord(destinationName, messageType, sentTimeCounter, sentSizeCounter, receivedTimeCounter, receivedSizeCounter, peekedTimeCounter, peekedSizeCounter);
		
		// The links are set after construction because the private constructor takes only identity
		// fields and counters.
		differentialRecord.setBaseRecord(baseRecord);
		differentialRecord.setSourceRecord(sourceRecord);
		
		return differentialRecord;
	}
}
