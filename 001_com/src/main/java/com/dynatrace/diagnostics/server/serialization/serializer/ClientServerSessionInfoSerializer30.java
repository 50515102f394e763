/*
 * Converts PurePathSessionInfo to and from a byte stream. A leading flags byte records whether
 * business transaction data exists and whether a file format version is appended at the end. Next
 * come timestamps, counts, the directory and descriptive strings, and the server id for protocol
 * versions from 3.5.0.2220 on. These are followed by session version numbers, the origin ordinal
 * and a list of confidential string types. deserialize reads all of these in the order serialize
 * writes them and rebuilds the session through its setters.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

public class ClientServerSessionInfoSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<PurePathSessionInfo, EmitterType, ResolverType> {

	public ClientServerSessionInfoSerializer30(final Version version) {
		super(version);
	}

	/**
	 * The server id is in the stream only when the version given to the constructor is at least
	 * this one. Both directions check it, so both ends must agree on the version.
	 */
	private static final Version serverIdVersion = new Version(3, 5, 0, 2220);
	
	private static final byte FLAG_FILE_FORMAT_VERSION 				= 0b000;
	private static final byte FLAG_BUSINESS_TRANSACTION_DATA 		= 0b001;
	
	@Override
	public PurePathSessionInfo deserialize(final DataInputInterface dii, final ResolverType csri) throws IOException {
		byte flags = dii.readByte();
		long beginTimestamp = dii.readLong();
		long endTimestamp = dii.readLong();
		long dataStartTime = dii.readLong();
		long dataEndTime = dii.readLong();
		int purePathCount = dii.readInt();
		long size = dii.readLong();
		File directory = csri.resolveFile(dii);
		String name = csri.resolveString(dii);
		String description = csri.resolveString(dii);
		boolean isIncomplete = dii.readBoolean();
		String systemProfileId = csri.resolveString(dii);
		String serverId = null;
		if (currentVersion.isVersionGreaterOrEqual(serverIdVersion)) {
			serverId = csri.resolveString(dii);
		}
		byte recordingType = dii.readByte();
		int sessionMajorVersion = dii.readInt();
		int sessionMinorVersion = dii.readInt();
		// This boolean carries no data. serialize always writes true, and it is read here only to
		// keep the stream position aligned.
		dii.readBoolean(); // ignored
		// The origin travels as its enum ordinal, so the order of SessionOrigin constants must
		// match on both ends.
		PurePathSessionInfo.SessionOrigin sessionOrigin = PurePathSessionInfo.SessionOrigin.fromOrd(dii.readByte());
		
		PurePathSessionInfo psi = new PurePathSessionInfo(sessionOrigin, directory, serverId, systemProfileId, name, description);
		psi.setBusinessTransactionDataAvailable(isFlagSet(flags, FLAG_BUSINESS_TRANSACTION_DATA));
		psi.setBeginTimestamp(beginTimestamp);
		psi.setEndTimestamp(endTimestamp);
		psi.setDataStartTime(dataStartTime);
		psi.setDataEndTime(dataEndTime);
		psi.setSessionMajorVersion(sessionMajorVersion);
		psi.setSessionMinorVersion(sessionMinorVersion);
		psi.setPurePathCount(purePathCount);
		psi.setSize(size);
		// Only the incomplete flag travels, so any state other than incomplete is restored as
		// finished.
		if (isIncomplete) {
			psi.setState(SessionMetaDataInterface.State.incomplete);
		} else {
			psi.setState(SessionMetaDataInterface.State.finished);
		}
		psi.setRecordingType(recordingType);

		Set<ConfidentialStringType> confidentialStringToObfuscate = EnumSet.noneOf(ConfidentialStringType.class);
		byte confidentialStringCount = dii.readByte();
		// A negative count leaves the set empty. Otherwise each following byte is an ordinal into
		// ConfidentialStringType values, and a repeated ordinal adds nothing to the set.
		if (confidentialStringCount >= 0) {
			for (byte i = 0; i < confidentialStringCount; i++) {
				confidentialStringToObfuscate.add(ConfidentialStringType.values()[dii.readByte()]);
			}
		}
		psi.setConfidentialStringToObfuscate(confidentialStringToObfuscate);
		// The version follows only when serialize set this flag, which it does when the version is
		// not null.
		if(isFlagSet(flags, FLAG_FILE_FORMAT_VERSION)) {
			psi.setFileFormatVersion(csri.resolveVersion(dii));
		} else {
			psi.setFileFormatVersion(null);
		}
		
		return psi;
	}

	@Override
	public void serialize(final PurePathSessionInfo psi, final DataOutputInterface doi, final EmitterType csei)
	throws IOException {
		byte flags = 0;
		if (psi.getFileFormatVersion() != null) {
			flags = setFlag(flags, FLAG_FILE_FORMAT_VERSION);
		}
		if (psi.isBusinessTransactionDataAvailable()) {
			flags = setFlag(flags, FLAG_BUSINESS_TRANSACTION_DATA);
		}
		doi.writeByte(flags);
		doi.writeLong(psi.getBeginTimestamp());
		doi.writeLong(psi.getEndTimestamp());
		doi.writeLong(psi.getDataStartTime());
		doi.writeLong(psi.getDataEndTime());
		doi.writeInt(psi.getPurePathCount());
		doi.writeLong(psi.getSize());
		csei.emitFile(doi, psi.getDirectory());
		csei.emitString(doi, psi.getName());
		csei.emitString(doi, psi.getDescription());
		// For example, a session in state incomplete writes true; every other state writes false
		// and is read back as finished.
		doi.writeBoolean(psi.getState() == SessionMetaDataInterface.State.incomplete);
		csei.emitString(doi, psi.getSystemProfileId());
		if (currentVersion.isVersionGreaterOrEqual(serverIdVersion)) {
			csei.emitString(doi, psi.getServerId());
		}
		doi.writeByte((byte) psi.getRecordingType());
		doi.writeInt(psi.getSessionMajorVersion());
		doi.writeInt(psi.getSessionMinorVersion());
		// Placeholder value for the boolean that deserialize skips.
		doi.writeBoolean(true);
		doi.writeByte((byte) psi.getSessionOrigin().ordinal());

		// the count of confidential string types is written as a single byte
		assert ConfidentialStringType.values().length < Byte.MAX_VALUE;
		Set<ConfidentialStringType> confidentialStringToObfuscate = psi.getConfidentialStringToObfuscate();
		// A null set is written as a count of 0, so it comes back as an empty set rather than
		// null.
		if (confidentialStringToObfuscate != null) {
			doi.writeByte((byte) confidentialStringToObfuscate.size());
			for (ConfidentialStringType ordinal : confidentialStringToObfuscate) {
				doi.writeByte((byte) ordinal.ordinal());
			}
		} else {
			doi.writeByte((byte) 0);
		}
		if(psi.getFileFormatVersion() != null) {
			csei.emitVersion(doi, psi.getFileFormatVersion());
		}
	}

	@Override
	public DefaultSerializer<PurePathSessionInfo, EmitterType, ResolverType>
	newInstance(Version version) {
		return new ClientServerSessionInfoSerializer30<EmitterType, ResolverType>(version);
	}
}
