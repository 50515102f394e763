package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the uriAutoNameType element of the configuration. Nothing reads its values, so its content is
 * kept as it comes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uriAutoNameType")
public class UriAutoNameType {

    @XmlAnyElement(lax = true)
    protected List<Object> content;

    public List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

}
