/*
 * Holds one measured value, with its minimum and maximum, for a test execution, bound to a unique
 * measure identifier that supplies the units for display. Creating an instance registers it with
 * its execution through addMeasure, so construction alone links the two. The three string getters
 * share one formatter. That formatter converts the inherited raw number from the metric's display
 * unit into the measure's display unit before formatting it. Equality and hashing extend the
 * inherited ones with the identifier.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TestMeasureDTO extends BaseMeasureDTO {

    private final UniqueMeasureIdentifierInterface uniqueMeasureId;

    /**
     * Delegates with a null id.
     */
    public TestMeasureDTO(TestExecutionDTO testExecution, UniqueMeasureIdentifierInterface uniqueMeasureId) {
        this(null, testExecution, uniqueMeasureId);
    }

    public TestMeasureDTO(Integer id, TestExecutionDTO testExecution, UniqueMeasureIdentifierInterface uniqueMeasureId) {
        super(id, testExecution);

        // A null identifier fails here with a NullPointerException carrying this message, before
        // the measure is registered anywhere.
        this.uniqueMeasureId = Preconditions.checkNotNull(uniqueMeasureId, "TestMeasureDTO should be bound with an UMI instance");

        // Runs after the identifier is assigned, so the execution receives a fully bound measure.
        // Each construction adds another entry, and the call needs a non-null execution.
        this.testExecution.addMeasure(this);
    }

    @Override
    public String getValueAsString() {
        return formatValue2(value);
    }

    /**
     * A NaN value is treated as having no number and becomes "-". A measure the identifier can't
     * resolve gives an empty string, and that check comes before any unit lookup.
     */
    private String formatValue2(double value) {
        if (Double.isNaN(value)) {
            return "-";
        }

        MeasureInterface measure = uniqueMeasureId.getMeasure();
        if (measure == null) {
            return "";
        }

        Unit displayUnit = measure.getDisplayUnit();
        Unit metricUnit = measure.getMetric().getDisplayUnit();
        // Converts from the metric's display unit to this measure's display unit, then formats
        // with the displayable formatter for the target unit.
        String resultStr = DisplayableUnits.getDisplayableUnit(displayUnit).formatValue(UnitConverter.convert(metricUnit, displayUnit, value));

        // Remove square brackets from the formatted value
        resultStr = resultStr.replace("[", "").replace("]", "");

        return resultStr;
    }

    public UniqueMeasureIdentifierInterface getUmi() {
        return this.uniqueMeasureId;
    }

    @Override
    public String getMinValueAsString() {
        return formatValue2(minimum);
    }

    @Override
    public String getMaxValueAsString() {
        return formatValue2(maximum);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        return hcb
                .appendSuper(super.hashCode())
                .append(uniqueMeasureId)
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // This is an exact class check, so an instance of a subclass is never equal to a
        // TestMeasureDTO.
        if (getClass() != obj.getClass()) {
            return false;
        }

        TestMeasureDTO that = (TestMeasureDTO) obj;
        EqualsBuilder eb = new EqualsBuilder();
        return eb
                .appendSuper(super.equals(obj))
                .append(this.uniqueMeasureId, that.uniqueMeasureId)
                .isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TestMeasureDTO [");
        sb.append(super.toString());
        sb.append(", umi=").append(this.uniqueMeasureId);
        sb.append("]");

        return sb.toString();
    }

}
