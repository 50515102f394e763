/*
 * Base for pool file entries that store CI test records as fixed-size binary chunks. Each
 * serialize helper asks the BufferDispenserInterface for a buffer of a precomputed byte size and
 * writes numbers into it in place. Strings and measures go through the PrimitiveEmitterInterface
 * and are stored only as the long or int offset it returns. Each deserialize helper must request
 * the same buffer sizes and read the fields in exactly the same order, resolving offsets back
 * through the PrimitiveResolverInterface. A detail record is written as its run record, the run
 * metadata, the detail fields and then the assignees, each in consecutive buffers. The effective
 * minor version decides the detail buffer size and where, if anywhere, the visit id is stored.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.common.TestRunCreationMode;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.ci.record.TestRunRecord;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * RecordType is the record kind a subclass stores; positions in the file are Long offsets, mapped
 * to physical offsets through NullEntries.
 */
public abstract class CIBasePoolFileEntry<RecordType> extends PoolFileEntry<RecordType, Long>
{
    private final static int MAJOR_VERSION = 1;
    /**
     * At minor version 2 the visit id goes into the space left in the detail buffer after the
     * assignees are written; from version 3 it has its own 8-byte buffer. MINOR_VERSION is the
     * newest layout these helpers write.
     */
    protected final static int MINOR_VERSION_VISITS_AND_EXTERNAL_MEASURES = 2;
    protected final static int MINOR_VERSION_FIX_VISITS_AND_EXTERNAL_MEASURES = 3;
    public final static int MINOR_VERSION = MINOR_VERSION_FIX_VISITS_AND_EXTERNAL_MEASURES;

    /**
     * Byte widths of the primitives written into the buffers. Every record size below is summed
     * from these, so a field added to a serializer must also be added to its size and read at the
     * same position.
     */
    protected final static int BYTE_SIZE = 1;
    protected final static int BOOLEAN_SIZE = 1;
    protected final static int INT_SIZE = 4;
    protected final static int LONG_SIZE = 8;
    protected final static int DOUBLE_SIZE = 8;
    private final static int LENGTH_PREFIX_SIZE = 4;

    /**
     * 1 byte each for creation mode, category and status, 1 for the invalidated flag, 4 for the
     * exec id, and 8 longs (five version strings, exec timestamp, profile name, platform): 3 + 1 +
     * 4 + 64 = 72 bytes.
     */
    private final static int TEST_OVERVIEW_RECORD_SIZE = 3 * BYTE_SIZE + BOOLEAN_SIZE + INT_SIZE + 8 * LONG_SIZE;

    /**
     * The detail fields use 94 bytes when status, previous status, both PurePath ids and the timer
     * pattern are absent, and 112 when all are present. From minor version 2 the buffer is still
     * requested at this fixed size.
     */
    private final static int TEST_DETAIL_RECORD_SIZE = 114;

    /**
     * Detail buffer size used for minor versions below 2, which carry no visit id.
     */
    private final static int TEST_DETAIL_RECORD_SIZE_V1 = 106;

    protected final static int COLLECTION_BUFFER_SIZE = INT_SIZE;
    /**
     * Type byte plus four string offsets (id, name, email, entered): 33 bytes.
     */
    private final static int EMAIL_ADDRESS_SIZE = BYTE_SIZE + 4 * LONG_SIZE;
    /**
     * Run id int, category byte, finished flag and 12 longs (timestamp plus eleven string
     * offsets): 4 + 1 + 1 + 96 = 102 bytes. The metadata map follows in its own buffers.
     */
    private final static int TEST_RUN_RECORD_SIZE = INT_SIZE + BYTE_SIZE + BOOLEAN_SIZE + 12 * LONG_SIZE;
    private final static int METADATA_ENTRY_SIZE = 2 * LONG_SIZE;
    /**
     * Id int plus name, unit and color string offsets: 28 bytes.
     */
    private final static int EXTERNAL_MEASURE_DEF_SIZE = 3 * LONG_SIZE + INT_SIZE;

    /**
     * The version range is built from MAJOR_VERSION and MINOR_VERSION, and the superclass checks
     * the requested minorVersion against it.
     */
    public CIBasePoolFileEntry(int minorVersion) throws UnsupportedVersionException {
        super(new Range<>(MAJOR_VERSION, MINOR_VERSION), minorVersion);
    }

