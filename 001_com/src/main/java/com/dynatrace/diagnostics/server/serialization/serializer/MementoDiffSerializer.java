/*
 * Encodes a MementoDiff as an optional base revision UUID followed by an int-counted list of
 * changes. Each change starts with its element selector, then a one-byte tag naming the change
 * kind, then that kind's payload. A selector is itself an int-counted path of strings, a one-byte
 * tag and a tag-specific payload. The write and read helpers mirror each other step by step, and
 * the numeric tags on both sides must stay in sync.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.memento.diff.AttributeAdd;
import com.dynatrace.diagnostics.sdk.memento.diff.AttributeRemove;
import com.dynatrace.diagnostics.sdk.memento.diff.AttributeReplace;
import com.dynatrace.diagnostics.sdk.memento.diff.AttributeSelector;
import com.dynatrace.diagnostics.sdk.memento.diff.ElementAdd;
import com.dynatrace.diagnostics.sdk.memento.diff.ElementRemove;
import com.dynatrace.diagnostics.sdk.memento.diff.ElementSelector;
import com.dynatrace.diagnostics.sdk.memento.diff.IdElementSelector;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoChange;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.memento.diff.PathOnlySelector;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serializer for {@link MementoDiff}.
 */
public class MementoDiffSerializer<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface > extends DefaultSerializer<MementoDiff, EmitterType, ResolverType> {

	public MementoDiffSerializer(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public void serialize(MementoDiff diff, DataOutputInterface dest, EmitterType emitter) throws IOException {
		writeBaseRevision(diff.getBaseRevision(), dest, emitter);
		writeChanges(diff.getChanges(), dest, emitter);
	}

	/**
	 * A boolean flag precedes the UUID so that a null base revision can be sent; readBaseRevision
	 * turns a false flag back into null.
	 */
	private void writeBaseRevision(UUID baseRevision, DataOutputInterface dest, EmitterType emitter) throws IOException {
		if (baseRevision == null) {
			dest.writeBoolean(false);
		} else {
			dest.writeBoolean(true);
			emitter.emitUUID(dest, baseRevision);
		}
	}

	private void writeChanges(List<? extends MementoChange> changes, DataOutputInterface dest, EmitterType emitter) throws IOException {
		dest.writeInt(changes.size());
		for (MementoChange change : changes) {
			writeChange(change, dest, emitter);
		}
	}

	/**
	 * The change tags written here are 0 element add, 1 element remove, 2 attribute add, 3
	 * attribute replace and 4 attribute remove, and readChange switches on the same numbers. Types
	 * are compared with getClass() rather than instanceof, so a subclass of ElementAdd, for
	 * example, falls through to the exception.
	 */
	private void writeChange(MementoChange change, DataOutputInterface dest, EmitterType emitter) throws IOException {
		writeSelector(dest, emitter, change.getSelector());

		if (change.getClass() == ElementAdd.class) {
			dest.writeByte((byte) 0);
			ElementAdd add = (ElementAdd) change;
			emitter.emitMemento(dest, add.getElementToAdd());
		} else if (change.getClass() == ElementRemove.class) {
			dest.writeByte((byte) 1);
			ElementRemove remove = (ElementRemove) change;
			// An element remove carries a second selector naming the element to remove. It is
			// written in the full selector format, after the change's own selector.
			writeSelector(dest, emitter, remove.getElementToRemoveSelector());
		} else if (change.getClass() == AttributeAdd.class) {
			dest.writeByte((byte) 2);
			AttributeAdd add = (AttributeAdd) change;
			emitter.emitString(dest, add.getAttributeKey());
			emitter.emitString(dest, add.getAttributeValue());
		} else if (change.getClass() == AttributeReplace.class) {
			dest.writeByte((byte) 3);
			AttributeReplace replace = (AttributeReplace) change;
			emitter.emitString(dest, replace.getAttributeKey());
			emitter.emitString(dest, replace.getNewAttributeValue());
		} else if (change.getClass() == AttributeRemove.class) {
			dest.writeByte((byte) 4);
			AttributeRemove remove = (AttributeRemove) change;
			emitter.emitString(dest, remove.getAttributeKey());
		} else {
			throw new IllegalArgumentException("the memento change " + change.getClass() + " is not supported");
		}
	}

	/**
	 * The path is written first, then the selector tag. For example, path [a, b] with element id x
	 * becomes int 2, string a, string b, byte 1, string x. Exact class matching applies here too,
	 * so subclasses of the three selector types are rejected.
	 */
	private void writeSelector(DataOutputInterface dest, EmitterType emitter, ElementSelector selector) throws IOException {
		List<String> path = selector.getPath();
		dest.writeInt(path.size());
		for (String s : path) {
			emitter.emitString(dest, s);
		}
		if (selector.getClass() == PathOnlySelector.class) {
			dest.writeByte((byte) 0);
		} else if (selector.getClass() == IdElementSelector.class) {
			dest.writeByte((byte) 1);
			emitter.emitString(dest, ((IdElementSelector) selector).getElementId());
		} else if (selector.getClass() == AttributeSelector.class) {
			dest.writeByte((byte) 2);
			Map<String, String> attributes = ((AttributeSelector) selector).getAttributes();
			// Attribute pairs are written in the map's iteration order. On read they go into a
			// HashMap, so that order is not kept.
			dest.writeInt(attributes.size());
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				emitter.emitString(dest, attribute.getKey());
				emitter.emitString(dest, attribute.getValue());
			}
		} else {
			throw new IllegalArgumentException("the selector type " + selector.getClass() + " is not supported");
		}
	}

