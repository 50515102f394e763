/*
 * Converts a UmiChartSource to and from a binary stream: a state byte, then a 32-bit flags word,
 * then the values those flags announce, in one fixed order. serialize builds the flags from
 * booleans and non-null checks and then writes the payload. deserialize reads the same flags and
 * consumes exactly the payloads they announce, in the same order. That order is not the numeric
 * order of the bits, so every change to one method must be mirrored in the other. Identifier
 * strings are collected into locals and turned into a LightweightUniqueMeasureIdentifier at the
 * end, and tags travel as typed values tagged with a short index.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.chart;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic over the chart source, emitter and resolver types so one wire format serves every
 * pairing. Strings, colors, UUIDs and other composite values go through the emitter and resolver,
 * while primitives go straight to the data streams.
 */
public class ClientServerUmiChartSourceSerializer30<ChartSourceType extends UmiChartSource, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<ChartSourceType, EmitterType, ResolverType> {

    /**
     * Bit positions inside the flags int, from 0 to 24. Most mark an optional payload that
     * follows, while bits 0, 1, 2, 15 and 24 carry a boolean on their own with no payload.
     * Payloads are not written in bit order; bit 23 sits between bits 10 and 11 on the stream, for
     * example.
     */
    private static final byte FLAG_BIT_0 = 0;
    private static final byte FLAG_BIT_1 = 1;
    private static final byte FLAG_BIT_2 = 2;
    private static final byte FLAG_BIT_3 = 3;
    private static final byte FLAG_BIT_4 = 4;
    private static final byte FLAG_BIT_5 = 5;
    private static final byte FLAG_BIT_6 = 6;
    private static final byte FLAG_BIT_7 = 7;
    private static final byte FLAG_BIT_8 = 8;
    private static final byte FLAG_BIT_9 = 9;
    private static final byte FLAG_BIT_10 = 10;
    private static final byte FLAG_BIT_11 = 11;
    private static final byte FLAG_BIT_12 = 12;
    private static final byte FLAG_BIT_13 = 13;
    private static final byte FLAG_BIT_14 = 14;
    private static final byte FLAG_BIT_15 = 15;
    private static final byte FLAG_BIT_16 = 16;
    private static final byte FLAG_BIT_17 = 17;
    private static final byte FLAG_BIT_18 = 18;
    private static final byte FLAG_BIT_19 = 19;
    private static final byte FLAG_BIT_20 = 20;
    private static final byte FLAG_BIT_21 = 21;
    private static final byte FLAG_BIT_22 = 22;
    private static final byte FLAG_BIT_23 = 23;
    private static final byte FLAG_BIT_24 = 24;

    /**
     * The version is handed to the base class, and serialize later reads it back as currentVersion
     * to decide whether the baseline flag may be written.
     */
    public ClientServerUmiChartSourceSerializer30(Version currentVersion) {
        super(currentVersion);
    }

