/*
 * Holds an incident rule's name, description, condition and sensitivity. The constructor rejects a
 * missing condition or sensitivity and replaces a missing or empty name or description with "-".
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Condition;
import com.dynatrace.diagnostics.pdk.IncidentRule;
import com.dynatrace.diagnostics.pdk.Sensitivity;

public class IncidentRule30Impl implements IncidentRule {

    private final String name;
    private final String description;
    private final Condition condition;
    private final Sensitivity sensitivity;


    public IncidentRule30Impl(String name, String description, Condition condition, Sensitivity sensitivity) {
        // Sensitivity is checked before condition, so when both are null the exception message
        // names sensitivity.
        if (sensitivity == null) {
            throw new IllegalArgumentException("sensitivity must not be null");
        }
        if (condition == null) {
            throw new IllegalArgumentException("condition must not be null");
        }

        this.name = orDashIfEmpty(name);
        this.description = orDashIfEmpty(description);
        this.condition = condition;
        this.sensitivity = sensitivity;
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Sensitivity getSensitivity() {
        return sensitivity;
    }

    @Override
    public Condition getCondition() {
        return condition;
    }

    /**
     * Only null and "" become "-"; a blank string such as " " is kept as it is.
     */
    private String orDashIfEmpty(String value) {
        if (value == null || value.isEmpty()) {
            return "-";
        }
        return value;
    }
}
