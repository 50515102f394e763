package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;

/**
 * Attachment of a node that ran instrumented script code: the name of the script (class) and the
 * 16-byte MD5 of its source, which names the instrumented version.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class ScriptInstrumentationNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	public static final byte ID = 62;
	public static final AttachmentType<ScriptInstrumentationNodeAttachment> TYPE = AttachmentType.create(ID);

	private String className;
	private byte[] md5;

	public ScriptInstrumentationNodeAttachment() {
		super(TYPE);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}

	@Override
	public String toString() {
		return "ScriptInstrumentationNodeAttachment [className=" + className + ", md5=" + Arrays.toString(md5) + "]";
	}
}