    /**
     * Always allocates a plain UmiChartSource and fills it through the two-argument overload. The
     * cast to ChartSourceType is unchecked because of erasure, so the object is a UmiChartSource
     * whatever type argument the caller uses.
     */
    @Override
    public ChartSourceType deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
        ChartSourceType source = (ChartSourceType) new UmiChartSource();
        deserialize(source, in, resolver);
        return source;
    }

    /**
     * Fills an existing chart source in place, reading fields in exactly the order serialize
     * writes them. A mismatch in the flags or in the order shifts every later read.
     */
    @Override
    public void deserialize(ChartSourceType chartSource, DataInputInterface in, ResolverType resolver) throws IOException {

        // The state travels as its enum ordinal in one byte, so reordering ChartSourceState
        // constants changes how existing streams decode.
        chartSource.setState(ChartSource.ChartSourceState.fromOrd(in.readByte()));

        // Read all flags
        int flags = in.readInt();

        // Bits with no payload map straight to booleans. Bit 24 is read unconditionally, so a
        // stream from a writer that left it clear decodes as no baseline data.
        chartSource.setRateSupported(isFlagSet(flags, FLAG_BIT_0));
        chartSource.setFetchThreshold(isFlagSet(flags, FLAG_BIT_1));
        chartSource.setFetchAllAttachedDynamicMeasures(isFlagSet(flags, FLAG_BIT_2));
        chartSource.setFetchMeasureColor(isFlagSet(flags, FLAG_BIT_15));
        chartSource.setFetchBaselineData(isFlagSet(flags, FLAG_BIT_24));

        // Check optional values
        if (isFlagSet(flags, FLAG_BIT_8)) {
            // Bits 8, 5 and 6 are read in this order, matching the order in which serialize writes
            // measure type, display unit and display rate.
            chartSource.setMeasureType(MeasureType.fromOrdinal(in.readByte()));
        }

        if (isFlagSet(flags, FLAG_BIT_5)) {
            chartSource.setDisplayUnit(Unit.fromOrd(in.readByte()));
        }

        if (isFlagSet(flags, FLAG_BIT_6)) {
            byte ord = in.readByte();
            // A byte of -1 is the marker serialize writes when the display rate has no underlying
            // Rate, and it maps back to AUTO_RATE. Any other value is a Rate ordinal.
            if (ord != -1) {
                chartSource.setDisplayRate(DisplayRates.getRate(Rate.fromOrd(ord)));
            } else {
                chartSource.setDisplayRate(DisplayRates.AUTO_RATE);
            }
        }

        // Pairs with the display name string that serialize emits at this position. The name
        // itself is not on the stream and is cleared just below.
        chartSource.setDisplayAttributes(resolver.resolveString(in));
        chartSource.setManuallyAdded(in.readBoolean());
        chartSource.setUserDefined(in.readBoolean());
        chartSource.setName(null);
        chartSource.setSystemProfileName(resolver.resolveString(in));

        if (isFlagSet(flags, FLAG_BIT_7)) {
            chartSource.setColor(resolver.resolveRGBColor(in));
        }

        if (isFlagSet(flags, FLAG_BIT_3)) {
            chartSource.setParentConfigurationId(resolver.resolveUUID(in));
        }

        // Session reference and aggregation type have no flag bit and are always present at this
        // point in the stream.
        chartSource.setSessionReference(resolver.resolveSessionReference(in));
        chartSource.setAggregationType(resolver.resolveAggregationType(in));

        if (isFlagSet(flags, FLAG_BIT_4)) {
            chartSource.setDisplayAgentInfo(resolver.resolveDisplayAgentInfo(in));
        }

        // use local variables to construct the LightweightUniqueMeasureIdentifier
        String systemId, keyId, agentName, agentHost, metricKeyId, metricSimpleDisplayName, metricGroupKeyId, parentKeyId, collectorId, application;
        Map<String, Object> tags;

        // Read strings
        systemId = resolver.resolveString(in);

        // Defaults for identifier fields whose flag is clear. Agent name and host default to an
        // empty string, the rest to null. Since serialize clears bits 13 and 14 for null values, a
        // null agent host on the writer side comes back as an empty string.
        keyId = null;
        agentName = "";
        agentHost = "";
        metricKeyId = null;
        metricSimpleDisplayName = null;
        metricGroupKeyId = null;
        parentKeyId = null;
        collectorId = null;
        application = null;
        tags = null;

        String groupingCriterion1 = null;
        String groupingCriterion2 = null;
        String groupingValue = null;
        Map<String, String> tagToLabelTranslationMap = null;

        // Each optional string is read only if its bit is set. The reading order (9, 10, 23, 11,
        // 12, 13, 14, 16, 17) must match the emit order in serialize.
        if (isFlagSet(flags, FLAG_BIT_9)) {
            keyId = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_10)) {
            metricKeyId = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_23)) {
            metricSimpleDisplayName = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_11)) {
            metricGroupKeyId = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_12)) {
            parentKeyId = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_13)) {
            agentHost = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_14)) {
            agentName = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_16)) {
            collectorId = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_17)) {
            application = resolver.resolveString(in);
        }

        // The tag map is an int count followed by, for each entry, a key and a short type index: 0
        // for a string, 1 for a double, 2 for a long, each followed by its value. Any other index
        // has no payload, so the entry is skipped, or an AssertionError is raised when assertions
        // are enabled. Skipped entries still count toward size, so the loop runs size times
        // regardless.
        if (isFlagSet(flags, FLAG_BIT_18)) {
            tags = new MiniMap<String, Object>();

            String key;
            Object value;
            short index;

            int size = in.readInt();

            for (int i = 0; i < size; i++) {
                key = resolver.resolveString(in);
                index = in.readShort();

                value = null;
                switch (index) {
                case 0:
                    value= resolver.resolveString(in);
                    break;
                case 1:
                    value= in.readDouble();
                    break;
                case 2:
                    value= in.readLong();
                    break;
                default:
                    assert false;
                    break;
                }
                // Null values are never stored, so a tag written with index -1 disappears on read.
                // A source with tags {a:"x", b:Integer 5} comes back as {a:"x"} when assertions
                // are off.
                if (value != null) {
                    tags.put(key, value);
                }
            }
        }

        // The grouping values are read as 19, 22, 20 to match the write order, not the bit order.
        if (isFlagSet(flags, FLAG_BIT_19)) {
            groupingCriterion1 = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_22)) {
            groupingCriterion2 = resolver.resolveString(in);
        }

        if (isFlagSet(flags, FLAG_BIT_20)) {
            groupingValue = resolver.resolveString(in);
        }

        // Key/value string pairs preceded by an int count. Entries whose value resolves to null
        // are left out of the map.
        if (isFlagSet(flags, FLAG_BIT_21)) {
            tagToLabelTranslationMap = new HashMap<>();

            String key;
            String value;

            int size = in.readInt();

            for (int i = 0; i < size; i++) {
                key = resolver.resolveString(in);
                value = resolver.resolveString(in);
                if (value != null) {
                    tagToLabelTranslationMap.put(key, value);
                }
            }
        }

        // Construct the LightweightUniqueMeasureIdentifier
        chartSource.setLightweightUniqueMeasureIdentifier(new LightweightUniqueMeasureIdentifier(systemId, keyId, agentName, agentHost, metricKeyId, metricSimpleDisplayName, metricGroupKeyId, parentKeyId, collectorId, application, chartSource.getMeasureType(), tags));
        chartSource.setGroupingCriterion1(groupingCriterion1);
        chartSource.setGroupingCriterion2(groupingCriterion2);
        chartSource.setGroupingValue(groupingValue);
        chartSource.setTagToLabelTranslationMap(tagToLabelTranslationMap);
    }

    /**
     * Requires a non-null LightweightUniqueMeasureIdentifier, which is dereferenced for the flag
     * checks and the payload. All flags are computed first because the flags int must precede
     * every optional payload on the stream.
     */
    @Override
    public void serialize(ChartSourceType chartSource, DataOutputInterface out, EmitterType emitter) throws IOException {

        // mandatory values
        out.writeByte((byte) chartSource.getState().ordinal());

        // Construct a flag for optional values
        int flags = 0;

        // Booleans set their bit directly, while the other bits record whether the matching value
        // is non-null and therefore will be written below.
        if (chartSource.isRateSupported()) {
            flags = setFlag(flags, FLAG_BIT_0);
        }

        if (chartSource.fetchThreshold()) {
            flags = setFlag(flags, FLAG_BIT_1);
        }

        if (chartSource.fetchAllAttachedDynamicMeasures()) {
            flags = setFlag(flags, FLAG_BIT_2);
        }

        if (chartSource.fetchMeasureColor()) {
            flags = setFlag(flags, FLAG_BIT_15);
        }

        if (chartSource.getParentConfigurationId() != null) {
            flags = setFlag(flags, FLAG_BIT_3);
        }

        if (chartSource.getDisplayAgentInfo() != null) {
            flags = setFlag(flags, FLAG_BIT_4);
        }

        if (chartSource.getDisplayUnit() != null) {
            flags = setFlag(flags, FLAG_BIT_5);
        }

        if (chartSource.getDisplayRate() != null) {
            flags = setFlag(flags, FLAG_BIT_6);
        }

        if (chartSource.getRgbColor() != null) {
            flags = setFlag(flags, FLAG_BIT_7);
        }

        if (chartSource.getMeasureType() != null) {
            flags = setFlag(flags, FLAG_BIT_8);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getKeyId() != null) {
            flags = setFlag(flags, FLAG_BIT_9);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getMetricKeyId() != null) {
            flags = setFlag(flags, FLAG_BIT_10);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getMetricSimpleDisplayName() != null) {
            flags = setFlag(flags, FLAG_BIT_23);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getMetricGroupKeyId() != null) {
            flags = setFlag(flags, FLAG_BIT_11);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getParentKeyId() != null) {
            flags = setFlag(flags, FLAG_BIT_12);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getAgentHost() != null) {
            flags = setFlag(flags, FLAG_BIT_13);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getAgentName() != null) {
            flags = setFlag(flags, FLAG_BIT_14);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getCollectorId() != null) {
            flags = setFlag(flags, FLAG_BIT_16);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getApplication() != null) {
            flags = setFlag(flags, FLAG_BIT_17);
        }

        if (chartSource.getLightweightUniqueMeasureIdentifier().getTags() != null) {
            flags = setFlag(flags, FLAG_BIT_18);
        }

        if (chartSource.getGroupingCriterion1() != null) {
            flags = setFlag(flags, FLAG_BIT_19);
        }

        if (chartSource.getGroupingCriterion2() != null) {
            flags = setFlag(flags, FLAG_BIT_22);
        }

        if (chartSource.getGroupingValue() != null) {
            flags = setFlag(flags, FLAG_BIT_20);
        }

        if (chartSource.getTagToLabelTranslationMap() != null) {
            flags = setFlag(flags, FLAG_BIT_21);
        }

        // The baseline flag is set only when this serializer's version is at least the 4.2.0
        // release. For older versions bit 24 stays zero, and readers then decode fetchBaselineData
        // as false.
        if (currentVersion.isVersionGreaterOrEqual(Version.version_4_2_0_release)) {
            if (chartSource.isFetchBaselineData()) {
                flags = setFlag(flags, FLAG_BIT_24);
            }
        }

        // Write flags
        out.writeInt(flags);

        // Measure type, unit and rate are written as single-byte ordinals, so each enum must stay
        // within byte range for the cast to round-trip.
        if (chartSource.getMeasureType() != null) {
            out.writeByte((byte) chartSource.getMeasureType().ordinal());
        }

        // optional values
        if (chartSource.getDisplayUnit() != null) {
            out.writeByte((byte) chartSource.getDisplayUnit().ordinal());
        }

        if (chartSource.getDisplayRate() != null) {
            // A display rate whose Rate is null is written as -1, which deserialize turns back
            // into AUTO_RATE.
            Rate rate = chartSource.getDisplayRate().getRate();
            if (rate != null) {
                out.writeByte((byte) rate.ordinal());
            } else {
                out.writeByte((byte) -1);
            }
        }

        // mandatory values
        emitter.emitString(out, chartSource.getDisplayName());
        // The two booleans and the system profile name are mandatory, so they are written
        // regardless of the flags.
        out.writeBoolean(chartSource.isManuallyAdded());
        out.writeBoolean(chartSource.isUserDefined());

        emitter.emitString(out, chartSource.getSystemProfileName());

        // optional values
        if (chartSource.getRgbColor() != null) {
            // Color and parent configuration id come after the profile name and before the session
            // reference, the same slots deserialize reads them from.
            emitter.emitRGBColor(out, chartSource.getRgbColor());
        }

        if (chartSource.getParentConfigurationId() != null) {
            emitter.emitUUID(out, chartSource.getParentConfigurationId());
        }

        // mandatory values
        emitter.emitSessionReference(out, chartSource.getSessionReference());
        emitter.emitAggregationType(out, chartSource.getAggregationType());

        // optional values
        if (chartSource.getDisplayAgentInfo() != null) {
            emitter.emitDisplayAgentInfo(out, chartSource.getDisplayAgentInfo());
        }

        // mandatory
        LightweightUniqueMeasureIdentifier identifier = chartSource.getLightweightUniqueMeasureIdentifier();

        // systemId has no flag bit, and the reader always reads one string here. It is therefore
        // always written, even when null.
        emitter.emitString(out, identifier.getSystemId());
        // Each identifier string is emitted under the same null test that set its flag, so the
        // flag and the payload always agree.
        if (identifier.getKeyId() != null) {
            emitter.emitString(out, identifier.getKeyId());
        }
        if (identifier.getMetricKeyId() != null) {
            emitter.emitString(out, identifier.getMetricKeyId());
        }
        if (identifier.getMetricSimpleDisplayName() != null) {
            emitter.emitString(out, identifier.getMetricSimpleDisplayName());
        }
        if (identifier.getMetricGroupKeyId() != null) {
            emitter.emitString(out, identifier.getMetricGroupKeyId());
        }
        if (identifier.getParentKeyId() != null) {
            emitter.emitString(out, identifier.getParentKeyId());
        }
        if (identifier.getAgentHost() != null) {
            emitter.emitString(out, identifier.getAgentHost());
        }
        if (identifier.getAgentName() != null) {
            emitter.emitString(out, identifier.getAgentName());
        }
        if (identifier.getCollectorId() != null) {
            emitter.emitString(out, identifier.getCollectorId());
        }
        if (identifier.getApplication() != null) {
            emitter.emitString(out, identifier.getApplication());
        }

        // tags are always written if there is a map.
        Map<String, Object> tags = identifier.getTags();
        if (tags != null) {
            // The size counts every entry, including ones written with index -1 and no payload.
            // The reader loops over the same count, so the stream stays aligned.
            out.writeInt(tags.size());
            for (Map.Entry<String, Object> entry : tags.entrySet()) {
                emitter.emitString(out, entry.getKey());
                Object value = entry.getValue();
                if (value == null) {
                    assert false;
                    // A null value gets index -1 and no payload, so the reader consumes only the
                    // key and the index for this entry.
                    out.writeShort((short) -1); // write index
                    continue;
                }
                if (value instanceof String) {
                    out.writeShort((short) 0); // write index
                    emitter.emitString(out, (String) value);
                } else if (value instanceof Long) {
                    // Long is index 2 and Double is index 1, matching the reader's switch. Other
                    // types, such as Integer, fall through to -1 and are dropped on read.
                    out.writeShort((short) 2); // write index
                    out.writeLong((Long) value);
                } else if (value instanceof Double) {
                    out.writeShort((short) 1); // write index
                    out.writeDouble((Double) value);
                } else {
                    out.writeShort((short) -1); // write index
                }
            }
        }

        // Grouping values are emitted in the order 19, 22, 20, matching deserialize.
        if (chartSource.getGroupingCriterion1() != null) {
            emitter.emitString(out, chartSource.getGroupingCriterion1());
        }

        if (chartSource.getGroupingCriterion2() != null) {
            emitter.emitString(out, chartSource.getGroupingCriterion2());
        }

        if (chartSource.getGroupingValue() != null) {
            emitter.emitString(out, chartSource.getGroupingValue());
        }

        Map<String, String> tagToLabelTranslationMap = chartSource.getTagToLabelTranslationMap();
        if (tagToLabelTranslationMap != null) {
            // Each entry is written as a key then a value string. A null value is replaced with an
            // empty string, so exactly two strings per entry keep the count consistent with what
            // the reader loops over.
            out.writeInt(tagToLabelTranslationMap.size());
            for (Map.Entry<String, String> entry : tagToLabelTranslationMap.entrySet()) {
                emitter.emitString(out, entry.getKey());
                if (entry.getValue() == null) {
                    assert false;
                    emitter.emitString(out, "");
                    continue;
                }
                emitter.emitString(out, entry.getValue());
            }
        }

    }

    /**
     * Builds a serializer with the same wire layout bound to another version, which affects only
     * the version check on bit 24 during serialize.
     */
    @Override
    public DefaultSerializer<ChartSourceType, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerUmiChartSourceSerializer30<ChartSourceType, EmitterType, ResolverType>(version);
    }
}
