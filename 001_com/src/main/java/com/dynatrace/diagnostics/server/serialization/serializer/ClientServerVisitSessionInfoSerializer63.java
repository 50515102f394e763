/*
 * Extends the 6.3 visit session serializer by appending the set of confidential string types after
 * everything the base class writes. The set is stored as one byte for the count, followed by one
 * byte per enum ordinal. deserialize lets the base class read its part first and then reads this
 * trailer, so both overrides must call super before touching the extra bytes. Because ordinals are
 * used, the stored values depend on the declaration order of ConfidentialStringType.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.VisitSessionInfoSerializer63;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

public class ClientServerVisitSessionInfoSerializer63<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends VisitSessionInfoSerializer63<EmitterType, ResolverType> {
	public ClientServerVisitSessionInfoSerializer63(Version version) {
		super(version);
	}

	@Override
	public void serialize(VisitSessionInfo visitSessionInfo, DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(visitSessionInfo, doi, cei);
		// the count and each ordinal are written as single bytes; a null set is written as count 0
		assert ConfidentialStringType.values().length < Byte.MAX_VALUE;
		Set<ConfidentialStringType> confidentialStringsToObfuscate = visitSessionInfo.getConfidentialStringToObfuscate();
		if (confidentialStringsToObfuscate != null) {
			doi.writeByte((byte) confidentialStringsToObfuscate.size());
			for (ConfidentialStringType type : confidentialStringsToObfuscate) {
				doi.writeByte((byte) type.ordinal());
			}
		} else {
			doi.writeByte((byte) 0);
		}
	}

	@Override
	public VisitSessionInfo deserialize(DataInputInterface dii, ResolverType rt) throws IOException {
		VisitSessionInfo visitSessionInfo = super.deserialize(dii, rt);
		// Reading always yields a non-null EnumSet. A null set, which is written as count 0,
		// therefore comes back as an empty set rather than null.
		Set<ConfidentialStringType> confidentialStringsToObfuscate = EnumSet.noneOf(ConfidentialStringType.class);
		// The count is a signed byte, and a negative value skips the loop entirely. Each stored
		// byte is used directly as an index into values(), so a stored 2 maps back to the third
		// declared constant.
		byte size = dii.readByte();
		if (size >= 0) {
			for (byte i = 0; i < size; ++i) {
				confidentialStringsToObfuscate.add(ConfidentialStringType.values()[dii.readByte()]);
			}
		}
		visitSessionInfo.setConfidentialStringToObfuscate(confidentialStringsToObfuscate);
		return visitSessionInfo;
	}

	@Override
	public DefaultSerializer<VisitSessionInfo, EmitterType, ResolverType> newInstance(Version forVersion) {
		return new ClientServerVisitSessionInfoSerializer63<EmitterType, ResolverType>(forVersion);
	}
}
