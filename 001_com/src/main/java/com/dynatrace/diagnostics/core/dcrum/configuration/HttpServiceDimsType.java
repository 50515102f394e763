/*
 * Holds the repeated serviceDim elements of a service dimension set as a list.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpServiceDimsType", propOrder = {"serviceDim"})
public class HttpServiceDimsType {

    protected List<HttpServiceDimType> serviceDim;

    // Lazily creates an empty list so the result is never null; changes made to the returned list
    // are what gets marshalled.
    public List<HttpServiceDimType> getServiceDim() {
        if (serviceDim == null) {
            serviceDim = new ArrayList<HttpServiceDimType>();
        }
        return this.serviceDim;
    }

}
