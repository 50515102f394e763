/*
 * Extends ParamValueSpecAttribType with two HTTP thresholds and a wildcard list. These elements
 * follow the inherited ones, in the order slowThold, slowSrvThold, then any extras.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramValueSpecAttribTypeHTTP", propOrder = {"slowThold", "slowSrvThold", "any"})
public class ParamValueSpecAttribTypeHTTP extends ParamValueSpecAttribType {

    // BigInteger holds any schema integer without overflow; the schema default of 0 lives only in
    // the annotation, so a new instance holds null until set. The same holds for slowSrvThold.
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowThold;
    @XmlElement(required = true, defaultValue = "0")
    protected BigInteger slowSrvThold;
    // Keeps unrecognised trailing elements, bound when JAXB knows them and otherwise kept as DOM
    // elements.
    @XmlAnyElement(lax = true)
    protected List<Object> any;

    public BigInteger getSlowThold() {
        return slowThold;
    }

    public void setSlowThold(BigInteger value) {
        this.slowThold = value;
    }

    public BigInteger getSlowSrvThold() {
        return slowSrvThold;
    }

    public void setSlowSrvThold(BigInteger value) {
        this.slowSrvThold = value;
    }

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

}
