/*
 * Holds one row of heap allocation results: the allocating class, method, file, line and
 * deserialize flag, the calling class and method, the agent, and how often the site was seen. The
 * instance count is kept through its own setter, while update() feeds a StatCounter whose sum
 * drives compareTo. equals and hashCode use the same eight descriptive fields on top of the
 * superclass state and leave out the counts, the collection size and the counter. matchesNode
 * tests a node against those fields through its heap attachment.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class HeapRecord extends AbstractRecord implements
		AnalyzerResultRecordInterface, Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				className			= null;
	private String				methodName			= null;
	/**
	 * Stays -1 until setNumberOfInstances or the protected constructor assigns it.
	 */
	private int					numberOfInstances	= -1;
	private boolean				isDeserialize		= false;
	private String				allocClassName		= null;
	private String				allocMethodName		= null;
	private String				FileName			= null;
	private int					lineNumber			= -1;
	/**
	 * Only setCollectionSize assigns this; neither constructor touches it, so it stays -1
	 * otherwise.
	 */
	private int					collectionSize		= -1;
	private String				agentName			= null;
	/**
	 * Exposed by reference through getCounter and setCounter; the default constructor creates one,
	 * and the protected constructor stores whatever it is given.
	 */
	private StatCounter counter = null;

	public HeapRecord() {
		counter = new StatCounter();
	}

	/**
	 * Builds a record from existing values, including the counter, without creating a new
	 * StatCounter; collectionSize keeps its default of -1.
	 */
	protected HeapRecord(String aClassName, String aMethodName,
			boolean deserialize, String allocClassName,
			String allocMethodName, String fileName, int lineNumber,
			String agentName, int cnt, StatCounter counter) {
		className = aClassName;
		methodName = aMethodName;
		isDeserialize = deserialize;
		this.allocClassName = allocClassName;
		this.allocMethodName = allocMethodName;
		this.FileName = fileName;
		this.lineNumber = lineNumber;
		this.agentName = agentName;
		this.numberOfInstances = cnt;
		this.counter = counter;
	}

	@Override
	public int compareTo(Record record) {
		if (counter.sum < ((HeapRecord) record).counter.sum) {
			return -1;
		} else {
			if (counter.sum == ((HeapRecord) record).counter.sum) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Updates the metrics of this record.
	 *
	 */
	public void update() {
		// Each call adds exactly 1.0, so the counter sum grows by one per update, in step with the
		// instance count that the analyzer raises.
		final double number = 1.0;
		counter.add(number);
	}

	/*
	 * Accessors
	 */

	public int getCount() {
		// Read from the counter, not from numberOfInstances, which is kept separately.
		return counter.count;
	}

	public StatCounter getCounter() {
		return counter;
	}

	public void setCounter(StatCounter counter) {
		this.counter = counter;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	@Override
	public String getClassName() {
		return className;
	}

	public void setClassName(String aClassName) {
		className = aClassName;
	}

	public int getCollectionSize() {
		return collectionSize;
	}

	public void setCollectionSize(int aCollectionSize) {
		collectionSize = aCollectionSize;
	}

	public int getNumberOfInstances() {
		return numberOfInstances;
	}

	public void setNumberOfInstances(int aNumberOfInstances) {
		numberOfInstances = aNumberOfInstances;
	}

	public String getAllocClassName() {
		return allocClassName;
	}

	public void setAllocClassName(String aAllocClassName) {
		allocClassName = aAllocClassName;
	}

	public String getAllocMethodName() {
		return allocMethodName;
	}

	public void setAllocMethodName(String aAllocMethodName) {
		allocMethodName = aAllocMethodName;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String aFileName) {
		FileName = aFileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int aLineNumber) {
		lineNumber = aLineNumber;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String aMethodName) {
		methodName = aMethodName;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		final HeapNodeAttachment heapAtt = nodeInfo.getNodeAttachmentByClass(HeapNodeAttachment.class);
		// Nodes without a heap attachment never match. Otherwise all eight fields must equal the
		// node's method, class and agent and the attachment's site data; equals is called on the
		// record's strings, so these must be set before matching.
		if(heapAtt == null)
			return false;
		/* ======> this code has to be compatible to the heap record creation!!! */
		if((!methodName.equals(nodeInfo.getMethodName()))
				|| (!className.equals(nodeInfo
						.getClassName()))
				|| (!agentName.equals(nodeInfo
						.getAgentInstanceName()))
				|| (isDeserialize != heapAtt.isDeserialize())
				|| (!allocClassName.equals(heapAtt.getAllocClassName()))
				|| (!allocMethodName.equals(heapAtt.getAllocMethodName()))
				|| (!FileName.equals(heapAtt.getFileName()))
				|| (lineNumber != heapAtt.getLineNumber()) ) {
			return false;
		}
		return true;
	}

	public boolean isDeserialize() {
		return isDeserialize;
	}

	public void setDeserialize(boolean isDeserialize) {
		this.isDeserialize = isDeserialize;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.HeapRecord;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash and mixes in, with multiplier 31, the same eight fields
		// that equals compares, using 0 for null strings; 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false.
		int result = super.hashCode();
		result = prime * result + ((FileName == null) ? 0 : FileName.hashCode());
		result = prime * result
				+ ((agentName == null) ? 0 : agentName.hashCode());
		result = prime * result
				+ ((allocClassName == null) ? 0 : allocClassName.hashCode());
		result = prime
				* result
				+ ((allocMethodName == null) ? 0 : allocMethodName.hashCode());
		result = prime * result + ((className == null) ? 0 : className.hashCode());
		result = prime * result + (isDeserialize ? 1231 : 1237);
		result = prime * result + lineNumber;
		result = prime * result
				+ ((methodName == null) ? 0 : methodName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Superclass equality must hold first; the getClass check then rejects subclasses, and a
		// null field equals only another null.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		HeapRecord other = (HeapRecord) obj;
		if (FileName == null) {
			if (other.FileName != null)
				return false;
		} else if (!FileName.equals(other.FileName))
			return false;
		if (agentName == null) {
			if (other.agentName != null)
				return false;
		} else if (!agentName.equals(other.agentName))
			return false;
		if (allocClassName == null) {
			if (other.allocClassName != null)
				return false;
		} else if (!allocClassName.equals(other.allocClassName))
			return false;
		if (allocMethodName == null) {
			if (other.allocMethodName != null)
				return false;
		} else if (!allocMethodName.equals(other.allocMethodName))
			return false;
		if (className == null) {
			if (other.className != null)
				return false;
		} else if (!className.equals(other.className))
			return false;
		if (isDeserialize != other.isDeserialize)
			return false;
		if (lineNumber != other.lineNumber)
			return false;
		if (methodName == null) {
			if (other.methodName != null)
				return false;
		} else if (!methodName.equals(other.methodName))
			return false;
		return true;
	}

}
