/*
 * Holds one method's statistics for a measurement pass together with the include decision that
 * strategies write into it. Callers set the current* fields for a PurePath and then call the
 * calculate methods. These turn the values into percentages that StatCounters accumulate, and the
 * strategies read the counters' averages. Percent values set from outside feed the two efficiency
 * ratios. The include and userInclude pair separates the default decision from a user override.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Class used to store measurement pass information for methods.
 * 
 * Used to keep track of time spent in API methods.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MethodStatRecord extends MethodCallRecord {

	/**
	 * Each constant carries an int code; fromIntValue is the inverse of intValue.
	 */
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum MethodType {
		NonBondary(0),
		APIBoundary(1),
		EntryPoint(2);

		private int value;
		private MethodType(int value) {
			this.value = value;
		}

		/**
		 * For example, 2 maps to EntryPoint, and any code other than 0, 1 or 2 throws
		 * IllegalArgumentException.
		 */
		public static MethodType fromIntValue(int val) {
			switch (val) {
			case 0:
				return NonBondary;
			case 1:
				return APIBoundary;
			case 2:
				return EntryPoint;
			default:
				throw new IllegalArgumentException("Value " + val + " unknown for MethodType Enumeration");
			}
		}

		public int intValue() {
			return value;
		}
	}
	
		
	/**
	 * Each calculate call that passes its checks adds one sample to one of these counters; the
	 * getAvg getters return the mean over those samples.
	 */
	private StatCounter purePathRelevance = new StatCounter();
	private StatCounter apiRelevance = new StatCounter();
	private StatCounter relativePurePathEfficiency = new StatCounter();
	
	public MethodType methodType = MethodType.NonBondary;
	
	private boolean isLeafMethod = true;
	
	/**
	 * A positive apiExecTime is also required before calculateAPIRelevance records a sample.
	 */
	private double apiCPUTime = 0.0;
	private double apiExecTime = 0.0;
	/**
	 * The divisor of getRelativeAPITimeEfficiency; zero makes that ratio 0.
	 */
	private double percentAPIExec = 0.0;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double percentAPICPU = 0.0;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double percentTotalCPU;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double percentTotalExec;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double percentTotalInvocations;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient double  ranking = 0.0;
	
	/**
	 * Values for the PurePath currently being evaluated; callers set them before the calculate
	 * methods read them.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient double currentPurePathTime;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient double currentAPITime;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient long currentPurePathInvocations;
	
	/**
	 * setDefaultInclude writes both flags and setUserInclude writes only userInclude, so the two
	 * differ exactly when a user override is in place.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient boolean include = true;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private transient  boolean userInclude = true;
	
	/**
	 * Reason flags, raised by BasicStrategy rules and cleared by resetRecord.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean execTimeTooLow = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean apiEfficiencyTooLow = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean apiEfficiencyHigh = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean apiRelevanceTooLow = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean purePathRelevanceTooLow = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean purePathEfficiencyTooLow = false;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public transient  boolean noAPIBoundary = false;

	public MethodStatRecord() {
	}
	
	public MethodStatRecord(String agentName, MetaMethod metaMethod, String mapi, String[] api) {
		super(agentName, metaMethod, mapi, api);
	}

	/**
	 * Writing both flags also drops any earlier user override.
	 */
	public void setDefaultInclude(boolean include) {
		this.include = include;
		userInclude = include;
	}

	public boolean getUserInclude() {
		return this.userInclude;
	}

	public boolean includeOverride() {
		return (!(this.userInclude == include));
	}
	
	public void setUserInclude(boolean include) {
		this.userInclude = include;
	}
	
	
	public double getAvgPurePathRelevance() {
		return purePathRelevance.getAvg();
	}

	public double getAvgAPIRelevance() {
		return apiRelevance.getAvg();
	}

	/**
	 * For example, 20 percent of invocations over 10 percent of execution gives 2.0; a zero
	 * execution percent returns 0 instead of dividing.
	 */
	public double getRelativeEfficiency() {
		if (percentTotalExec == 0) 
			return 0.0;
		return percentTotalInvocations / percentTotalExec;
	}

	public double getRelativePurePathEfficiency() {
		return relativePurePathEfficiency.getAvg();
	}
	
	public boolean isEntryPoint() {
		return methodType == MethodType.EntryPoint; 
	}
	
	public boolean isAPIBoundary() {
		return methodType == MethodType.APIBoundary || methodType == MethodType.EntryPoint;
	}

	/**
	 * For example, 30 percent of invocations over 60 percent of API execution gives 0.5, which
	 * passes the default threshold of 1.0.
	 */
	public double getRelativeAPITimeEfficiency() {
		if (percentAPIExec == 0) 
			return 0.0;
		return percentTotalInvocations / percentAPIExec;
	}

	public void calculatePurePathRelevance(double purePathTime) {
		// Skipped when either time is not positive, so the average covers only PurePaths in which
		// the method took time. For example, 20 of 80 ms adds a sample of 25.
		if ((this.currentPurePathTime > 0) && (purePathTime > 0)) {
			double relevance = (this.currentPurePathTime * 100) / purePathTime;
			this.purePathRelevance.add(relevance);
		}
	}

	public void calculateAPIRelevance(double purePathTime) {
		// The check reads apiExecTime but the sample uses currentAPITime; setApiExecTime writes
		// both to the same value.
		if ((this.apiExecTime > 0) && (purePathTime > 0)) {
			double relevance = (this.currentAPITime * 100) / purePathTime;
			this.apiRelevance.add(relevance);
		}
	}

	public void calculatePurePathEfficiency(double purePathTime, long purePathInvocations) {
		// All four inputs must be positive, which keeps both divisions away from zero.
		if ((this.currentPurePathTime > 0) && (this.currentPurePathInvocations > 0) && (purePathInvocations > 0) &&  (purePathTime > 0)) {
			// Invocation share over time share: 5 of 50 invocations (10 percent) against 20 of 100
			// ms (20 percent) gives 0.5.
			double effciency = ((this.currentPurePathInvocations * 100.0d) / purePathInvocations) / (this.currentPurePathTime * 100.0d / purePathTime);
			this.relativePurePathEfficiency.add(effciency);
		}
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.MethodStatRecord;
	}

	@Override
	public String getClassName() {
		return getMetaMethod().getClassName();
	}


	/**
	 * With parameters the text comes from MetaMethod.toString; without them only the method name
	 * is used.
	 */
	public String getMethodName(boolean includeParams) {
		if (includeParams) {
			return getMetaMethod().toString();
		} else {
			return getMetaMethod().getName();
		}
	}

	@Override
	public String getMethodName() {
		return this.getMethodName(true);
	}

	@Override
	public boolean compareTo(NodeInfo nodeInfo) {
		return false;
	}

	@Override
	public int compareTo(Record other) {
		return 0;
	}

	/**
	 * Overrides any current type, including APIBoundary.
	 */
	public void setEntryPoint() {
		methodType = MethodType.EntryPoint;
	}

	/**
	 * An entry point is not downgraded; isAPIBoundary is true for both types anyway.
	 */
	public void setAPIBoundary() {
		if (this.methodType != MethodType.EntryPoint) {
			this.methodType = MethodType.APIBoundary;
		}
	}
	
	public double getApiCPUTime() {
		return apiCPUTime;
	}

	public double getApiExecTime() {
		return this.apiExecTime;
	}

	public boolean isLeafMethod() {
		return isLeafMethod;
	}
	
	public void setPercentTotalCPU(double value) {
		this.percentTotalCPU = value;
	}

	public void setPercentTotalExec(double value) {
		this.percentTotalExec = value;
	}
	
	public void setPercentTotalInvocations(double value) {
		this.percentTotalInvocations = value;
	}
	
	public void setPercentAPICPU(double value) {
		this.percentAPICPU = value;
	}

	public void setPercentAPIExec(double value) {
		this.percentAPIExec = value;
	}
	
	public double getPercentAPIExec() {
		return this.percentAPIExec;
	}
	
	public StatCounter getCounterPurePathRelevance() {
		return purePathRelevance;
	}

	/**
	 * Replaces the accumulated samples as a whole instead of merging into them.
	 */
	public void setCounterPurePathRelevance(StatCounter counter) {
		this.purePathRelevance = counter;
	}
	
	public StatCounter getCounterAPIRelevance() {
		return apiRelevance;
	}

	public void setCounterAPIRelevance(StatCounter counter) {
		this.apiRelevance = counter;
	}

	public StatCounter getCounterRelativePurePathEfficiency() {
		return relativePurePathEfficiency;
	}

	public void setCounterRelativePurePathEfficiency(StatCounter relativePurePathEfficiency) {
		this.relativePurePathEfficiency = relativePurePathEfficiency;
	}

	/**
	 * Returns the same field as getPercentTotalExec.
	 */
	public double getpercentTotalExec() {
		return this.percentTotalExec;
	}
	
	public void setLeafMethod(boolean isLeafMethod) {
		this.isLeafMethod = isLeafMethod; 
	}
	
	public void setApiCPUTime(double apiCPUTime) {
		this.apiCPUTime = apiCPUTime;
	}
	
	/**
	 * Also sets currentAPITime, which calculateAPIRelevance uses as its numerator.
	 */
	public void setApiExecTime(double apiExecTime) {
		this.apiExecTime = apiExecTime;
		this.currentAPITime = apiExecTime;
	}
	
	public MethodType getMethodType() {
		return methodType;
	}

	/**
	 * Unlike setAPIBoundary, this setter can replace EntryPoint with any type.
	 */
	public void setMethodType(MethodType type) {
		this.methodType = type;
	}

	public double getPercentTotalExec() {
		return this.percentTotalExec;
	}

	public double getPercentTotalCPU() {
		return this.percentTotalCPU;
	}

	public double getPercentTotalInvocations() {
		return this.percentTotalInvocations;
	}

}
