package com.dynatrace.diagnostics.core.analytics.autosensor;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * The statistics of one API over the methods auto sensor analytics looked at: time, CPU time and
 * invocations, their shares of the totals, the same after the proposed sensor changes, and a status
 * from the relative efficiency of the API.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class APIStatRecord extends BaseRecord {

	public enum APIStatus {
		ok, warning, severe;

		public static APIStatus fromOrd(int ord) {
			return values()[ord];
		}
	}

	/**
	 * How deep the sensors of the API's methods go: only its boundary, its detail, or high detail.
	 */
	public enum DetailType {
		boundary, detail, highDetail;

		public static DetailType fromOrd(int ord) {
			return values()[ord];
		}
	}

	public String apiName;
	public long invocations;
	public long nrOfMethods;
	public long invocationsAfter;
	public double execTime;
	public double cpuTime;
	public double execTimeAfter;
	public double cpuTimeAfter;
	public double percentExecTimeAfter;
	public double percentCpuTimeAfter;
	public double percentInvocationsAfter;
	public double percentExec;
	public double percentCPU;
	public double percentInvocations;
	public double purePathRelevance;
	public APIStatus status = APIStatus.ok;
	public DetailType detailType = DetailType.detail;

	public APIStatRecord() {
	}

	public APIStatRecord(String apiName) {
		this.apiName = apiName;
	}

	/**
	 * Adds the statistics of one method of the API.
	 */
	public void update(double execTime, double cpuTime, long invocations) {
		this.execTime += execTime;
		this.cpuTime += cpuTime;
		this.invocations += invocations;
		this.nrOfMethods++;
	}

	/**
	 * Share of invocations per share of time; 0 while the API has no time share.
	 */
	public double getRelativeEfficiency() {
		if (percentExec == 0) {
			return 0.0;
		}
		return percentInvocations / percentExec;
	}

	@Override
	public int compareTo(Record other) {
		return Double.compare(execTime, ((APIStatRecord) other).execTime);
	}
}
