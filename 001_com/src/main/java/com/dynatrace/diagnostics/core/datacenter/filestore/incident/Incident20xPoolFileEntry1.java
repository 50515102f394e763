/*
 * Reads and writes IncidentRecord objects as fixed-size binary entries in a pool file, major
 * version 1. Text fields are stored as long references from a string emitter and turned back into
 * strings by a resolver; the description goes through a blob, and enums are stored by ordinal.
 * Reading handles minor versions 0 and 1, which differ only in a trailing incident key, while
 * writing always produces the minor 1 layout. Logical offsets number entries from 1 and map
 * linearly onto byte offsets using the entry size of the effective minor version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.incident;

import com.dynatrace.diagnostics.core.analytics.IncidentAction;
import com.dynatrace.diagnostics.core.analytics.IncidentRecord;
import com.dynatrace.diagnostics.core.analytics.ThresholdIncidentRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class Incident20xPoolFileEntry1 extends PoolFileEntry<IncidentRecord, Integer>{

	/* package */ final static int LOWER_MINOR_VERSION = 0;
	/* package */ final static int MINOR_VERSION       = LOWER_MINOR_VERSION+1;
	
	/* package */ final static int BYTE_SIZE_0 = 8 + 8 + 4 + 4 + 8 + 4 + 4 + 4 + 8 + 8 + 8;
	/* package */ final static int BYTE_SIZE_1 = BYTE_SIZE_0 + 8;
	
	@Override
	public int getMajorVersion() {
		return 1;
	}
	
	@Override
	public int getMinorVersion() {
		// Newest minor version, 1; serialize always writes this layout.
		return MINOR_VERSION;
	}

	/**
	 * The allowed range 0 to 1 and the requested minor version go to the superclass, whose
	 * effective minor version then selects the layout used by deserialize, entrySize and the
	 * offset mapping.
	 */
	public Incident20xPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(LOWER_MINOR_VERSION, MINOR_VERSION), minorVersion);
	}

	@Override
	public IncidentRecord deserialize(
			BufferDispenserInterface<ReadableBufferInterface> dispenser,
			PrimitiveResolverInterface ctxResolvers, DeserializationOptions deserializationOptions) throws IOException {
		
		// Minor 0 entries take 68 bytes (six longs and five ints); the default branch covers every
		// other effective minor version and reads 76 bytes.
		switch (getEffectiveMinorVersion()) {
		case 0: {
			// The field order below must match serialize exactly, since fields are read back by
			// position, not by name.
			ReadableBufferInterface buf = dispenser.nextBuffer(BYTE_SIZE_0);
			String shortMessage = ctxResolvers.resolveString(buf.getLong());
			String description = null;
			long descRef = buf.getLong();
			// A reference of 0, written by serialize for a null description, means no description,
			// so no blob is resolved and the field stays null.
			if (descRef > 0) {
				byte[] bytes = ctxResolvers.resolveBlob(descRef);
				description = StringPoolFileEntry1.deserialize(bytes);
			}
			int msgOrdRef     = buf.getInt();
			int severityRef   = buf.getInt();
			long timeStamp     = buf.getLong();
			int pathTagId      = buf.getInt();
			int tagAgentId     = buf.getInt();
			int incidentActionRef = buf.getInt();
			String ruleConfigId = ctxResolvers.resolveString(buf.getLong());
			long endTimeStamp  = buf.getLong();
			String uuid = ctxResolvers.resolveString(buf.getLong());
			
			// Ordinals index the enums' current constant order, so reordering those enums changes
			// what stored entries decode to; an out-of-range ordinal throws
			// ArrayIndexOutOfBoundsException.
			IncidentRecord.MessageSource msgSource = IncidentRecord.MessageSource.values()[msgOrdRef];
			ClientServerConstants.Severity severity = ClientServerConstants.Severity.values()[severityRef];
			IncidentAction incidentAction = IncidentAction.values()[incidentActionRef];
			
			IncidentRecord ir = null;
			// A plain IncidentRecord is built only when both tag ids are -1 and the rule config id
			// resolved to null; any other combination yields a ThresholdIncidentRecord carrying
			// those three values.
			if (pathTagId == -1 && tagAgentId == -1 && ruleConfigId == null) {
				ir = new IncidentRecord(shortMessage, description, msgSource, severity, timeStamp);
			} else {
				ir = new ThresholdIncidentRecord(shortMessage, description, msgSource, severity, timeStamp);
				ir.setPathTagId(pathTagId);
				ir.setPathTagAgentId(tagAgentId);
				ir.setRuleConfigId(ruleConfigId);
			}
			ir.setIncidentAction(incidentAction);
			ir.setEndTimestamp(endTimeStamp);
			ir.setUuidString(uuid);
			
			return ir;
		}
		default: {
			ReadableBufferInterface buf = dispenser.nextBuffer(BYTE_SIZE_1);
			String shortMessage = ctxResolvers.resolveString(buf.getLong());
			String description = null;
			long descRef = buf.getLong();
			if (descRef > 0) {
				byte[] bytes = ctxResolvers.resolveBlob(descRef);
				description = StringPoolFileEntry1.deserialize(bytes);
			}
			int msgOrdRef     = buf.getInt();
			int severityRef   = buf.getInt();
			long timeStamp     = buf.getLong();
			int pathTagId      = buf.getInt();
			int tagAgentId     = buf.getInt();
			int incidentActionRef = buf.getInt();
			String ruleConfigId = ctxResolvers.resolveString(buf.getLong());
			long endTimeStamp  = buf.getLong();
			String uuid = ctxResolvers.resolveString(buf.getLong());
			// The only difference from minor 0: a trailing string reference for the incident key,
			// the last 8 of the 76 bytes.
			String incidentKey = ctxResolvers.resolveString(buf.getLong());
			
			IncidentRecord.MessageSource msgSource = IncidentRecord.MessageSource.values()[msgOrdRef];
			ClientServerConstants.Severity severity = ClientServerConstants.Severity.values()[severityRef];
			IncidentAction incidentAction = IncidentAction.values()[incidentActionRef];
			
			IncidentRecord ir = null;
			if (pathTagId == -1 && tagAgentId == -1 && ruleConfigId == null) {
				ir = new IncidentRecord(shortMessage, description, msgSource, severity, timeStamp);
			} else {
				ir = new ThresholdIncidentRecord(shortMessage, description, msgSource, severity, timeStamp);
				ir.setPathTagId(pathTagId);
				ir.setPathTagAgentId(tagAgentId);
				ir.setRuleConfigId(ruleConfigId);
			}
			ir.setIncidentAction(incidentAction);
			ir.setEndTimestamp(endTimeStamp);
			ir.setUuidString(uuid);
			ir.setIncidentKey(incidentKey);
			
			return ir;
		}
		}
	}

	@Override
	public void serialize(IncidentRecord obj,
			BufferDispenserInterface<WriteableBufferInterface> dispenser,
			PrimitiveEmitterInterface ctxEmitter) throws IOException {
		
		// Writes the 76-byte minor 1 layout whatever minor version this instance was created for.
		WriteableBufferInterface buf = dispenser.nextBuffer(BYTE_SIZE_1);
		buf.putLong(ctxEmitter.emitString(obj.getShortMessage()));
		if (obj.getDescription() != null) {
			byte[] bytes = StringPoolFileEntry1.serialize(obj.getDescription());
			buf.putLong(ctxEmitter.emitBlob(bytes));
		} else {
			// 0 marks a missing description; deserialize resolves a blob only for references above
			// 0.
			buf.putLong(0);
		}
		
		// A null enum is written as ordinal 0, so it reads back as that enum's first constant
		// rather than null.
		buf.putInt   (obj.getMessageSource() == null ? 0 : obj.getMessageSource().ordinal());
		buf.putInt   (obj.getSeverity()      == null ? 0 : obj.getSeverity()     .ordinal());
		buf.putLong  (obj.getTimestamp                  ());
		// Tag ids are written raw; deserialize treats -1 in both, together with a null rule config
		// id, as a plain incident.
		buf.putInt   (obj.getPathTagId                  ());
		buf.putInt   (obj.getPathTagAgentId             ());
		buf.putInt   (obj.getIncidentAction() == null ? 0 : obj.getIncidentAction().ordinal());
		buf.putLong  (ctxEmitter.emitString(obj.getRuleConfigId ()));
		buf.putLong  (obj.getEndTimestamp               ());
		buf.putLong  (ctxEmitter.emitString(obj.getUuidString   ()));
		buf.putLong  (ctxEmitter.emitString(obj.getIncidentKey   ()));
	}

	/**
	 * Writes nothing; entries carry no end-of-file marker.
	 */
	public void writeEOF(
			BufferDispenserInterface<WriteableBufferInterface> dispenser)
			throws IOException {
	}

	/**
	 * Always false: no entry is recognised as an end marker.
	 */
	public boolean isEOF(BufferDispenserInterface<ReadableBufferInterface> dispenser)
			throws IOException {
		return false;
	}

	@Override
	public long logicalToPhysicalOffset(Integer offset) {
		
		int byteSize = entrySize();
		
		switch (getEffectiveMinorVersion()) {
		default: {
			// The multiplication is done on a long, so large entry numbers do not overflow int.
			// Example with minor 1: logical 3 gives (3 - 1) * 76 = 152.
			long off = offset.intValue() - 1; // Logical offsets start at 1, since 0 is the nullOffset
			off    *= byteSize;
			
			return off;
		}
		}
	}

	@Override
	public Integer physicalToLogicalOffset(long offset) {
		int byteSize = entrySize();
		
		switch (getEffectiveMinorVersion()) {
		default: {
			// Only offsets on an entry boundary are valid. Example with minor 1: byte 152 gives
			// 152 / 76 + 1 = 3, the inverse of logicalToPhysicalOffset.
			assert (offset % byteSize) == 0;
			int off = (int) (offset / byteSize);
			off += 1;                         // Logical offsets start at 1, since 0 is the nullOffset
			return off;
		}
		}
	}
	
	public static PoolFileEntryInterface<IncidentRecord, Integer> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		// Used by Incident20xPoolEntryFactory to build the entry for major version 1.
		return new Incident20xPoolFileEntry1(minorVersion);
	}

	@Override
	public String defaultFileName() {
		// Delegates to the factory so both report the same file name.
		return Incident20xPoolEntryFactory.getInstance().defaultFileName();
	}

	@Override
	public Integer nullOffset() {
		return 0; // Physical offset 0 holds the 1st element, so the nullOffset is the logical 0
	}

	@Override
	public int entrySize() {
		
		// Byte offsets from files of different minor versions are not interchangeable, because
		// both offset conversions scale by this size.
		switch (getEffectiveMinorVersion()) {
		case 0: {
			return BYTE_SIZE_0;
		}
		default: {
			return BYTE_SIZE_1;
		}
		}
	}

}
