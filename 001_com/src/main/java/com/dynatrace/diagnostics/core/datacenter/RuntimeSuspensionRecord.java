/*
 * Records one runtime suspension as a pair of times plus a reason code, keeping both raw and
 * normalized times. The second constructor normalizes the raw times through the agent record. The
 * first stores already normalized values and leaves the raw times at 0.0 until the setters fill
 * them.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RuntimeSuspensionRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both raw times are marked for exclusion by the serialization factory named on the class.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double suspendTime;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private double resumeTime;
	
	private byte reason;
	
	private double suspendTimeNormalized;
	private double resumeTimeNormalized;
	
	public RuntimeSuspensionRecord(double suspendTimeNormalized, double resumeTimeNormalized, byte reason) {
		this.suspendTimeNormalized = suspendTimeNormalized;
		this.resumeTimeNormalized = resumeTimeNormalized;
		this.reason = reason;
	}
	
	

	public RuntimeSuspensionRecord(AgentRecord agentRecord, double suspendTime, double resumeTime, byte reason) {
		this.suspendTime = suspendTime;
		this.resumeTime = resumeTime;
		this.reason = reason;
		this.suspendTimeNormalized = agentRecord.normalizeTime(suspendTime);
		this.resumeTimeNormalized = agentRecord.normalizeTime(resumeTime);
	}

	public double getSuspendTime() {
		return suspendTime;
	}

	public double getResumeTime() {
		return resumeTime;
	}

	/**
	 * Uses the raw times, so the result is 0.0 for a record built from normalized times alone
	 * unless the setters are called.
	 */
	public double getSuspensionDuration() {
		return resumeTime - suspendTime;
	}
	
	public byte getReason() {
		return reason;
	}
	
	/**
	 * Codes outside 1 to 7 yield "unknown".
	 */
	public String getReasonText() {
		switch (reason) {
		case 1:
			return "Other";
		case 2:
			return "Garbage Collection";
		case 3:
			return "AppDomain Shutdown";
		case 4:
			return "Code Pitching";
		case 5:
			return "Shutdown";
		case 6:
			return "InProc Debugger";
		case 7:
			return "Garbage Collection Preparation";
		default:
			return "unknown";
		}
	}

	public double getSuspendTimeNormalized() {
		return suspendTimeNormalized;
	}
	
	public double getResumeTimeNormalized() {
		return resumeTimeNormalized;
	}
	
	/**
	 * Setting a raw time does not change the matching normalized time.
	 */
	public void setSuspendTime(double suspendTime) {
		this.suspendTime = suspendTime;
	}
	
	public void setResumeTime(double resumeTime) {
		this.resumeTime = resumeTime;
	}
	
}
