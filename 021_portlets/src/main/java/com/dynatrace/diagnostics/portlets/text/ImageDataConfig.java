package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.dashboard.ChunkedByteArrayDataConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Represents properties for a image in bytes.
 */
public class ImageDataConfig extends ChunkedByteArrayDataConfig {
	/** The image memento type id. */
	public static final String MEMENTO_TYPE_ID = "image";
	/** The property for the offset. */
	private static final String PROPERTY_OFFSET = "offset";

	/**
	 * Defaults to 0 unless set through the (offset, data) constructor, a setter or a restore.
	 */
	private int offset;

	/**
	 * The default constructor.
	 */
	public ImageDataConfig() {
		// Empty
	}

	/**
	 * Constructor which get one parameter as byte array, 
	 * to store the information of this array in a new ImageDataConfig object.
	 * 
	 * @param data byte array which contains the image data.
	 */
	public ImageDataConfig(byte[] data) {
		super(data);
	}

	/**
	 * Constructor which get an integer value as offset and
	 * one parameter as byte array, to store the information of this array in
	 * a new ImageDataConfig object.
	 * 
	 * @param offset the parameter for the offset number as integer.
	 * @param data byte array which contains the image data.
	 */
	public ImageDataConfig(int offset, byte[] data) {
		super(data);
		this.offset = offset;
	}

	/**
	 * Returns the offset number as integer.
	 * 
	 * @return the offset number as integer.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Sets the offset number with an integer value as parameter.
	 * 
	 * @param offset the parameter for the offset number as integer.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// A missing offset property keeps the current value. The offset is read before the byte
		// data is restored by the superclass.
		offset = memento.getInteger(PROPERTY_OFFSET, offset);

		super.restoreValidatedState(memento, statefulObjectCache);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// The key must match the one read in restoreValidatedState.
		memento.putInteger(PROPERTY_OFFSET, offset);

		super.saveState(memento, mementoCache);
	}

	/**
	 * Type id that identifies this object in the memento cache. It must stay the same between save
	 * and restore.
	 */
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
