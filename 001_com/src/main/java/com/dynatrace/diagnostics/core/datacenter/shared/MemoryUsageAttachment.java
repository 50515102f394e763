/*
 * A node attachment holding two int memory values of a node. The values are set either at
 * construction or through the setters, and the attachment is found on a node through TYPE.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Memory a node's call used: the usage when it started and the peak while it ran.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class MemoryUsageAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	/**
	 * Names this attachment kind, so no other NodeAttachment kind may use it.
	 */
	public static final byte ID = 60;
	public static final AttachmentType<MemoryUsageAttachment> TYPE = AttachmentType.create(ID);

	private int start;
	private int peak;

	/**
	 * Leaves start and peak at 0 until the setters fill them.
	 */
	public MemoryUsageAttachment() {
		super(TYPE);
	}

	public MemoryUsageAttachment(int start, int peak) {
		super(TYPE);
		this.start = start;
		this.peak = peak;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getPeak() {
		return peak;
	}

	public void setPeak(int peak) {
		this.peak = peak;
	}

	@Override
	public String toString() {
		return "MemoryUsageAttachment [start=" + start + ", peak=" + peak + "]";
	}
}