    /**
     * Create a new PoolFileEntry with a specified configuration
     *
     * @param versionRange   maximum range of sensible versions that this PoolFileEntry can handle
     * @param minorVersion required minor VERSION that should be provided in the resulting PoolFileEntry or Exception is thrown
     * @throws UnsupportedVersionException if the configured range of sensible versions does not allow the to be instantiated as the require major VERSION
     */
    protected CIBasePoolFileEntry(Range<Integer> versionRange, int minorVersion) throws UnsupportedVersionException {
        super(versionRange, minorVersion);
    }

    /**
     * The Major VERSION of the fileentry instance
     */
    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    /**
     * The Minor VERSION of the fileentry instance
     */
    @Override
    public int getMinorVersion() {
        // This reports the newest supported minor version even when an older layout is being read
        // or written. The serializers branch on getEffectiveMinorVersion instead.
        return MINOR_VERSION;
    }

    /**
     * Change the logical "null" or the first index in the given DataFile to the correct physical location.
     */
    @Override
    public long logicalToPhysicalOffset(Long logical) {
        // Every minor version takes the default branch, so offsets map the same way through
        // NullEntries in all layouts.
        switch (getEffectiveMinorVersion()) {
            default:
                return NullEntries.correctLogicalToPhysical(logical);
        }
    }

    /**
     * Change the correct first index location in the given DataFile to the logical "null" location
     */
    @Override
    public Long physicalToLogicalOffset(long physical) {
        switch (getEffectiveMinorVersion()) {
            default:
                return NullEntries.correctPhysicalToLogical(physical);
        }
    }

    @Override
    public Long nullOffset() {
        return 0L;
    }

    // ==================================== Primitive Serializing Helpers ====================================

    protected void serialize(UniqueMeasureIdentifierInterface umii, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        final MeasureReferenceInterface mri = umii.getMeasureReference();
        // The measure is emitted first and its handle is turned into an int offset. The identifier
        // is therefore stored as 4 bytes holding only its measure reference.
        bdi.nextBuffer(INT_SIZE).putInt(pei.emitMeasureOffset(pei.emitMeasure(mri)));
    }

    protected void serialize(ExternalMeasureDefinitionDTO externalMeasure, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        // Fields are written in the order deserializeExternalMeasureDef reads them: id, name,
        // unit, color.
        WriteableBufferInterface wbi = bdi.nextBuffer(EXTERNAL_MEASURE_DEF_SIZE);
        wbi.putInt(externalMeasure.getId());
        wbi.putLong(pei.emitString(externalMeasure.getName()));
        wbi.putLong(pei.emitString(externalMeasure.getUnit()));
        final RgbColor backgroundColor = externalMeasure.getColor();
        // A missing color is written as offset 0. The reader resolves only offsets above 0, so a
        // null color stays null across the round trip.
        if (backgroundColor != null) {
            wbi.putLong(pei.emitString(ColorUtils.colorToHexString(backgroundColor)));
        } else {
            wbi.putLong(0);
        }
    }

    protected void serialize(TestOverviewRecord testOverviewRecord, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        WriteableBufferInterface wbi = bdi.nextBuffer(TEST_OVERVIEW_RECORD_SIZE);

        // Enums are stored as their ordinal in one byte, so reordering or inserting constants in
        // TestRunCreationMode, TestCategory or TestMeasuresAggregatedStatus changes the meaning of
        // stored data. These getters must return non-null here, because ordinal() is called on
        // their results.
        wbi.put((byte) testOverviewRecord.getCreationMode().ordinal());
        wbi.put((byte) testOverviewRecord.getCategory().ordinal());
        wbi.putLong(pei.emitString(testOverviewRecord.getVersionMajor()));
        wbi.putLong(pei.emitString(testOverviewRecord.getVersionMinor()));
        wbi.putLong(pei.emitString(testOverviewRecord.getVersionRevision()));
        wbi.putLong(pei.emitString(testOverviewRecord.getVersionBuild()));
        wbi.putLong(pei.emitString(testOverviewRecord.getVersionMilestone()));
        wbi.putInt(testOverviewRecord.getExecId());
        wbi.putLong(testOverviewRecord.getExecTimestamp());
        wbi.put((byte) testOverviewRecord.getStatus().ordinal());
        wbi.putBoolean(testOverviewRecord.isInvalidated());
        wbi.putLong(pei.emitString(testOverviewRecord.getSystemProfileName()));
        wbi.putLong(pei.emitString(testOverviewRecord.getPlatform()));
    }

