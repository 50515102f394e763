package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract implementation for NodeAttachment.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class AbstractNodeAttachment implements ApplicableNodeAttachment, Iterable<NodeAttachment>, Serializable, Cloneable {

	/**
	 * Shared by all subclasses. Each id maps to exactly one class.
	 */
	static final IntHashMap<Class<? extends AbstractNodeAttachment>> attachmentClassesById = new IntHashMap<Class<? extends AbstractNodeAttachment>>(2);
	
	/*
	* next attachment in the chain, not serialized
	*/
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public AbstractNodeAttachment next = null;

	/**
	 * The mask of the type given by an attachment of the newer kind (0 for attachments that
	 * register their class by id and return the id from getId).
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private final long typeMask;

	protected AbstractNodeAttachment() {
		this.typeMask = 0L;
	}

	/**
	 * For attachments of the newer kind: the type names the id, so getId and getMask come from it.
	 */
	protected AbstractNodeAttachment(AttachmentType<?> type) {
		this.typeMask = type.getMask();
		if (attachmentClassesById.get(getId()) == null) {
			registerAttachement(getClass(), getId());
		}
	}

	/**
	 * @return the id of the type given to the constructor; attachments made without a type return
	 *         their own id
	 */
	@Override
	public byte getId() {
		if (typeMask == 0L) {
			throw new IllegalStateException(getClass().getName() + " has no attachment type");
		}
		return (byte) Long.numberOfTrailingZeros(typeMask);
	}

	/**
	 * @return the bit of this attachment's id (see {@link AttachmentType#getMask()})
	 */
	@Override
	public long getMask() {
		return typeMask != 0L ? typeMask : 1L << getId();
	}

	@Override
	public AbstractNodeAttachment next() {
		return next;
	}

	@Override
	public void setNext(ApplicableNodeAttachment next) {
		this.next = (AbstractNodeAttachment) next;
	}

	/**
	 * Walks the attachment chain from this attachment on.
	 */
	@Override
	public Iterator<NodeAttachment> iterator() {
		return new Iterator<NodeAttachment>() {
			private AbstractNodeAttachment current = AbstractNodeAttachment.this;

			@Override
			public boolean hasNext() {
				return current != null;
			}

			@Override
			public NodeAttachment next() {
				if (current == null) {
					throw new NoSuchElementException();
				}
				AbstractNodeAttachment result = current;
				current = current.next;
				return result;
			}
		};
	}

	/**
	 * Registering the same class under the same id again changes nothing and returns the id, so
	 * the result can initialise a constant. A different class under a taken id throws.
	 */
	protected static int registerAttachement(Class<? extends AbstractNodeAttachment> clazz, int id) {
		Class<? extends AbstractNodeAttachment> registeredClass = attachmentClassesById.get(id);
		if(registeredClass == null)
			attachmentClassesById.put(id, clazz);
		else if(!registeredClass.equals(clazz))
			throw new IllegalArgumentException("Node Attachement clazz " + registeredClass.getName() + " is already registered under id: " + id);
		return id;
	}
	
	public static Class<? extends AbstractNodeAttachment> forId(int id) {
		return attachmentClassesById.get(id);
	}
	
	@Override
	public AbstractNodeAttachment clone() {
		// TODO see if this is still needed.
		AbstractNodeAttachment n = null;
		try {
			// The copy is shallow. Clearing next keeps it out of the original's attachment chain.
			n = (AbstractNodeAttachment) super.clone();
			//clear potential next attachment! 
			n.next = null;
		} catch (CloneNotSupportedException e) {
			System.out.println(e);
		}
		return n;
	}
	
	public void applyOnEntry(ExecPathNode node, AgentRecord agentRecord) {
		// do nothing
	}

	public void applyOnExit(ExecPathNode node, AgentRecord agentRecord) {
		// do nothing
	}

	/**
	 * Compares by class name only, so two attachments of the same class are equal here and a
	 * sorted set keeps one per class.
	 */
	public final int compareTo(NodeAttachment o) {
		return getClass().getName().compareTo(o.getClass().getName());		
	}
	
	public boolean isCorrupted() {
		return false;
	}
	
}
