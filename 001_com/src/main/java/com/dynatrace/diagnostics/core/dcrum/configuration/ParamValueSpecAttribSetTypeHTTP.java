/*
 * Wraps the repeated paramValueSpecAttribHTTP elements as a list of HTTP attribute entries;
 * ParamsType holds one of these as its paramValueSpecAttribSet.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramValueSpecAttribSetTypeHTTP", propOrder = {"paramValueSpecAttribHTTP"})
public class ParamValueSpecAttribSetTypeHTTP {

    protected List<ParamValueSpecAttribTypeHTTP> paramValueSpecAttribHTTP;

    // Never returns null: the list is made on first call and the same instance is returned
    // afterwards.
    public List<ParamValueSpecAttribTypeHTTP> getParamValueSpecAttribHTTP() {
        if (paramValueSpecAttribHTTP == null) {
            paramValueSpecAttribHTTP = new ArrayList<ParamValueSpecAttribTypeHTTP>();
        }
        return this.paramValueSpecAttribHTTP;
    }

}
