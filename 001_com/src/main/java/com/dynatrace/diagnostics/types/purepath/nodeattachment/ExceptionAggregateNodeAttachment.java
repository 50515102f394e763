package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Attachment of an aggregate node that stands for several exceptions of one class and message.
 * Where the agent's limits were reached, the message (message thresholded) or both class and
 * message (total thresholded) were not kept.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ExceptionAggregateNodeAttachment extends AbstractNodeAttachment implements ExceptionNodeAttachmentInterface {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 61;
	public static final AttachmentType<ExceptionAggregateNodeAttachment> TYPE = AttachmentType.create(ID);

	/** Flag: class and message of the exceptions were not kept. */
	public static final byte FLAG_TOTAL_THRESHOLDED = 0x01;
	/** Flag: the message of the exceptions was not kept. */
	public static final byte FLAG_MESSAGE_THRESHOLDED = 0x02;

	private static final StackTraceInfo[] NO_STACK_TRACE = new StackTraceInfo[0];

	private byte type;
	private byte flags;
	private int count;
	private String throwableClass;
	@Confidential
	private String message;

	public ExceptionAggregateNodeAttachment() {
		super(TYPE);
	}

	public ExceptionAggregateNodeAttachment(byte type, byte flags, int count, String throwableClass, String message) {
		super(TYPE);
		this.type = type;
		this.flags = flags;
		this.count = count;
		this.throwableClass = throwableClass;
		this.message = message;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getThrowableClass() {
		return throwableClass;
	}

	public void setThrowableClass(String throwableClass) {
		this.throwableClass = throwableClass;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public boolean isTotalThresholded() {
		return (flags & FLAG_TOTAL_THRESHOLDED) != 0;
	}

	@Override
	public boolean isMessageThresholded() {
		return (flags & FLAG_MESSAGE_THRESHOLDED) != 0;
	}

	@Override
	public boolean isAggregated() {
		return true;
	}

	/**
	 * An aggregate keeps no stack trace.
	 */
	@Override
	public StackTraceInfo[] getStackTrace() {
		return NO_STACK_TRACE;
	}

	@Override
	public int getPhpErrorType() {
		return -1;
	}

	@Override
	public String toString() {
		return "ExceptionAggregateNodeAttachment [type=" + type + ", flags=" + flags + ", count=" + count + ", throwableClass=" + throwableClass
				+ ", message=" + message + "]";
	}
}