    protected void serialize(TestDetailRecord testDetailRecord, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        // The run record and its metadata are written ahead of the detail buffer. This lets the
        // reader build the TestRunRecord first and pass it to the TestDetailRecord constructor.
        serializeTestRunRecord(testDetailRecord.getTestRunRecord(), bdi, pei);
        WriteableBufferInterface wbi = bdi.nextBuffer(getDetailRecordSize());
        wbi.putInt(testDetailRecord.getTestId());
        wbi.putLong(pei.emitString(testDetailRecord.getSystemProfileName()));
        wbi.put((byte) testDetailRecord.getCategory().ordinal());
        wbi.putLong(pei.emitString(testDetailRecord.getClassName()));
        wbi.putLong(pei.emitString(testDetailRecord.getPackageName()));
        wbi.putLong(pei.emitString(testDetailRecord.getName()));
        wbi.putLong(pei.emitString(testDetailRecord.getPlatform()));
        wbi.putInt(testDetailRecord.getDegradedRuns());
        wbi.putInt(testDetailRecord.getImprovedRuns());
        wbi.putInt(testDetailRecord.getValidRuns());
        wbi.putInt(testDetailRecord.getFailedRuns());
        // Both percentages must be non-null. They are narrowed to double, so any BigDecimal
        // precision beyond a double is lost.
        wbi.putDouble(testDetailRecord.getViolationPercent().doubleValue());
        wbi.putDouble(testDetailRecord.getVolatilityPercent().doubleValue());
        // Each nullable field is preceded by a presence flag, and its payload is written only when
        // it is present. The used part of the detail buffer therefore varies: an absent status
        // takes 1 byte, a present one takes 2.
        if (testDetailRecord.getStatus() == null) {
            wbi.putBoolean(false);
        } else {
            wbi.putBoolean(true);
            wbi.put((byte) testDetailRecord.getStatus().ordinal());
        }
        if (testDetailRecord.getPreviousStatus() == null) {
            wbi.putBoolean(false);
        } else {
            wbi.putBoolean(true);
            wbi.put((byte) testDetailRecord.getPreviousStatus().ordinal());
        }
        wbi.putInt(testDetailRecord.getLastExecutionId());
        wbi.putLong(testDetailRecord.getLastExecutionTimestamp());
        if (testDetailRecord.getPurePathAgentId() == null) {
            wbi.putBoolean(false);
        } else {
            wbi.putBoolean(true);
            wbi.putInt(testDetailRecord.getPurePathAgentId());
        }
        if (testDetailRecord.getPurePathTagId() == null) {
            wbi.putBoolean(false);
        } else {
            wbi.putBoolean(true);
            wbi.putInt(testDetailRecord.getPurePathTagId());
        }
        if (testDetailRecord.getTimerNamePattern() == null) {
            wbi.putBoolean(false);
        } else {
            wbi.putBoolean(true);
            wbi.putLong(pei.emitString(testDetailRecord.getTimerNamePattern()));
        }
        // From minor version 3 the visit id gets its own 8-byte buffer between the detail fields
        // and the assignees. On read, -1 means no visit id.
        if (getEffectiveMinorVersion() >= MINOR_VERSION_FIX_VISITS_AND_EXTERNAL_MEASURES) {
            wbi = bdi.nextBuffer(8);
            wbi.putLong(testDetailRecord.getVisitId());
        }
        // Assignees are copied into a list and written with their count first, in the collection's
        // iteration order.
        serializeAssignees(new ArrayList<>(testDetailRecord.getAssignees()), bdi, pei);

        // At minor version 2, wbi is still the detail buffer, so the visit id is put into whatever
        // space follows the detail fields. With every optional field absent those fields use 94 of
        // 114 bytes and the 8-byte id fits. With all of them present they use 112, the put
        // overflows, the exception is swallowed, and the entry carries no visit id.
        if (getEffectiveMinorVersion() == MINOR_VERSION_VISITS_AND_EXTERNAL_MEASURES) {
            try {
                wbi.putLong(testDetailRecord.getVisitId());
            } catch (BufferOverflowException ignored) {
            }
        }
    }

