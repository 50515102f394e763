/*
 * Mutable data holder attached to a node under attachment type 5. It stores an event type string
 * together with the tag name, inner text and attribute pairs of an element. The four string
 * constants are values meant for eventType, but setEventType accepts any string and nothing here
 * checks it.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class EventNodeAttachment extends AbstractNodeAttachment {
	
	private static final long serialVersionUID = 1L;
	
	public static final AttachmentType<EventNodeAttachment> TYPE = AttachmentType.create(5);
	
	/**
	 * Possible values for eventType; no code in this class uses them.
	 */
	public static final String MOUSE_EVENT = "mouse";
	public static final String CLICK_EVENT = "click";
	public static final String KEY_EVENT ="key";
	public static final String LOAD_EVENT ="load";
	
	private String eventType;
	private String elementTagName;
	private String elementInnerText;
	/**
	 * Kept as the exact collection passed to the setter; it is null until set.
	 */
	private Collection<KeyValuePair<String, String>> elementAttributes;
	
	/**
	 * Every field starts as null; callers fill them through the setters.
	 */
	public EventNodeAttachment() {
		super(TYPE);
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getEventType() {
		return eventType;
	}
	
	public void setElementTagName(String elementTagName) {
		this.elementTagName = elementTagName;
	}
	public String getElementTagName() {
		return elementTagName;
	}
	
	public void setElementInnerText(String elementInnerText) {
		this.elementInnerText = elementInnerText;
	}
	public String getElementInnerText() {
		return elementInnerText;
	}
	
	public void setElementAttributes(Collection<KeyValuePair<String, String>> elementAttributes) {
		this.elementAttributes = elementAttributes;
	}
	public Collection<KeyValuePair<String, String>> getElementAttributes() {
		return elementAttributes;
	}
}
