/*
 * Extends InternalStatus with a map of named numeric measurements and an optional host reference
 * made of a runtime id and a key id. Each constructor that takes a status code sets the task
 * outcome from it. The constructors copy incoming measurements into their own map, while
 * setMeasurements, clone and equals also deal with a null map.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.scheduling.api.Outcome;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class InternalMonitorStatus extends InternalStatus {

    private int hostRuntimeId = 0; // Default value - no host
    private String hostKeyId = null;
	private Map<String, Number> measurements = new HashMap<String, Number>();

	public InternalMonitorStatus(int status, int severity, String shortMessage, String message, Throwable e, Map<String, Number> measurements) {
		super(status, severity, shortMessage, message, e);
		// Success and PartialSuccess both count as success; any other code, including unknown
		// ones, makes the outcome failed.
		if (Status.StatusCode.Success.getCode() == status || Status.StatusCode.PartialSuccess.getCode() == status) {
			setOutcome(Outcome.success);
		} else {
			setOutcome(Outcome.failed);
		}
		this.measurements.clear();
		// putAll copies the mappings, so later changes to the caller's map do not reach this
		// status; the Number values themselves are shared.
		if (measurements != null) {
			this.measurements.putAll(measurements);
		}
	}
	
	public InternalMonitorStatus(InternalStatus status) {
        // The outcome copied by the superclass constructor is recomputed from the status code.
        // Measurements stay the empty map from the field initializer, the host runtime id stays 0
        // and the key id stays null.
        super(status);
        if (Status.StatusCode.Success.getCode() == getStatus() || Status.StatusCode.PartialSuccess.getCode() == getStatus()) {
            setOutcome(Outcome.success);
        } else {
            setOutcome(Outcome.failed);
        }
    }
	
	public InternalMonitorStatus() {

	}
	
	/**
	 * Use this constructor if you cannot provide the exception object but only
	 * the stack trace and message of the exception
	 * 
	 * @param status
	 * @param severity
	 * @param shortMessage
	 * @param message
	 * @param stackTrace
	 * @param exceptionMessage
	 * @param exceptionClassName
	 * @param measurements
	 */
	public InternalMonitorStatus(int status, int severity, String shortMessage,
			String message, String stackTrace, String exceptionMessage,
			String exceptionClassName, Map<String, Number> measurements) {

		super(status, severity, shortMessage, message, stackTrace,
				exceptionMessage, exceptionClassName);

		if (Status.StatusCode.Success.getCode() == status || Status.StatusCode.PartialSuccess.getCode() == status) {
			setOutcome(Outcome.success);
		} else {
			setOutcome(Outcome.failed);
		}
		
		this.measurements.clear();
		if (measurements != null) {
			this.measurements.putAll(measurements);
		}
	}

	public Map<String, Number> getMeasurements() {
		return measurements;
	}

	public void setMeasurements(Map<String, Number> measurements) {
		// Stores the given reference without copying and accepts null. clone and equals allow for
		// a null map, but getMeasurements then returns null.
		this.measurements = measurements;
	}
	
	@Override
	public TaskResult.TaskResultType getTaskResultType() {

		return TaskResult.TaskResultType.InternalMonitorStatusResult;
	}

	@Override
	public InternalMonitorStatus clone() throws CloneNotSupportedException {
		// super.clone copies the map reference, so the map is replaced here to keep later edits to
		// the copy away from the original. A HashMap is cloned, any other map is copied into a new
		// HashMap, and null stays null.
		InternalMonitorStatus res = (InternalMonitorStatus) super.clone();
		if (measurements != null) {
			if (measurements instanceof HashMap) {
				HashMap<String, Number> copy = (HashMap<String, Number>)((HashMap<String, Number>)measurements).clone();
				res.measurements = copy;
			} else {
				res.measurements = new HashMap<String, Number>(measurements);
			}
		}
		return res;
	}

    public void setHostRuntimeId(int hostRuntimeId) {
        this.hostRuntimeId = hostRuntimeId;
    }

    public int getHostRuntimeId() {
        return hostRuntimeId;
    }

    public void setHostKeyId(String hostKeyId) {
        this.hostKeyId = hostKeyId;
    }

    public String getHostKeyId() {
        return hostKeyId;
    }

    @Override
    public boolean equals(Object o) {
    	if (this == o) return true;
    	if (o == null) return false;
    	// instanceof lets subclasses pass, but super.equals also compares getTaskResultType, so a
    	// plain InternalStatus with the same fields is still not equal.
    	if (!(o instanceof InternalMonitorStatus)) return false;
    	InternalMonitorStatus miStatus = (InternalMonitorStatus)o;
    	if(this.getHostRuntimeId() != miStatus.getHostRuntimeId()) return false;
    	if(!Objects.equals(this.getHostKeyId(), miStatus.getHostKeyId())) return false;
    	// These three checks treat two null maps as equal and a null map as unequal to any
    	// non-null one, including an empty one.
    	if(this.getMeasurements() != null && miStatus.getMeasurements() != null && 
    		!this.getMeasurements().equals(miStatus.getMeasurements())) return false;
    	if(this.getMeasurements() != null && miStatus.getMeasurements() == null) return false;
    	if(this.getMeasurements() == null && miStatus.getMeasurements() != null) return false;
    	return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
