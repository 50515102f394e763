/*
 * Wraps the one RemoteLicense returned by license activation so JAXB can map it to XML. The
 * element is named return, so the field is named _return, since return is a Java keyword.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activateLicenseResponse", propOrder = {
    "_return"
})
public class ActivateLicenseResponse {

    @XmlElement(name = "return")
    protected RemoteLicense _return;

    public RemoteLicense getReturn() {
        return _return;
    }

    public void setReturn(RemoteLicense value) {
        this._return = value;
    }

}
