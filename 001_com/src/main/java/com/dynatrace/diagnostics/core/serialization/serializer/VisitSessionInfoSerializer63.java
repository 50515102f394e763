/*
 * Writes the meta data of a visit session as one flags byte followed by fixed fields, and reads
 * them back into a new VisitSessionInfo. Three flags carry booleans of the info; the fourth only
 * tells whether a file format version is appended after the labels, so that field is written just
 * when present. deserialize reads the directory, server id and profile id first because the
 * constructor takes them, then sets the remaining fields in stream order.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Writes the meta data of a visit session: where it lies and whose it is, its times and size,
 * the session file version and the visit counts. The set of confidential string types is left to
 * subclasses.
 */
public class VisitSessionInfoSerializer63<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<VisitSessionInfo, EmitterType, ResolverType> {

	/**
	 * Positions in the flags byte passed to setFlag and isFlagSet; writer and reader use the same
	 * four, and the last one describes the stream layout rather than a property of the info.
	 */
	private static final int FLAG_CONTAINS_CONFIDENTIAL_STRINGS = 0;
	private static final int FLAG_FILE_REFERENCE_COMPRESSION = 1;
	private static final int FLAG_DELETION_LOCKED = 2;
	private static final int FLAG_FILE_FORMAT_VERSION = 3;

	public VisitSessionInfoSerializer63(Version version) {
		super(version);
	}

	@Override
	public void serialize(VisitSessionInfo info, DataOutputInterface doi, EmitterType emitter) throws IOException {
		// Starts at 0, so a session with no flag true and no format version writes a zero byte.
		byte flags = 0;
		if (info.containsConfidentialStrings()) {
			flags = setFlag(flags, FLAG_CONTAINS_CONFIDENTIAL_STRINGS);
		}
		if (info.getFileReferenceCompression()) {
			flags = setFlag(flags, FLAG_FILE_REFERENCE_COMPRESSION);
		}
		if (info.isDeletionLocked()) {
			flags = setFlag(flags, FLAG_DELETION_LOCKED);
		}
		// This flag must match the conditional write at the end, because the reader relies on it
		// alone to decide whether a version follows the labels.
		if (info.getFileFormatVersion() != null) {
			flags = setFlag(flags, FLAG_FILE_FORMAT_VERSION);
		}
		doi.writeByte(flags);
		emitter.emitFile(doi, info.getDirectory());
		emitter.emitString(doi, info.getServerId());
		emitter.emitString(doi, info.getSystemProfileId());
		emitter.emitString(doi, info.getName());
		emitter.emitString(doi, info.getDescription());
		// A null state goes out as -1, and the reader maps any negative byte back to null.
		doi.writeByte((byte) (info.getState() == null ? -1 : info.getState().ordinal()));
		doi.writeLong(info.getBeginTimestamp());
		doi.writeLong(info.getEndTimestamp());
		doi.writeLong(info.getDataStartTime());
		doi.writeLong(info.getDataEndTime());
		doi.writeLong(info.getSize());
		// The recording type takes two bytes here, matched by readShort on the reading side.
		doi.writeShort(info.getRecordingType());
		doi.writeInt(info.getSessionMajorVersion());
		doi.writeInt(info.getSessionMinorVersion());
		doi.writeInt(info.getNumVisits());
		doi.writeLong(info.getMinVisitId());
		doi.writeLong(info.getMaxVisitId());
		// This int from getFlags is a separate value of the info, apart from the flags byte at the
		// start.
		doi.writeInt(info.getFlags());
		emitter.emitStrings(doi, info.getLabels());
		if (info.getFileFormatVersion() != null) {
			emitter.emitVersion(doi, info.getFileFormatVersion());
		}
	}

	@Override
	public VisitSessionInfo deserialize(DataInputInterface dii, ResolverType resolver) throws IOException {
		byte flags = dii.readByte();
		File directory = resolver.resolveFile(dii);
		String serverId = resolver.resolveString(dii);
		String systemProfileId = resolver.resolveString(dii);
		// These three values lead the stream because the constructor needs them; server id and
		// profile id are then also passed to their setters.
		VisitSessionInfo info = new VisitSessionInfo(directory, serverId, systemProfileId);
		info.setServerId(serverId);
		info.setSystemProfileId(systemProfileId);
		// Only three of the flags map to booleans of the info; the format-version flag is checked
		// at the end.
		info.setContainsConfidentialStrings(isFlagSet(flags, FLAG_CONTAINS_CONFIDENTIAL_STRINGS));
		info.setFileReferenceCompression(isFlagSet(flags, FLAG_FILE_REFERENCE_COMPRESSION));
		info.setDeletionLock(isFlagSet(flags, FLAG_DELETION_LOCKED));
		info.setName(resolver.resolveString(dii));
		info.setDescription(resolver.resolveString(dii));
		byte state = dii.readByte();
		info.setState(state < 0 ? null : SessionMetaDataInterface.State.values()[state]);
		info.setBeginTimestamp(dii.readLong());
		info.setEndTimestamp(dii.readLong());
		info.setDataStartTime(dii.readLong());
		info.setDataEndTime(dii.readLong());
		info.setSize(dii.readLong());
		info.setRecordingType(dii.readShort());
		info.setSessionMajorVersion(dii.readInt());
		info.setSessionMinorVersion(dii.readInt());
		info.setNumVisits(dii.readInt());
		info.setMinVisitId(dii.readLong());
		info.setMaxVisitId(dii.readLong());
		info.setFlags(dii.readInt());
		// A null label list leaves setLabels uncalled; otherwise the order read is kept in a
		// LinkedHashSet.
		List<String> labels = resolver.resolveStrings(dii);
		if (labels != null) {
			info.setLabels(new LinkedHashSet<String>(labels));
		}
		// The version is read only when the writer set the flag; without it setFileFormatVersion
		// is not called.
		if (isFlagSet(flags, FLAG_FILE_FORMAT_VERSION)) {
			info.setFileFormatVersion(resolver.resolveVersion(dii));
		}
		return info;
	}

	@Override
	public DefaultSerializer<VisitSessionInfo, EmitterType, ResolverType> newInstance(Version version) {
		// Gives a new serializer of this class for the given version.
		return new VisitSessionInfoSerializer63<EmitterType, ResolverType>(version);
	}
}
