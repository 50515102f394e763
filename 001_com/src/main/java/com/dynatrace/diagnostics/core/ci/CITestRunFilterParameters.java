/*
 * Maps test run filter attributes to non-blank values; putting a blank value removes that
 * attribute. The map converts to and from a fixed-length string array indexed by attribute
 * ordinal, and iteration yields entries in attribute declaration order.
 */
package com.dynatrace.diagnostics.core.ci;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class CITestRunFilterParameters implements Iterable<Map.Entry<TestRunFilterAttributes, String>> {

    /**
     * EnumMap keeps entries ordered by ordinal and rejects null keys, hence the null check in put.
     */
    private final EnumMap<TestRunFilterAttributes, String> attributeValues = new EnumMap<>(TestRunFilterAttributes.class);

    public CITestRunFilterParameters() {
    }

    /**
     * Re-applies each entry of the given filter through put into this new map; the argument must
     * be non-null.
     */
    public CITestRunFilterParameters(CITestRunFilterParameters testRunFilter) {
        putAll(testRunFilter.attributeValues);
    }

    public String get(TestRunFilterAttributes attribute) {
        return attributeValues.get(attribute);
    }

    /**
     * Returns the previous value. A null attribute is ignored and returns null, and a blank value
     * (null, empty or whitespace) removes the attribute, so put(a, "  ") clears a and returns its
     * old value.
     */
    public String put(TestRunFilterAttributes attribute, String value) {
        if (attribute == null) {
            return null;
        }
        else if (StringUtils.isBlank(value)) {
            return attributeValues.remove(attribute);
        }
        return attributeValues.put(attribute, value);
    }

    private void putAll(Map<? extends TestRunFilterAttributes, ? extends String> attributeValues) {
        if (attributeValues != null) {
            for (Map.Entry<? extends TestRunFilterAttributes, ? extends String> entry : attributeValues.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The array length equals the number of attributes and absent attributes stay null, so
     * fromArray(toArray()) restores the same entries.
     */
    public String[] toArray() {
        String[] constraints = new String[TestRunFilterAttributes.values().length];
        for (TestRunFilterAttributes attribute : TestRunFilterAttributes.values()) {
            constraints[attribute.ordinal()] = get(attribute);
        }
        return constraints;
    }

    public static CITestRunFilterParameters fromArray(String[] constraints) {
        // Returns null for a missing or too-short array; trailing extra elements are ignored.
        if (constraints == null || constraints.length < TestRunFilterAttributes.values().length) {
            return null;
        }
        CITestRunFilterParameters parameters = new CITestRunFilterParameters();
        for (TestRunFilterAttributes attribute : TestRunFilterAttributes.values()) {
            parameters.put(attribute, constraints[attribute.ordinal()]);
        }
        return parameters;
    }

    @Override
    public Iterator<Map.Entry<TestRunFilterAttributes, String>> iterator() {
        return attributeValues.entrySet().iterator();
    }

    public int size() {
        return attributeValues.size();
    }

    public boolean isEmpty() {
        return attributeValues.isEmpty();
    }

    public boolean isVersionFilter() {
        // True when any attribute that is currently set belongs to the version keys.
        return !Collections.disjoint(attributeValues.keySet(), TestRunFilterAttributes.VERSION_KEYS);
    }

}
