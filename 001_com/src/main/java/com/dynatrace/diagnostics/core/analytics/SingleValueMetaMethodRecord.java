/*
 * Holds one execution value for a meta method, taking the method and class names from that method.
 * Its record type is null, compareTo returns 0 for every record, and matchesNode is always false,
 * so such records never match a node and always compare as equal.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * Record holding a single execution value for one specific method.
 *
 */
public class SingleValueMetaMethodRecord extends AbstractMetaMethodRecord {

	private static final long serialVersionUID = 1L;
	/**
     * Number of executions.
     */
    private double exec;

    public double getExec() {
        return exec;
    }

    public void setExec(double exec) {
        this.exec = exec;
    }

	@Override
	public Record.RecordType getRecordType() {
		return null;
	}

	@Override
	public int compareTo(Record o) {
		return 0;
	}

    @Override
    public String getMethodName() {
        return getMetaMethod().toShortString();
    }

    @Override
    public String getClassName() {
        return getMetaMethod().getMetaClass().getName();
    }

    @Override
    public boolean matchesNode(NodeInfoInterface nii) {
        return false;
    }

}
