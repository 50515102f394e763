package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base Attachment Serializer used for this versions of the packet format
 * 
 * @param <AttachmentType>
 *            The attachment type
 * @param <EmitterType>
 *            The used emitter type
 * @param <ResolverType>
 *            The used resolver type
 * 
 */
public abstract class ClientServerAttachmentBaseSerializer30<AttachmentType extends AbstractNodeAttachment, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends DefaultLogicalOffsetSerializer<AttachmentType, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * 
	 * @param version
	 *            The request version
	 */
	public ClientServerAttachmentBaseSerializer30(Version version) {
		super(version);
	}

	/**
	 * Serializes a Map<String,String> using the ConfidentialString logic
	 * 
	 * @param map
	 *            The map that is to be serialized
	 * @param outputStream
	 *            The target stream
	 * @param emitter
	 *            The emitter instance
	 * @param expectedConfidentialStringType
	 *            The expected confidential string type
	 * @throws IOException
	 *             on write exceptions
	 */
	protected void serializeStringMap(final Map<String, String> map, final DataOutputInterface outputStream,
			final EmitterType emitter, final ConfidentialStringType expectedConfidentialStringType) throws IOException {

		// A null map and an empty map produce the same bytes, so null does not survive a round
		// trip.
		if (map == null) {
			// a null map is written as an empty one
			outputStream.writeInt(0);
		} else {
			outputStream.writeInt(map.size());
			// Each entry is written as key then value, in the map's iteration order. The reader
			// consumes them in the same key-value alternation.
			for (final Map.Entry<String, String> e : map.entrySet()) {
				emitter.emitConfidentialString(outputStream, e.getKey(), expectedConfidentialStringType);
				emitter.emitConfidentialString(outputStream, e.getValue(), expectedConfidentialStringType);
			}
		}
	}

	/**
	 * Reverses the serializeStringMap operation
	 * 
	 * @param inputStream
	 *            The input stream
	 * @param resolver
	 *            The resolver instance
	 * @return The de-serialized String Map
	 * @throws IOException
	 *             on read errors
	 */
	protected Map<String, String> deserializeStringMap(final DataInputInterface inputStream, final ResolverType resolver)
			throws IOException {
		final int size = inputStream.readInt();
		// A negative count can only come from a corrupt or misaligned stream, so reading stops
		// here.
		if (size < 0) {
			throw new IOException("Invalid map size: " + size);
		}
		// Zero entries yield the shared immutable empty map, so callers cannot add to the result.
		if (size == 0) {
			// return an empty immutable map, instead of null.
			return Collections.emptyMap();
		} else {
			// the HashMap grows as the entries are read from the stream
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < size; i++) {
				// Java evaluates arguments left to right, so the key is resolved before the value,
				// matching the write order. With duplicate keys the later value wins and the map
				// ends up smaller than size.
				map.put(resolver.resolveConfidentialString(inputStream), resolver.resolveConfidentialString(inputStream));
			}
			return map;
		}
	}

	/**
	 * Serialize a String[] using the ConfidentialString logic
	 * 
	 * @param list
	 *            The string array that is to be serialized
	 * @param outputStream
	 *            The target stream
	 * @param emitter
	 *            The emitter instance
	 * @param expectedConfidentialStringType
	 *            The expected confidential string type
	 * @throws IOException
	 *             on write exceptions
	 */
	protected void serializeStringArray(final String[] list, final DataOutputInterface outputStream,
			final EmitterType emitter, final ConfidentialStringType expectedConfidentialStringType) throws IOException {
		// A null array is written with length zero, the same as an empty one.
		if (list == null) {
			// a null array is written as an empty one
			outputStream.writeInt(0);
		} else {
			outputStream.writeInt(list.length);
			for (int i = 0; i < list.length; i++) {
				emitter.emitConfidentialString(outputStream, list[i], expectedConfidentialStringType);
			}
		}
	}

	/**
	 * Reverses the serializeStringArray operation
	 * 
	 * @param inputStream
	 *            The input stream
	 * @param resolver
	 *            The resolver instance
	 * @return The de-serialized String array, or null if it was empty
	 * @throws IOException
	 *             on read errors
	 */
	protected String[] deserializeStringArray(final DataInputInterface inputStream, final ResolverType resolver)
			throws IOException {
		int size = inputStream.readInt();
		// A size of zero or less returns null, so both null and empty arrays read back as null. A
		// negative size is not treated as an error here.
		if (size <= 0) {
			return null;
		} else {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				list.add(resolver.resolveConfidentialString(inputStream));
			}
			return list.toArray(new String[list.size()]);
		}
	}

}
