/*
 * Holds the target of an XML stream export request; JAXB picks the AnalyticsStreamTargetDTO
 * subclass from the child element's name, so "elasticsearch", "appanalytics" and "generichttp"
 * each map to their own type.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "target")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalyticsStreamTargetWrapper {

	/**
	 * A new target type needs its own entry here, or JAXB will not bind its element to this field.
	 */
	@XmlElements(value={
		@XmlElement(name="elasticsearch", type=ElasticsearchDTO.class),
		@XmlElement(name="appanalytics", type=AppAnalyticsDTO.class),
		@XmlElement(name="generichttp", type=GenericHttpDTO.class)
	})
	private AnalyticsStreamTargetDTO target;

	public AnalyticsStreamTargetDTO getTargetObject() {
		return target;
	}

	public void setTargetObject(AnalyticsStreamTargetDTO target) {
		this.target = target;
	}
}
