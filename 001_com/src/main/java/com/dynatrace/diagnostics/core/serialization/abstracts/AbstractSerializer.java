package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Base of the serializers: holds the version of the stream format the instance reads and writes.
 */
public abstract class AbstractSerializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext>
		implements Serializer<SerializedType, DeserializedType, EmitterType, ResolverType, EmitContext, ResolveContext> {

	/** Count written in place of a collection size when the collection is null. */
	public static final short NULL_SHORT = -1;

	/**
	 * When set, the {@link #debug} calls write a marker to the stream and check it on reading, so
	 * a reader that is out of step with the writer fails at the first marker. Writer and reader
	 * must both have it set.
	 */
	private static final DebugFlag debugSerialization = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugSerialization", false);

	/** The stream format version this instance reads and writes; null on a registered prototype. */
	protected final Version currentVersion;

	public AbstractSerializer(Version version) {
		this.currentVersion = version;
	}

	public Version getVersion() {
		return currentVersion;
	}

	/**
	 * Reads into an existing object. Only serializers whose objects can be filled in place
	 * override this.
	 */
	public void deserialize(DeserializedType target, DataInputInterface input, ResolverType resolver, ResolveContext context) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " cannot read into an existing object");
	}

	/** Writes the marker of the given class when serialization debugging is on. */
	protected static void debug(DataOutputInterface output, Class<?> marker) throws IOException {
		if (debugSerialization.getValue()) {
			output.writeInt(marker.getName().hashCode());
		}
	}

	/**
	 * Reads the marker written by {@link #debug(DataOutputInterface, Class)} at the same place when
	 * serialization debugging is on.
	 *
	 * @throws IOException if another marker is read
	 */
	protected static void debug(DataInputInterface input, Class<?> marker) throws IOException {
		if (debugSerialization.getValue()) {
			int read = input.readInt();
			if (read != marker.getName().hashCode()) {
				throw new IOException("Stream out of step: expected the marker of " + marker.getName());
			}
		}
	}

	/** Writes the plain marker, without a class of its own, when serialization debugging is on. */
	protected static void debug(DataOutputInterface output) throws IOException {
		debug(output, AbstractSerializer.class);
	}

	/** Reads the plain marker written by {@link #debug(DataOutputInterface)}. */
	protected static void debug(DataInputInterface input) throws IOException {
		debug(input, AbstractSerializer.class);
	}

	/** Whether bit number bit (0 is the lowest) is set in flags. */
	protected static boolean isFlagSet(byte flags, int bit) {
		return FlagUtils.isFlagSet(flags, bit);
	}

	protected static boolean isFlagSet(short flags, int bit) {
		return FlagUtils.isFlagSet(flags, bit);
	}

	protected static boolean isFlagSet(int flags, int bit) {
		return FlagUtils.isFlagSet(flags, bit);
	}

	protected static boolean isFlagSet(long flags, int bit) {
		return FlagUtils.isFlagSet(flags, bit);
	}

	/** Flags with bit number bit (0 is the lowest) set. */
	protected static byte setFlag(byte flags, int bit) {
		return FlagUtils.setFlag(flags, bit);
	}

	protected static short setFlag(short flags, int bit) {
		return FlagUtils.setFlag(flags, bit);
	}

	protected static int setFlag(int flags, int bit) {
		return FlagUtils.setFlag(flags, bit);
	}

	protected static long setFlag(long flags, int bit) {
		return FlagUtils.setFlag(flags, bit);
	}
}
