/*
 * Records a task's status code, a base status (named severity in some parameters), a short and a
 * long message, and exception details. The exception details are the stack trace, message and
 * class name, taken from a Throwable or given as strings. Both field-setting constructors cut each
 * string to a fixed maximum length. equals compares every field, the task result type and the
 * superclass state.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class InternalStatus extends TaskResult {

	/**
	 * The limits are character counts. A string longer than its limit is cut so that it ends in
	 * "..." and is exactly the limit long.
	 */
	private static final int MESSAGE_MAX_LENGTH = 2048;
	private static final int SHORT_MESSAGE_MAX_LENGTH = 100;
	private static final int EXCEPTION_MESSAGE_MAX_LENGTH = 512;
	private static final int STACK_TRACE_MAX_LENGTH = 2048;
	private static final int CLASS_NAME_MAX_LENGTH = 512;

	private int status;
	private int baseStatus;
	
	private String shortMessage;
	private String message;
	private String stackTrace;
	private String exceptionMessage;
	private String exceptionClassName;

	
	public InternalStatus(int status, int baseStatus, String shortMessage, String message, Throwable e) {
		this.status = status;
		this.baseStatus = baseStatus;
		this.shortMessage = shortMessage;
		this.message = message;
		// Without a Throwable the three exception fields stay null. getCanonicalName returns null
		// for anonymous and local classes, so the class name can be null even when an exception is
		// given.
		if (e != null) {
			this.stackTrace = ExceptionHelper.stackTraceToString(e);
			this.exceptionMessage = e.getMessage();
			this.exceptionClassName = e.getClass().getCanonicalName();
		}
		// Truncation runs after all fields are assigned, so it also covers the stack trace and
		// message taken from the Throwable.
		truncateFields();
	}

	/**
	 * Copies every field and the outcome as stored, without truncating again.
	 */
	protected InternalStatus(InternalStatus status) {
	    this.status = status.getStatus();
	    this.setOutcome(status.getOutcome());
	    this.baseStatus = status.getBaseStatus();
	    this.shortMessage = status.getShortMessage();
	    this.message = status.getMessage();
	    this.stackTrace = status.getStackTrace();
	    this.exceptionMessage = status.getExceptionMessage();
	    this.exceptionClassName = status.getExceptionClassName();
	}
	
    
    /**
	 * Use this constructor if you cannot provide the exception object but only the stack trace and message of the exception
	 * 
	 * @param status
	 * @param severity
	 * @param shortMessage
	 * @param message
	 * @param stackTrace
	 * @param exceptionMessage
	 * @param exceptionClassName
	 */
	public InternalStatus(int status, int severity, String shortMessage, String message, String stackTrace, String exceptionMessage, String exceptionClassName) {
		this.status = status;
		this.baseStatus = severity;
		this.shortMessage = shortMessage;
		this.message = message;
		this.stackTrace = stackTrace;
		this.exceptionMessage = exceptionMessage;
		this.exceptionClassName = exceptionClassName;
		truncateFields();
	}
    
    public InternalStatus() {

	}
    
    /**
	 * Use this init method if you cannot provide the exception object but only the stack trace and message of the exception
	 * 
	 * @param status
	 * @param severity
	 * @param shortMessage
	 * @param message
	 * @param stackTrace
	 * @param exceptionMessage
	 * @param exceptionClassName
	 */
	public void init(int status, int severity, String shortMessage, String message, String stackTrace, String exceptionMessage, String exceptionClassName) {
		// Unlike the constructors, this overwrites all seven fields without calling
		// truncateFields, so the strings keep their full length, and the outcome is left as it
		// was.
		this.status = status;
		this.baseStatus = severity;
		this.shortMessage = shortMessage;
		this.message = message;
		this.stackTrace = stackTrace;
		this.exceptionMessage = exceptionMessage;
		this.exceptionClassName = exceptionClassName;
	}

	public int getStatus() {
		return status;
	}

	public String getShortMessage() {
		return shortMessage;
	}
	
	public String getMessage() {
		return message;
	}

	public String getStackTrace() {
		return stackTrace;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getExceptionClassName() {
		return exceptionClassName;
	}
	
	public int getBaseStatus() {
		return baseStatus;
	}

	/**
	 * Each string is cut to its limit minus 3 characters and "..." is appended. For example, a
	 * 3000-character message becomes 2045 characters plus "...", or 2048 in total, and a
	 * 150-character short message becomes 100. A string exactly at its limit is left unchanged.
	 */
	private void truncateFields() {
		if (message != null && message.length() > MESSAGE_MAX_LENGTH) {
			message = message.substring(0, MESSAGE_MAX_LENGTH -3);
			message = message + "...";
		}
		if (shortMessage != null && shortMessage.length() > SHORT_MESSAGE_MAX_LENGTH) {
			shortMessage = shortMessage.substring(0, SHORT_MESSAGE_MAX_LENGTH -3);
			shortMessage = shortMessage + "...";
		}
		if (exceptionMessage != null && exceptionMessage.length() > EXCEPTION_MESSAGE_MAX_LENGTH) {
			exceptionMessage = exceptionMessage.substring(0, EXCEPTION_MESSAGE_MAX_LENGTH -3);
			exceptionMessage = exceptionMessage + "...";
		}
		if (exceptionClassName != null && exceptionClassName.length() > CLASS_NAME_MAX_LENGTH) {
			exceptionClassName = exceptionClassName.substring(0, CLASS_NAME_MAX_LENGTH -3);
			exceptionClassName = exceptionClassName + "...";
		}
		if (stackTrace != null && stackTrace.length() > STACK_TRACE_MAX_LENGTH) {
			stackTrace = stackTrace.substring(0, STACK_TRACE_MAX_LENGTH -3);
			stackTrace = stackTrace + "...";
		}
	}

    @Override
    public TaskResultType getTaskResultType() {

        return TaskResult.TaskResultType.InternalStatusResult;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because instanceof is used here while the type comparison below also runs, an
        // InternalStatus and an InternalMonitorStatus are unequal in both directions.
        if (!(obj instanceof InternalStatus))
            return false;
        
        InternalStatus is = (InternalStatus)obj;
        if(this.getStatus() != is.getStatus()) return false;
        if(this.getBaseStatus() != is.getBaseStatus()) return false;
        if(this.getShortMessage() == null && is.getShortMessage() != null) return false;
        if(this.getShortMessage() != null && is.getShortMessage() == null) return false;
        if(this.getShortMessage() != null && is.getShortMessage() != null && !this.getShortMessage().equals(is.getShortMessage())) return false;
        if(this.getMessage() == null && is.getMessage() != null) return false;
        if(this.getMessage() != null && is.getMessage() == null) return false;
        if(this.getMessage() != null && is.getMessage() != null && !this.getMessage().equals(is.getMessage())) return false;
        if(this.getStackTrace() == null && is.getStackTrace() != null) return false;
        if(this.getStackTrace() != null && is.getStackTrace() == null) return false;
        if(this.getStackTrace() != null && is.getStackTrace() != null && !this.getStackTrace().equals(is.getStackTrace())) return false;
        if(this.getExceptionMessage() != null && is.getExceptionMessage() == null) return false;
        if(this.getExceptionMessage() == null && is.getExceptionMessage() != null) return false;
        if(this.getExceptionMessage() != null && is.getExceptionMessage() != null && !this.getExceptionMessage().equals(is.getExceptionMessage())) return false;
        if(this.getExceptionClassName() == null && is.getExceptionClassName() != null) return false;
        if(this.getExceptionClassName() != null && is.getExceptionClassName() == null) return false;
        if(this.getExceptionClassName() != null && is.getExceptionClassName() != null && !this.getExceptionClassName().equals(is.getExceptionClassName())) return false;
        // Subclasses report different task result types, so objects of different subclasses never
        // compare equal even when every stored field matches.
        if (this.getTaskResultType() != is.getTaskResultType()) return false;
        // Equal status fields are not enough; the TaskResult state has to match as well.
        return super.equals(obj);
    }
    
	@Override
	public int hashCode() {
	
		return super.hashCode();
	}
}
