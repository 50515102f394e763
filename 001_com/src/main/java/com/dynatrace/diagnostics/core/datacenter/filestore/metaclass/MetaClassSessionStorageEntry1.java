/*
 * Writes and reads a class together with all its methods as one class-pool entry. serialize walks
 * the class header, then per method a fixed 27-byte record, its return type, its arguments and its
 * annotations; deserialize reads the same fields in the same order, so the two must change
 * together. Every name is stored as a reference into the node string pool, and writeType and
 * readType share a 9-byte record for types. Logical references map to file positions through
 * NullEntries, with 0 as the null reference.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.metadata.MetaAnnotation;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaType;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * An entry of the class pool: the class's name, type, byte code hash (length -1 for none) and
 * source file, then its methods. Per method: name, access flags, method flags (see
 * {@link MetaMethod#getMethodFlags()}), source line, link id, api index, id, return type,
 * arguments and annotations. Names go to the node string pool; a type is its base type and the
 * name of its class.
 */
public class MetaClassSessionStorageEntry1 extends PoolFileEntry<MetaClass, Long> {

	static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;

	public MetaClassSessionStorageEntry1(int minorVersion) throws UnsupportedVersionException {
		// Only minor version 0 is accepted; the super constructor gets that range and the
		// requested minor version.
		super(new Range<Integer>(MINOR_VERSION, MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public MetaClass deserialize(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface pri,
			DeserializationOptions deserializationOptions) throws IOException {
		// Class header of 13 bytes: name reference (8), class type (1) and hash length (4).
		ReadableBufferInterface buffer = buffers.nextBuffer(8 + 1 + 4);
		String name = pri.resolveNodeString(buffer.getLong());
		byte type = buffer.get();
		int md5Length = buffer.getInt();
		byte[] md5 = null;
		// A negative length marks a class without byte code hash and leaves md5 null; a length of
		// 0 gives an empty array.
		if (md5Length >= 0) {
			md5 = new byte[md5Length];
			buffers.nextBuffer(md5Length).get(md5);
		}
		buffer = buffers.nextBuffer(8 + 4);
		MetaClass metaClass = new MetaClass(name, md5, type);
		metaClass.setSourceFileName(pri.resolveNodeString(buffer.getLong()));
		MetaMethod[] methods = new MetaMethod[buffer.getInt()];
		for (int i = 0; i < methods.length; i++) {
			buffer = buffers.nextBuffer(8 + 4 + 2 + 4 + 1 + 4 + 4);
			MetaMethod method = new MetaMethod(metaClass);
			method.setName(pri.resolveNodeString(buffer.getLong()));
			method.setAccessFlags(buffer.getInt());
			method.setMethodFlags(buffer.getShort());
			method.setSourceLineNumber(buffer.getInt());
			method.setRiaLinkId(buffer.get());
			method.setApiIdx(buffer.getInt());
			method.setId(buffer.getInt());
			method.setReturnType(readType(buffers, pri));
			// -1 was written for a null argument array, so a negative count sets the arguments to
			// null rather than to an empty array.
			int argumentCount = buffers.nextBuffer(4).getInt();
			if (argumentCount >= 0) {
				MetaArgument[] arguments = new MetaArgument[argumentCount];
				for (int j = 0; j < argumentCount; j++) {
					MetaType argumentType = readType(buffers, pri);
					// Each argument is its 9-byte type record followed by the 8-byte reference of
					// its name.
					arguments[j] = new MetaArgument(argumentType, pri.resolveNodeString(buffers.nextBuffer(8).getLong()));
				}
				method.setArguments(arguments);
			} else {
				method.setArguments(null);
			}
			int annotationCount = buffers.nextBuffer(4).getInt();
			// A negative count skips setAnnotations, so a method written with null annotations
			// gets no annotation array set here.
			if (annotationCount >= 0) {
				MetaAnnotation[] annotations = new MetaAnnotation[annotationCount];
				for (int j = 0; j < annotationCount; j++) {
					annotations[j] = new MetaAnnotation(pri.resolveNodeString(buffers.nextBuffer(8).getLong()));
				}
				method.setAnnotations(annotations);
			}
			methods[i] = method;
		}
		metaClass.setMethods(methods);
		return metaClass;
	}

	/**
	 * Reads the 9-byte type record: base type ordinal, then class name reference. Both fields are
	 * consumed before the null check so the next record starts in the right place; a negative base
	 * type is the null marker writeType uses.
	 */
	private static MetaType readType(BufferDispenserInterface<ReadableBufferInterface> buffers, PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface buffer = buffers.nextBuffer(1 + 8);
		byte baseType = buffer.get();
		String className = pri.resolveNodeString(buffer.getLong());
		if (baseType < 0) {
			return null;
		}
		// The stored byte is the enum ordinal, mapped back with getBaseTypeAt, so reordering the
		// BaseType constants would change what stored files mean.
		return MetaType.newMetaType(MetaType.BaseType.getBaseTypeAt(baseType), className);
	}

	@Override
	public void serialize(MetaClass metaClass, BufferDispenserInterface<WriteableBufferInterface> buffers, PrimitiveEmitterInterface pei) throws IOException {
		byte[] md5 = metaClass.getMd5ByteCodeHash();
		long name = pei.emitNodeString(metaClass.getName());
		// The header buffer is sized to hold the hash bytes as well: a 16-byte hash makes it 8 + 1
		// + 4 + 16 = 29 bytes.
		WriteableBufferInterface buffer = buffers.nextBuffer(8 + 1 + 4 + (md5 == null ? 0 : md5.length));
		buffer.putLong(name);
		buffer.put(metaClass.getType());
		buffer.putInt(md5 == null ? -1 : md5.length);
		if (md5 != null) {
			buffer.put(md5);
		}
		MetaMethod[] methods = metaClass.getMethods();
		long sourceFileName = pei.emitNodeString(metaClass.getSourceFileName());
		buffer = buffers.nextBuffer(8 + 4);
		buffer.putLong(sourceFileName);
		// The methods array is read without a null check, so a class being written needs a methods
		// array, possibly empty.
		buffer.putInt(methods.length);
		for (MetaMethod method : methods) {
			long methodName = pei.emitNodeString(method.getName());
			buffer = buffers.nextBuffer(8 + 4 + 2 + 4 + 1 + 4 + 4);
			buffer.putLong(methodName);
			buffer.putInt(method.getAccessFlags());
			buffer.putShort(method.getMethodFlags());
			buffer.putInt(method.getSourceLineNumber());
			buffer.put(method.getRiaLinkId());
			buffer.putInt(method.getApiIdx());
			buffer.putInt(method.getId());
			writeType(method.getReturnType(), buffers, pei);
			MetaArgument[] arguments = method.getArgumentTypes();
			// -1 tells a null argument array apart from an empty one, which writes 0.
			buffers.nextBuffer(4).putInt(arguments == null ? -1 : arguments.length);
			if (arguments != null) {
				for (MetaArgument argument : arguments) {
					writeType(argument.getMetaType(), buffers, pei);
					long argumentName = pei.emitNodeString(argument.getName());
					buffers.nextBuffer(8).putLong(argumentName);
				}
			}
			MetaAnnotation[] annotations = method.getAnnotations();
			buffers.nextBuffer(4).putInt(annotations == null ? -1 : annotations.length);
			if (annotations != null) {
				for (MetaAnnotation annotation : annotations) {
					long typeName = pei.emitNodeString(annotation.getTypeName());
					buffers.nextBuffer(8).putLong(typeName);
				}
			}
		}
	}

	private static void writeType(MetaType type, BufferDispenserInterface<WriteableBufferInterface> buffers, PrimitiveEmitterInterface pei) throws IOException {
		// A null type still takes a full 9-byte record: base type -1 and the reference the pool
		// returns for a null name.
		long className = pei.emitNodeString(type == null ? null : type.getClassName());
		WriteableBufferInterface buffer = buffers.nextBuffer(1 + 8);
		buffer.put(type == null ? (byte) -1 : (byte) type.getBaseType().ordinal());
		buffer.putLong(className);
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// Logical references are translated by NullEntries, as in the string and sampling pools;
		// nullOffset declares logical 0 as the null reference.
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}

	@Override
	public Long nullOffset() {
		return Long.valueOf(0L);
	}
}
