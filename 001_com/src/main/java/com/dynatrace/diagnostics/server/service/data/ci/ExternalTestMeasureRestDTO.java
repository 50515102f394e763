/*
 * Holds one named measurement with an optional timestamp, unit, min/max range and color, and maps
 * it to and from a JAXB "measure" element. Attributes are read and written straight from the
 * fields, in alphabetical order. Callers fill it through the setters. Equality, hashing and the
 * text form all cover the same seven fields, so two instances with matching values act as the same
 * key in hash-based sets and maps.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlRootElement(name = "measure")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlAccessorType(XmlAccessType.FIELD)
public class ExternalTestMeasureRestDTO {
	/**
	 * Only name and value are flagged required for JAXB. The setters still accept null, so code
	 * that builds an instance by hand must set both itself.
	 */
	@XmlAttribute(name = "name", required = true)
	private String name;
	@XmlAttribute(name = "value", required = true)
	private Double value;
	@XmlAttribute(name = "timestamp", required = false)
	private Long timestamp;
	@XmlAttribute(name = "unit", required = false)
	private String unit;

	@XmlAttribute(name = "minValue", required = false)
	private Double minValue;
	@XmlAttribute(name = "maxValue", required = false)
	private Double maxValue;

	@XmlAttribute(name = "color", required = false)
	private String color;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(final Double value) {
		this.value = value;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(final String unit) {
		this.unit = unit;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(final Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(final Double maxValue) {
		this.maxValue = maxValue;
	}

	public String getColor() {
		return color;
	}

	public void setColor(final String color) {
		this.color = color;
	}

	/**
	 * Hashes exactly the seven fields that equals compares, which keeps the two consistent. The
	 * order of the append calls differs from equals, but that does not affect the contract.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(maxValue).append(name).append(value)
				.append(minValue).append(timestamp).append(unit).append(color)
				.build();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		ExternalTestMeasureRestDTO other = (ExternalTestMeasureRestDTO) obj;
		return new EqualsBuilder().append(maxValue, other.maxValue).append(name, other.name)
				.append(value, other.value).append(minValue, other.minValue).append(timestamp, other.timestamp)
				.append(unit, other.unit).append(color, other.color)
				.build();
	}

	/**
	 * SHORT_PREFIX_STYLE prints the simple class name followed by the fields in brackets, for
	 * example ExternalTestMeasureRestDTO[name=cpu,value=1.5,unit=ms,...], with unset fields shown
	 * as null.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("name", name)
		.append("value", value)
		.append("unit", unit)
		.append("minValue", minValue)
		.append("maxValue", maxValue)
		.append("timestamp", timestamp)
		.append("color", color).build();
	}
}
