/*
 * Holds the aggregates for one meta method under one EJB type: three StatCounters for total time,
 * CPU time and execution time, each fed one sample per matching node by accumulate. compareTo
 * ranks records by the sum of total time, and matchesNode checks whether a node belongs to this
 * record by API, EJB attachment, method name, class name and type. The type byte is mapped to a
 * readable label for display and for measures.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EJBRecord extends AbstractMetaMethodRecord implements AnalyzerResultRecordInterface, Serializable {
	
	private static final long serialVersionUID = 3689626982678016049L;
	
	/**
	 * -1 marks a record with no type set yet; getTypeName turns it into "unknown".
	 */
	private byte type = -1;
	private StatCounter counterTotal = null;
	private StatCounter counterCpuTotal = null;
	private StatCounter counterExec = null;
	
	public EJBRecord() {
	}
	
	public EJBRecord(MetaMethod method, byte type) {
		// Starts all three counters empty, which is how the analyzer creates a record on its first
		// matching node.
		this(method, type, new StatCounter(), new StatCounter(), new StatCounter());
	}
	
	protected EJBRecord(MetaMethod method, byte type, StatCounter counterTotal, StatCounter counterCpuTotal, StatCounter counterExec) {
		setMetaMethod(method);
		this.type = type;
		this.counterTotal = counterTotal;
		this.counterCpuTotal = counterCpuTotal;
		this.counterExec = counterExec;
	}

	/**
	 * Each call adds one sample to each of the three counters; the agent technology type is
	 * overwritten with the value from the latest node.
	 */
	void accumulate(ExecPathNodeInterface node) {
		counterTotal.add(node.getTotalTime());
		counterCpuTotal.add(node.getTotalCPUTime());
		counterExec.add(node.getCachedExeTime());
		setAgentTechType(node.getAgentTechnologyType());
	}

	/**
	 * Orders by ascending total-time sum only, e.g. sums 5.0 and 7.5 give -1; the cast fails with
	 * ClassCastException if other is not an EJBRecord.
	 */
	public int compareTo(Record other) {
		if ( this.counterTotal.sum < ((EJBRecord)other).counterTotal.sum ) return -1;
		if ( this.counterTotal.sum == ((EJBRecord)other).counterTotal.sum ) return 0;
		return 1;
	}
	
	public StatCounter getCounterTotal() {
		return counterTotal;
	}

	public void setCounterTotal(StatCounter counter) {
		this.counterTotal = counter;
	}
	
	public StatCounter getCounterExec() {
		return counterExec;
	}

	public void setCounterExec(StatCounter counterExec) {
		this.counterExec = counterExec;
	}

	/**
	 * Uses the meta method's toString, and matchesNode compares exactly this string with the
	 * node's method name.
	 */
	public String getMethodName() {
		return getMetaMethod().toString();
	}
	
	public String getClassName() {
		return getMetaMethod().getClassName();
	}
	
	public byte getType() {
		return type;
	}
	
	public void setType(byte type) {
		this.type = type;
	}
	
	public String getTypeName() {
		return getTypeName(type);
	}
	
	/**
	 * Values 0 through 11 each map to a fixed label; any other value, including the default -1,
	 * gives "unknown".
	 */
	public static String getTypeName(byte type) {
		switch ( type ) {
		case 0:
			return "HomeInterface";
		case 1:
			return "Local HomeInterface";
		case 2:
			return "Remote Call";
		case 3:
			return "Local Call";
		case 4:
			return "EntityBean";
		case 5:
			return "SessionBean";
		case 6:
			return "MessageDrivenBean";
		case 7:
			return ".NET Serviced Component";
		case 8:
			return "StatefulBean";
		case 9:
			return "SingletonBean";
		case 10:
			return "StatelessBean";
		case 11:
			return "Interceptor AroundInvoke";
		}
		
		return "unknown";
	}

	public StatCounter getCounterCpuTotal() {
		return counterCpuTotal;
	}

	public void setCounterCpuTotal(StatCounter counterCpuTotal) {
		this.counterCpuTotal = counterCpuTotal;
	}

	public String getSourceFileName() {
		return getMetaMethod().getSourceFileName();
	}
	
	public int getSourceLineNumber() {
		return getMetaMethod().getSourceLineNumber();
	}
	
	// ****************************************************************************
	// implements AnalyzerResultRecordInterface
	
	public boolean matchesNode(NodeInfoInterface node) {
		// Cheap API check first; nodes without the EJB or .NET Components API never reach the
		// attachment lookup.
		if (!node.hasApi("EJB") && !node.hasApi(".NET Components")) return false;
		EJBNodeAttachment attachment = node.getNodeAttachmentByClass(EJBNodeAttachment.class);
		if (attachment == null) return false;
		// All three must agree: method name string, class name, and the attachment's type byte
		// against this record's type.
		if (getMethodName().equals(node.getMethodName())
				&& getClassName().equals(node.getClassName())
				&& this.type == attachment.getEJBType()) return true;
		else return false;
	}

	public RecordType getRecordType() {
		return RecordType.EJBRecord;
	}

	@Override
	public int hashCode() {
		// Adds the type to the inherited hash with factor 31, matching equals, which also requires
		// equal types.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + type;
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
		EJBRecord other = (EJBRecord) obj;
		// The class name comes from the meta method; two null names count as equal, and a null
		// against a non-null name does not.
		if (getClassName() == null) {
			if (other.getClassName() != null)
				return false;
		} else if (!getClassName().equals(other.getClassName()))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

}