    private void serializeAssignees(List<ResolvedEmailAddress> assignees, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        // The count goes into its own 4-byte buffer, followed by one 33-byte buffer per assignee.
        // An empty list writes only the count 0.
        bdi.nextBuffer(COLLECTION_BUFFER_SIZE).putInt(assignees.size());
        for (final ResolvedEmailAddress assignee : assignees) {
            serializeEmailAddress(assignee, bdi, pei);
        }
    }

    private void serializeEmailAddress(ResolvedEmailAddress emailAddress, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        WriteableBufferInterface wbi = bdi.nextBuffer(EMAIL_ADDRESS_SIZE);
        // The address type is stored by ordinal, so ResolvedEmailAddress.Type must keep its
        // constant order.
        wbi.put((byte) emailAddress.type.ordinal());
        wbi.putLong(pei.emitString(emailAddress.id));
        wbi.putLong(pei.emitString(emailAddress.name));
        wbi.putLong(pei.emitString(emailAddress.email));
        wbi.putLong(pei.emitString(emailAddress.entered));
    }

    private void serializeTestRunRecord(TestRunRecord testRunRecord, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        WriteableBufferInterface wbi = bdi.nextBuffer(TEST_RUN_RECORD_SIZE);
        wbi.putInt(testRunRecord.getTestRunId());
        wbi.putLong(pei.emitString(testRunRecord.getSystemProfileName()));
        wbi.put((byte) testRunRecord.getCategory().ordinal());
        wbi.putLong(pei.emitString(testRunRecord.getUuid()));
        wbi.putLong(pei.emitString(testRunRecord.getPlatform()));
        wbi.putLong(testRunRecord.getTimestamp());
        wbi.putBoolean(testRunRecord.isFinished());
        wbi.putLong(pei.emitString(testRunRecord.getVersionMajor()));
        wbi.putLong(pei.emitString(testRunRecord.getVersionMinor()));
        wbi.putLong(pei.emitString(testRunRecord.getVersionRevision()));
        wbi.putLong(pei.emitString(testRunRecord.getVersionBuild()));
        wbi.putLong(pei.emitString(testRunRecord.getVersionMilestone()));
        wbi.putLong(pei.emitString(testRunRecord.getMarker()));
        wbi.putLong(pei.emitString(testRunRecord.getSessionId()));
        wbi.putLong(pei.emitString(testRunRecord.getSessionName()));

        // Metadata is copied into a TreeMap so entries are written in key order. The same map then
        // yields the same bytes whatever the source map's iteration order.
        serializeMetadata(new TreeMap<>(testRunRecord.getAdditionalMetadata()), bdi, pei);
    }

    private void serializeMetadata(SortedMap<String, String> metadata, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        // The count comes first, then one 16-byte buffer per entry, which is the shape
        // deserializeMetadata reads.
        bdi.nextBuffer(COLLECTION_BUFFER_SIZE).putInt(metadata.size());

        for (final Map.Entry<String, String> entry : metadata.entrySet()) {
            serializeMetadataEntry(entry, bdi, pei);
        }
    }

    private void serializeMetadataEntry(Map.Entry<String, String> entry, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
        WriteableBufferInterface wbi = bdi.nextBuffer(METADATA_ENTRY_SIZE);
        wbi.putLong(pei.emitString(entry.getKey()));
        wbi.putLong(pei.emitString(entry.getValue()));
    }

    // ==================================== Primitive Deserializing Helpers ====================================

    protected UniqueMeasureIdentifierInterface deserializeUMI(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(INT_SIZE);
        // The stored int is a measure offset. It is mapped back and then resolved as a
        // MeasureReference.
        final MeasureReference mri = pri.resolveMeasure(MeasureReference.class, pri.resolveMeasureOffset(rbi.getInt()));
        // Only the measure reference was stored, so nothing else of the written identifier is
        // restored.
        return new UniqueMeasureIdentifier("", mri);
    }

    protected ExternalMeasureDefinitionDTO deserializeExternalMeasureDef(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(EXTERNAL_MEASURE_DEF_SIZE);
        final int id = rbi.getInt();
        final String name = pri.resolveString(rbi.getLong());
        final String unit = pri.resolveString(rbi.getLong());
        final long colorOffset = rbi.getLong();
        String color = null;
        // Offset 0 means no color was written, and any positive offset is resolved to the hex
        // color string.
        if (colorOffset > 0) {
            color = pri.resolveString(colorOffset);
        }
        return new ExternalMeasureDefinitionDTO(id, name, unit, color);
    }


