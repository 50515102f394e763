/*
 * Binds one service dimension as an integer id followed by a required HttpMatchType pattern, the
 * same shape as HttpPageDimType. HttpServiceDimsType holds these.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpServiceDimType", propOrder = {"id", "pattern"})
public class HttpServiceDimType {

    // Primitive int: when unset or absent in the XML it reads as 0.
    protected int id;
    @XmlElement(required = true)
    protected HttpMatchType pattern;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public HttpMatchType getPattern() {
        return pattern;
    }

    public void setPattern(HttpMatchType value) {
        this.pattern = value;
    }

}
