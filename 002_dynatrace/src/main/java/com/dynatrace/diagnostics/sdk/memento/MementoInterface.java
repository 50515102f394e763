package com.dynatrace.diagnostics.sdk.memento;

import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * A memento holds the saved state of an object: a type, string attributes and child mementos.
 * Typed values are stored as strings; the getters return the given default when a key is absent
 * or its value cannot be read.
 */
public interface MementoInterface {

	String getType();

	void setType(String type);

	/** Version of the data the memento was read from (null for mementos built at runtime) */
	Version getVersion();

	void setVersion(Version version);

	/** the attributes, in insertion order */
	Map<String, String> getAttributes();

	void setAttributes(Map<String, String> attributes);

	void removeAttribute(String key);

	String getString(String key);

	String getString(String key, String defaultValue);

	void putString(String key, String value);

	boolean getBoolean(String key, boolean defaultValue);

	void putBoolean(String key, boolean value);

	byte getByte(String key, byte defaultValue);

	void putByte(String key, byte value);

	short getShort(String key, short defaultValue);

	void putShort(String key, short value);

	int getInteger(String key, int defaultValue);

	Integer getInteger(String key);

	void putInteger(String key, int value);

	long getLong(String key, long defaultValue);

	void putLong(String key, long value);

	float getFloat(String key, float defaultValue);

	void putFloat(String key, float value);

	double getDouble(String key, double defaultValue);

	void putDouble(String key, double value);

	<E extends Enum<E>> E getEnum(String key, E defaultValue);

	<E extends Enum<E>> E getEnum(String key, Class<E> enumClass, E defaultValue);

	/** The same as {@link #getEnum(String, Class, Enum)}, for a default value that may be null. */
	default <E extends Enum<E>> E getEnum(String key, E defaultValue, Class<E> enumClass) {
		return getEnum(key, enumClass, defaultValue);
	}

	void putEnum(String key, Enum<?> value);

	<E extends Enum<E>> E[] getEnumArray(String key, E[] defaultValue, Class<E> enumClass);

	void putEnumArray(String key, Enum<?>[] values);

	int[] getIntegerArray(String key, int[] defaultValue);

	void putIntegerArray(String key, int[] values);

	UUID getUUID(String key, UUID defaultValue);

	void putUUID(String key, UUID value);

	byte[] getBytes(String key, byte[] defaultValue);

	void putBytes(String key, byte[] value);

	/** Objects kept with the memento at runtime only; they are never serialized */
	Object getRuntimeObject(String key);

	void putRuntimeObject(String key, Object value);

	MementoInterface createChild(String type);

	void addChild(MementoInterface child);

	void removeChild(MementoInterface child);

	/** the first child of the given type, or null */
	MementoInterface getChild(String type);

	MementoInterface[] getChildren(String type);

	MementoInterface[] getChildren();

	/** A volatile memento is kept at runtime but left out when serialized */
	boolean isVolatile();

	void setVolatile(boolean isVolatile);
}
