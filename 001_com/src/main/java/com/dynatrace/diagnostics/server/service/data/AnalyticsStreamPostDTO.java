/*
 * Request body for a stream export job, readable from XML through JAXB field bindings and from
 * JSON through Jackson. XML fills targetWrapper, whose child element name selects the concrete
 * target type, while JSON fills the plain target field directly. getTarget hides which path filled
 * the object by preferring the wrapper's target and falling back to the JSON one.
 */
package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analyticsstreamjob")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalyticsStreamPostDTO {

	@XmlElement(name = "timeframeStart", required = true, nillable = false)
	private String timeframeStart;

	@XmlElement(name = "timeframeEnd", required = true, nillable = false)
	private String timeframeEnd;

	@XmlElement(name = "exportType", required = true, nillable = false)
	private String exportType;

	/**
	 * Jackson ignores this field, so the JSON "target" key binds only to the plain field below and
	 * never to this XML wrapper.
	 */
	@JsonIgnore
	@XmlElement(name = "target", required = true)
	private AnalyticsStreamTargetWrapper targetWrapper;

	// Same as above, but used for json parsing
	@JsonProperty("target")
	private AnalyticsStreamTargetDTO target;


	// Copies the values of a nested "analyticsstreamjob" json object
	@JsonSetter("analyticsstreamjob")
	public void setValues(AnalyticsStreamPostDTO values) {
		// Lets JSON wrap the job in an "analyticsstreamjob" object. Timeframe, export type, the
		// wrapper and the target are copied from the nested instance.
		timeframeStart = values.timeframeStart;
		timeframeEnd = values.timeframeEnd;
		exportType = values.exportType;
		targetWrapper = values.targetWrapper;
		target = values.target;
	}


	public String getTimeframeStart() {
		return timeframeStart;
	}

	public void setTimeframeStart(String timeframeStart) {
		this.timeframeStart = timeframeStart;
	}

	public String getTimeframeEnd() {
		return timeframeEnd;
	}

	public void setTimeframeEnd(String timeframeEnd) {
		this.timeframeEnd = timeframeEnd;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	/**
	 * If both are set, the wrapper wins. A wrapper that is present but empty yields null even when
	 * target is set, because the wrapper branch returns its content without checking it.
	 */
	public AnalyticsStreamTargetDTO getTarget() {
		if (targetWrapper != null) {
			return targetWrapper.getTargetObject();
		}
		else if (target != null) {
			return target;
		}
		else {
			return null;
		}
	}

	public void setTarget(AnalyticsStreamTargetDTO target) {
		this.target = target;
	}
}
