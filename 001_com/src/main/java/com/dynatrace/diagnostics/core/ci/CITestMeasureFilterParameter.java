/*
 * Identifies one measure series of a test by test id, unique measure identifier and external
 * measure definition, so it can serve as a key in sets and maps. It is built either directly or
 * from a measure record. Its three fields are final and are compared by value.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CITestMeasureFilterParameter {
    private final int testId;
    private final UniqueMeasureIdentifierInterface uniqueMeasureIdentifier;
    /**
     * Equality and hashing tolerate null in this field and in the identifier, because the
     * commons-lang builders accept null values.
     */
    private final ExternalMeasureDefinitionDTO externalMeasureDefinition;
    
    public CITestMeasureFilterParameter(int testId, UniqueMeasureIdentifierInterface umi, final ExternalMeasureDefinitionDTO externalMeasureDef) {
        this.testId = testId;
        this.uniqueMeasureIdentifier = umi;
        this.externalMeasureDefinition = externalMeasureDef;
    }
    
    /**
     * Copies the three key fields from the record, whose detail record must be non-null.
     */
    public CITestMeasureFilterParameter(TestMeasureRecord record) {
        this.testId = record.getTestDetailRecord().getTestId();
        this.uniqueMeasureIdentifier = record.getUmi();
        this.externalMeasureDefinition = record.getExternalMeasureDefinition();
    }

    public int getTestId() {
        return testId;
    }
    
    public UniqueMeasureIdentifierInterface getUMI() {
        return uniqueMeasureIdentifier;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal parameters in the same
        // hash bucket when they are used as set elements.
        return new HashCodeBuilder().append(testId).append(uniqueMeasureIdentifier).append(externalMeasureDefinition).build();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Uses an exact class match rather than instanceof, so a subclass instance never equals a
        // base instance and symmetry holds.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        CITestMeasureFilterParameter otherRecord = (CITestMeasureFilterParameter) obj;
        return new EqualsBuilder().append(this.testId, otherRecord.testId).append(this.uniqueMeasureIdentifier, otherRecord.uniqueMeasureIdentifier)
                .append(this.externalMeasureDefinition, otherRecord.externalMeasureDefinition)
                .isEquals();
    }

    public ExternalMeasureDefinitionDTO getExternalMeasureDef() {
        return externalMeasureDefinition;
    }
}
