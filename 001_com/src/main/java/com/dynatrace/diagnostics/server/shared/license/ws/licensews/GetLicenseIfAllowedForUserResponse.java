/*
 * Holds the single LicenseRecord returned by a per-user license lookup, read from an element named
 * return. getReturn gives null when that element is absent.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLicenseIfAllowedForUserResponse", propOrder = {
    "_return"
})
public class GetLicenseIfAllowedForUserResponse {

    @XmlElement(name = "return")
    protected LicenseRecord _return;

    public LicenseRecord getReturn() {
        return _return;
    }

    public void setReturn(LicenseRecord value) {
        this._return = value;
    }

}
