/*
 * Binds NTLM search settings: flags choosing whether user, domain and host are reported, a
 * required name separator, and a catch-all list for further elements. Elements are written in the
 * propOrder sequence.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ntlmSearchType", propOrder = {"reportUser", "reportDomain", "reportHost", "nameSeparator", "any"})
public class NtlmSearchType {

    // Primitive boolean, so an instance built in code starts false here even though the schema
    // default is true; set it explicitly when building one.
    @XmlElement(defaultValue = "true")
    protected boolean reportUser;
    @XmlElement(defaultValue = "true")
    protected boolean reportDomain;
    @XmlElement(defaultValue = "false")
    protected boolean reportHost;
    // The Java literal is a single backslash character, which is the schema default.
    @XmlElement(required = true, defaultValue = "\\")
    protected String nameSeparator;
    // Lax wildcard: elements after the known ones are kept, bound to a class when JAXB knows the
    // element and otherwise held as DOM elements, so they survive a round trip.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    public boolean isReportUser() {
        return reportUser;
    }

    public void setReportUser(boolean value) {
        this.reportUser = value;
    }

    public boolean isReportDomain() {
        return reportDomain;
    }

    public void setReportDomain(boolean value) {
        this.reportDomain = value;
    }

    public boolean isReportHost() {
        return reportHost;
    }

    public void setReportHost(boolean value) {
        this.reportHost = value;
    }

    public String getNameSeparator() {
        return nameSeparator;
    }

    public void setNameSeparator(String value) {
        this.nameSeparator = value;
    }

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
