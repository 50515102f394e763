package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class HeapNodeAttachment extends AbstractNodeAttachment {
	/**
	 * Changing this value makes previously serialized instances incompatible under Java
	 * serialization.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * Type id 26 identifies this attachment; the messaging and JNDI attachments in this package
	 * use 23 and 24.
	 */
	public static final AttachmentType<HeapNodeAttachment> TYPE = AttachmentType.create((byte) 26); 
	
	/**
	 * Defaults to false and changes only through setDeserialize.
	 */
	private boolean isDeserialize = false;
	
	private String allocClassName = null;
	private String allocMethodName = null;
	private String FileName = null;
	/**
	 * -1 means no line number has been set.
	 */
	private int lineNumber = -1;
	
	/**
	 * Constructor of HeapNodeAttachment.
	 */
	public HeapNodeAttachment() {
		super(TYPE);
	}
	
	/**
	 * Get the attachment handler class.
	 */
	public Class<?> getStorageHandlerClass() {
		// Always null for this attachment type.
		return null;
	}

	/**
	 * Get AllocClassName
	 * @return
	 */
	public String getAllocClassName() {
		return allocClassName;
	}

	/**
	 * Set AllocClassName
	 * @param allocClassName
	 */
	public void setAllocClassName(String allocClassName) {
		this.allocClassName = allocClassName;
	}

	/**
	 * Get AllocMethodName
	 * @return
	 */
	public String getAllocMethodName() {
		return allocMethodName;
	}

	/**
	 * Set AllocMethodName
	 * @param allocMethodName
	 */
	public void setAllocMethodName(String allocMethodName) {
		this.allocMethodName = allocMethodName;
	}

	/**
	 * Get Filenname
	 * @return
	 */
	public String getFileName() {
		return FileName;
	}

	/**
	 * Set Filename
	 * @param filename
	 */
	public void setFileName(String filename) {
		this.FileName = filename;
	}

	/**
	 * Get LineNumber
	 * @return
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Set LineNumber
	 * @param lineNumber
	 */
	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}
	
	/**
	 * @return the isDeserialize
	 */
	public boolean isDeserialize() {
		return isDeserialize;
	}

	/**
	 * @param isDeserialize the isDeserialize to set
	 */
	public void setDeserialize(boolean isDeserialize) {
		this.isDeserialize = isDeserialize;
	}
}
