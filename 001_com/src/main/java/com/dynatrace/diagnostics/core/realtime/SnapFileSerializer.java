/*
 * Converts a SnapFile to and from a JSON file at one fixed path, using Jackson's streaming
 * generator and parser. save writes the version string and then four nested map levels. Each map
 * becomes an array of wrapper objects, each holding a key and a value, because keys such as
 * TransactionKey and TagsCounter are objects rather than strings. load walks the tokens with one
 * reader method per nesting level. Each reader must stop on a precise closing token for its caller
 * to go on, so the readers depend on the exact token layout the writers produce.
 */
package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.core.realtime.TransactionSplitter.SeparatedCounter;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter.TagsCounter;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter.TransactionKey;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class SnapFileSerializer {
    /**
     * Key written as the only sc_entry of a null segmentation map, so that readTagCounter can
     * restore a null element rather than an empty map.
     */
    private static final String NULL_KEY_MARKER = "$__?__\u20ac";
    /**
     * Marks an int field as absent. readTransactionKey and readTagCounter compare against it to
     * detect a missing maxSplittings or class type.
     */
    private static final int UNSET_INT = Integer.MIN_VALUE;
    /**
     * Each field name below must be the same in the write and read methods; renaming one makes
     * files saved earlier unreadable.
     */
    private static final String SC_ENTRY_VALUE = "sc_entry_value";
    private static final String SC_ENTRY_KEY = "sc_entry_key";
    private static final String SC_ENTRY = "sc_entry";
    private static final String SC_MAP = "sc_map";
    private static final String SC_MAP_ARRAY = "sc_map_array";
    private static final String TAG_MAP = "tag_map";
    private static final String TAG_ENTRY = "tag_entry";
    private static final String TAG_ENTRY_KEY = "tag_entry_key";
    private static final String TAG_ENTRY_VALUE = "tag_entry_value";
    private static final String TC_MAP = "tc_map";
    private static final String TC_ENTRY = "tc_entry";
    private static final String TC_ENTRY_KEY = "tc_entry_key";
    private static final String TC_ENTRY_VALUE = "tc_entry_value";
    private static final String APPLICATION = "application";
    private static final String SP_MAP = "sp_map";
    private static final String SP_ENTRY = "sp_entry";
    private static final String SP_ENTRY_VALUE = "sp_entry_value";
    private static final String SP_ENTRY_KEY = "sp_entry_key";
    private static final String APP_MAP = "app_map";
    private static final String APP_ENTRY = "app_entry";
    private static final String APP_ENTRY_KEY = "app_entry_key";
    private static final String APP_ENTRY_VALUE = "app_entry_value";
    private static final String COUNT = "count";
    private static final String MIN_PERCENTAGE = "minPercentage";
    private static final String MAX_SPLITTINGS = "maxSplittings";
    private static final String MODE = "mode";
    private static final String KEY_ID = "keyId";
    private static final String T_MAP = "t_map";
    private static final String T_ENTRY = "t_entry";
    private static final String T_ENTRY_KEY = "t_entry_key";
    private static final String T_ENTRY_VALUE = "t_entry_value";
    private static final String TAG_COUNTER_CLASS_TYPE = "tagcounter_classtype";
    private static final String VERSION = "version";

    /**
     * The same path is the target of save and the source of load.
     */
    private final Path snapFile;
    private final JsonFactory jsonFactory;
    /**
     * When true, save indents its output; the parser skips whitespace, so either form loads the
     * same way.
     */
    private final boolean prettyPrint;

    SnapFileSerializer(final Path snapFile) {
        this(snapFile, false);
    }

    /**
     * The single-argument constructor passes false, giving compact output. A null path throws
     * NullPointerException.
     */
    SnapFileSerializer(final Path snapFile, boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
        this.snapFile = Objects.requireNonNull(snapFile, "snapFile");
        this.jsonFactory = new JsonFactory();
    }

    /**
     * Writes one root object with the version and sp_map fields. The try-with-resources closes the
     * generator, which ends the output, even when a write throws.
     */
    void save(final SnapFile file) throws JsonGenerationException, IOException {
        try (JsonGenerator generator = jsonFactory.createJsonGenerator(snapFile.toFile(), JsonEncoding.UTF8)) {
            if (prettyPrint) {
                generator.useDefaultPrettyPrinter();
            }
            generator.writeStartObject();
            // Stored with toString and read back with Version.parseVersion, so those two must
            // round-trip.
            generator.writeStringField(VERSION, file.getVersion().toString());
            writeSystemProfiles(generator, file.getSystemProfiles());
            generator.writeEndObject();
        }
    }

    /**
     * Each level is an array of {X_entry: {X_entry_key, X_entry_value}} objects, and the brace
     * blocks mirror the JSON nesting. Every writeStart must be closed by its writeEnd in reverse
     * order, or the output no longer matches what the readers expect.
     */
    private void writeSystemProfiles(final JsonGenerator generator, final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> systemProfiles) throws IOException {
        generator.writeArrayFieldStart(SP_MAP);
        for (Map.Entry<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> systemE : systemProfiles.entrySet()) {
            generator.writeStartObject();
            generator.writeFieldName(SP_ENTRY);
            {
                generator.writeStartObject();
                generator.writeStringField(SP_ENTRY_KEY, systemE.getKey());
                generator.writeFieldName(SP_ENTRY_VALUE);
                {
                    generator.writeStartObject();
                    generator.writeArrayFieldStart(APP_MAP);
                    for (Map.Entry<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> applicationE : systemE.getValue().entrySet()) {
                        generator.writeStartObject();
                        generator.writeFieldName(APP_ENTRY);
                        {
                            generator.writeStartObject();
                            generator.writeStringField(APP_ENTRY_KEY, applicationE.getKey());
                            generator.writeFieldName(APP_ENTRY_VALUE);
                            {
                                generator.writeStartObject();
                                generator.writeArrayFieldStart(T_MAP);
                                for (Map.Entry<TransactionKey, Map<TagsCounter, TagsCounter>> transactionP : applicationE.getValue().entrySet()) {
                                    generator.writeStartObject();
                                    generator.writeFieldName(T_ENTRY);
                                    {
                                        generator.writeStartObject();
                                        generator.writeFieldName(T_ENTRY_KEY);
                                        // The key becomes an object of its four fields;
                                        // writeTransactionMap adds its own tc_map wrapper object
                                        // for the value.
                                        writeTransactionKey(generator, transactionP.getKey());
                                        generator.writeFieldName(T_ENTRY_VALUE);
                                        writeTransactionMap(generator, transactionP.getValue());
                                        generator.writeEndObject();
                                    }
                                    generator.writeEndObject();
                                }
                                generator.writeEndArray();
                                generator.writeEndObject();
                            }
                            generator.writeEndObject();
                        }
                        generator.writeEndObject();
                    }
                    generator.writeEndArray();
                    generator.writeEndObject();
                }
                generator.writeEndObject();
            }
            generator.writeEndObject();
        }
        generator.writeEndArray();
    }

    /**
     * Fields of the root object may come in any order; only sp_map and version are acted on.
     */
    SnapFile load() throws JsonParseException, IOException {
        Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> systemProfiles = null;
        Version version = null;
        try (final JsonParser parser = jsonFactory.createJsonParser(snapFile.toFile())) {
            // Stops at the END_OBJECT that closes the root, or at end of input (null token). The
            // first token read is the root START_OBJECT, whose name is null and matches neither
            // branch.
            while (parser.nextToken() != JsonToken.END_OBJECT && parser.getCurrentToken() != null) {
                final String currentName = currentName(parser);
                if (Objects.equals(currentName, SP_MAP)) {
                    systemProfiles = readSystemProfiles(parser);
                } else if (Objects.equals(currentName, VERSION)) {
                    // nextTextValue moves to the value token and returns its text.
                    version = Version.parseVersion(parser.nextTextValue());
                }
            }
        }
        // A missing sp_map raises IOException. A missing version fails below with a
        // NullPointerException from Preconditions.
        if (systemProfiles == null) {
            throw new IOException("Invalid snap file provided");
        }
        Preconditions.checkNotNull(version, "snap file version missing");
        return new SnapFile(version, systemProfiles);
    }

    /**
     * Called on the sp_map field name. The START_OBJECT and END_OBJECT tokens of each array
     * element have no sp_entry name and pass through, so only the sp_entry field name starts
     * reading an entry. A repeated profile name replaces the earlier one in the HashMap.
     */
    private Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> readSystemProfiles(final JsonParser parser) throws JsonParseException, IOException {
        // Throws IllegalArgumentException unless the value of sp_map is an array.
        Preconditions.checkArgument(parser.nextToken() == JsonToken.START_ARRAY);
        final Map<String, Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>>> result = new HashMap<>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            if (Objects.equals(currentName(parser), SP_ENTRY)) {
                String systemProfile = null;
                Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> application = null;
                // The first token here is the entry object's START_OBJECT (named sp_entry,
                // ignored), and the loop ends at that object's END_OBJECT. readApplications must
                // therefore return just before that token.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    switch (currentName(parser)) {
                    case SP_ENTRY_KEY:
                        systemProfile = parser.nextTextValue();
                        break;
                    case SP_ENTRY_VALUE:
                        application = readApplications(parser);
                        break;
                    default:
                        break;
                    }
                }
                // Both the key and the value are required; a missing one throws
                // NullPointerException.
                Preconditions.checkNotNull(systemProfile, "the systemProfile is not set");
                Preconditions.checkNotNull(application, "the application is not set");
                result.put(systemProfile, application);
            }
        }
        return result;
    }

    /**
     * Called on the sp_entry_value field name. The value's START_OBJECT, the app_map field and its
     * START_ARRAY pass through the name filter, and app_entry objects are then read until
     * app_map's END_ARRAY. The final check consumes sp_entry_value's END_OBJECT, so
     * readSystemProfiles next sees the sp_entry object's close.
     */
    private Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> readApplications(final JsonParser parser) throws JsonParseException, IOException {
        final Map<String, Map<TransactionKey, Map<TagsCounter, TagsCounter>>> result = new HashMap<>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            if (Objects.equals(currentName(parser), APP_ENTRY)) {
                String application = null;
                Map<TransactionKey, Map<TagsCounter, TagsCounter>> transactionMap = null;
                // Ends at the END_OBJECT of the app_entry value, which readTransactions leaves as
                // the next token.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    switch (currentName(parser)) {
                    case APP_ENTRY_KEY:
                        application = parser.nextTextValue();
                        break;
                    case APP_ENTRY_VALUE:
                        transactionMap = readTransactions(parser);
                        break;
                    default:
                        break;
                    }
                }
                Preconditions.checkNotNull(application, "the application id was not set");
                Preconditions.checkNotNull(transactionMap, "the transaction map was not set");
                result.put(application, transactionMap);
            }
        }
        // next is APP...
        Preconditions.checkState(parser.nextToken() == JsonToken.END_OBJECT);
        return result;
    }

    /**
     * Called on the app_entry_value field name and walks t_map the same way readApplications walks
     * app_map. It differs in consuming each element's closing brace itself.
     */
    private Map<TransactionKey, Map<TagsCounter, TagsCounter>> readTransactions(final JsonParser parser) throws JsonParseException,
            IOException {
        final Map<TransactionKey, Map<TagsCounter, TagsCounter>> result = new HashMap<>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            if (Objects.equals(currentName(parser), T_ENTRY)) {
                TransactionKey transactionKey = null;
                Map<TagsCounter, TagsCounter> counterMap = null;
                // Starts on the t_entry value's START_OBJECT (ignored) and ends at its END_OBJECT.
                // readTagCounters must return just before that token.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    switch (currentName(parser)) {
                    case T_ENTRY_KEY:
                        transactionKey = readTransactionKey(parser);
                        break;
                    case T_ENTRY_VALUE:
                        counterMap = readTagCounters(parser);
                        break;
                    default:
                        break;
                    }
                }
                Preconditions.checkNotNull(transactionKey, "the transaction key was not set");
                Preconditions.checkNotNull(counterMap, "the tag counter map was not set");
                result.put(transactionKey, counterMap);
                // Consumes the END_OBJECT of the array element that wraps this t_entry, so the
                // outer loop next sees either another element or the END_ARRAY.
                Preconditions.checkState(parser.nextToken() == JsonToken.END_OBJECT);
            }
        }
        // next is APP_ ...
        Preconditions.checkState(parser.nextToken() == JsonToken.END_OBJECT);
        // After t_map's END_ARRAY, consumes app_entry_value's END_OBJECT and checks its name.
        // readApplications' inner loop then next sees the app_entry object's close.
        Preconditions.checkState(currentName(parser).equals(APP_ENTRY_VALUE), "but was " + describeParserState(parser));
        return result;
    }

    /**
     * Reads one t_entry_key object. The first token is its START_OBJECT (ignored) and the loop
     * stops at its END_OBJECT. All four fields are required, in any order.
     */
    private TransactionKey readTransactionKey(final JsonParser parser) throws JsonParseException, IOException {
        String keyId = null;
        TransactionConfigInterface.Mode mode = null;
        int maxSplittings = UNSET_INT;
        // Marks minPercentage as not yet read; the check below rejects the key if it is still this
        // value.
        float minPercentage = -2.1474836E09F;
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            switch (currentName(parser)) {
            case KEY_ID:
                keyId = parser.nextTextValue();
                break;
            case MODE:
                // Mode is stored as its ordinal and looked up by index. Reordering or removing
                // Mode constants therefore changes or breaks the meaning of saved files, and an
                // out-of-range index throws ArrayIndexOutOfBoundsException. A non-integer value
                // gives 0, the first constant.
                mode = TransactionConfigInterface.Mode.values()[parser.nextIntValue(0)];
                break;
            case MAX_SPLITTINGS:
                maxSplittings = parser.nextIntValue(0);
                break;
            case MIN_PERCENTAGE:
                // Moves onto the number token, then reads it as a float.
                parser.nextValue();
                minPercentage = parser.getFloatValue();
                break;
            default:
                break;
            }
        }
        Preconditions.checkNotNull(keyId, KEY_ID + " not set");
        Preconditions.checkNotNull(mode, MODE + " not set");
        Preconditions.checkState(maxSplittings != UNSET_INT, MAX_SPLITTINGS + " not set");
        Preconditions.checkState(minPercentage != -2.1474836E09F, MIN_PERCENTAGE + " not set");
        return new TransactionKey(keyId, mode, maxSplittings, minPercentage);
    }

    /**
     * Called on the t_entry_value field name. The two nextToken calls step over the value's
     * START_OBJECT onto the tc_map field name, which is checked together with the START_ARRAY that
     * follows.
     */
    private Map<TagsCounter, TagsCounter> readTagCounters(final JsonParser parser) throws JsonParseException,
            IOException {
        // get tc_map
        parser.nextToken();
        // tc_map
        parser.nextToken();
        Preconditions.checkArgument(currentName(parser).equals(TC_MAP), "expected tagsCounter but had " + currentName(parser));
        Preconditions.checkArgument(parser.getCurrentToken() == JsonToken.FIELD_NAME, "expected tagsCounter but had " + parser.getCurrentToken());
        // next [
        parser.nextToken();
        Preconditions.checkArgument(parser.getCurrentToken() == JsonToken.START_ARRAY, "expected tagsCounter but had " + parser.getCurrentToken());

        // Only a START_OBJECT starts an entry; the END_OBJECT that closes each element is skipped
        // by the loop. A repeated key keeps the last value read.
        Map<TagsCounter, TagsCounter> result = new HashMap<>();
        // tc_entries
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // tc_entry
            if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                final Map.Entry<? extends TagsCounter, ? extends TagsCounter> entry = readTagCounterEntry(parser);
                result.put(entry.getKey(), entry.getValue());
            }
        }
        // Consumes t_entry_value's END_OBJECT and checks its name, so the t_entry loop in
        // readTransactions next sees its own closing brace.
        Preconditions.checkState(parser.nextToken() == JsonToken.END_OBJECT);
        Preconditions.checkState(currentName(parser).equals(T_ENTRY_VALUE), "but was " + describeParserState(parser));
        return result;
    }

    /**
     * Entered on an array element's START_OBJECT. The first nextToken moves to the tc_entry field
     * name. The loop reads both counters and stops at the tc_entry object's END_OBJECT, leaving
     * the element's END_OBJECT for readTagCounters.
     */
    private Map.Entry<? extends TagsCounter, ? extends TagsCounter> readTagCounterEntry(final JsonParser parser)
            throws JsonParseException, IOException {
        // tc_entry
        parser.nextToken();
        TagsCounter key = null;
        TagsCounter value = null;
        // The first token is the tc_entry object's START_OBJECT, named tc_entry, which falls to
        // the default branch.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            switch (currentName(parser)) {
            case TC_ENTRY_KEY:
                key = readTagCounter(parser);
                break;
            case TC_ENTRY_VALUE:
                value = readTagCounter(parser);
                break;
            default:
                break;
            }
        }
        Preconditions.checkNotNull(key, "tag key is null");
        Preconditions.checkNotNull(key, "tag value is null");
        return Maps.immutableEntry(key, value);
    }

    /**
     * Reads one counter object. Class type, application and count are plain fields, tag_map holds
     * string tags, and sc_map_array holds a SeparatedCounter's segmentation maps. A missing count
     * stays 0; a missing or unknown class type throws at the end.
     */
    private TagsCounter readTagCounter(final JsonParser parser) throws JsonParseException, IOException {
        String application = null;
        long count = 0;
        int classType = UNSET_INT;
        final Map<String, Object> tagMap = new HashMap<>();
        final List<Map<String, Long>> segmentation = new ArrayList<>();
        Map<String, Long> currentSegmentationMap;

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            switch (currentName(parser)) {
            case APPLICATION:
                application = parser.nextTextValue();
                break;
            case COUNT:
                count = parser.nextLongValue(0);
                break;
            case TAG_COUNTER_CLASS_TYPE:
                // With no integer value, classType stays UNSET_INT and the switch below throws.
                classType = parser.nextIntValue(UNSET_INT);
                break;
            case TAG_MAP:
                // The first token is tag_map's START_ARRAY. Element START_OBJECT and END_OBJECT
                // tokens are skipped because their name is not tag_entry, and the loop ends at
                // tag_map's END_ARRAY. A tag needs both key and value, or NullPointerException is
                // thrown.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    if (currentName(parser).equals(TAG_ENTRY)) {
                        String tagKey = null;
                        String tagValue = null;
                        while (parser.nextToken() != JsonToken.END_OBJECT) {
                            switch (currentName(parser)) {
                            case TAG_ENTRY_KEY:
                                tagKey = parser.nextTextValue();
                                break;
                            case TAG_ENTRY_VALUE:
                                tagValue = parser.nextTextValue();
                                break;
                            default:
                                break;
                            }
                        }
                        Preconditions.checkNotNull(tagKey);
                        Preconditions.checkNotNull(tagValue);
                        tagMap.put(tagKey, tagValue);
                    }
                }
                break;
            case SC_MAP_ARRAY:
                // The first pass of this loop is entered on the sc_map_array START_ARRAY itself,
                // and each later pass on an element's START_OBJECT. Each pass reads one sc_map and
                // then the element's END_OBJECT. For example, sc_maps [{a:1}] and [marker] give
                // segmentation = [{a=1}, null].
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    currentSegmentationMap = new HashMap<>();
                    // sc_maps
                    while (parser.nextToken() != JsonToken.END_ARRAY) {
                        if (currentName(parser).equals(SC_ENTRY)) {
                            String tagKey = null;
                            Long valueCounter = null;
                            while (parser.nextToken() != JsonToken.END_OBJECT) {
                                switch (currentName(parser)) {
                                case SC_ENTRY_KEY:
                                    tagKey = parser.nextTextValue();
                                    break;
                                case SC_ENTRY_VALUE:
                                    valueCounter = parser.nextLongValue(0);
                                    break;
                                default:
                                    break;
                                }
                            }
                            // A marker entry turns the whole map for this element into null,
                            // matching the single entry the writer emits for a null map.
                            if (NULL_KEY_MARKER.equals(tagKey)) {
                                currentSegmentationMap = null;
                                continue;
                            }
                            Preconditions.checkNotNull(tagKey);
                            Preconditions.checkNotNull(valueCounter);

                            currentSegmentationMap.put(tagKey, valueCounter);
                        }
                    }
                    // A null map is added as a null element, so the array keeps the same length
                    // and positions as on save.
                    segmentation.add(currentSegmentationMap);
                    // sc_map ...
                    Preconditions.checkState(parser.nextToken() == JsonToken.END_OBJECT);
                }
                break;
            default:
                break;
            }
        }

        // The codes 0 and 1 are those produced by classTypeOf. Segmentation is passed only for
        // type 1 and is dropped for a plain TagsCounter.
        switch (classType) {
        case 0:
            return new TagsCounter(tagMap, application, count);
        case 1:
            return new SeparatedCounter(tagMap, application, count, segmentation.toArray(new Map[segmentation.size()]));
        default:
            throw new IllegalStateException("the type " + classType + " is not supported");
        }
    }

    @Nonnull
    private static String currentName(JsonParser parser) throws IOException, JsonParseException {
        // Turns a null name, as on the root object or on array-element objects, into the text
        // "null". Callers can then use equals and a string switch without a null check, and the
        // method can carry @Nonnull.
        return Objects.toString(parser.getCurrentName());
    }

    /**
     * Builds the name, token and location text for the checkState failure messages.
     */
    private static String describeParserState(final JsonParser parser) throws IOException, JsonParseException {
        return currentName(parser) + " " + parser.getCurrentToken() + " " + parser.getCurrentLocation();
    }

    /**
     * Writes all four fields that readTransactionKey requires; mode is written as its ordinal.
     */
    private void writeTransactionKey(final JsonGenerator generator, final TransactionKey key)
            throws IOException, JsonGenerationException {
        generator.writeStartObject();
        generator.writeStringField(KEY_ID, key.getKeyId());
        generator.writeNumberField(MODE, key.getMode().ordinal());
        generator.writeNumberField(MAX_SPLITTINGS, key.getMaxSplittings());
        generator.writeNumberField(MIN_PERCENTAGE, key.getMinPercentage());
        generator.writeEndObject();
    }

    /**
     * Writes the passed transaction map
     *
     * @param generator
     *            the {@link JsonGenerator}
     * @param transactionMap
     *            the map to write
     * @throws IOException
     *             if an I/O error occurs while streaming to disk
     */
    private void writeTransactionMap(final JsonGenerator generator, final Map<TagsCounter, TagsCounter> transactionMap)
            throws IOException {
        // Wraps the entries in a {tc_map: [...]} object, the exact shape readTagCounters checks
        // for.
        generator.writeStartObject();
        generator.writeArrayFieldStart(TC_MAP);
        for (final Map.Entry<TagsCounter, TagsCounter> entry : transactionMap.entrySet()) {
            generator.writeStartObject();
            generator.writeFieldName(TC_ENTRY);
            {
                generator.writeStartObject();
                generator.writeFieldName(TC_ENTRY_KEY);
                writeTagCounter(generator, entry.getKey());
                generator.writeFieldName(TC_ENTRY_VALUE);
                writeTagCounter(generator, entry.getValue());
                generator.writeEndObject();
            }
            generator.writeEndObject();
        }
        generator.writeEndArray();
        generator.writeEndObject();
    }

    /**
     * Writes the class type first, then application, count, tag_map and, for a SeparatedCounter,
     * sc_map_array. The reader accepts these fields in any order but needs the class type to
     * choose the constructor.
     */
    private void writeTagCounter(final JsonGenerator generator, final TagsCounter counter) throws IOException,
            JsonGenerationException {
        generator.writeStartObject();

        // Throws for any class other than the two known ones, after the object has been opened but
        // before any field is written.
        int classType = classTypeOf(counter);
        generator.writeNumberField(TAG_COUNTER_CLASS_TYPE, classType);
        generator.writeStringField(APPLICATION, counter.getApplication());

        generator.writeNumberField(COUNT, counter.getCount());

        // A null tag map is written as an empty tag_map array, so it loads back as an empty map,
        // not null.
        Map<String, Object> tags = counter.getTags();
        if (tags == null) {
            tags = Collections.emptyMap();
        }
        generator.writeArrayFieldStart(TAG_MAP);
        for (final Map.Entry<String, Object> entry : tags.entrySet()) {
            // Only String tag values can be saved, because the reader restores every tag value as
            // text; any other type throws IllegalArgumentException.
            Preconditions.checkArgument(entry.getValue() instanceof String,
                    "Expected String, but had: " + entry.getClass().getName());
            generator.writeStartObject();
            generator.writeFieldName(TAG_ENTRY);
            generator.writeStartObject();
            generator.writeFieldName(TAG_ENTRY_KEY);
            generator.writeString(entry.getKey());
            generator.writeFieldName(TAG_ENTRY_VALUE);
            generator.writeString((String) entry.getValue());
            generator.writeEndObject();
            generator.writeEndObject();
        }
        generator.writeEndArray();

        if (classType == 1) {
            generator.writeArrayFieldStart(SC_MAP_ARRAY);
            // Each map from getCounters() becomes one sc_map, in iteration order, and the reader
            // rebuilds the array in that order.
            for (Map<String, Long> m : ((SeparatedCounter) counter).getCounters()) {
                generator.writeStartObject();
                generator.writeArrayFieldStart(SC_MAP);

                // a null map is written as a single marker entry
                if (m == null) {
                    m = new HashMap<>();
                    m.put(NULL_KEY_MARKER, 0L);
                }
                for (Map.Entry<String, Long> e : m.entrySet()) {
                    generator.writeStartObject();
                    generator.writeFieldName(SC_ENTRY);
                    generator.writeStartObject();
                    generator.writeFieldName(SC_ENTRY_KEY);
                    generator.writeString(e.getKey());
                    generator.writeFieldName(SC_ENTRY_VALUE);
                    generator.writeNumber(e.getValue());
                    generator.writeEndObject();
                    generator.writeEndObject();
                }
                generator.writeEndArray();
                generator.writeEndObject();
            }
            generator.writeEndArray();
        }

        generator.writeEndObject();
    }

    /**
     * Compares exact classes, so a subclass of either type is not mapped to its parent's code and
     * is rejected.
     */
    private static int classTypeOf(TagsCounter counter) {
        if (counter.getClass() == TagsCounter.class) {
            return 0;
        } else if (counter.getClass() == SeparatedCounter.class) {
            return 1;
        } else {
            throw new IllegalStateException("the " + counter.getClass().getSimpleName() + " subclass "
                    + counter.getClass().getName() + " is not supported");
        }
    }
}
