package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Attachment of a node that logged a message: the logger's name and the severity of the message
 * (the level value of the logging framework the agent saw).
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class LoggingNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 25;
	public static final AttachmentType<LoggingNodeAttachment> TYPE = AttachmentType.create(ID);

	private String loggerName;
	private int severity;

	public LoggingNodeAttachment() {
		super(TYPE);
	}

	public LoggingNodeAttachment(String loggerName, int severity) {
		super(TYPE);
		this.loggerName = loggerName;
		this.severity = severity;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		return "LoggingNodeAttachment [loggerName=" + loggerName + ", severity=" + severity + "]";
	}
}
