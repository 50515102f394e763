/*
 * Attachment for a reported name/value pair, with both parts defaulting to "-".
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

public class MobileValueAttachment extends MobileBaseEventAttachment {

	private String valueName = "-";

	/**
	 * Held as a string whatever the numeric or text type of the reported value.
	 */
	private String value = "-";

	public MobileValueAttachment() {
		// default value type
		setEventType(MobileBaseEventAttachment.EventType.VALUE_INT);
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
