/*
 * Holds one key and float value that a page reported, with the page, frame, visit and client
 * details passed up to AbstractEuInfoNodeAttachment. The full constructor fills all of them; the
 * empty one leaves the key null and the value 0 until the setters change them. getInfoAsString
 * joins the key and the value into one line.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A named number a page or mobile app reported (e.g. through the agent's JavaScript or mobile
 * API).
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class EuValueNodeAttachment extends AbstractEuInfoNodeAttachment {

	private static final long serialVersionUID = 1L;

	/**
	 * 47 is among the ids in AbstractEuInfoNodeAttachment.TYPE, the base class this one extends.
	 */
	public static final byte ID = 47;
	public static final AttachmentType<EuValueNodeAttachment> TYPE = AttachmentType.create(ID);

	private String key;
	private float value;

	public EuValueNodeAttachment() {
		super(TYPE);
	}

	public EuValueNodeAttachment(String key, float value, String sessionId, String pageId, String frameId, String remoteIp, String url,
			String title, String userAgent) {
		super(TYPE, sessionId, pageId, frameId, remoteIp, url, title, userAgent);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * @return "key: value"
	 */
	@Override
	public String getInfoAsString() {
		// The float is printed by Java's float-to-text rules: key "load" with value 3 gives "load:
		// 3.0", and a null key prints as "null".
		return key + ": " + value;
	}

	@Override
	public String toString() {
		// Leaves out the frame, client address, URL, title and user agent.
		return "EuValueNodeAttachment [key=" + key + ", value=" + value + ", sessionId=" + sessionId + ", pageId=" + pageId + "]";
	}
}
