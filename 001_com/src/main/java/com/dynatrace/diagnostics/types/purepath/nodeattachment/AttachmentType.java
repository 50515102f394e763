package com.dynatrace.diagnostics.types.purepath.nodeattachment;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The type of a node attachment, as a bit mask over attachment ids (id n is bit n). A type made by
 * {@link #anyOf(int[])} or {@link #ANY} matches several attachment kinds.
 */
public final class AttachmentType<T extends NodeAttachment> {

	private static final ConcurrentMap<Integer, AttachmentType<?>> typesById = new ConcurrentHashMap<Integer, AttachmentType<?>>();

	/** Matches every attachment. */
	public static final AttachmentType<NodeAttachment> ANY = new AttachmentType<NodeAttachment>(-1L);

	private final long mask;

	private AttachmentType(long mask) {
		this.mask = mask;
	}

	/**
	 * @param id the attachment id, 0 or more; an id of 64 or more takes the bit of the id modulo 64, as
	 *            the long shift does (the end-user resource timing's 64 shares the bit of 0, which no attachment uses)
	 * @return the type of the attachment with the given id; the same instance for the same id
	 */
	@SuppressWarnings("unchecked")
	public static <T extends NodeAttachment> AttachmentType<T> create(int id) {
		if (id < 0) {
			throw new IllegalArgumentException("attachment id out of range: " + id);
		}
		AttachmentType<?> type = typesById.get(id);
		if (type == null) {
			AttachmentType<?> created = new AttachmentType<T>(1L << id);
			type = typesById.putIfAbsent(id, created);
			if (type == null) {
				type = created;
			}
		}
		return (AttachmentType<T>) type;
	}

	/**
	 * @return a type matching any of the attachments with the given ids
	 */
	public static <T extends NodeAttachment> AttachmentType<T> anyOf(int... ids) {
		long mask = 0L;
		for (int id : ids) {
			mask |= create(id).mask;
		}
		return new AttachmentType<T>(mask);
	}

	/**
	 * @return a type matching any of the attachments the given types match
	 */
	public static <T extends NodeAttachment> AttachmentType<T> anyOf(AttachmentType<?>... types) {
		long mask = 0L;
		for (AttachmentType<?> type : types) {
			mask |= type.mask;
		}
		return new AttachmentType<T>(mask);
	}

	/**
	 * @return the type created for the given id, null if there is none
	 */
	public static AttachmentType<?> forId(int id) {
		return typesById.get(id);
	}

	public long getMask() {
		return mask;
	}

	/**
	 * @return true if the given attachment mask has a bit of this type
	 */
	public boolean apply(long attachmentMask) {
		return (mask & attachmentMask) != 0L;
	}

	/**
	 * @return true if the given attachment is of (one of) the kinds of this type
	 */
	public boolean apply(NodeAttachment attachment) {
		if (attachment == null) {
			return false;
		}
		int id = attachment.getId();
		return id >= 0 && (mask & (1L << id)) != 0L;
	}
}
