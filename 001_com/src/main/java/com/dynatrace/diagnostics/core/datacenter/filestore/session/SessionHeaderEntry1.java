/*
 * Reads and writes one session's metadata record as a PurePathSessionInfo in one of the binary
 * layouts selected by the effective minor version (0 to 21), and also reads and writes the fixed
 * 40-byte file header with its magic check. serialize and deserialize each switch on that version.
 * Versions 0–2 use one fixed-size block handled by the legacy methods, while from version 3 fields
 * are pulled from the buffer dispenser piece by piece. Each newer reader or writer calls the
 * previous one and then appends its own fields, so all versions in a chain must consume the
 * dispenser in the same order. The state encoding switches at version 20 inside readState and
 * writeState, and offset conversion is handed to NullEntries.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.string.StringPoolFileEntry1;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo.SessionOrigin;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.State;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

/**
 * <b>Change Versions:</b><br>
 * <ul>
 *  <li>1.3: New file layout</li>
 *  <li>1.4: New fields for business transactions and labels</li>
 *  <li>1.5: Added server id</li>
 *  <li>1.6: Added session origin</li>
 *  <li>1.7: Added maximum visit id to header information</li>
 *  <li>1.8: Added minimum visit id to header information</li>
 *  <li>1.11: Added information about file reference compression</li>
 *  <li>1.18: Added information about DCRUM data.</li>
 *  <li>1.20: Session state stored as ordinal.</li>
 * </ul>
 */
public class SessionHeaderEntry1 extends PoolFileEntry<PurePathSessionInfo, Long>
{
    /**
     * Newest layout this entry knows; it is the upper bound of supportedVersionRange and the value
     * getMinorVersion reports. A new layout needs this raised plus matching cases in both
     * deserialize and serialize, or the default branches throw UnsupportedVersionException.
     */
    static int maxMinorVersion = 21;
    /**
     * Handed to the base constructor together with the requested minor version; its bounds 0 and
     * maxMinorVersion match the versions the switches below handle.
     */
    static Range<Integer> supportedVersionRange = new Range<Integer>(0, maxMinorVersion);

    @Override
    public int getMajorVersion()
    {
        // The major version is fixed; every layout in this entry differs only by minor version.
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        // Reports the newest minor version, not the one this instance works with; the layout
        // actually read or written always comes from getEffectiveMinorVersion.
        return maxMinorVersion;
    }

    public SessionHeaderEntry1(int actMinorVersion) throws UnsupportedVersionException
    {
        // actMinorVersion is the version of the data to read or write; the base constructor
        // receives it with the supported range and declares UnsupportedVersionException.
        super(supportedVersionRange, actMinorVersion);
    }

