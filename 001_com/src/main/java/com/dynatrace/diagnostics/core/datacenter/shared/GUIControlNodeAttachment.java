/*
 * Node attachment under type 30 that holds a control type code, a control class and a label, and
 * decodes the code into readable text. The high byte of the short code selects a prefix naming the
 * framework, and the low byte selects the control kind.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GUIControlNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	
	public static final AttachmentType<GUIControlNodeAttachment> TYPE = AttachmentType.create(30);
	
	/**
	 * The default 0 decodes as "Control" with no prefix.
	 */
	private short controlType = 0;
	private String controlClass = null;
	private String controlLabel = null;
	
	public GUIControlNodeAttachment() {
		super(TYPE);
	}

	public short getControlType() {
		return controlType;
	}

	public void setControlType(short controlType) {
		this.controlType = controlType;
	}
	
	public String getControlTypeString() {
		return getControlTypeString(controlType);
	}
	
	/**
	 * Example: 0x0201 has high byte 0x0200, which gives "WPF, ", and low byte 0x01, which gives
	 * "Button", so the result is "WPF, Button". A high byte other than 0x01 or 0x02 adds no
	 * prefix, and a low byte above 0x04 gives "Unknown Control Type".
	 */
	public static String getControlTypeString(short type) {
		StringBuilder result = new StringBuilder();
		switch (type & 0xFF00) {
		case 0x0100:
			result.append("WinForms, ");
			break;
		case 0x0200:
			result.append("WPF, ");
			break;
		default:
		}
		switch (type & 0xFF) {
		case 0x00:
			result.append("Control");
			break;
		case 0x01:
			result.append("Button");
			break;
		case 0x02:
			result.append("MenuItem");
			break;
		case 0x03:
			result.append("Label");
			break;
		case 0x04:
			result.append("ListItem");
			break;
		default:
			result.append("Unknown Control Type");
		}
		return result.toString();
	}
	
	public String getControlClass() {
		return controlClass;
	}
	
	public void setControlClass(String controlClass) {
		this.controlClass = controlClass;
	}
	
	public String getControlLabel() {
		return controlLabel;
	}
	
	public void setControlLabel(String controlLabel) {
		this.controlLabel = controlLabel;
	}
}
