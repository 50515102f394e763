/*
 * Groups the measures of one named test, with an optional timestamp, into a JAXB "test" element.
 * The name and timestamp become attributes, and each list entry becomes a nested "measure" element
 * written by ExternalTestMeasureRestDTO. Equality and hashing include the measure list, so they
 * depend on each measure's own equality and on the order of the list.
 */
package com.dynatrace.diagnostics.server.service.data.ci;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlRootElement(name = "test")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlAccessorType(XmlAccessType.FIELD)
public class ExternalTestRestDTO {

	@XmlAttribute(name = "testName", required = true)
	private String testName;

	@XmlAttribute(name = "timestamp", required = false)
	private Long timestamp;

	/**
	 * In XML each list entry is written as its own repeated "measure" child with no wrapper
	 * element, while Jackson exposes the same list under the JSON property "measures".
	 */
	@XmlElement(type = ExternalTestMeasureRestDTO.class, name = "measure", required = true)
	@JsonProperty(value = "measures")
	private List<ExternalTestMeasureRestDTO> measures;

	public String getTestName() {
		return testName;
	}

	public void setTestName(final String testName) {
		this.testName = testName;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(final Long timestamp) {
		this.timestamp = timestamp;
	}

	public List<ExternalTestMeasureRestDTO> getMeasures() {
		return measures;
	}
	
	/**
	 * Stores the caller's list reference as it is, so later changes the caller makes to that list
	 * show up in this object.
	 */
	public void setMeasures(final List<ExternalTestMeasureRestDTO> measures) {
		this.measures = measures;
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(testName).append(timestamp).append(measures)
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
		ExternalTestRestDTO other = (ExternalTestRestDTO) obj;

		// measures is compared with List.equals, so the same measures in a different order make
		// two tests unequal.
		return new EqualsBuilder().append(testName, other.testName)
				.append(timestamp, other.timestamp).append(measures, other.measures)
				.build();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("testName", testName)
		.append("timestamp", timestamp)
		.append("measures", measures).build();
	}
}
