/*
 * Result record for one distinct call stack. It holds the method frames from root to leaf, their
 * APIs and a bit set marking the frames that came from instrumented nodes or matches, plus the
 * time totals inherited from MethodTimesRecord. The drill-down index is kept out of client-server
 * serialization and defaults to -1, which makes matchesNode return false.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.MethodTimesRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MethodHotspotsDetailRecord extends MethodTimesRecord {

	
	private MethodRecord[] stack;

	private String[] apis;

	private OpenBitSet instrumentationInfo;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private int drilldownIndex = -1;
	
	public MethodHotspotsDetailRecord(MethodRecord[] stack, OpenBitSet instrumentationInfo) {
		
		assert stack != null;
		
		this.stack = stack;
		this.instrumentationInfo = instrumentationInfo;
	}
	
	public MethodHotspotsDetailRecord() {

	}


	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.MethodHotspotsDetailRecord;
	}
	
	/**
	 * All records compare as equal, so this ordering carries no information.
	 */
	@Override
	public int compareTo(Record o) {
		return 0;
	}



	@Override
	public String toString()
	{
		// Shows only the leaf method, which requires a non-empty stack.
		return stack[stack.length - 1].toString();
	}

	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		// An out-of-range index, including the default -1, never matches; otherwise the frame at
		// that index is compared by compact method name and class name.
		if (node == null || drilldownIndex < 0 || drilldownIndex >= stack.length) {
			return false;
		}
		return stack[drilldownIndex].getCompactMethodName().equals(node.getCompactMethodName())
				&& stack[drilldownIndex].getClassName().equals(node.getClassName());
	}

	public void setDrilldownIndex(int drilldownIndex) {
		this.drilldownIndex = drilldownIndex;
	}
	
	public int getDrilldownIndex() {
		return drilldownIndex;
	}

	public MethodRecord[] getStack()
	{
		return stack;
	}
	
	public void setStack(MethodRecord[] stack) {
		this.stack = stack;
	}

	/**
	 * Each of the other times is added only if it is positive, and nothing at all is added when
	 * execTime is not positive.
	 */
	public void add(double execTime, double execCPUTime, double syncTime, double waitTime) {
		if (execTime <= 0) {
			// only count actually measured times
			return;
		}

		addExecTime(execTime);

		if (execCPUTime > 0) {
			addCpuTime(execCPUTime);
		}

		if (syncTime > 0) {
			addSyncTime(syncTime);
		}

		if (waitTime > 0) {
			addWaitTime(waitTime);
		}
	}
	
	public void setApis(String[] apis) {
		this.apis = apis;
	}
	public String[] getApis() {
		return apis;
	}

	/**
	 * True when the stack consists of the requested method alone.
	 */
	public boolean isSingleNodeCallstack() {
		return stack.length == 1;
	}

	public OpenBitSet getInstrumentationInfo() {
		return instrumentationInfo;
	}

	public void setInstrumentationInfo(OpenBitSet instrumentationInfo) {
		this.instrumentationInfo = instrumentationInfo;
	}
	
	
}
