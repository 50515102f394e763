/*
 * Wraps the repeated paramValueSpecAttribSAPGUI elements as a list, the SAPGUI counterpart of
 * ParamValueSpecAttribSetTypeHTTP.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramValueSpecAttribSetTypeSAPGUI", propOrder = {"paramValueSpecAttribSAPGUI"})
public class ParamValueSpecAttribSetTypeSAPGUI {

    protected List<ParamValueSpecAttribTypeSAPGUI> paramValueSpecAttribSAPGUI;

    // Lazily creates the list and hands back the stored field, so entries added by callers are
    // what gets marshalled; there is no setter to replace it.
    public List<ParamValueSpecAttribTypeSAPGUI> getParamValueSpecAttribSAPGUI() {
        if (paramValueSpecAttribSAPGUI == null) {
            paramValueSpecAttribSAPGUI = new ArrayList<ParamValueSpecAttribTypeSAPGUI>();
        }
        return this.paramValueSpecAttribSAPGUI;
    }

}
