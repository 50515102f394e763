/*
 * Reads and writes one method's metadata, along with the class that owns it, as a fixed sequence
 * of fields on a data stream. A short of method flags follows the name, access flags and id, and
 * it decides which optional sections come next: annotations, arguments, return type, source line
 * and link id. The class name, class type, bytecode hash and source file name close every record.
 * The stream has no markers between fields, so deserialize must read them in exactly the order
 * serialize writes them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.metadata.MetaAnnotation;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.metadata.MetaType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMetaMethodSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<MetaMethod, EmitterType, ResolverType> {

	/**
	 * Marker values stored in the local replay variable of deserialize to record whether flag 11
	 * was set.
	 */
	private static final int	ONE_VALUE	= 0x00000001;
	private static final int	NONE_VALUE	= 0x00000000;

	public ClientServerMetaMethodSerializer30(Version version) {
		super(version);
	}

	/**
	 * Rebuilds a MetaMethod and a new MetaClass whose method array holds only this method.
	 * Optional fields absent from the stream keep their defaults: null annotations and arguments,
	 * the void return type, line -1 and link id 0.
	 */
	@Override
	public MetaMethod deserialize(DataInputInterface dii, ResolverType cri)
			throws IOException {
		String name = cri.resolveString(dii);
		int accessFlags = dii.readInt();
		int id = dii.readInt();
		short methodFlags = dii.readShort();

		MetaAnnotation[] annotations = null;
		if (isFlagSet(methodFlags, 6)) {
			short annotationCount = dii.readShort();
			annotations = new MetaAnnotation[annotationCount];
			for (int i = 0; i < annotationCount; i++) {
				annotations[i] = cri.resolveMetaAnnotation(dii);
			}
		}

		int replay = NONE_VALUE;
		MetaArgument[] arguments = null;
		// Flag 11 is tested before flag 5, so when both are set no argument list is read and the
		// method is marked as having no parameters instead.
		if (isFlagSet(methodFlags, 11)) {
			replay = ONE_VALUE;
		} else if (isFlagSet(methodFlags, 5)) {
			short argumentCount = dii.readShort();
			arguments = new MetaArgument[argumentCount];
			for (int i = 0; i < argumentCount; i++) {
				byte argFlags = dii.readByte();
				// The base type travels as an index into MetaType.BaseType, which matches the
				// ordinal written by serialize, so the constant order must be the same on both
				// ends.
				short baseTypeIndex = dii.readShort();
				String name2 = null;
				String argClassName = null;
				// Argument flag 1 announces a class name and flag 0 announces a parameter name;
				// they are read in that order, class name first.
				if (isFlagSet(argFlags, 1)) {
					argClassName = cri.resolveString(dii);
				}
				MetaType type = MetaType.newMetaType(
						MetaType.BaseType.getBaseTypeAt(baseTypeIndex),
						argClassName);
				if (isFlagSet(argFlags, 0)) {
					name2 = cri.resolveString(dii);
				}
				arguments[i] = new MetaArgument(type, name2);
			}
		}

		MetaType voidType = MetaType.voidType;
		if (isFlagSet(methodFlags, 4)) {
			byte returnFlags = dii.readByte();
			short returnBaseTypeIndex = dii.readShort();
			String returnClassName = null;
			if (isFlagSet(returnFlags, 1)) {
				returnClassName = cri.resolveString(dii);
			}
			voidType = MetaType.newMetaType(MetaType.BaseType
					.getBaseTypeAt(returnBaseTypeIndex), returnClassName);
		}

		int sourceLineNumber = -1;
		if (isFlagSet(methodFlags, 3)) {
			sourceLineNumber = dii.readInt();
		}

		byte riaLinkId = 0;
		// The link id byte is present when flag 9 or flag 10 is set, or both.
		if (isFlagSet(methodFlags, 9) || isFlagSet(methodFlags, 10)) {
			riaLinkId = dii.readByte();
		}

		String className = cri.resolveString(dii);
		byte classType = dii.readByte();
		byte[] md5ByteCodeHash = null;

		// A length byte of -1 means there is no hash, and md5ByteCodeHash stays null; any other
		// value gives the number of hash bytes that follow.
		byte md5Length = dii.readByte();
		if (md5Length != -1) {
			md5ByteCodeHash = new byte[md5Length];
			dii.read(md5ByteCodeHash);
		}

		String sourceFileName = cri.resolveString(dii);

		MetaClass metaClass = new MetaClass(className, md5ByteCodeHash,
				classType);
		metaClass.setSourceFileName(sourceFileName);

		MetaMethod method = new MetaMethod(metaClass);
		method.setMethodFlags(methodFlags);
		method.setName(name);
		method.setId(id);
		method.setAccessFlags(accessFlags);
		method.setRiaLinkId(riaLinkId);
		method.setSourceLineNumber(sourceLineNumber);

		method.setReturnType(voidType);
		// When flag 11 was seen, setNoParamMethod is called in place of setArguments; otherwise
		// arguments is still null if flag 5 was also unset.
		if (replay == ONE_VALUE) {
			method.setNoParamMethod();
		} else {
			method.setArguments(arguments);
		}
		method.setAnnotations(annotations);
		metaClass.setMethods(new MetaMethod[] { method });

		return method;
	}

	/**
	 * Writes the fields in the order deserialize expects, and chooses the optional sections from
	 * the flags stored on the method rather than from which values are present.
	 */
	@Override
	public void serialize(MetaMethod method, DataOutputInterface doi,
			EmitterType cei) throws IOException {
		cei.emitString(doi, method.getName());
		doi.writeInt(method.getAccessFlags());
		doi.writeInt(method.getId());
		short methodFlags = method.getMethodFlags();
		doi.writeShort(methodFlags);

		if (isFlagSet(methodFlags, 6)) {
			// The annotation count is capped at Short.MAX_VALUE because it is written as a short.
			doi.writeShort((short) Math.min(method.getAnnotationCount(),
					Short.MAX_VALUE));
			MetaAnnotation[] annotations = method.getAnnotations();
			for (MetaAnnotation annotation : annotations) {
				cei.emitMetaAnnotation(doi, annotation);
			}
		}

		if (isFlagSet(methodFlags, 5)) {
			doi.writeShort((short) Math.min(method.getArgumentCount(),
					Short.MAX_VALUE));
			MetaArgument[] argumentTypes = method.getArgumentTypes();
			for (short argIndex = 0; argIndex < method.getArgumentCount(); argIndex++) {
				MetaArgument argument = argumentTypes[argIndex];
				// The per-argument flags come from the data: flag 0 is set when the argument has a
				// name, and flag 1 when its type has a class name.
				byte flags = 0;
				if (argument.getName() != null) {
					flags = setFlag(flags, 0);
				}
				if (argument.getMetaType().getClassName() != null) {
					flags = setFlag(flags, 1);
				}
				doi.writeByte(flags);
				doi.writeShort((short) argument.getMetaType().getBaseType()
						.ordinal());
				if (argument.getMetaType().getClassName() != null) {
					cei.emitString(doi, argument.getMetaType().getClassName());
				}
				if (isFlagSet(flags, 0)) {
					cei.emitString(doi, argument.getName());
				}
			}
		}

		if (isFlagSet(methodFlags, 4)) {
			byte returnFlags = 0;
			// The return flags byte only ever carries flag 1, which is set when the return type
			// has a class name.
			if (method.getReturnType().getClassName() != null) {
				returnFlags = setFlag(returnFlags, 1);
			}
			doi.writeByte(returnFlags);
			doi.writeShort((short) (method.getReturnType().getBaseType())
					.ordinal());
			if (method.getReturnType().getClassName() != null) {
				cei.emitString(doi, method.getReturnType().getClassName());
			}
		}

		if (isFlagSet(methodFlags, 3)) {
			doi.writeInt(method.getSourceLineNumber());
		}

		if (isFlagSet(methodFlags, 9) || isFlagSet(methodFlags, 10)) {
			doi.writeByte(method.getRiaLinkId());
		}

		cei.emitString(doi, method.getClassName());
		doi.writeByte(method.getType());
		byte[] md5ByteCodeHash = method.getMd5ByteCodeHash();

		// A null hash is written as the length byte -1 with no bytes after it, the form
		// deserialize turns back into null.
		if (md5ByteCodeHash == null) {
			doi.writeByte((byte) -1);
		} else {
			doi.writeByte((byte) md5ByteCodeHash.length);
			doi.write(md5ByteCodeHash);
		}
		cei.emitString(doi, method.getSourceFileName());
	}

	/**
	 * Returns a new serializer of the same type, bound to the given version.
	 */
	@Override
	public Serializer<MetaMethod, MetaMethod, EmitterType, ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		return new ClientServerMetaMethodSerializer30<EmitterType, ResolverType>(
				version);
	}
}