    /**
     * Reads the 72-byte layout written by serialize(TestOverviewRecord, ...) in the same field
     * order. Each enum byte indexes values(), so a byte outside the enum's ordinals throws
     * ArrayIndexOutOfBoundsException.
     */
    public TestOverviewRecord deserializeTestOverviewRecord(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(TEST_OVERVIEW_RECORD_SIZE);
        TestOverviewRecord tor = new TestOverviewRecord();

        tor.setCreationMode(TestRunCreationMode.values()[rbi.get()]);
        tor.setCategory(TestCategory.values()[rbi.get()]);
        tor.setVersionMajor(pri.resolveString(rbi.getLong()));
        tor.setVersionMinor(pri.resolveString(rbi.getLong()));
        tor.setVersionRevision(pri.resolveString(rbi.getLong()));
        tor.setVersionBuild(pri.resolveString(rbi.getLong()));
        tor.setVersionMilestone(pri.resolveString(rbi.getLong()));
        tor.setExecId(rbi.getInt());
        tor.setExecTimestamp(rbi.getLong());
        tor.setStatus(TestMeasuresAggregatedStatus.values()[rbi.get()]);
        tor.setInvalidated(rbi.getBoolean());
        tor.setSystemProfileName(pri.resolveString(rbi.getLong()));
        tor.setPlatform(pri.resolveString(rbi.getLong()));
        return tor;
    }


    protected TestDetailRecord deserializeTestDetailRecord(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        // The run record must be read first, because its buffers come before the detail fields and
        // it is a constructor argument of TestDetailRecord.
        final TestRunRecord testRunRecord = deserializeTestRunRecord(bdi, pri);
        ReadableBufferInterface rbi = bdi.nextBuffer(getDetailRecordSize());
        // Java evaluates arguments left to right, so the buffer is consumed in stored order: test
        // id, profile name, category, class, package, name, platform.
        TestDetailRecord testDetailRecord = new TestDetailRecord(rbi.getInt(), pri.resolveString(rbi.getLong()), TestCategory.values()[rbi.get()], pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()), testRunRecord);
        testDetailRecord.setDegradedRuns(rbi.getInt());
        testDetailRecord.setImprovedRuns(rbi.getInt());
        testDetailRecord.setValidRuns(rbi.getInt());
        testDetailRecord.setFailedRuns(rbi.getInt());
        // new BigDecimal(double) keeps the exact binary value of the stored double. For example,
        // 0.1 comes back as 0.1000000000000000055511151231257827021181583404541015625.
        testDetailRecord.setViolationPercent(new BigDecimal(rbi.getDouble()));
        testDetailRecord.setVolatilityPercent(new BigDecimal(rbi.getDouble()));
        // Each presence flag decides whether a payload follows, mirroring serialize. A false flag
        // leaves the field null and consumes only the flag byte.
        testDetailRecord.setStatus(rbi.getBoolean() ? TestMeasuresAggregatedStatus.values()[rbi.get()] : null);
        testDetailRecord.setPreviousStatus(rbi.getBoolean() ? TestMeasuresAggregatedStatus.values()[rbi.get()] : null);
        testDetailRecord.setLastExecutionId(rbi.getInt());
        testDetailRecord.setLastExecutionTimestamp(rbi.getLong());
        testDetailRecord.setPurePathAgentId(rbi.getBoolean() ? rbi.getInt() : null);
        testDetailRecord.setPurePathTagId(rbi.getBoolean() ? rbi.getInt() : null);
        testDetailRecord.setTimerNamePattern(rbi.getBoolean() ? pri.resolveString(rbi.getLong()) : null);
        if (getEffectiveMinorVersion() >= MINOR_VERSION_FIX_VISITS_AND_EXTERNAL_MEASURES) {
            rbi = bdi.nextBuffer(8);
            long visitId = rbi.getLong();
            // A value of -1 means no visit id, and the record's visit ids are then left untouched.
            // Any other value becomes a one-element list.
            if (visitId != -1) {
                testDetailRecord.setVisitIds(Collections.singletonList(visitId));
            }
        }
        // Assignees follow the detail fields, and the version-3 visit buffer when there is one;
        // they are appended to the record's existing list.
        testDetailRecord.getAssignees().addAll(deserializeAssignees(bdi, pri));

