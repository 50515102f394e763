/*
 * Lists the two condition kinds with the string ids used in "co" entries, memento type ids and the
 * criterion registry, and maps an id back to its kind.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.complex;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Arrays;

/**
 * A supported filter which can contain multiple filter subscribers.
 */
enum ComplexFilterType {

    OR("or"), AND("and");

    private final String id;

    static ComplexFilterType fromId(final String id) {
        for (final ComplexFilterType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        // Ids are matched exactly, so "AND" or null fails.
        throw new IllegalArgumentException(TextUtils.merge("''{0}'' does not match a filter condition, the availabe conditions are ''{1}''", id, Arrays.toString(values())));
    }

    ComplexFilterType(final String id) {
        this.id = id;
    }

    String getId() {
        return id;
    }

}
