/*
 * Keeps a memento's state in memory: a type, a version, string attributes in insertion order and
 * an ordered list of children. Each typed put turns its value into a string, and each typed get
 * parses that string back, trimmed, returning the caller's default when the key is absent or the
 * text does not parse. Every read goes through attribute(), which retries the key in lower case.
 * Volatile children and runtime objects stay in memory but take no part in equals and hashCode.
 */
package com.dynatrace.diagnostics.sdk.memento;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.util.modern.Version;

/**
 * The memento kept in memory: type, attributes in insertion order, children in order.
 * Equal when type, attributes and non-volatile children are equal.
 */
public class GenericMemento implements MementoInterface {

	/**
	 * Passed to toArray as the array type; an empty result is this same shared array, which cannot
	 * be changed since it has no elements.
	 */
	private static final MementoInterface[] NO_CHILDREN = new MementoInterface[0];

	private String type;
	private Version version;
	/**
	 * Insertion order keeps attributes in the order they were put; putting an existing key again
	 * keeps its first position.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	/**
	 * Order matters: getChild returns the first match, and equals compares children position by
	 * position.
	 */
	private final List<MementoInterface> children = new ArrayList<MementoInterface>();
	/**
	 * Created on the first putRuntimeObject, so mementos without runtime objects carry no map; it
	 * is left out of equals, hashCode and toString.
	 */
	private Map<String, Object> runtimeObjects;
	private boolean isVolatile;

	public GenericMemento() {
		this(null);
	}

	/** A memento saved now: of the current version (one read from a file or stream carries the version it was written with). */
	public GenericMemento(String type) {
		this(type, Version.current);
	}

