/*
 * Binds one page dimension: an integer id and a required HttpMatchType pattern, written in that
 * order. HttpPageDimsType collects these.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpPageDimType", propOrder = {"id", "pattern"})
public class HttpPageDimType {

    // Primitive int, so an unset or absent id reads as 0 rather than null.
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
