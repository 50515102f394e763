/*
 * Collects the UemVolumeVoucher entries of the reply, one per repeated return element. getReturn
 * creates an empty list on first call and returns the live list. So it never gives null, and since
 * there is no setter, callers change contents through that list.
 */
package com.dynatrace.diagnostics.server.shared.license.ws.licensews;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUemVolumeVouchersForUserAndEditionResponse", propOrder = {
    "_return"
})
public class GetUemVolumeVouchersForUserAndEditionResponse {

    @XmlElement(name = "return")
    protected List<UemVolumeVoucher> _return;

    public List<UemVolumeVoucher> getReturn() {
        if (_return == null) {
            _return = new ArrayList<UemVolumeVoucher>();
        }
        return this._return;
    }

}
