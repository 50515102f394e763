/*
 * A measure tied to an ExternalMeasureDefinitionDTO, which supplies the unit for its formatted
 * strings and joins the inherited fields in equals and hashCode. Constructing one appends it to
 * its execution's external measure list, so creating the object alone attaches it to the
 * execution.
 */
package com.dynatrace.diagnostics.core.ci.dto;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ExternalMeasureDTO extends BaseMeasureDTO {
	private ExternalMeasureDefinitionDTO measureDefinition;

	//constructors
	public ExternalMeasureDTO(TestExecutionDTO testExecution, ExternalMeasureDefinitionDTO measureDefinition) {
		this(null, testExecution, measureDefinition);
	}

	public ExternalMeasureDTO(Integer id, TestExecutionDTO testExecution, ExternalMeasureDefinitionDTO measureDefinition) {
		super(id, testExecution);
		// The null check runs before registration, so a null definition throws without adding
		// anything to the execution's list.
		this.measureDefinition = Preconditions.checkNotNull(measureDefinition);

		// The list does no duplicate check; each constructed instance is appended.
		testExecution.addExternalMeasure(this);
	}

	//get/set methods
	public ExternalMeasureDefinitionDTO getMeasureDefinition() {
		return measureDefinition;
	}

	@Override
	public String getValueAsString() {
		// Two decimals and then the unit, using the default locale's decimal separator; for
		// example, value 12.3 with unit ms gives "12.30 ms".
		return String.format("%.2f %s", value, measureDefinition.getUnit());
	}

	@Override
	public String getMinValueAsString() {
		return String.format("%.2f %s", minimum, measureDefinition.getUnit());
	}

	@Override
	public String getMaxValueAsString() {
		return String.format("%.2f %s", maximum, measureDefinition.getUnit());
	}

	//other methods
	@Override
	public int hashCode() {
		// Adds the definition's hash, which depends only on its name, to the base measure's hash.
		return new HashCodeBuilder()
			.appendSuper(super.hashCode())
			.append(measureDefinition)
			.build();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ExternalMeasureDTO other = (ExternalMeasureDTO) obj;
		// super.equals already checks the class and the execution, timestamp and value; the
		// definition is compared by name.
		return new EqualsBuilder()
			.appendSuper(super.equals(obj))
			.append(measureDefinition, other.measureDefinition)
			.isEquals();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExternalMeasureDTO [").append(super.toString());
		builder.append(", measureDefinition=").append(measureDefinition);
		builder.append("]");
		return builder.toString();
	}
}
