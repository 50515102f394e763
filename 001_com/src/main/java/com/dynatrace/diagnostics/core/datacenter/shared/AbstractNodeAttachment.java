package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * Abstract implementation for NodeAttachment.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class AbstractNodeAttachment implements NodeAttachment, Serializable, Cloneable {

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
