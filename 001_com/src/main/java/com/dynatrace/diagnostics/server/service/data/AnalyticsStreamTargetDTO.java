package com.dynatrace.diagnostics.server.service.data;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Where an analytics stream job sends its data. In JSON the target is wrapped in an object named
 * like its XML element ("elasticsearch", "appanalytics" or "generichttp").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonSubTypes({
	@JsonSubTypes.Type(value = ElasticsearchDTO.class, name = "elasticsearch"),
	@JsonSubTypes.Type(value = AppAnalyticsDTO.class, name = "appanalytics"),
	@JsonSubTypes.Type(value = GenericHttpDTO.class, name = "generichttp")
})
public abstract class AnalyticsStreamTargetDTO {
}
