/*
 * Writes class browser metadata in this order: a flags byte, the class name, a type byte and int
 * access flags, then the methods, then the parent names and then the interface names, each list
 * preceded by a short count. Each method carries its name, visibility ordinal, return type, native
 * flag and argument type names, plus argument names when the inherited currentVersion is 5.1.0 or
 * later. deserialize reads the same sequence, so a field added on one side has to be added at the
 * same place on the other.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassBrowserInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<MetaClassBrowserInfo, EmitterType, ResolverType> {
	public ClassBrowserInfoSerializer30(Version emulatedVersion) {
		super(emulatedVersion);
	}

	/**
	 * This is the flag position passed to the inherited setFlag and isFlagSet, and it records
	 * isDynatraceAgentClass.
	 */
	private static final int FLAG_AGENT_CLASS = 0;

	@Override
	public MetaClassBrowserInfo deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		byte flags = in.readByte();
		MetaClassBrowserInfo mcbi = new MetaClassBrowserInfo();
		mcbi.setName(resolver.resolveString(in));
		mcbi.setType(in.readByte());
		mcbi.setAccessFlags(in.readInt());
		mcbi.setDynatraceAgentClass(isFlagSet(flags, FLAG_AGENT_CLASS));

		MetaMethodBrowserInfo[] mmbis = null;
		short methodSize = in.readShort();
		// The array is always allocated, so a class written with no methods, or with a null method
		// array sent as count 0, comes back with an empty array rather than null.
		mmbis = new MetaMethodBrowserInfo[methodSize];
		for (short j = 0; j < methodSize; j++) {
			MetaMethodBrowserInfo mmbi = new MetaMethodBrowserInfo();
			mmbis[j] = mmbi;
			mmbi.setName(resolver.resolveString(in));
			// Visibility travels as its enum ordinal: serialize writes ordinal() and fromOrd maps
			// the byte back to the enum.
			mmbi.setVisibility(MethodRule.VisibilityType.fromOrd(in.readByte()));
			mmbi.setReturnType(resolver.resolveString(in));
			mmbi.setNative(in.readBoolean());

			short size2 = in.readShort();
			String[] ats = new String[size2];
			for (short l = 0; l < size2; l++) {
				ats[l] = resolver.resolveString(in);
			}
			mmbi.setArgumentTypeStrings(ats);

			// This check has to match the one in serialize; otherwise the reader would take
			// argument-name data for the next method's fields, or the reverse.
			if(this.currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
				short size3 = in.readShort();
				// The name list is either absent (count 0) or holds one name for each argument
				// type.
				assert(size3 == 0 || size3 == size2);
				
				String[] ans = new String[size3];
				for (short k = 0; k < size3; k++) {
					ans[k] = resolver.resolveString(in);
				}
				mmbi.setArgumentNameStrings(ans);
			}
		}
		mcbi.setMethods(mmbis);

		List<String> parents = null;
		short pSize = in.readShort();
		// With a count of 0, setParents is not called, and serialize writes 0 both for a null list
		// and for an empty one.
		if (pSize > 0) {
			parents = new ArrayList<String>(pSize);
			for (short i = 0; i < pSize; i++) {
				parents.add(resolver.resolveString(in));
			}
			mcbi.setParents(parents);
		}

		List<String> interfaces = null;
		short iSize = in.readShort();
		// The same rule applies as for parents: interfaces are set only when at least one name was
		// written.
		if (iSize > 0) {
			interfaces = new ArrayList<String>(iSize);
			for (short i = 0; i < iSize; i++) {
				interfaces.add(resolver.resolveString(in));
			}

			mcbi.setInterfaces(interfaces);
		}
		return mcbi;
	}

	@Override
	public void serialize(MetaClassBrowserInfo object, DataOutputInterface out, EmitterType emitter) throws IOException {
		byte flags = 0;
		if (object.isDynatraceAgentClass()) {
			flags = setFlag(flags, FLAG_AGENT_CLASS);
		}
		out.writeByte(flags);
		emitter.emitString(out, object.getName());
		out.writeByte(object.getType());
		out.writeInt(object.getAccessFlags());

		MetaMethodBrowserInfo[] mmbis = object.getMethods();

		// the method count is written as a short, so only that many methods fit
		final int SIZE = Math.min(mmbis == null ? 0 : mmbis.length, Short.MAX_VALUE);

		out.writeShort((short) SIZE);
		// With 40,000 methods, SIZE is 32,767, so the written count and the number of method
		// entries that follow stay equal.
		for (short j = 0; j < SIZE; j++) {
			emitter.emitString(out, mmbis[j].getName());
			out.writeByte((byte) mmbis[j].getVisibility().ordinal());
			emitter.emitString(out, mmbis[j].getReturnType());
			out.writeBoolean(mmbis[j].isNative());

			out.writeShort((short) mmbis[j].getArgumentTypeStrings().length);
			for (String arg : mmbis[j].getArgumentTypeStrings()) {
				emitter.emitString(out, arg);
			}
			
			if(this.currentVersion.isVersionGreaterOrEqual(Version.version_5_1_0_release)) {
				out.writeShort((short) mmbis[j].getArgumentNameStrings().length);
				for (String arg : mmbis[j].getArgumentNameStrings()) {
					emitter.emitString(out, arg);
				}
			}
		}

		List<String> parents = object.getParents();
		if (parents == null) {
			out.writeShort((short) 0);
		} else {
			out.writeShort((short) parents.size());
			for (String parent : parents) {
				emitter.emitString(out, parent);
			}
		}

		List<String> interfaces = object.getInterfaces();
		if (interfaces == null) {
			out.writeShort((short) 0);
		} else {
			out.writeShort((short) interfaces.size());
			for (String interfaceName : interfaces) {
				emitter.emitString(out, interfaceName);
			}
		}
	}

	@Override
	public DefaultSerializer<MetaClassBrowserInfo, EmitterType, ResolverType> newInstance(Version emulatedVersion) {
		return new ClassBrowserInfoSerializer30<EmitterType, ResolverType>(emulatedVersion);
	}

}