	@Override
	public MementoDiff deserialize(DataInputInterface src, ResolverType resolver) throws IOException {
		UUID baseRevision = readBaseRevision(src, resolver);
		ArrayList<MementoChange> changes = readChanges(src, resolver);
		return new MementoDiff(changes, baseRevision);
	}

	private UUID readBaseRevision(DataInputInterface src, ResolverType resolver) throws IOException {
		if (src.readBoolean()) {
			return resolver.resolveUUID(src);
		} else {
			return null;
		}
	}

	private ArrayList<MementoChange> readChanges(DataInputInterface src, ResolverType resolver) throws IOException {
		int changesCount = src.readInt();

		// The count from the stream is only a capacity hint; the changes are rebuilt in stream
		// order.
		ArrayList<MementoChange> changes = Lists.newArrayListWithExpectedSize(changesCount);
		for (int i = 0; i < changesCount; ++i) {
			changes.add(readChange(src, resolver));
		}
		return changes;
	}

	private MementoChange readChange(DataInputInterface src, ResolverType resolver) throws IOException {
		ElementSelector selector = readSelector(src, resolver);

		// By the time this tag is read, the selector has already been consumed, so an unknown tag
		// throws IllegalArgumentException partway through a change.
		byte type = src.readByte();
		switch(type) {
			case 0:
				return new ElementAdd(selector, resolver.resolveMemento(src));
			case 1:
				return new ElementRemove(selector, readSelector(src, resolver));
			case 2:
				String attributeKey = resolver.resolveString(src);
				String attributeValue = resolver.resolveString(src);
				return new AttributeAdd(selector, attributeKey, attributeValue);
			case 3:
				// attributeKey is declared in case 2 and reused by cases 3 and 4. This compiles
				// because the whole switch body is a single scope, and each case assigns the
				// variable before using it.
				attributeKey = resolver.resolveString(src);
				String newAttributeValue = resolver.resolveString(src);
				return new AttributeReplace(selector, attributeKey, newAttributeValue);
			case 4:
				attributeKey = resolver.resolveString(src);
				return new AttributeRemove(selector, attributeKey);
			default:
				throw new IllegalArgumentException("The memento change with type '" + type + "' is not supported.");
		}
	}

	private ElementSelector readSelector(DataInputInterface src, ResolverType resolver) throws IOException {
		int pathSize = src.readInt();
		List<String> path = Lists.newArrayListWithExpectedSize(pathSize);
		for (int i = 0; i < pathSize; i++) {
			path.add(resolver.resolveString(src));
		}
		byte type = src.readByte();
		switch(type) {
			case 0: return new PathOnlySelector(path);
			case 1: {
				String elementId = resolver.resolveString(src);
				return new IdElementSelector(path, elementId);
			}
			case 2: {
				int numAttributes = src.readInt();
				Map<String, String> attributes = Maps.newHashMapWithExpectedSize(numAttributes);
				for (int i = 0; i < numAttributes; i++) {
					// The key is resolved before the value because Java evaluates method arguments
					// left to right, which matches the key-then-value order written by
					// writeSelector.
					attributes.put(resolver.resolveString(src), resolver.resolveString(src));
				}
				return new AttributeSelector(path, attributes);
			}
			// An unknown selector tag raises IllegalStateException, whereas readChange raises
			// IllegalArgumentException for an unknown change tag.
			default: throw new IllegalStateException("selector type " + type + " is not supported");
		}
	}

	@Override
	public DefaultSerializer<MementoDiff, EmitterType, ResolverType> newInstance(Version forVersion) {
		return new MementoDiffSerializer<EmitterType, ResolverType>(forVersion);
	}
}
