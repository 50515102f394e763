/*
 * Writes and reads the common value types of one stream, with this object acting as both the
 * emitter and the resolver that the serializers it calls get back. Strings, session references and
 * class inheritances go through optional per-stream caches. The first time a value appears, its
 * reference number is written, then the full value; after that only the number is written. The
 * reader rebuilds the same numbering by storing values in the order it reads them. Plain values
 * such as UUIDs, versions, bit sets and numbers are written field by field. Other types go to
 * serializers looked up once in the factory for the stream's version and kept in fields. Each type
 * marks null in its own way: a presence boolean, a count of -1, a tag byte or the reference -1.
 * Every emit call must therefore be matched by its resolve call, in the same order.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.KeyedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import com.dynatrace.diagnostics.core.sampling.HotspotMethodInfo;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaAnnotation;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.core.AbstractLabeledObject;

/**
 * The emitter and resolver of the common types for one stream. It is its own emitter and
 * resolver: the serializers it hands objects to get this object back for the parts they do not
 * write themselves. Objects of a kind that has a registered {@link SerializationCache} are written
 * once and then as their reference number; writer and reader must register the same caches.
 */
public abstract class CommonCachedSerializers<EmitterType extends EmitterInterface, ResolverType extends ResolverInterface>
		extends AbstractCachedSerializers<EmitterType, ResolverType> implements CommonEmitterInterface, CommonResolverInterface {

	/** Reference written for a null object. */
	private static final int NULL_REFERENCE = -1;

	/** Reference written before an object that is written in full and not kept in the cache. */
	private static final int INLINE_REFERENCE = -2;

	/**
	 * Tag byte that emitNumber writes before a number to name the boxed type that follows;
	 * resolveNumber switches on the same values, so writer and reader must agree on every tag.
	 */
	private static final byte NUMBER_NULL = 0;
	private static final byte NUMBER_BYTE = 1;
	private static final byte NUMBER_SHORT = 2;
	private static final byte NUMBER_INTEGER = 3;
	private static final byte NUMBER_LONG = 4;
	private static final byte NUMBER_FLOAT = 5;
	private static final byte NUMBER_DOUBLE = 6;
	private static final byte NUMBER_BIG_INTEGER = 7;
	private static final byte NUMBER_BIG_DECIMAL = 8;

	/** This object as the emitter of the stream. */
	protected final EmitterType emitter;

	/** This object as the resolver of the stream. */
	protected final ResolverType resolver;

	/**
	 * Null until registerCache takes a cache of type StringCache; while null, emitString and
	 * resolveString use the direct string format without a reference in front.
	 */
	private SerializationCache<String, ?, ?> stringCache;

	/**
	 * Null until registerCache takes a SessionReferenceCache; while null, emitCachedObject writes
	 * each session reference in full after the inline marker.
	 */
	private SerializationCache<SessionReference, ?, ?> sessionReferenceCache;

	/**
	 * Null until registerCache takes a ClassInheritanceCache; it also decides the width (short or
	 * int) of the references written for class inheritances.
	 */
	private SerializationCache<ClassInheritance, ?, ?> classInheritanceCache;

	/**
	 * Looked up in the factory on the first class inheritance written or read, then kept; the
	 * version passed is final, so the kept serializer always matches the stream.
	 */
	private DefaultSerializerInterface<ClassInheritance, EmitterType, ResolverType> classInheritanceSerializer;

	/**
	 * Filled by getTaskResultSerializer on first use.
	 */
	private DefaultSerializerInterface<TaskResult, EmitterType, ResolverType> taskResultSerializer;

	/**
	 * Filled by getSessionReferenceSerializer on first use.
	 */
	private DefaultSerializerInterface<SessionReference, EmitterType, ResolverType> sessionReferenceSerializer;

	/**
	 * The casts of this to EmitterType and ResolverType are unchecked; they only hold if the
	 * concrete subclass implements both types itself, because every serializer call below passes
	 * these fields.
	 */
	@SuppressWarnings("unchecked")
	protected CommonCachedSerializers(CommonSerializationFactory<EmitterType, ResolverType> factory, Version version) {
		super(factory, version);
		this.emitter = (EmitterType) this;
		this.resolver = (ResolverType) this;
	}

	@Override
	public EmitterType getEmitter() {
		return emitter;
	}

	@Override
	public ResolverType getResolver() {
		return resolver;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean registerCache(SerializationCache<?, ?, ?> cache) {
		// The superclass is offered the cache first, following the rule that each level checks its
		// parent before its own kinds; the parent here takes none and returns false.
		if (super.registerCache(cache)) {
			return true;
		}
		// A later cache of the same kind replaces the earlier one in its field. Kinds not listed
		// return false, so the caller learns the cache was not taken.
		switch (cache.getCacheType()) {
		case StringCache:
			stringCache = (SerializationCache<String, ?, ?>) cache;
			return true;
		case SessionReferenceCache:
			sessionReferenceCache = (SerializationCache<SessionReference, ?, ?>) cache;
			return true;
		case ClassInheritanceCache:
			classInheritanceCache = (SerializationCache<ClassInheritance, ?, ?>) cache;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Ids of the extension points plug-ins contribute serializers to; subclasses append theirs.
	 * The common types have none.
	 */
	protected String[] getExtensionPointIds() {
		// Null, not an empty array, stands for no extension points here.
		return null;
	}

	/**
	 * Adds the ids of the extension points plug-ins contribute caches to; subclasses add theirs
	 * after calling this. The common types have none.
	 */
	protected List<String> getPluginCacheExtensionPointIDs(List<String> extensionPointList) {
		return extensionPointList;
	}

	// ---- cached objects

	/** Writes an object once per stream, then as its reference number, through the cache. */
	protected <T> void emitCachedObject(T object, DefaultSerializerInterface<T, ? super EmitterType, ?> serializer, SerializationCache<T, ?, ?> cache,
			EmitterType emitter, DataOutputInterface output) throws IOException {
		emitCachedObject(object, serializer, cache, emitter, output, null);
	}

	/**
	 * Writes an object once per stream, then as its reference number, through the cache. Without
	 * a cache, or when it is full, the object is written in full. A keyed serializer's key precedes
	 * an object the cache numbers.
	 */
	@SuppressWarnings("unchecked")
	protected <T, EmitContext> void emitCachedObject(T object, SerializerInterface<T, ?, ? super EmitterType, ?, EmitContext, ?> serializer,
			SerializationCache<T, ?, ?> cache, EmitterType emitter, DataOutputInterface output, EmitContext context) throws IOException {
		// Null is written as the reference -1 and no object data follows, even when there is no
		// cache; without a cache the reference is always an int.
		if (object == null) {
			writeReference(output, cache, NULL_REFERENCE);
			return;
		}
		// Without a cache nothing is remembered: every object costs the int marker -2 plus its
		// full data, and the reader reads it the same way without storing it.
		if (cache == null) {
			writeReference(output, cache, INLINE_REFERENCE);
			serializer.serialize(object, output, emitter, context);
			return;
		}
		// A non-negative number means this object was already written on this stream, so the
		// reader already holds it and only the number is needed.
		int reference = cache.getEmitReference(object);
		if (reference >= 0) {
			writeReference(output, cache, reference);
			return;
		}
		// addEmitted gives the new object its number; a negative result means the cache took no
		// more, so -2 is written instead and the reader will not store the object either.
		reference = cache.addEmitted(object);
		writeReference(output, cache, reference >= 0 ? reference : INLINE_REFERENCE);
		// Only a numbered object carries the key, because the reader only reads a key for a new
		// number; an inline object has none, which keeps both sides in step.
		if (reference >= 0 && serializer instanceof KeyedSerializerInterface) {
			((KeyedSerializerInterface<T, ? super EmitterType, ?>) serializer).serializeKey(object, output, emitter);
		}
		// The object was added to the cache before this call, so any cached objects written while
		// serializing it get higher numbers than it does.
		serializer.serialize(object, output, emitter, context);
	}

	/** Reads what {@link #emitCachedObject(Object, DefaultSerializerInterface, SerializationCache, EmitterInterface, DataOutputInterface)} wrote. */
	protected <T> T resolveCachedObject(DefaultSerializerInterface<?, ?, ? super ResolverType> serializer, SerializationCache<T, ?, ?> cache,
			ResolverType resolver, DataInputInterface input) throws IOException {
		return resolveCachedObject(serializer, cache, resolver, input, null);
	}

	/**
	 * Reads what emitCachedObject wrote. An object read for the first time is kept under the next
	 * reference number; where the cache makes the empty object (from a keyed serializer's key), the
	 * serializer fills it in place.
	 */
	@SuppressWarnings("unchecked")
	protected <T, ResolveContext> T resolveCachedObject(SerializerInterface<?, ?, ?, ? super ResolverType, ?, ResolveContext> serializer,
			SerializationCache<T, ?, ?> cache, ResolverType resolver, DataInputInterface input, ResolveContext context) throws IOException {
		// The reference is read in the width of this side's cache, so both sides must have the
		// same cache kind registered with the same reference type.
		int reference = readReference(input, cache);
		if (reference == NULL_REFERENCE) {
			return null;
		}
		// An inline object is read whole and not stored, matching the writer, which gave it no
		// number.
		if (reference == INLINE_REFERENCE) {
			return (T) serializer.deserialize(input, resolver, context);
		}
		// Any other negative value, or a number when this side has no cache, means the stream is
		// out of step with the writer.
		if (reference < 0 || cache == null) {
			throw new IOException("Invalid cache reference " + reference);
		}
		// A number already resolved is a repeat occurrence; the writer wrote no data after it.
		T object = cache.getResolved(reference);
		if (object != null) {
			return object;
		}
		// A new number must be exactly the next one in sequence, because the writer numbers
		// objects in the order it writes them. Example: after references 0 and 1 have been
		// resolved, a new reference must be 2; a 5 means entries were skipped and fails here.
		if (reference != cache.getNextResolveReference()) {
			throw new IOException("Cache reference " + reference + " out of step, expected " + cache.getNextResolveReference());
		}
		// The key is read only for keyed serializers, mirroring the writer, which wrote it only
		// for those and only for a numbered object.
		Object key = serializer instanceof KeyedSerializerInterface
				? ((KeyedSerializerInterface<?, ?, ? super ResolverType>) serializer).deserializeKey(input, resolver) : null;
		// The cache may build an empty entry from the key; if it returns null, the serializer
		// builds the object itself below.
		T entry = cache.createNewEntry(key);
		// The entry is stored before it is filled. This matches the writer, which added the object
		// before serializing it. It also means that references read while the entry is being
		// filled resolve to it, and nested new objects take the numbers after it.
		if (entry != null && serializer instanceof AbstractSerializer) {
			cache.addResolved(entry);
			((AbstractSerializer<?, T, ?, ResolverType, ?, ResolveContext>) serializer).deserialize(entry, input, resolver, context);
			return entry;
		}
		// Here the serializer builds the object, and it is stored under its number only after it
		// has been read.
		object = (T) serializer.deserialize(input, resolver, context);
		cache.addResolved(object);
		return object;
	}

	/**
	 * Writes an object to a pool file and only its reference (0 for null) to the stream, in the
	 * given width.
	 */
	protected <T> void emitFileCachedObject(T object, PoolFileWriterSimple<T> writer, SerializationCache.ReferenceType referenceType,
			DataOutputInterface output) throws IOException {
		// The pool writer gives the reference. In SHORT width the cast keeps only the low 16 bits,
		// so the pool's references must fit a short for the reader to get them back.
		int reference = writer.emit(object).asInt();
		if (referenceType == SerializationCache.ReferenceType.SHORT) {
			output.writeShort((short) reference);
		} else {
			output.writeInt(reference);
		}
	}

	/**
	 * Reads what {@link #emitFileCachedObject} wrote: the reference from the stream, the object
	 * from the pool file. The given FileReference is reused for the look-up.
	 */
	protected <T> T resolveFileCachedObject(PoolReadingInterface<T> reader, SerializationCache.ReferenceType referenceType,
			FileReference fileReference, DataInputInterface input) throws IOException {
		// A short reference is sign-extended to int; 0 stands for null and no pool lookup is made.
		int reference = referenceType == SerializationCache.ReferenceType.SHORT ? input.readShort() : input.readInt();
		if (reference == 0) {
			return null;
		}
		// The caller's FileReference is overwritten on each call, so it cannot be held on to
		// across reads.
		fileReference.setInt(reference);
		return reader.resolve(fileReference);
	}

	private static void writeReference(DataOutputInterface output, SerializationCache<?, ?, ?> cache, int reference) throws IOException {
		// The width comes from the cache; with no cache it is always an int. Writer and reader
		// must therefore agree on whether a cache is present, not only on its kind.
		if (cache != null && cache.getReferenceType() == SerializationCache.ReferenceType.SHORT) {
			output.writeShort((short) reference);
		} else {
			output.writeInt(reference);
		}
	}

	private static int readReference(DataInputInterface input, SerializationCache<?, ?, ?> cache) throws IOException {
		if (cache != null && cache.getReferenceType() == SerializationCache.ReferenceType.SHORT) {
			return input.readShort();
		}
		return input.readInt();
	}

	// ---- class inheritance

	@Override
	public void emitClassInheritance(DataOutputInterface output, ClassInheritance classInheritance) throws IOException {
		// Looked up lazily here and in resolveClassInheritance, so whichever direction is used
		// first fills the shared field.
		if (classInheritanceSerializer == null) {
			classInheritanceSerializer = factory.getDefaultSerializer(ClassInheritance.class, currentVersion);
		}
		emitCachedObject(classInheritance, classInheritanceSerializer, classInheritanceCache, emitter, output);
	}

	@Override
	public ClassInheritance resolveClassInheritance(DataInputInterface input) throws IOException {
		if (classInheritanceSerializer == null) {
			classInheritanceSerializer = factory.getDefaultSerializer(ClassInheritance.class, currentVersion);
		}
		return resolveCachedObject(classInheritanceSerializer, classInheritanceCache, resolver, input);
	}

	// ---- strings

	@Override
	public void emitString(DataOutputInterface output, String value) throws IOException {
		// Without a string cache, strings go out in the direct format with no reference prefix, so
		// both sides must either have a string cache or both lack one.
		if (stringCache == null) {
			emitStringDirect(output, value);
			return;
		}
		if (value == null) {
			writeReference(output, stringCache, NULL_REFERENCE);
			return;
		}
		// Example: writing "a", "b", "a" with an empty cache gives reference 0 plus "a", reference
		// 1 plus "b", then reference 0 alone.
		int reference = stringCache.getEmitReference(value);
		if (reference >= 0) {
			writeReference(output, stringCache, reference);
			return;
		}
		// Same rule as emitCachedObject: when the cache takes no more strings, the inline marker
		// -2 is followed by the text, and the reader does not store it.
		reference = stringCache.addEmitted(value);
		writeReference(output, stringCache, reference >= 0 ? reference : INLINE_REFERENCE);
		emitStringDirect(output, value);
	}

	@Override
	public String resolveString(DataInputInterface input) throws IOException {
		if (stringCache == null) {
			return resolveStringDirect(input);
		}
		int reference = readReference(input, stringCache);
		if (reference == NULL_REFERENCE) {
			return null;
		}
		if (reference == INLINE_REFERENCE) {
			return resolveStringDirect(input);
		}
		// A reference already read before is a repeat, and no text follows it in the stream.
		String value = stringCache.getResolved(reference);
		if (value != null) {
			return value;
		}
		// A new string must take the next number in order; a gap means writer and reader caches
		// diverged.
		if (reference != stringCache.getNextResolveReference()) {
			throw new IOException("String reference " + reference + " out of step, expected " + stringCache.getNextResolveReference());
		}
		// The text is stored under its number only after it has been read, which matches the
		// writer's order for a single string.
		value = resolveStringDirect(input);
		stringCache.addResolved(value);
		return value;
	}

	@Override
	public void emitStringDirect(DataOutputInterface output, String value) throws IOException {
		// The direct format bypasses the string cache entirely, so strings written this way are
		// never numbered or shared.
		DataIOUtil.writeString(output, value);
	}

	@Override
	public String resolveStringDirect(DataInputInterface input) throws IOException {
		return DataIOUtil.readString(input);
	}

	@Override
	public void emitStrings(DataOutputInterface output, Collection<String> strings) throws IOException {
		// A null collection is written as the count -1, while an empty one is written as 0, so the
		// reader can tell null from empty.
		if (strings == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(strings.size());
		for (String s : strings) {
			// Each element goes through the string cache, so repeated elements cost only their
			// reference after the first.
			emitString(output, s);
		}
	}

	@Override
	public List<String> resolveStrings(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		// The count read from the stream is used as the initial capacity of the list.
		List<String> strings = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			strings.add(resolveString(input));
		}
		return strings;
	}

	@Override
	public void emitStringArray(DataOutputInterface output, String[] strings) throws IOException {
		if (strings == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(strings.length);
		for (String s : strings) {
			emitString(output, s);
		}
	}

	@Override
	public String[] resolveStringArray(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		// A count of 0 gives an empty array; only -1 or any other negative count gives null.
		String[] strings = new String[size];
		for (int i = 0; i < size; i++) {
			strings[i] = resolveString(input);
		}
		return strings;
	}

	@Override
	public void emitStringMap(DataOutputInterface output, Map<String, String> map) throws IOException {
		if (map == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			emitString(output, entry.getKey());
			emitString(output, entry.getValue());
		}
	}

	@Override
	public Map<String, String> resolveStringMap(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		// LinkedHashMap keeps the entries in the order they were written, so the map iterates as
		// the writer's did.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < size; i++) {
			// Reading the key into its own variable first keeps the key-then-value order the
			// writer used.
			String key = resolveString(input);
			map.put(key, resolveString(input));
		}
		return map;
	}

	@Override
	public void emitProperties(DataOutputInterface output, Properties properties) throws IOException {
		if (properties == null) {
			output.writeInt(-1);
			return;
		}
		// stringPropertyNames also returns keys from the defaults whose key and value are both
		// strings; the reader sets them as plain properties, so defaults come back as ordinary
		// entries.
		Collection<String> names = properties.stringPropertyNames();
		output.writeInt(names.size());
		for (String key : names) {
			emitString(output, key);
			emitString(output, properties.getProperty(key));
		}
	}

	@Override
	public Properties resolveProperties(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		Properties properties = new Properties();
		for (int i = 0; i < size; i++) {
			String key = resolveString(input);
			properties.setProperty(key, resolveString(input));
		}
		return properties;
	}

	// ---- values

	@Override
	public void emitUUID(DataOutputInterface output, UUID uuid) throws IOException {
		// A non-null UUID takes 17 bytes: the presence flag and two longs, most significant first.
		output.writeBoolean(uuid != null);
		if (uuid != null) {
			output.writeLong(uuid.getMostSignificantBits());
			output.writeLong(uuid.getLeastSignificantBits());
		}
	}

	@Override
	public UUID resolveUUID(DataInputInterface input) throws IOException {
		if (!input.readBoolean()) {
			return null;
		}
		// The most significant half is read first into a local, matching the writer's order.
		long most = input.readLong();
		return new UUID(most, input.readLong());
	}

	@Override
	public void emitVersion(DataOutputInterface output, Version version) throws IOException {
		output.writeBoolean(version != null);
		if (version != null) {
			// Four ints in a fixed order: major, minor, revision and build number.
			output.writeInt(version.getMajor());
			output.writeInt(version.getMinor());
			output.writeInt(version.getRevision());
			output.writeInt(version.getBuildNumber());
		}
	}

	@Override
	public Version resolveVersion(DataInputInterface input) throws IOException {
		if (!input.readBoolean()) {
			return null;
		}
		int major = input.readInt();
		int minor = input.readInt();
		int revision = input.readInt();
		return new Version(major, minor, revision, input.readInt());
	}

	@Override
	public void emitBitSet(DataOutputInterface output, BitSet bitSet) throws IOException {
		if (bitSet == null) {
			output.writeInt(-1);
			return;
		}
		// toLongArray drops trailing zero words, so an empty BitSet writes the count 0 and comes
		// back empty rather than null. Example: bits 0 and 65 set give two words, 1 and 2.
		long[] words = bitSet.toLongArray();
		output.writeInt(words.length);
		for (long word : words) {
			output.writeLong(word);
		}
	}

	@Override
	public BitSet resolveBitSet(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		long[] words = new long[size];
		for (int i = 0; i < size; i++) {
			words[i] = input.readLong();
		}
		return BitSet.valueOf(words);
	}

	@Override
	public void emitNumber(DataOutputInterface output, Number number) throws IOException {
		// The checks run from the most specific type down. BigInteger and BigDecimal are written
		// as decimal text, so they keep their full precision. Any other Number, Double included,
		// falls to the last branch and comes back as a Double; an AtomicLong, for example, is read
		// back as a Double.
		if (number == null) {
			output.writeByte(NUMBER_NULL);
		} else if (number instanceof Byte) {
			output.writeByte(NUMBER_BYTE);
			output.writeByte(number.byteValue());
		} else if (number instanceof Short) {
			output.writeByte(NUMBER_SHORT);
			output.writeShort(number.shortValue());
		} else if (number instanceof Integer) {
			output.writeByte(NUMBER_INTEGER);
			output.writeInt(number.intValue());
		} else if (number instanceof Long) {
			output.writeByte(NUMBER_LONG);
			output.writeLong(number.longValue());
		} else if (number instanceof Float) {
			output.writeByte(NUMBER_FLOAT);
			output.writeFloat(number.floatValue());
		} else if (number instanceof BigInteger) {
			output.writeByte(NUMBER_BIG_INTEGER);
			// The direct string format is used here, so number text never enters the string cache.
			emitStringDirect(output, number.toString());
		} else if (number instanceof BigDecimal) {
			output.writeByte(NUMBER_BIG_DECIMAL);
			emitStringDirect(output, number.toString());
		} else {
			output.writeByte(NUMBER_DOUBLE);
			output.writeDouble(number.doubleValue());
		}
	}

	@Override
	public Number resolveNumber(DataInputInterface input) throws IOException {
		// The tag decides how many bytes follow; a tag outside 0 to 8 fails with an IOException
		// rather than reading further.
		byte type = input.readByte();
		switch (type) {
		case NUMBER_NULL:
			return null;
		case NUMBER_BYTE:
			return Byte.valueOf(input.readByte());
		case NUMBER_SHORT:
			return Short.valueOf(input.readShort());
		case NUMBER_INTEGER:
			return Integer.valueOf(input.readInt());
		case NUMBER_LONG:
			return Long.valueOf(input.readLong());
		case NUMBER_FLOAT:
			return Float.valueOf(input.readFloat());
		case NUMBER_DOUBLE:
			return Double.valueOf(input.readDouble());
		case NUMBER_BIG_INTEGER:
			return new BigInteger(resolveStringDirect(input));
		case NUMBER_BIG_DECIMAL:
			return new BigDecimal(resolveStringDirect(input));
		default:
			throw new IOException("Unknown number type " + type);
		}
	}

	/** Writes the path of the file, not its content. */
	@Override
	public void emitFile(DataOutputInterface output, File file) throws IOException {
		// The path goes through the string cache, so a repeated path costs only its reference
		// after the first.
		emitString(output, file == null ? null : file.getPath());
	}

	@Override
	public File resolveFile(DataInputInterface input) throws IOException {
		String path = resolveString(input);
		return path == null ? null : new File(path);
	}

	@Override
	public void emitStatCounter(DataOutputInterface output, StatCounter counter) throws IOException {
		// Five doubles and then the int count follow the flag, in the order readStatCounter reads
		// them back.
		output.writeBoolean(counter != null);
		if (counter != null) {
			output.writeDouble(counter.getFirst());
			output.writeDouble(counter.getLast());
			output.writeDouble(counter.getSum());
			output.writeDouble(counter.getMin());
			output.writeDouble(counter.getMax());
			output.writeInt(counter.getCount());
		}
	}

	@Override
	public StatCounter resolveStatCounter(DataInputInterface input) throws IOException {
		if (!input.readBoolean()) {
			return null;
		}
		StatCounter counter = new StatCounter();
		readStatCounter(input, counter);
		return counter;
	}

	@Override
	public void resolveStatCounter(DataInputInterface input, StatCounter counter) throws IOException {
		// A false flag resets the given counter instead of leaving its old values, so the target
		// always reflects what was written.
		if (input.readBoolean()) {
			readStatCounter(input, counter);
		} else {
			counter.reset();
		}
	}

	private static void readStatCounter(DataInputInterface input, StatCounter counter) throws IOException {
		// The values are read into locals in stream order before update is called, because the
		// argument order to update need not match the stream order.
		double first = input.readDouble();
		double last = input.readDouble();
		double sum = input.readDouble();
		double min = input.readDouble();
		double max = input.readDouble();
		counter.update(first, last, sum, min, max, input.readInt());
	}

	// ---- mementos and stateful objects

	/** Writes type, version, attributes and, recursively, the children of the memento. */
	@Override
	public void emitMemento(DataOutputInterface output, MementoInterface memento) throws IOException {
		// A memento is written depth first: its own fields, then a child count, then each child
		// through a recursive call.
		output.writeBoolean(memento != null);
		if (memento == null) {
			return;
		}
		emitString(output, memento.getType());
		emitVersion(output, memento.getVersion());
		output.writeBoolean(memento.isVolatile());
		emitStringMap(output, memento.getAttributes());
		MementoInterface[] children = memento.getChildren();
		// A null children array is written as the count 0, so the reader returns a memento with no
		// children rather than null ones.
		output.writeInt(children == null ? 0 : children.length);
		if (children != null) {
			for (MementoInterface child : children) {
				emitMemento(output, child);
			}
		}
	}

	@Override
	public MementoInterface resolveMemento(DataInputInterface input) throws IOException {
		if (!input.readBoolean()) {
			return null;
		}
		String type = resolveString(input);
		Version version = resolveVersion(input);
		GenericMemento memento = new GenericMemento(type, version);
		memento.setVolatile(input.readBoolean());
		Map<String, String> attributes = resolveStringMap(input);
		// Null attributes leave whatever attributes GenericMemento starts with instead of setting
		// a map.
		if (attributes != null) {
			memento.setAttributes(attributes);
		}
		int children = input.readInt();
		// Children are added in the order written, each read by a recursive call.
		for (int i = 0; i < children; i++) {
			memento.addChild(resolveMemento(input));
		}
		return memento;
	}

	/** Writes the state of the object as its memento. */
	@Override
	public void emitStatefulObject(DataOutputInterface output, StatefulObjectInterface object) throws IOException {
		// The object's state is captured as a memento first, and the memento is what goes to the
		// stream.
		emitMemento(output, object == null ? null : MementoBuilder.saveState(object));
	}

	@Override
	public <T extends StatefulObjectInterface> T resolveStatefulObject(DataInputInterface input, T object) throws IOException {
		MementoInterface memento = resolveMemento(input);
		// If null was written, null is returned and the given object is left as it was; callers
		// then get null, not their object.
		if (memento == null) {
			return null;
		}
		StatefulObjectBuilder.restoreState(memento, object);
		return object;
	}

	@Override
	public void emitStatefulObjects(DataOutputInterface output, Collection<? extends StatefulObjectInterface> objects) throws IOException {
		if (objects == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(objects.size());
		for (StatefulObjectInterface object : objects) {
			emitStatefulObject(output, object);
		}
	}

	@Override
	public <T extends StatefulObjectInterface> List<T> resolveStatefulObjects(DataInputInterface input, StatefulObjectFactory<? extends T> factory) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		List<T> objects = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			// The factory makes a fresh object for each entry, and its state is restored from the
			// memento read.
			objects.add(resolveStatefulObject(input, factory.createStatefulObject()));
		}
		return objects;
	}

	// ---- types with registered serializers

	@Override
	public void emitTaskResult(DataOutputInterface output, TaskResult result) throws IOException {
		// TaskResult has its own presence flag, so its serializer only ever sees non-null results.
		output.writeBoolean(result != null);
		if (result != null) {
			getTaskResultSerializer().serialize(result, output, emitter);
		}
	}

	@Override
	public TaskResult resolveTaskResult(DataInputInterface input) throws IOException {
		if (!input.readBoolean()) {
			return null;
		}
		return getTaskResultSerializer().deserialize(input, resolver);
	}

	private DefaultSerializerInterface<TaskResult, EmitterType, ResolverType> getTaskResultSerializer() {
		if (taskResultSerializer == null) {
			taskResultSerializer = factory.getDefaultSerializer(TaskResult.class, currentVersion);
		}
		return taskResultSerializer;
	}

	@Override
	public void emitSessionReference(DataOutputInterface output, SessionReference reference) throws IOException {
		// Session references use the cached path, so a reference repeated on one stream costs only
		// its number.
		emitCachedObject(reference, getSessionReferenceSerializer(), sessionReferenceCache, emitter, output);
	}

	@Override
	public SessionReference resolveSessionReference(DataInputInterface input) throws IOException {
		return resolveCachedObject(getSessionReferenceSerializer(), sessionReferenceCache, resolver, input);
	}

	@Override
	public void emitSessionReferences(DataOutputInterface output, Collection<? extends SessionReference> references) throws IOException {
		if (references == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(references.size());
		for (SessionReference reference : references) {
			emitSessionReference(output, reference);
		}
	}

	@Override
	public List<SessionReference> resolveSessionReferences(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		List<SessionReference> references = new ArrayList<SessionReference>(size);
		for (int i = 0; i < size; i++) {
			references.add(resolveSessionReference(input));
		}
		return references;
	}

	@Override
	public void resolveSessionReferences(DataInputInterface input, Collection<SessionReference> references) throws IOException {
		// Entries are appended to the caller's collection, which is not cleared first. A negative
		// count reads nothing and leaves the collection unchanged, where the other overload would
		// return null.
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			references.add(resolveSessionReference(input));
		}
	}

	private DefaultSerializerInterface<SessionReference, EmitterType, ResolverType> getSessionReferenceSerializer() {
		if (sessionReferenceSerializer == null) {
			sessionReferenceSerializer = factory.getDefaultSerializer(SessionReference.class, currentVersion);
		}
		return sessionReferenceSerializer;
	}

	private DefaultSerializerInterface<AgentGroupReference, EmitterType, ResolverType> agentGroupReferenceSerializer;

	@Override
	public AgentGroupReference resolveAgentGroupReference(DataInputInterface input) throws IOException {
		// No presence flag is written for agent group references, unlike task results; any null
		// handling lies with the serializer looked up here.
		if (agentGroupReferenceSerializer == null) {
			agentGroupReferenceSerializer = factory.getDefaultSerializer(AgentGroupReference.class, currentVersion);
		}
		return agentGroupReferenceSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitAgentGroupReference(DataOutputInterface output, AgentGroupReference agentGroupReference) throws IOException {
		if (agentGroupReferenceSerializer == null) {
			agentGroupReferenceSerializer = factory.getDefaultSerializer(AgentGroupReference.class, currentVersion);
		}
		agentGroupReferenceSerializer.serialize(agentGroupReference, output, emitter);
	}

	private DefaultSerializerInterface<AgentMappingReference, EmitterType, ResolverType> agentMappingReferenceSerializer;

	@Override
	public AgentMappingReference resolveAgentMappingReference(DataInputInterface input) throws IOException {
		if (agentMappingReferenceSerializer == null) {
			agentMappingReferenceSerializer = factory.getDefaultSerializer(AgentMappingReference.class, currentVersion);
		}
		return agentMappingReferenceSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitAgentMappingReference(DataOutputInterface output, AgentMappingReference agentMappingReference) throws IOException {
		// Same lazy lookup as the resolve side; both directions share the one field.
		if (agentMappingReferenceSerializer == null) {
			agentMappingReferenceSerializer = factory.getDefaultSerializer(AgentMappingReference.class, currentVersion);
		}
		agentMappingReferenceSerializer.serialize(agentMappingReference, output, emitter);
	}

	private DefaultSerializerInterface<ConnectionStatusResponse, EmitterType, ResolverType> connectionStatusResponseSerializer;

	@Override
	public ConnectionStatusResponse resolveConnectionStatusResponse(DataInputInterface input) throws IOException {
		if (connectionStatusResponseSerializer == null) {
			connectionStatusResponseSerializer = factory.getDefaultSerializer(ConnectionStatusResponse.class, currentVersion);
		}
		return connectionStatusResponseSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitConnectionStatusResponse(DataOutputInterface output, ConnectionStatusResponse connectionStatusResponse) throws IOException {
		if (connectionStatusResponseSerializer == null) {
			connectionStatusResponseSerializer = factory.getDefaultSerializer(ConnectionStatusResponse.class, currentVersion);
		}
		connectionStatusResponseSerializer.serialize(connectionStatusResponse, output, emitter);
	}

	private DefaultSerializerInterface<PlatformInformation, EmitterType, ResolverType> platformInformationSerializer;

	@Override
	public PlatformInformation resolvePlatformInformation(DataInputInterface input) throws IOException {
		if (platformInformationSerializer == null) {
			platformInformationSerializer = factory.getDefaultSerializer(PlatformInformation.class, currentVersion);
		}
		return platformInformationSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitPlatformInformation(DataOutputInterface output, PlatformInformation platformInformation) throws IOException {
		if (platformInformationSerializer == null) {
			platformInformationSerializer = factory.getDefaultSerializer(PlatformInformation.class, currentVersion);
		}
		platformInformationSerializer.serialize(platformInformation, output, emitter);
	}

	private DefaultSerializerInterface<MetaMethod, EmitterType, ResolverType> metaMethodSerializer;

	@Override
	public MetaMethod resolveMetaMethod(DataInputInterface input) throws IOException {
		if (metaMethodSerializer == null) {
			metaMethodSerializer = factory.getDefaultSerializer(MetaMethod.class, currentVersion);
		}
		return metaMethodSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitMetaMethod(DataOutputInterface output, MetaMethod metaMethod) throws IOException {
		if (metaMethodSerializer == null) {
			metaMethodSerializer = factory.getDefaultSerializer(MetaMethod.class, currentVersion);
		}
		metaMethodSerializer.serialize(metaMethod, output, emitter);
	}

	private DefaultSerializerInterface<AgentInfo, EmitterType, ResolverType> agentInfoSerializer;

	/**
	 * Each getter below looks up its serializer once and keeps it. The version is final, so a kept
	 * serializer always matches this stream.
	 */
	private DefaultSerializerInterface<AgentInfo, EmitterType, ResolverType> getAgentInfoSerializer() {
		if (agentInfoSerializer == null) {
			agentInfoSerializer = factory.getDefaultSerializer(AgentInfo.class, currentVersion);
		}
		return agentInfoSerializer;
	}

	private DefaultSerializerInterface<GlobalAgentIdentifier, EmitterType, ResolverType> globalAgentIdentifierSerializer;

	private DefaultSerializerInterface<GlobalAgentIdentifier, EmitterType, ResolverType> getGlobalAgentIdentifierSerializer() {
		if (globalAgentIdentifierSerializer == null) {
			globalAgentIdentifierSerializer = factory.getDefaultSerializer(GlobalAgentIdentifier.class, currentVersion);
		}
		return globalAgentIdentifierSerializer;
	}

	private DefaultSerializerInterface<HotspotMethodInfo, EmitterType, ResolverType> hotspotMethodInfoSerializer;

	private DefaultSerializerInterface<HotspotMethodInfo, EmitterType, ResolverType> getHotspotMethodInfoSerializer() {
		if (hotspotMethodInfoSerializer == null) {
			hotspotMethodInfoSerializer = factory.getDefaultSerializer(HotspotMethodInfo.class, currentVersion);
		}
		return hotspotMethodInfoSerializer;
	}

	private DefaultSerializerInterface<MetaAnnotation, EmitterType, ResolverType> metaAnnotationSerializer;

	private DefaultSerializerInterface<MetaAnnotation, EmitterType, ResolverType> getMetaAnnotationSerializer() {
		if (metaAnnotationSerializer == null) {
			metaAnnotationSerializer = factory.getDefaultSerializer(MetaAnnotation.class, currentVersion);
		}
		return metaAnnotationSerializer;
	}

	private DefaultSerializerInterface<MetaClassBrowserInfo, EmitterType, ResolverType> metaClassBrowserInfoSerializer;

	private DefaultSerializerInterface<MetaClassBrowserInfo, EmitterType, ResolverType> getMetaClassBrowserInfoSerializer() {
		if (metaClassBrowserInfoSerializer == null) {
			metaClassBrowserInfoSerializer = factory.getDefaultSerializer(MetaClassBrowserInfo.class, currentVersion);
		}
		return metaClassBrowserInfoSerializer;
	}

	private DefaultSerializerInterface<StoredSessionMetaData, EmitterType, ResolverType> storedSessionMetaDataSerializer;

	private DefaultSerializerInterface<StoredSessionMetaData, EmitterType, ResolverType> getStoredSessionMetaDataSerializer() {
		if (storedSessionMetaDataSerializer == null) {
			storedSessionMetaDataSerializer = factory.getDefaultSerializer(StoredSessionMetaData.class, currentVersion);
		}
		return storedSessionMetaDataSerializer;
	}

	private DefaultSerializerInterface<AbstractLabeledObject, EmitterType, ResolverType> labeledObjectSerializer;

	private DefaultSerializerInterface<AbstractLabeledObject, EmitterType, ResolverType> getLabeledObjectSerializer() {
		if (labeledObjectSerializer == null) {
			labeledObjectSerializer = factory.getDefaultSerializer(AbstractLabeledObject.class, currentVersion);
		}
		return labeledObjectSerializer;
	}

	private DefaultSerializerInterface<TransformationInfo, EmitterType, ResolverType> transformationInfoSerializer;

	private DefaultSerializerInterface<TransformationInfo, EmitterType, ResolverType> getTransformationInfoSerializer() {
		if (transformationInfoSerializer == null) {
			transformationInfoSerializer = factory.getDefaultSerializer(TransformationInfo.class, currentVersion);
		}
		return transformationInfoSerializer;
	}

	@Override
	public AgentInfo resolveAgentInfo(DataInputInterface input) throws IOException {
		// Written and read with no presence flag or cache; the serializer decides the whole
		// format.
		return getAgentInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitAgentInfo(DataOutputInterface output, AgentInfo object) throws IOException {
		getAgentInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public HotspotMethodInfo resolveSamplingHotspotMethodInfoDirect(DataInputInterface input) throws IOException {
		return getHotspotMethodInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitSamplingHotspotMethodInfoDirect(DataOutputInterface output, HotspotMethodInfo object) throws IOException {
		getHotspotMethodInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public MetaClassBrowserInfo resolveMetaClassBrowserInfo(DataInputInterface input) throws IOException {
		return getMetaClassBrowserInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitMetaClassBrowserInfo(DataOutputInterface output, MetaClassBrowserInfo object) throws IOException {
		getMetaClassBrowserInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public void resolveSessionMetaDataStatically(DataInputInterface input, StoredSessionMetaData target) throws IOException {
		// This reads into the given target in place, so the serializer must override the in-place
		// deserialize; the default in AbstractSerializer throws UnsupportedOperationException.
		getStoredSessionMetaDataSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void emitSessionMetaDataStatically(DataOutputInterface output, StoredSessionMetaData object) throws IOException {
		getStoredSessionMetaDataSerializer().serialize(object, output, emitter);
	}

	@Override
	public void resolveLabeledObjectStatically(DataInputInterface input, AbstractLabeledObject target) throws IOException {
		// Like the session metadata above, this fills the caller's object in place instead of
		// creating a new one.
		getLabeledObjectSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void emitLabeledObjectStatically(DataOutputInterface output, AbstractLabeledObject object) throws IOException {
		getLabeledObjectSerializer().serialize(object, output, emitter);
	}

	@Override
	public MetaAnnotation resolveMetaAnnotation(DataInputInterface input) throws IOException {
		return getMetaAnnotationSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitMetaAnnotation(DataOutputInterface output, MetaAnnotation object) throws IOException {
		getMetaAnnotationSerializer().serialize(object, output, emitter);
	}

	@Override
	public GlobalAgentIdentifier resolveGlobalAgentIdentifier(DataInputInterface input) throws IOException {
		return getGlobalAgentIdentifierSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitGlobalAgentIdentifier(DataOutputInterface output, GlobalAgentIdentifier object) throws IOException {
		getGlobalAgentIdentifierSerializer().serialize(object, output, emitter);
	}

	@Override
	public TransformationInfo resolveTransformationInfo(DataInputInterface input) throws IOException {
		// The stream carries no type tag here; the reader must know a TransformationInfo comes
		// next.
		return getTransformationInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitTransformationInfo(DataOutputInterface output, TransformationInfo object) throws IOException {
		getTransformationInfoSerializer().serialize(object, output, emitter);
	}
}
