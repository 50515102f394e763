/*
 * A JAXB binding for a parameter entry made of a required id and three optional flags: get, post
 * and header. The flag getters return the wrapper value unchanged, so a flag that was never set or
 * unmarshalled reads as null, not as its declared default of true.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vglobParamType", propOrder = {
        "id",
        "get",
        "post",
        "header"
})
public class VglobParamType {

    // Required in the schema, but the field itself is null until it is set or read from XML.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(defaultValue = "true")
    protected Boolean get;
    @XmlElement(defaultValue = "true")
    protected Boolean post;
    @XmlElement(defaultValue = "true")
    protected Boolean header;


    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public Boolean isGet() {
        return get;
    }

    public void setGet(Boolean value) {
        this.get = value;
    }

    public Boolean isPost() {
        return post;
    }

    public void setPost(Boolean value) {
        this.post = value;
    }

    public Boolean isHeader() {
        return header;
    }

    public void setHeader(Boolean value) {
        this.header = value;
    }

}
