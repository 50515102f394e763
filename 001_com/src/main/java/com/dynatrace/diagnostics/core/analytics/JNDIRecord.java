/*
 * Accumulates call statistics for JNDI lookups, keyed by agent name, lookup name and the meta
 * method held by the base record. Each update call adds one call to the call counter and feeds
 * four timing counters, whose sums and averages the getters read back. matchesNode decides whether
 * an execution-path node belongs to this record. equals and hashCode identify a record by the base
 * record's state plus agent and lookup name, ignoring the counters, so identity stays stable while
 * the statistics change.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class JNDIRecord extends AbstractMetaMethodRecord implements AnalyzerResultRecordInterface, Serializable {

    private static final long serialVersionUID = 2L;

    private StatCounter counterTotalTime;
    private StatCounter counterTotalCpuTime;
    /**
     * Call counter: update adds 1.0 to it per call, and compareTo orders records by its sum field.
     */
    private StatCounter counter;
    private StatCounter counterExecTime;
    private StatCounter counterExecCpuTime;

    private String agentName;
    private String lookupName;

    public JNDIRecord() {
        super();
    }

    /**
     * Sets every field except the meta method, which must be set through the base record before
     * getClassName, getMethodName or matchesNode are called. Note that counter comes first here
     * but third in the protected constructor.
     */
    public void init(String agentName, String lookupName, StatCounter counter, StatCounter counterTotalTime, StatCounter counterTotalCpuTime, StatCounter counterExecTime, StatCounter counterExecCpuTime) {
        this.agentName = agentName;
        this.lookupName = lookupName;
        this.counter = counter;
        this.counterTotalTime = counterTotalTime;
        this.counterTotalCpuTime = counterTotalCpuTime;
        this.counterExecTime = counterExecTime;
        this.counterExecCpuTime = counterExecCpuTime;
    }

    /**
     * Each record gets five new counters of its own, shared with no other record.
     */
    public JNDIRecord(MetaMethod metaMethod, String agentName, String lookupName) {
        this(metaMethod, agentName, lookupName, new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter());
    }

    protected JNDIRecord(MetaMethod metaMethod, String agentName, String lookupName, StatCounter counterTotalTime, StatCounter counterTotalCpuTime, StatCounter counter,
            StatCounter counterExecTime, StatCounter counterExecCpuTime) {
        super();
        setMetaMethod(metaMethod);
        this.agentName = agentName;
        this.lookupName = lookupName;

        this.counterTotalTime = counterTotalTime;
        this.counterTotalCpuTime = counterTotalCpuTime;
        this.counter = counter;
        this.counterExecTime = counterExecTime;
        this.counterExecCpuTime = counterExecCpuTime;
    }

	/**
	 * Orders ascending by the sum of the call counter. The argument is cast to JNDIRecord, so
	 * comparing with another record type throws ClassCastException.
	 */
	@Override
	public int compareTo(Record record) {
		if (this.counter.sum < ((JNDIRecord) record).counter.sum)
			return -1;
		if (this.counter.sum == ((JNDIRecord) record).counter.sum)
			return 0;  
        return 1;
	}
	
    /**
     * Call once per observed invocation: the call counter gets 1.0 and each timing counter gets
     * its own value.
     */
    public void update(double totalTime, double totalCpuTime, double execTime, double execCpuTime) {
        counter.add(1.0);
        counterTotalTime.add(totalTime);
        counterTotalCpuTime.add(totalCpuTime);
        counterExecTime.add(execTime);
        counterExecCpuTime.add(execCpuTime);
    }

    public double getTotalTimeAvg() {
        return counterTotalTime.getAvg();
    }

    public double getTotalTimeSum() {
        return counterTotalTime.getSum();
    }

    public double getTotalCpuTimeAvg() {
        return counterTotalCpuTime.getAvg();
    }

    public double getTotalCpuTimeSum() {
        return counterTotalCpuTime.getSum();
    }

    public double getExecTimeAvg() {
        return counterExecTime.getAvg();
    }

    public double getExecTimeSum() {
        return counterExecTime.getSum();
    }

    public double getExecCpuTimeAvg() {
        return counterExecCpuTime.getAvg();
    }

    public double getExecCpuTimeSum() {
        return counterExecCpuTime.getSum();
    }

    /**
     * Reads the count field of the call counter, while compareTo uses its sum field.
     */
    public int getCount() {
        return counter.count;
    }

    public StatCounter getCounterTotalTime() {
        return counterTotalTime;
    }

    public StatCounter getCounterTotalCpuTime() {
        return counterTotalCpuTime;
    }

    public StatCounter getCounter() {
        return counter;
    }

    public StatCounter getCounterExecTime() {
        return counterExecTime;
    }

    public StatCounter getCounterExecCpuTime() {
        return counterExecCpuTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    @Override
    public String getClassName() {
        return getMetaMethod().getClassName();
    }

    @Override
    public String getMethodName() {
        // Returns the meta method's toString rather than a separate name, and matchesNode compares
        // this string with the node's method name.
        return getMetaMethod().toString();
    }

    public String getLookupName() {
        return lookupName;
    }

    /**
     * A node matches only if it has the JNDI API, carries a JNDINodeAttachment, and agrees on
     * method string, class, agent instance name and lookup name. agentName and lookupName are the
     * receivers of equals, so neither may be null here.
     */
    @Override
    public boolean matchesNode(NodeInfoInterface nii) {
        if (!nii.hasApi("JNDI")){
			return false;
		}

        JNDINodeAttachment attachment = nii.getNodeAttachmentByClass(JNDINodeAttachment.class);
        if (attachment == null) {
            return false;
        }

        if (       this.getMethodName().equals(nii.getMethodName())
                && this.getClassName().equals(nii.getClassName())
                && this.agentName.equals(nii.getAgentInstanceName())
                && lookupName.equals(attachment.getLookupName())) {
            return true;
        }

        return false;
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.JNDIRecord;
    }

    /**
     * Built from the base hash plus agent and lookup name, the same fields equals compares; the
     * counters are left out.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.agentName == null) ? 0 : this.agentName.hashCode());
        result = prime * result + ((this.lookupName == null) ? 0 : this.lookupName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
			return true;
		}
        if (!super.equals(obj)){
			return false;
		}
        // The exact class is required, so an instance of a subclass never equals a plain
        // JNDIRecord.
        if (this.getClass() != obj.getClass()){
			return false;
		}
        JNDIRecord other = (JNDIRecord) obj;
        if (this.agentName == null) {
            if (other.agentName != null) {
				return false;
			}
        } else if (!this.agentName.equals(other.agentName)) {
			return false;
		}
        if (this.lookupName == null) {
            if (other.lookupName != null) {
				return false;
			}
        } else if (!this.lookupName.equals(other.lookupName)) {
			return false;
		}
        return true;
    }

}
