package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Attachment of an asynchronous link node in a page's script: how the linked code was scheduled
 * ({@link #TYPE_TIMEOUT}, {@link #TYPE_INTERVAL} or {@link #TYPE_XHR}) and the delay in ms the
 * page asked for.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class LinkNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 11;
	public static final AttachmentType<LinkNodeAttachment> TYPE = AttachmentType.create(ID);

	/** Linked through a timeout (setTimeout). */
	public static final byte TYPE_TIMEOUT = 0;
	/** Linked through an interval (setInterval). */
	public static final byte TYPE_INTERVAL = 1;
	/** Linked through an XMLHttpRequest. */
	public static final byte TYPE_XHR = 2;

	private byte type;
	private int delay;

	public LinkNodeAttachment() {
		super(TYPE);
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public String toString() {
		return "LinkNodeAttachment [type=" + type + ", delay=" + delay + "]";
	}
}
