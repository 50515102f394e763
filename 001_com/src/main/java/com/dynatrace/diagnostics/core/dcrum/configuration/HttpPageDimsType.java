/*
 * Wraps the repeated pageDim elements as a list of HttpPageDimType, kept in document order.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpPageDimsType", propOrder = {"pageDim"})
public class HttpPageDimsType {

    protected List<HttpPageDimType> pageDim;

    // Creates the list on first call and returns the field itself, so callers add entries through
    // it; there is no setter.
    public List<HttpPageDimType> getPageDim() {
        if (pageDim == null) {
            pageDim = new ArrayList<HttpPageDimType>();
        }
        return this.pageDim;
    }

}