    @Override
    public PurePathSessionInfo deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface, DeserializationOptions deserializationOptions) throws IOException
    {

        PurePathSessionInfo info = null;
        // Versions with identical layouts share a case: 8–10, 11–17 and 18–21. Versions 20 and 21
        // differ from 18 and 19 only in how the state byte is decoded, which readState handles, so
        // no separate reader is needed.
        switch(getEffectiveMinorVersion())
        {
            case 0:
            case 1:
                // Versions 0 and 1 store the whole record in one fixed 1024-byte block; the block
                // is requested first and deserializeLegacy then parses the dispenser's current
                // buffer directly.
                bufferDispenserInterface.nextBuffer(1024);
                info = deserializeLegacy(bufferDispenserInterface.getBuffer(), primitiveResolverInterface);
                // Records read from the legacy block layouts get a null file format version; the
                // piecewise readers do not set it here.
                info.setFileFormatVersion(null);
                break;

            case 2:
                bufferDispenserInterface.nextBuffer(10240);
                // Version 2 has the same field order as version 1 but a 10240-byte block, leaving
                // room for longer strings.
                info = deserializeLegacy(bufferDispenserInterface.getBuffer(), primitiveResolverInterface);
                info.setFileFormatVersion(null);
                break;

            case 3:
                // From version 3 the reader no longer takes one fixed block but requests buffers
                // sized by the fixed fields and the stored length prefixes.
                info = deserializeV3(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 4:
                info = deserializeV4(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 5:
                info = deserializeV5(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 6:
                info = deserializeV6(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 7:
                info = deserializeV7(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 8:
            case 9:
            case 10:
                info = deserializeV8(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                info = deserializeV11(bufferDispenserInterface, primitiveResolverInterface);
                break;

            case 18:
            case 19:
            case 20:
            case 21:
                info = deserializeV18(bufferDispenserInterface, primitiveResolverInterface);
                break;
        
            default:
                // Versions outside the handled cases, including negative ones, end here.
                throw new UnsupportedVersionException("Unsupported session header of version " + getEffectiveMinorVersion() + " found");
        }

        return info;
    }

    /**
     * Reads the version 6 layout, which the version 7 and later readers extend. Each nextBuffer
     * request covers one string's bytes plus the two-byte length prefix of the following field, so
     * every length is known before the buffer holding its bytes is requested. Trace with a 5-byte
     * name: the first 51-byte buffer ends with the name length 5, and the next request is 5 + 2 =
     * 7 bytes, holding the name and the description length.
     */
    private PurePathSessionInfo deserializeV6(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        // Fixed part: five longs (40 bytes), the path count (4), then state, confidentiality,
        // business transaction, lock and origin at one byte each (5), and the name length short
        // (2), 51 bytes in all. The state stays one byte in both encodings used by readState.
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 1 + 2);

        long beginTimestamp = bi.getLong();
        long endTimestamp = bi.getLong();
        long dataStartTime = bi.getLong();
        long dataEndTime = bi.getLong();
        long size = bi.getLong();
        int pathCount = bi.getInt();
        State state = readState(bi);
        boolean containsConfidentialStrings = bi.getBoolean();
        boolean businessTransactionDataAvailable = bi.getBoolean();
        boolean isLocked = bi.getBoolean();
        // The origin is an ordinal byte mapped back with SessionOrigin.fromOrd; the writer stores
        // getSessionOrigin().ordinal(), so the order of the SessionOrigin constants is part of the
        // stored format.
        SessionOrigin origin = SessionOrigin.fromOrd(bi.get());

        // get and deserialize name
        short nameByteArrayLength = bi.getShort();
        // Name bytes followed by the description length prefix.
        bi = bufferDispenserInterface.nextBuffer(nameByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] nameByteArray = new byte[nameByteArrayLength];
        bi.get(nameByteArray);

        // get and deserialize description
        short descriptionByteArrayLength = bi.getShort();
        // Description bytes followed by the system profile id length prefix.
        bi = bufferDispenserInterface.nextBuffer(descriptionByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] descriptionByteArray = new byte[descriptionByteArrayLength];
        bi.get(descriptionByteArray);

        // get and deserialize system profile id
        short systemProfileIdByteArrayLength = bi.getShort();
        // System profile id bytes followed by the server id length prefix.
        bi = bufferDispenserInterface.nextBuffer(systemProfileIdByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] systemProfileIdByteArray = new byte[systemProfileIdByteArrayLength];
        bi.get(systemProfileIdByteArray);

        // get and deserialize server id
        short serverIdByteArrayLength = bi.getShort();
        // The last string buffer also holds the one-byte recording type and, after it, the
        // two-byte label count read just below.
        bi = bufferDispenserInterface.nextBuffer(serverIdByteArrayLength + Short.SIZE / Byte.SIZE + 1 /* recording type */);
        byte[] serverIdByteArray = new byte[serverIdByteArrayLength];
        bi.get(serverIdByteArray);

        byte recordingType = bi.get();

        // strings
        String name = StringPoolFileEntry1.deserialize(nameByteArray);
        // The strings are decoded only once all their bytes are read, and before the info object
        // exists, because its constructor takes them.
        String description = StringPoolFileEntry1.deserialize(descriptionByteArray);
        String systemProfileId = StringPoolFileEntry1.deserialize(systemProfileIdByteArray);
        String serverId = StringPoolFileEntry1.deserialize(serverIdByteArray);

        // setup session info
        PurePathSessionInfo info = new PurePathSessionInfo(origin, primitiveResolverInterface.getBaseDirectory(), serverId, systemProfileId, name, description);

        // label count
        short labelCount = bi.getShort();

        // labels
        for(short curLabel=0;curLabel < labelCount;curLabel++)
        {
            // Each label is a short length plus that many bytes, fetched with two requests because
            // the length must be read before the byte buffer can be sized; labels are added in
            // stored order.
            bi = bufferDispenserInterface.nextBuffer(Short.SIZE / Byte.SIZE);
            short curLabelLength = bi.getShort();
            byte[] curLabelBytes = new byte[curLabelLength];
            bi = bufferDispenserInterface.nextBuffer(curLabelLength);
            bi.get(curLabelBytes);
            info.addLabel(StringPoolFileEntry1.deserialize(curLabelBytes));
        }

        // apply values
        info.setBeginTimestamp(beginTimestamp);
        info.setEndTimestamp(endTimestamp);
        info.setDataStartTime(dataStartTime);
        info.setDataEndTime(dataEndTime);
        info.setSize(size);
        info.setPurePathCount(pathCount);
        info.setState(state);
        info.setRecordingType(recordingType);
        info.setContainsConfidentialStrings(containsConfidentialStrings);
        info.setBusinessTransactionDataAvailable(businessTransactionDataAvailable);
        // From version 4 the stored deletion lock is kept; the version 0–3 readers always set it
        // to true.
        info.setDeletionLock(isLocked);
        return info;
    }

    private PurePathSessionInfo deserializeV7(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        // Version 7 is version 6 plus a trailing 8-byte maximum visit id; the version 6 reader
        // must run first so the dispenser stands after the last label.
        PurePathSessionInfo info = deserializeV6(bufferDispenserInterface, primitiveResolverInterface);
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(8);
        info.setMaxVisitID(bi.getLong());
        return info;
    }

    private PurePathSessionInfo deserializeV8(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        // Versions 8–10 append the minimum visit id after the maximum visit id.
        PurePathSessionInfo info = deserializeV7(bufferDispenserInterface, primitiveResolverInterface);
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(8);
        info.setMinVisitID(bi.getLong());
        return info;
    }

    private PurePathSessionInfo deserializeV11(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        // Versions 11–17 append a single boolean for file reference compression after the version
        // 8 record.
        PurePathSessionInfo info = deserializeV8(bufferDispenserInterface, primitiveResolverInterface);

        // read file reference compression information
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(1);
        // One byte, matching the one-byte flag written by serializeV11.
        boolean fileReferenceCompression = bi.getBoolean();

        // apply to info
        info.setFileReferenceCompression(fileReferenceCompression);

        return info;
    }

    private PurePathSessionInfo deserializeV18(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        // Versions 18–21 append a DCRUM flag after the version 11 record; it is the last field of
        // the newest layout.
        PurePathSessionInfo info = deserializeV11(bufferDispenserInterface, primitiveResolverInterface);

        // read DCRUM data information
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(1);
        boolean hasDcRumData = bi.getBoolean();

        // apply to info
        info.setHasDcRumData(hasDcRumData);
        return info;
    }

    /**
     * Same field order as deserializeV6 but without the origin byte, so the first buffer is 50
     * bytes and the origin is set to unknown.
     */
    private PurePathSessionInfo deserializeV5(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 2);

        long beginTimestamp = bi.getLong();
        long endTimestamp = bi.getLong();
        long dataStartTime = bi.getLong();
        long dataEndTime = bi.getLong();
        long size = bi.getLong();
        int pathCount = bi.getInt();
        State state = readState(bi);
        boolean containsConfidentialStrings = bi.getBoolean();
        boolean businessTransactionDataAvailable = bi.getBoolean();
        boolean isLocked = bi.getBoolean();

        // get and deserialize name
        short nameByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(nameByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] nameByteArray = new byte[nameByteArrayLength];
        bi.get(nameByteArray);

        // get and deserialize description
        short descriptionByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(descriptionByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] descriptionByteArray = new byte[descriptionByteArrayLength];
        bi.get(descriptionByteArray);

        // get and deserialize system profile id
        short systemProfileIdByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(systemProfileIdByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] systemProfileIdByteArray = new byte[systemProfileIdByteArrayLength];
        bi.get(systemProfileIdByteArray);

        // get and deserialize server id
        short serverIdByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(serverIdByteArrayLength + Short.SIZE / Byte.SIZE + 1 /* recording type */);
        byte[] serverIdByteArray = new byte[serverIdByteArrayLength];
        bi.get(serverIdByteArray);

        byte recordingType = bi.get();

        // strings
        String name = StringPoolFileEntry1.deserialize(nameByteArray);
        String description = StringPoolFileEntry1.deserialize(descriptionByteArray);
        String systemProfileId = StringPoolFileEntry1.deserialize(systemProfileIdByteArray);
        // All four strings, including the server id, exist from version 5 on.
        String serverId = StringPoolFileEntry1.deserialize(serverIdByteArray);

        // setup session info
        PurePathSessionInfo info = new PurePathSessionInfo(SessionOrigin.unknown, primitiveResolverInterface.getBaseDirectory(), serverId, systemProfileId, name, description);

        // label count
        short labelCount = bi.getShort();

        // labels
        for(short curLabel=0;curLabel < labelCount;curLabel++)
        {
            bi = bufferDispenserInterface.nextBuffer(Short.SIZE / Byte.SIZE);
            short curLabelLength = bi.getShort();
            byte[] curLabelBytes = new byte[curLabelLength];
            bi = bufferDispenserInterface.nextBuffer(curLabelLength);
            bi.get(curLabelBytes);
            info.addLabel(StringPoolFileEntry1.deserialize(curLabelBytes));
        }

        // apply values
        info.setBeginTimestamp(beginTimestamp);
        info.setEndTimestamp(endTimestamp);
        info.setDataStartTime(dataStartTime);
        info.setDataEndTime(dataEndTime);
        info.setSize(size);
        info.setPurePathCount(pathCount);
        info.setState(state);
        info.setRecordingType(recordingType);
        info.setContainsConfidentialStrings(containsConfidentialStrings);
        info.setBusinessTransactionDataAvailable(businessTransactionDataAvailable);
        info.setDeletionLock(isLocked);
        return info;
    }

    /**
     * Version 4 has no server id: the system profile id buffer carries its bytes, the recording
     * type and the label count, and the server id is passed as null.
     */
    private PurePathSessionInfo deserializeV4(BufferDispenserInterface<ReadableBufferInterface> bufferDispenserInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {
        ReadableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 2);

        long beginTimestamp = bi.getLong();
        long endTimestamp = bi.getLong();
        long dataStartTime = bi.getLong();
        long dataEndTime = bi.getLong();
        long size = bi.getLong();
        int pathCount = bi.getInt();
        State state = readState(bi);
        boolean containsConfidentialStrings = bi.getBoolean();
        boolean businessTransactionDataAvailable = bi.getBoolean();
        boolean isLocked = bi.getBoolean();

        // get and deserialize name
        short nameByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(nameByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] nameByteArray = new byte[nameByteArrayLength];
        bi.get(nameByteArray);

        // get and deserialize description
        short descriptionByteArrayLength = bi.getShort();
        bi = bufferDispenserInterface.nextBuffer(descriptionByteArrayLength + Short.SIZE / Byte.SIZE);
        byte[] descriptionByteArray = new byte[descriptionByteArrayLength];
        bi.get(descriptionByteArray);

        // get and deserialize system profile id
        short systemProfileIdByteArrayLength = bi.getShort();
        // System profile id length + 1 for the recording type + 2 for the label count, since no
        // server id follows.
        bi = bufferDispenserInterface.nextBuffer(systemProfileIdByteArrayLength + Short.SIZE / Byte.SIZE + 1 /* recording type */);
        byte[] systemProfileIdByteArray = new byte[systemProfileIdByteArrayLength];
        bi.get(systemProfileIdByteArray);

        byte recordingType = bi.get();

        // strings
        String name = StringPoolFileEntry1.deserialize(nameByteArray);
        String description = StringPoolFileEntry1.deserialize(descriptionByteArray);
        String systemProfileId = StringPoolFileEntry1.deserialize(systemProfileIdByteArray);
        // Version 4 stores no server id field, so the session is built without one.
        String serverId = null;

        // setup session info
        PurePathSessionInfo info = new PurePathSessionInfo(SessionOrigin.unknown, primitiveResolverInterface.getBaseDirectory(), serverId, systemProfileId, name, description);

        // label count
        short labelCount = bi.getShort();

        // labels
        for(short curLabel=0;curLabel < labelCount;curLabel++)
        {
            bi = bufferDispenserInterface.nextBuffer(Short.SIZE / Byte.SIZE);
            short curLabelLength = bi.getShort();
            byte[] curLabelBytes = new byte[curLabelLength];
            bi = bufferDispenserInterface.nextBuffer(curLabelLength);
            bi.get(curLabelBytes);
            info.addLabel(StringPoolFileEntry1.deserialize(curLabelBytes));
        }

        // apply values
        info.setBeginTimestamp(beginTimestamp);
        info.setEndTimestamp(endTimestamp);
        info.setDataStartTime(dataStartTime);
        info.setDataEndTime(dataEndTime);
        info.setSize(size);
        info.setPurePathCount(pathCount);
        info.setState(state);
        info.setRecordingType(recordingType);
        info.setContainsConfidentialStrings(containsConfidentialStrings);
        info.setBusinessTransactionDataAvailable(businessTransactionDataAvailable);
        info.setDeletionLock(isLocked);
        return info;
    }

    /**
     * Writes the fixed header: the 8-byte magic, seven ints from sessionHeader and a trailing -1,
     * so 8 + 8 × 4 = 40 bytes. The size check comes before any write, so a buffer with less than
     * 40 bytes left gets nothing written.
     */
    public static void serializeHeader(SessionHeader1 sessionHeader, WriteableBufferInterface writeableBufferInterface) throws IOException
    {
        if (writeableBufferInterface.remaining() < 40)
        {
            throw new SerializationException("Buffer has not enough bytes. Needed 40, " + writeableBufferInterface.remaining());
        }
        writeableBufferInterface.putLong(sessionHeader.magic);
        writeableBufferInterface.putInt(sessionHeader.sessionMajorVersion);
        writeableBufferInterface.putInt(sessionHeader.sessionMinorVersion);
        writeableBufferInterface.putInt(sessionHeader.reserved);
        writeableBufferInterface.putInt(sessionHeader.pathMajorVersion);
        writeableBufferInterface.putInt(sessionHeader.pathMinorVersion);
        writeableBufferInterface.putInt(sessionHeader.nodeMajorVersion);
        writeableBufferInterface.putInt(sessionHeader.nodeMinorVersion);
        // Padding int; deserializeHeader reads and drops it.
        writeableBufferInterface.putInt(-1);                            // unused
    }

    /**
     * Reads the 40-byte header in the order serializeHeader writes it and rejects it unless the
     * first long equals SessionConstants.MAGIC_BYTES, reporting both values in hex. The version
     * fields are returned exactly as read; this method does not check their ranges.
     */
    public static SessionHeader1 deserializeHeader(ReadableBufferInterface readableBufferInterface) throws IOException
    {
        if (readableBufferInterface.remaining() < 40)
        {
            throw new SerializationException("Buffer has not enough bytes. Needed 40, " + readableBufferInterface.remaining());
        }
        SessionHeader1 sessionHeader = new SessionHeader1();
        sessionHeader.magic = readableBufferInterface.getLong();
        if (sessionHeader.magic != SessionConstants.MAGIC_BYTES)
        {
            throw new SerializationException("Session Magic does not match! Gotten : " + Long.toHexString(sessionHeader.magic) + " / expected: " + Long.toHexString(SessionConstants.MAGIC_BYTES));
        }
        sessionHeader.sessionMajorVersion = readableBufferInterface.getInt();
        sessionHeader.sessionMinorVersion = readableBufferInterface.getInt();
        sessionHeader.reserved = readableBufferInterface.getInt();
        sessionHeader.pathMajorVersion = readableBufferInterface.getInt();
        sessionHeader.pathMinorVersion = readableBufferInterface.getInt();
        sessionHeader.nodeMajorVersion = readableBufferInterface.getInt();
        sessionHeader.nodeMinorVersion = readableBufferInterface.getInt();
        // Consumes the padding int so the buffer is left after the full 40 bytes.
        readableBufferInterface.getInt();
        return sessionHeader;
    }


    /**
     * Parses versions 0–2 from one buffer already holding the whole block; fields are read back to
     * back with no per-field buffer requests. Any other version throws
     * UnsupportedOperationException.
     */
    private PurePathSessionInfo deserializeLegacy(ReadableBufferInterface bufferInterface, PrimitiveResolverInterface primitiveResolverInterface) throws IOException
    {

        switch(getEffectiveMinorVersion())
        {
            case 0: {
                // two unused leading values
                bufferInterface.getLong();
                bufferInterface.getLong();

                long beginTimestamp = bufferInterface.getLong();
                long endTimestamp = bufferInterface.getLong();
                long dataStartTime = bufferInterface.getLong();
                long dataEndTime = bufferInterface.getLong();
                long size = bufferInterface.getLong();
                int pathCount = bufferInterface.getInt();
                // For these versions readState reads one boolean: true gives incomplete, false
                // gives finished.
                State state = readState(bufferInterface);

                // Each string is a short length followed by that many bytes.
                byte[] nameByteArray = new byte[bufferInterface.getShort()];
                bufferInterface.get(nameByteArray);
                byte[] descriptionByteArray = new byte[bufferInterface.getShort()];
                bufferInterface.get(descriptionByteArray);

                String name = StringPoolFileEntry1.deserialize(nameByteArray);
                String description = StringPoolFileEntry1.deserialize(descriptionByteArray);

                // Version 0 stores no system profile id; the name of the resolved
                // ApplicationConfig is used instead when one is available.
                ApplicationConfig config = primitiveResolverInterface.resolveApplicationConfig(ApplicationConfig.class);
                String serverId = null;
                if (config != null)
                {
                    serverId = config.getName();
                }
                // That name goes in the constructor's system profile id position while the server
                // id argument is null; with no config both are null.
                PurePathSessionInfo info = new PurePathSessionInfo(SessionOrigin.unknown, primitiveResolverInterface.getBaseDirectory(), null, serverId, name, description);

                info.setBeginTimestamp(beginTimestamp);
                info.setEndTimestamp(endTimestamp);
                info.setDataStartTime(dataStartTime);
                info.setDataEndTime(dataEndTime);
                info.setSize(size);
                info.setPurePathCount(pathCount);
                info.setState(state);
                // The legacy layouts have no lock field, so sessions read from them are always
                // deletion-locked.
                info.setDeletionLock(true);
                return info;
            }

            case 1:
            case 2: {
                // two unused leading values
                bufferInterface.getLong();
                bufferInterface.getLong();

                long beginTimestamp = bufferInterface.getLong();
                long endTimestamp = bufferInterface.getLong();
                long dataStartTime = bufferInterface.getLong();
                long dataEndTime = bufferInterface.getLong();
                long size = bufferInterface.getLong();
                int pathCount = bufferInterface.getInt();
                State state = readState(bufferInterface);

                byte[] nameByteArray = new byte[bufferInterface.getShort()];
                bufferInterface.get(nameByteArray);
                byte[] descriptionByteArray = new byte[bufferInterface.getShort()];
                bufferInterface.get(descriptionByteArray);
                // Versions 1 and 2 add the system profile id after the description.
                byte[] systemProfileIdArray = new byte[bufferInterface.getShort()];
                bufferInterface.get(systemProfileIdArray);

                String name = StringPoolFileEntry1.deserialize(nameByteArray);
                String description = StringPoolFileEntry1.deserialize(descriptionByteArray);
                String systemProfileId = StringPoolFileEntry1.deserialize(systemProfileIdArray);


                // The server id is passed as null because no legacy layout stores one.
                PurePathSessionInfo info = new PurePathSessionInfo(SessionOrigin.unknown, primitiveResolverInterface.getBaseDirectory(), null, systemProfileId, name, description);

                info.setBeginTimestamp(beginTimestamp);

                info.setEndTimestamp(endTimestamp);
                info.setDataStartTime(dataStartTime);
                info.setDataEndTime(dataEndTime);
                info.setSize(size);
                info.setPurePathCount(pathCount);
                info.setState(state);
                info.setDeletionLock(true);
                return info;
            }

        }

        throw new UnsupportedOperationException("Unable to read session header of version " + getEffectiveMinorVersion());
    }

    /**
     * Reads the first piecewise layout, which has no business transaction flag, lock, origin,
     * server id or labels. The first buffer is 48 bytes: five longs, the path count, state, the
     * confidentiality flag and the name length. Then come name bytes plus the description length,
     * description bytes plus the system profile id length, and finally the system profile id bytes
     * plus the recording type.
     */
    private PurePathSessionInfo deserializeV3(BufferDispenserInterface<ReadableBufferInterface> rbi, PrimitiveResolverInterface pr) throws IOException
    {
        ReadableBufferInterface buffer = rbi.nextBuffer(8 +8 +8 +8 +8 +4 + 1/* state */+ 1 + 2);

        long beginTimestamp = buffer.getLong();
        long endTimestamp = buffer.getLong();
        long dataStartTime = buffer.getLong();
        long dataEndTime = buffer.getLong();
        long size = buffer.getLong();
        int pathCount = buffer.getInt();
        State state = readState(buffer);
        boolean containsConfidentialStrings = buffer.getBoolean();

        // read name length
        short nameLength = buffer.getShort();
        buffer = rbi.nextBuffer(nameLength + 2 /* description length */);
        byte[] nameBytes = new byte[nameLength];
        buffer.get(nameBytes);

        // read description length
        short descriptionLength = buffer.getShort();
        buffer = rbi.nextBuffer(descriptionLength + 2 /* system profile id length */);
        byte[] descriptionBytes = new byte[descriptionLength];
        buffer.get(descriptionBytes);

        // read system profile id length
        short systemProfileIdLength = buffer.getShort();
        // Only the recording type follows the last string; version 3 has no label count.
        buffer = rbi.nextBuffer(systemProfileIdLength + 1 /* recording type */);
        byte[] systemProfileIdBytes = new byte[systemProfileIdLength];
        buffer.get(systemProfileIdBytes);

        // get recording type
        byte recordingType = buffer.get();

        String name = StringPoolFileEntry1.deserialize(nameBytes);
        String description = StringPoolFileEntry1.deserialize(descriptionBytes);
        String systemProfileId = StringPoolFileEntry1.deserialize(systemProfileIdBytes);
        String serverId = null;

        PurePathSessionInfo info = new PurePathSessionInfo(SessionOrigin.unknown, pr.getBaseDirectory(), serverId, systemProfileId, name, description);

        info.setBeginTimestamp(beginTimestamp);
        info.setEndTimestamp(endTimestamp);
        info.setDataStartTime(dataStartTime);
        info.setDataEndTime(dataEndTime);
        info.setSize(size);
        info.setPurePathCount(pathCount);
        info.setState(state);
        info.setRecordingType(recordingType);
        info.setContainsConfidentialStrings(containsConfidentialStrings);
        // Version 3 stores no lock, so the session is marked locked as with the legacy layouts.
        info.setDeletionLock(true);
        return info;
    }

    @Override
    public void serialize(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, PrimitiveEmitterInterface primitiveEmitterInterface) throws IOException
    {
        // Counterpart of deserialize: versions below 3 write one fixed-size block, and from
        // version 3 each version has its own writer, grouped in the same cases as the readers.
        if (getEffectiveMinorVersion() < 3)
        {
            // reserve buffer size
            int bufferSize;
            switch(getEffectiveMinorVersion())
            {
                case 0:
                case 1:
                    // legacy format
                    bufferSize = 984;
                    break;

                default:
                    // larger legacy buffer
                    bufferSize = 10200;
                    break;
            }

            // Reserves the block in the dispenser before writing into it.
            bufferDispenserInterface.nextBuffer(bufferSize);

            // The underlying buffer's position and limit are saved so they can be reset after the
            // legacy writer has run.
            int oldPosition = bufferDispenserInterface.getBuffer().getBuffer().position();
            int oldLimit = bufferDispenserInterface.getBuffer().getBuffer().limit();

            // be sure to serialize into right place
            bufferDispenserInterface.getBuffer().getBuffer().limit(bufferDispenserInterface.getBuffer().getBuffer().position() + bufferSize);

            serializeLegacy(sessionInfo, bufferDispenserInterface.getBuffer());

            // Restoring the limit and moving the position to the block end consumes the full fixed
            // block even when the strings are shorter than its free space.
            bufferDispenserInterface.getBuffer().getBuffer().limit(oldLimit);
            bufferDispenserInterface.getBuffer().getBuffer().position(oldPosition + bufferSize);
        }
        else
        {
            switch(getEffectiveMinorVersion())
            {
                case 3:
                    serializeV3(sessionInfo, bufferDispenserInterface);
                    break;

                case 4:
                    serializeV4(sessionInfo, bufferDispenserInterface);
                    break;

                case 5:
                    serializeV5(sessionInfo, bufferDispenserInterface);
                    break;

                case 6:
                    serializeV6(sessionInfo, bufferDispenserInterface);
                    break;

                case 7:
                    // From version 7 the writers also receive the emitter and pass it down their
                    // chain.
                    serializeV7(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);
                    break;

                case 8:
                case 9:
                case 10:
                    serializeV8(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);
                    break;

                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                    serializeV11(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);
                    break;

                case 18:
                case 19:
                case 20:
                case 21:
                    serializeV18(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);
                    break;
            
                default:
                    throw new UnsupportedVersionException("Unsupported session header of version " + getEffectiveMinorVersion() + " found");
            }
        }
    }

    /**
     * Writes exactly the layout deserializeV6 reads and is the base of the version 7 and later
     * writers. The fixed fields, the four strings, the recording type and the label count share
     * one buffer sized by summing them; each label then gets its own buffer. With string lengths
     * 4, 0, 6 and 3 the request is 51 + 4 + 2 + 0 + 2 + 6 + 2 + 3 + 1 + 2 = 73 bytes.
     */
    private void serializeV6(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface) throws IOException
    {
        byte[] nameBytes = StringPoolFileEntry1.serialize(sessionInfo.getName());
        byte[] descriptionBytes = StringPoolFileEntry1.serialize(sessionInfo.getDescription());
        byte[] systemProfileIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getSystemProfileId());
        byte[] serverIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getServerId());

        // The prefixes come from calculateByteArrayLength while the bytes come from serialize; the
        // reader allocates exactly the prefix length, so both must agree for every string or every
        // later field is misread.
        int nameLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getName());
        int descriptionLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getDescription());
        int systemProfileIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getSystemProfileId());
        int serverIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getServerId());

        // write blob
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 1 + 2 + nameLength + 2 + descriptionLength + 2 + systemProfileIdLength + 2 + serverIdLength + 1 /* recording type */ + 2);
        // A missing begin date is written as 0 rather than calling getBeginTimestamp; reading sets
        // the timestamp back to 0.
        long beginDate = (sessionInfo.getBeginDate() != null) ? sessionInfo.getBeginTimestamp() : 0;
        bi.putLong(beginDate);
        bi.putLong(sessionInfo.getEndTimestamp());
        bi.putLong(sessionInfo.getDataStartTime());
        bi.putLong(sessionInfo.getDataEndTime());
        bi.putLong(sessionInfo.getSize());
        bi.putInt(sessionInfo.getPurePathCount());
        // One byte either way: a boolean up to version 19, the state ordinal from version 20.
        writeState(bi, sessionInfo.getState());
        bi.putBoolean(sessionInfo.containsConfidentialStrings());
        bi.putBoolean(sessionInfo.isBusinessTransactionDataAvailable());
        bi.putBoolean(sessionInfo.isDeletionLocked());
        // Stored as its ordinal so deserializeV6 can map it back with SessionOrigin.fromOrd.
        bi.put((byte) sessionInfo.getSessionOrigin().ordinal());

        // The prefix is always written, but the bytes only when serialize returned an array; the
        // cast to short means a prefix can only represent lengths up to Short.MAX_VALUE.
        bi.putShort((short) nameLength);
        if (nameBytes != null)
        {
            bi.put(nameBytes);
        }
        bi.putShort((short) descriptionLength);
        if (descriptionBytes != null)
        {
            bi.put(descriptionBytes);
        }
        bi.putShort((short) systemProfileIdLength);
        if (systemProfileIdBytes != null)
        {
            bi.put(systemProfileIdBytes);
        }
        bi.putShort((short) serverIdLength);
        if (serverIdBytes != null)
        {
            bi.put(serverIdBytes);
        }
        // The recording type is narrowed to a single byte.
        bi.put((byte) sessionInfo.getRecordingType());

        // get labels
        Collection<String> labels = sessionInfo.getLabels();

        // The count is narrowed to a short, and the loop then takes that many elements from the
        // collection's iterator; that iteration order is the order in which the reader adds the
        // labels.
        short labelCount = (short) labels.size();

        bi.putShort(labelCount);

        Iterator<String> labelIterator = labels.iterator();

        for(short curLabel = 0;curLabel < labelCount;curLabel++)
        {
            String label = labelIterator.next();
            byte[] labelBytes = StringPoolFileEntry1.serialize(label);
            // Each label buffer holds its bytes plus the 2-byte length, matching the reader's two
            // requests per label.
            bi = bufferDispenserInterface.nextBuffer(labelBytes.length + 2);
            bi.putShort((short) labelBytes.length);
            bi.put(labelBytes);
        }
    }

    private void serializeV7(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, PrimitiveEmitterInterface primitiveEmitterInterface) throws IOException
    {
        // The whole version 6 record, labels included, is written first, so the maximum visit id
        // follows the last label.
        serializeV6(sessionInfo, bufferDispenserInterface);

        // get more buffer space and write maximum visit id
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8);
        // 8 bytes, read back by deserializeV7 with getLong.
        bi.putLong(sessionInfo.getMaxVisitID());
    }

    private void serializeV8(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, PrimitiveEmitterInterface primitiveEmitterInterface) throws IOException
    {
        serializeV7(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);

        // get more buffer space and write minimum visit id
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8);
        // Follows the maximum visit id, in the order deserializeV8 reads.
        bi.putLong(sessionInfo.getMinVisitID());
    }

    private void serializeV11(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, PrimitiveEmitterInterface primitiveEmitterInterface) throws IOException
    {
        serializeV8(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);

        // get more buffer space and write file reference compression
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(1);
        // One byte after the version 8 record, in the position deserializeV11 reads it.
        bi.putBoolean(sessionInfo.getFileReferenceCompression());
    }

    private void serializeV18(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface, PrimitiveEmitterInterface primitiveEmitterInterface) throws IOException
    {
        serializeV11(sessionInfo, bufferDispenserInterface, primitiveEmitterInterface);

        // get more buffer space and write information about DCRUM data
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(1);
        // One byte after the version 11 record; it is the final field of the newest layout.
        bi.putBoolean(sessionInfo.hasDcRumData());
    }

    /**
     * Same as serializeV6 without the origin byte, so the fixed part before the strings is 50
     * bytes.
     */
    private void serializeV5(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface) throws IOException
    {
        byte[] nameBytes = StringPoolFileEntry1.serialize(sessionInfo.getName());
        byte[] descriptionBytes = StringPoolFileEntry1.serialize(sessionInfo.getDescription());
        byte[] systemProfileIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getSystemProfileId());
        byte[] serverIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getServerId());

        int nameLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getName());
        int descriptionLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getDescription());
        int systemProfileIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getSystemProfileId());
        int serverIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getServerId());

        // write blob
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 2 + nameLength + 2 + descriptionLength + 2 + systemProfileIdLength + 2 + serverIdLength + 1 /* recording type */ + 2);
        long beginDate = (sessionInfo.getBeginDate() != null) ? sessionInfo.getBeginTimestamp() : 0;
        bi.putLong(beginDate);
        bi.putLong(sessionInfo.getEndTimestamp());
        bi.putLong(sessionInfo.getDataStartTime());
        bi.putLong(sessionInfo.getDataEndTime());
        bi.putLong(sessionInfo.getSize());
        bi.putInt(sessionInfo.getPurePathCount());
        writeState(bi, sessionInfo.getState());
        bi.putBoolean(sessionInfo.containsConfidentialStrings());
        bi.putBoolean(sessionInfo.isBusinessTransactionDataAvailable());
        bi.putBoolean(sessionInfo.isDeletionLocked());

        bi.putShort((short) nameLength);
        if (nameBytes != null)
        {
            bi.put(nameBytes);
        }
        bi.putShort((short) descriptionLength);
        if (descriptionBytes != null)
        {
            bi.put(descriptionBytes);
        }
        bi.putShort((short) systemProfileIdLength);
        if (systemProfileIdBytes != null)
        {
            bi.put(systemProfileIdBytes);
        }
        bi.putShort((short) serverIdLength);
        if (serverIdBytes != null)
        {
            bi.put(serverIdBytes);
        }
        bi.put((byte) sessionInfo.getRecordingType());

        // get labels
        Collection<String> labels = sessionInfo.getLabels();

        short labelCount = (short) labels.size();

        bi.putShort(labelCount);

        Iterator<String> labelIterator = labels.iterator();

        for(short curLabel = 0;curLabel < labelCount;curLabel++)
        {
            String label = labelIterator.next();
            byte[] labelBytes = StringPoolFileEntry1.serialize(label);
            bi = bufferDispenserInterface.nextBuffer(labelBytes.length + 2);
            bi.putShort((short) labelBytes.length);
            bi.put(labelBytes);
        }
    }


    /**
     * Version 4 writer: no origin and no server id, so the system profile id is followed directly
     * by the recording type and the label count, as deserializeV4 reads them.
     */
    private void serializeV4(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface) throws IOException
    {
        byte[] nameBytes = StringPoolFileEntry1.serialize(sessionInfo.getName());
        byte[] descriptionBytes = StringPoolFileEntry1.serialize(sessionInfo.getDescription());
        byte[] systemProfileIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getSystemProfileId());

        int nameLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getName());
        int descriptionLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getDescription());
        int systemProfileIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getSystemProfileId());

        // write blob
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 1 + 1 + 2 + nameLength + 2 + descriptionLength + 2 + systemProfileIdLength + 1 /* recording type */ + 2);
        long beginDate = (sessionInfo.getBeginDate() != null) ? sessionInfo.getBeginTimestamp() : 0;
        bi.putLong(beginDate);
        bi.putLong(sessionInfo.getEndTimestamp());
        bi.putLong(sessionInfo.getDataStartTime());
        bi.putLong(sessionInfo.getDataEndTime());
        bi.putLong(sessionInfo.getSize());
        bi.putInt(sessionInfo.getPurePathCount());
        writeState(bi, sessionInfo.getState());
        bi.putBoolean(sessionInfo.containsConfidentialStrings());
        bi.putBoolean(sessionInfo.isBusinessTransactionDataAvailable());
        bi.putBoolean(sessionInfo.isDeletionLocked());

        bi.putShort((short) nameLength);
        if (nameBytes != null)
        {
            bi.put(nameBytes);
        }
        bi.putShort((short) descriptionLength);
        if (descriptionBytes != null)
        {
            bi.put(descriptionBytes);
        }
        bi.putShort((short) systemProfileIdLength);
        if (systemProfileIdBytes != null)
        {
            bi.put(systemProfileIdBytes);
        }
        bi.put((byte) sessionInfo.getRecordingType());

        // get labels
        Collection<String> labels = sessionInfo.getLabels();

        short labelCount = (short) labels.size();

        bi.putShort(labelCount);

        Iterator<String> labelIterator = labels.iterator();

        for(short curLabel = 0;curLabel < labelCount;curLabel++)
        {
            String label = labelIterator.next();
            byte[] labelBytes = StringPoolFileEntry1.serialize(label);
            bi = bufferDispenserInterface.nextBuffer(labelBytes.length + 2);
            bi.putShort((short) labelBytes.length);
            bi.put(labelBytes);
        }
    }

    /**
     * Up to version 19 the state is a single boolean that is true only for incomplete, so any
     * other state is read back as finished. From version 20 the ordinal byte keeps every state,
     * which ties the stored value to the declaration order of State.
     */
    private void writeState(WriteableBufferInterface bi, State state) throws IOException
    {
        if(getEffectiveMinorVersion() <= 19){
            bi.putBoolean(state == State.incomplete);
        }else{
            bi.put((byte)state.ordinal());
        }
    }

    /**
     * Inverse of writeState for the same effective version; both encodings take one byte and
     * cannot be told apart, so a record must be read with the version it was written with.
     */
    private State readState(ReadableBufferInterface bi) throws IOException
    {
        if(getEffectiveMinorVersion() <= 19){
            boolean incomplete = bi.getBoolean();
            if(incomplete){
                return State.incomplete;
            }else{
                return State.finished;
            }
        }else{
            // State.fromOrd maps the stored ordinal back to a constant.
            return State.fromOrd(bi.get());
        }
    }

    /**
     * Writes the version 3 layout: only the confidentiality flag, no server id and no labels. The
     * fields up to the state go into the first buffer, and the flag, the three strings and the
     * recording type into a further buffer from the dispenser.
     */
    private void serializeV3(PurePathSessionInfo sessionInfo, BufferDispenserInterface<WriteableBufferInterface> bufferDispenserInterface) throws IOException
    {
        byte[] nameBytes = StringPoolFileEntry1.serialize(sessionInfo.getName());
        byte[] descriptionBytes = StringPoolFileEntry1.serialize(sessionInfo.getDescription());
        byte[] systemProfileIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getSystemProfileId());

        int nameLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getName());
        int descriptionLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getDescription());
        int systemProfileIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getSystemProfileId());

        // write blob
        WriteableBufferInterface bi = bufferDispenserInterface.nextBuffer(8 + 8 + 8 + 8 + 8 + 4 + 1 /* state */ + 1 + 2 + nameLength + 2 + descriptionLength + 2 + systemProfileIdLength + 1 /* recording type */);
        long beginDate = (sessionInfo.getBeginDate() != null) ? sessionInfo.getBeginTimestamp() : 0;
        bi.putLong(beginDate);
        bi.putLong(sessionInfo.getEndTimestamp());
        bi.putLong(sessionInfo.getDataStartTime());
        bi.putLong(sessionInfo.getDataEndTime());
        bi.putLong(sessionInfo.getSize());
        bi.putInt(sessionInfo.getPurePathCount());
        writeState(bi, sessionInfo.getState());

        // remaining fields go into a further buffer
        bi = bufferDispenserInterface.nextBuffer(1 + 2 + nameLength + 2 + descriptionLength + 2 + systemProfileIdLength + 1 /* recording type */);
        bi.putBoolean(sessionInfo.containsConfidentialStrings());

        bi.putShort((short) nameLength);
        if (nameBytes != null)
        {
            bi.put(nameBytes);
        }
        bi.putShort((short) descriptionLength);
        if (descriptionBytes != null)
        {
            bi.put(descriptionBytes);
        }
        bi.putShort((short) systemProfileIdLength);
        if (systemProfileIdBytes != null)
        {
            bi.put(systemProfileIdBytes);
        }
        bi.put((byte) sessionInfo.getRecordingType());
    }

    /**
     * Writes versions 0–2 into the block that serialize has bounded, starting with two -1 longs
     * that the reader skips. It throws SerializationException when the strings do not fit the rest
     * of the block.
     */
    private void serializeLegacy(PurePathSessionInfo sessionInfo, WriteableBufferInterface bufferInterface) throws IOException
    {

        switch(getEffectiveMinorVersion())
        {
            case 0:
            case 1:
            case 2:
                long beginDate = (sessionInfo.getBeginDate() != null) ? sessionInfo.getBeginTimestamp() : 0;

                bufferInterface.putLong(-1); // unused
                bufferInterface.putLong(-1); // unused
                bufferInterface.putLong(beginDate);
                bufferInterface.putLong(sessionInfo.getEndTimestamp());
                bufferInterface.putLong(sessionInfo.getDataStartTime());
                bufferInterface.putLong(sessionInfo.getDataEndTime());
                bufferInterface.putLong(sessionInfo.getSize());
                bufferInterface.putInt(sessionInfo.getPurePathCount());
                // For versions 0–2 writeState always takes the one-byte boolean branch.
                writeState(bufferInterface, sessionInfo.getState());

                byte[] nameBytes = StringPoolFileEntry1.serialize(sessionInfo.getName());
                byte[] descriptionBytes = StringPoolFileEntry1.serialize(sessionInfo.getDescription());
                byte[] systemProfileIdBytes = StringPoolFileEntry1.serialize(sessionInfo.getSystemProfileId());

                int nameLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getName());
                int descriptionLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getDescription());
                int systemProfileIdLength = StringPoolFileEntry1.calculateByteArrayLength(sessionInfo.getSystemProfileId());


                // The three strings plus their three 2-byte prefixes must fit in what is left. In
                // a 984-byte block the fixed part uses 7 × 8 + 4 + 1 = 61 bytes, leaving 923, and
                // minus 6 for the prefixes 917 bytes of string data; the fixed fields are already
                // written when this throws.
                if (nameLength + descriptionLength + systemProfileIdLength > bufferInterface.remaining() - Short.SIZE / Byte.SIZE - Short.SIZE / Byte.SIZE - Short.SIZE / Byte.SIZE)
                {
                    throw new SerializationException("Name, description and system id are too big! Please reduce the length of the session name or the session description and restart session storage.");
                }

                bufferInterface.putShort((short) nameLength);
                if (nameBytes != null)
                {
                    bufferInterface.put(nameBytes);
                }
                bufferInterface.putShort((short) descriptionLength);
                if (descriptionBytes != null)
                {
                    bufferInterface.put(descriptionBytes);
                }
                bufferInterface.putShort((short) systemProfileIdLength);
                if (systemProfileIdBytes != null)
                {
                    bufferInterface.put(systemProfileIdBytes);
                }
                // Returning leaves the position inside the block; serialize then moves it to the
                // block end.
                return;

            default:
                // Only the three legacy versions are handled here.
                throw new UnsupportedOperationException("Unable to serialize SessionInfo for version " + getEffectiveMinorVersion());

        }
    }

    public String defaultFileName()
    {
        // Name used for the session metadata file when a caller asks this entry for its default.
        return "metaSession.dtsf";
    }
    
    @Override
    public long logicalToPhysicalOffset(Long offset) {

        // Every version takes the default branch, so the conversion always delegates to
        // NullEntries.correctLogicalToPhysical.
        switch(getEffectiveMinorVersion())
        {
            default:
                return NullEntries.correctLogicalToPhysical(offset);
        }
    }

    @Override
    public Long nullOffset() {
        // Zero is this entry's null offset.
        return 0l;
    }

    @Override
    public Long physicalToLogicalOffset(long offset) {
        
        // Counterpart of logicalToPhysicalOffset, again the same for every version through
        // NullEntries.correctPhysicalToLogical.
        switch(getEffectiveMinorVersion())
        {
            default:
                return NullEntries.correctPhysicalToLogical(offset);
        }
    }
}