	/**
	 * Used for mementos read back, which carry the version of their source, and by createChild to
	 * pass a parent's version on.
	 */
	public GenericMemento(String type, Version version) {
		this.type = type;
		this.version = version;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public void setVersion(Version version) {
		this.version = version;
	}

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * The map is the same instance that getAttributes returns, so it is emptied and refilled
	 * rather than replaced; null leaves no attributes.
	 */
	@Override
	public void setAttributes(Map<String, String> attribs) {
		attributes.clear();
		if (attribs != null) {
			attributes.putAll(attribs);
		}
	}

	/**
	 * The attribute under the key; for a memento read from a file, whose attribute names the XML
	 * loader lowercases, the attribute under the key in lower case.
	 */
	private String attribute(String key) {
		// Example: with only "maxcount" stored, attribute("maxCount") misses the exact key and
		// finds the lowercased one; a null key is looked up once, as it is.
		String value = attributes.get(key);
		return value != null || key == null ? value : attributes.get(key.toLowerCase());
	}

	@Override
	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	@Override
	public String getString(String key) {
		return attribute(key);
	}

	@Override
	public String getString(String key, String defaultValue) {
		String value = attribute(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public void putString(String key, String value) {
		// A null value removes the key, so later getters see it as absent and return their
		// default.
		if (value == null) {
			attributes.remove(key);
		} else {
			attributes.put(key, value);
		}
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = attribute(key);
		// Boolean.parseBoolean gives true only for "true" in any case; any other text that is
		// present, such as "yes", gives false, not the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	public void putBoolean(String key, boolean value) {
		attributes.put(key, Boolean.toString(value));
	}

	@Override
	public byte getByte(String key, byte defaultValue) {
		try {
			String value = attribute(key);
			// Out-of-range text fails to parse too: "300" does not fit a byte, so the default
			// comes back.
			return value == null ? defaultValue : Byte.parseByte(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void putByte(String key, byte value) {
		attributes.put(key, Byte.toString(value));
	}

	@Override
	public short getShort(String key, short defaultValue) {
		try {
			String value = attribute(key);
			return value == null ? defaultValue : Short.parseShort(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void putShort(String key, short value) {
		attributes.put(key, Short.toString(value));
	}

	@Override
	public int getInteger(String key, int defaultValue) {
		// Missing or unparseable text comes back as null from the boxed getter and becomes the
		// default here; " 42 " reads as 42 after trimming.
		Integer value = getInteger(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public Integer getInteger(String key) {
		try {
			String value = attribute(key);
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void putInteger(String key, int value) {
		attributes.put(key, Integer.toString(value));
	}

	@Override
	public long getLong(String key, long defaultValue) {
		try {
			String value = attribute(key);
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void putLong(String key, long value) {
		attributes.put(key, Long.toString(value));
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		try {
			String value = attribute(key);
			return value == null ? defaultValue : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void putFloat(String key, float value) {
		attributes.put(key, Float.toString(value));
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		try {
			String value = attribute(key);
			return value == null ? defaultValue : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void putDouble(String key, double value) {
		attributes.put(key, Double.toString(value));
	}

	@Override
	public <E extends Enum<E>> E getEnum(String key, E defaultValue) {
		// The enum class is taken from the default, so without a default null is returned and the
		// key is never read; the overload taking the class covers that case.
		if (defaultValue == null) {
			return null;
		}
		return getEnum(key, defaultValue.getDeclaringClass(), defaultValue);
	}

	@Override
	public <E extends Enum<E>> E getEnum(String key, Class<E> enumClass, E defaultValue) {
		String value = attribute(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Names must match name() exactly, case included, as putEnum writes them; an unknown
			// name yields the default.
			return Enum.valueOf(enumClass, value.trim());
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	@Override
	public void putEnum(String key, Enum<?> value) {
		putString(key, value == null ? null : value.name());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E extends Enum<E>> E[] getEnumArray(String key, E[] defaultValue, Class<E> enumClass) {
		String value = attribute(key);
		if (value == null) {
			return defaultValue;
		}
		List<E> result = new ArrayList<E>();
		for (String name : splitList(value)) {
			try {
				result.add(Enum.valueOf(enumClass, name));
			} catch (IllegalArgumentException e) {
				// names no longer known are dropped
			}
		}
		// The array is made of the enum's own type; if every stored name is unknown, the result is
		// an empty array, not the default.
		return result.toArray((E[]) Array.newInstance(enumClass, result.size()));
	}

	@Override
	public void putEnumArray(String key, Enum<?>[] values) {
		if (values == null) {
			attributes.remove(key);
			return;
		}
		// Example: {A, B} is stored as "A,B"; an empty array is stored as "", which getEnumArray
		// reads back as an empty array.
		StringBuilder sb = new StringBuilder();
		for (Enum<?> e : values) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.name());
		}
		attributes.put(key, sb.toString());
	}

	@Override
	public int[] getIntegerArray(String key, int[] defaultValue) {
		String value = attribute(key);
		if (value == null) {
			return defaultValue;
		}
		// Blank parts are skipped, so "1, 2,,3" gives {1, 2, 3}; one part that does not parse, as
		// in "1,x", discards the whole result in favour of the default.
		List<String> parts = splitList(value);
		int[] result = new int[parts.size()];
		try {
			for (int i = 0; i < result.length; i++) {
				result[i] = Integer.parseInt(parts.get(i));
			}
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		return result;
	}

	@Override
	public void putIntegerArray(String key, int[] values) {
		if (values == null) {
			attributes.remove(key);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		attributes.put(key, sb.toString());
	}

	/**
	 * Splits on commas, trims each part and drops empty ones; "" and " , " both give an empty
	 * list.
	 */
	private static List<String> splitList(String value) {
		List<String> parts = new ArrayList<String>();
		for (String part : value.split(",")) {
			if (part.trim().length() > 0) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	@Override
	public UUID getUUID(String key, UUID defaultValue) {
		String value = attribute(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return UUID.fromString(value.trim());
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	@Override
	public void putUUID(String key, UUID value) {
		putString(key, value == null ? null : value.toString());
	}

	@Override
	public byte[] getBytes(String key, byte[] defaultValue) {
		String value = attribute(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Uses the basic Base64 alphabet, matching putBytes; text that does not decode gives
			// the default.
			return Base64.getDecoder().decode(value.trim());
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	@Override
	public void putBytes(String key, byte[] value) {
		putString(key, value == null ? null : Base64.getEncoder().encodeToString(value));
	}

	@Override
	public Object getRuntimeObject(String key) {
		return runtimeObjects == null ? null : runtimeObjects.get(key);
	}

	@Override
	public void putRuntimeObject(String key, Object value) {
		if (runtimeObjects == null) {
			runtimeObjects = new HashMap<String, Object>(2);
		}
		runtimeObjects.put(key, value);
	}

	@Override
	public MementoInterface createChild(String childType) {
		// The child inherits this memento's version, so children created under a memento that was
		// read back carry the version it was read with.
		GenericMemento child = new GenericMemento(childType, version);
		children.add(child);
		return child;
	}

	@Override
	public void addChild(MementoInterface child) {
		if (child != null) {
			children.add(child);
		}
	}

	@Override
	public void removeChild(MementoInterface child) {
		// List.remove uses equals, which compares content, so the first child with equal state is
		// removed, even if it is a different instance.
		children.remove(child);
	}

	@Override
	public MementoInterface getChild(String childType) {
		for (MementoInterface child : children) {
			// childType must not be null, since equals is called on it.
			if (childType.equals(child.getType())) {
				return child;
			}
		}
		return null;
	}

	@Override
	public MementoInterface[] getChildren(String childType) {
		List<MementoInterface> result = new ArrayList<MementoInterface>();
		for (MementoInterface child : children) {
			if (childType.equals(child.getType())) {
				result.add(child);
			}
		}
		return result.toArray(NO_CHILDREN);
	}

	@Override
	public MementoInterface[] getChildren() {
		// Returns a fresh array with volatile children included; changing the array leaves this
		// memento's children as they are.
		return children.toArray(NO_CHILDREN);
	}

	@Override
	public boolean isVolatile() {
		return isVolatile;
	}

	@Override
	public void setVolatile(boolean isVolatile) {
		this.isVolatile = isVolatile;
	}

	private List<MementoInterface> persistentChildren() {
		List<MementoInterface> result = new ArrayList<MementoInterface>(children.size());
		for (MementoInterface child : children) {
			if (!child.isVolatile()) {
				result.add(child);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same three parts that equals compares; the version, the runtime objects and
		// this memento's own volatile flag are left out of both.
		int result = type == null ? 0 : type.hashCode();
		result = 31 * result + attributes.hashCode();
		return 31 * result + persistentChildren().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Only GenericMemento instances can be equal; another MementoInterface implementation
		// never compares equal, even with the same content.
		if (!(obj instanceof GenericMemento)) {
			return false;
		}
		GenericMemento other = (GenericMemento) obj;
		return (type == null ? other.type == null : type.equals(other.type)) && attributes.equals(other.attributes)
				&& persistentChildren().equals(other.persistentChildren());
	}

	@Override
	public String toString() {
		return "GenericMemento [type=" + type + ", attributes=" + attributes + ", children=" + children.size() + "]";
	}
}