        // entries of minor version 2 may or may not carry a trailing visit id
        if (getEffectiveMinorVersion() == MINOR_VERSION_VISITS_AND_EXTERNAL_MEASURES) {
            // At minor version 2 rbi is still the detail buffer, so the id is read from the bytes
            // after the detail fields. An underflow, when fewer than 8 bytes remain, means none
            // was stored.
            try {
                long visitId = rbi.getLong();
                if (visitId != -1) {
                    testDetailRecord.setVisitIds(Collections.singletonList(visitId));
                }
            } catch (BufferUnderflowException ignored) {
            }
        }

        return testDetailRecord;
    }

    int getDetailRecordSize() {
        // Example: an effective minor version of 3 or 2 gives 114 bytes, and 1 gives 106.
        return getEffectiveMinorVersion() >= MINOR_VERSION_VISITS_AND_EXTERNAL_MEASURES ? TEST_DETAIL_RECORD_SIZE : TEST_DETAIL_RECORD_SIZE_V1;
    }

    private TestRunRecord deserializeTestRunRecord(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(TEST_RUN_RECORD_SIZE);

        // Left-to-right argument evaluation makes the constructor read run id, profile name,
        // category and uuid in their stored order.
        TestRunRecord testRunRecord = new TestRunRecord(rbi.getInt(), pri.resolveString(rbi.getLong()), TestCategory.values()[rbi.get()], pri.resolveString(rbi.getLong()));
        testRunRecord.setPlatform(pri.resolveString(rbi.getLong()));
        testRunRecord.setTimestamp(rbi.getLong());
        testRunRecord.setFinished(rbi.getBoolean());
        testRunRecord.setVersionMajor(pri.resolveString(rbi.getLong()));
        testRunRecord.setVersionMinor(pri.resolveString(rbi.getLong()));
        testRunRecord.setVersionRevision(pri.resolveString(rbi.getLong()));
        testRunRecord.setVersionBuild(pri.resolveString(rbi.getLong()));
        testRunRecord.setVersionMilestone(pri.resolveString(rbi.getLong()));
        testRunRecord.setMarker(pri.resolveString(rbi.getLong()));
        testRunRecord.setSessionId(pri.resolveString(rbi.getLong()));
        testRunRecord.setSessionName(pri.resolveString(rbi.getLong()));

        // The metadata buffers follow the 102-byte run buffer, and their entries are added into
        // the record's existing map.
        testRunRecord.getAdditionalMetadata().putAll(deserializeMetadata(bdi, pri));

        return testRunRecord;
    }

    private List<ResolvedEmailAddress> deserializeAssignees(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(COLLECTION_BUFFER_SIZE);
        List<ResolvedEmailAddress> assignees = new ArrayList<>();
        // A count of 0 or less reads no entries and returns an empty list.
        int assigneesSize = rbi.getInt();

        for (int i = 0; i < assigneesSize; i++) {
            assignees.add(deserializeEmailAddress(bdi, pri));
        }

        return assignees;
    }

    private ResolvedEmailAddress deserializeEmailAddress(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(EMAIL_ADDRESS_SIZE);

        // Arguments are read in stored order: type ordinal, id, name, email, entered.
        return new ResolvedEmailAddress(ResolvedEmailAddress.Type.values()[rbi.get()], pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()));
    }

    private Map<String, String> deserializeMetadata(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(COLLECTION_BUFFER_SIZE);
        // The entries go into a HashMap, so the key order written by serializeMetadata is not
        // kept. A key that appears twice keeps its last value.
        Map<String, String> metadata = new HashMap<>();
        int metadataSize = rbi.getInt();

        for (int i = 0; i < metadataSize; i++) {
            Tuple<String, String> tuple = deserializeMetadataEntry(bdi, pri);
            metadata.put(tuple.getValue1(), tuple.getValue2());
        }

        return metadata;
    }

    private Tuple<String, String> deserializeMetadataEntry(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
        ReadableBufferInterface rbi = bdi.nextBuffer(METADATA_ENTRY_SIZE);

        // The key is read before the value, matching serializeMetadataEntry.
        return new Tuple<>(pri.resolveString(rbi.getLong()), pri.resolveString(rbi.getLong()));
    }
}
