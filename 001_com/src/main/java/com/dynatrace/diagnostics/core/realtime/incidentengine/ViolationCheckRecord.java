/*
 * Holds the outcome of one threshold check for one measure: the checked value, the kind of
 * threshold violation found, and a severity derived from that kind, next to the measure's
 * identifier and its StatCounter. Both update and reset change value and type together and then
 * recompute severity, so severity follows the last type set.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ThresholdViolationType;

public class ViolationCheckRecord {

    private UniqueMeasureIdentifierInterface umi;

    private double value;
    private ThresholdViolationType type;
    private Severity severity;
    private StatCounter measurement;

    /**
     * Starts as an unchecked record with a NaN value, type none and informational severity, which
     * is what updateSeverity gives for none.
     */
    public ViolationCheckRecord(UniqueMeasureIdentifierInterface umi, StatCounter measurement) {
        this.value = Double.NaN;
        this.type = ThresholdViolationType.none;
        this.severity = Severity.informational;

        this.umi = umi;
        this.measurement = measurement;
    }

    public ThresholdViolationType getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void update(double value, ThresholdViolationType type) {
        this.value = value;
        this.type = type;
        updateSeverity();
    }

    public void reset() {
        value = Double.NaN;
        type = ThresholdViolationType.none;
        // Also writes the cleared NaN value into the StatCounter's five value arguments, passing 1
        // as the last one.
        measurement.update(value, value, value, value, value, 1);
        updateSeverity();
    }

    /**
     * Updates current severity based on class members {@link ViolationCheckRecord#type}
     */
    private void updateSeverity() {
        // Maps warning types to warning and severe types to severe; a type not named here leaves
        // severity as it was.
        switch (type) {
            case none:
            case nothreshold:
                severity = Severity.informational;
            break;
            case lowerWarning:
            case upperWarning:
                severity = Severity.warning;
            break;
            case lowerSevere:
            case upperSevere:
                severity = Severity.severe;
            break;
        }
    }

    public Severity getSeverity() {
        return severity;
    }

    public UniqueMeasureIdentifierInterface getUmi() {
        return umi;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(umi.getMeasure()).append(" -> ").append(value).append(" -> ").append(severity);
        return str.toString();
    }

    public StatCounter getMeasurement() {
        return measurement;
    }

}
