/*
 * Collects the LicenseRecord entries of the reply, one per repeated return element. getReturn
 * creates an empty list on first call and returns the live list. So it never gives null, and
 * because there is no setter, callers change contents through that list.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLicensesWithPossibleWorkflowsOfUserResponse", propOrder = {
    "_return"
})
public class GetLicensesWithPossibleWorkflowsOfUserResponse {

    @XmlElement(name = "return")
    protected List<LicenseRecord> _return;

    public List<LicenseRecord> getReturn() {
        if (_return == null) {
            _return = new ArrayList<LicenseRecord>();
        }
        return this._return;
    }

}
