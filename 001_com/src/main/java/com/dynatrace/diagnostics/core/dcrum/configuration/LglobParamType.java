package com.dynatrace.diagnostics.core.dcrum.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lglobParamType", propOrder = {"id", "get", "post", "header", "encoding", "compress"})
public class LglobParamType {

    @XmlElement(required = true)
    protected String id;
    // These defaults apply only when the element is present but empty. If the element is absent
    // the Boolean stays null, so isGet, isPost and isHeader can return null.
    @XmlElement(defaultValue = "true")
    protected Boolean get;
    @XmlElement(defaultValue = "true")
    protected Boolean post;
    @XmlElement(defaultValue = "true")
    protected Boolean header;
    // An empty encoding or compress element yields an empty string, while an absent one leaves
    // null.
    @XmlElement(defaultValue = "")
    protected String encoding;
    @XmlElement(defaultValue = "")
    protected String compress;

    // Returns the wrapper, not a primitive. Unboxing a null result throws NullPointerException.
    public Boolean isGet() {
        return this.get;
    }

    public Boolean isPost() {
        return this.post;
    }

    public Boolean isHeader() {
        return this.header;
    }

    public void setGet(Boolean get) {
        this.get = get;
    }

    public void setPost(Boolean post) {
        this.post = post;
    }

    public void setHeader(Boolean header) {
        this.header = header;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the encoding property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEncoding(String value) {
        this.encoding = value;
    }

    /**
     * Gets the value of the compress property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCompress() {
        return compress;
    }

    /**
     * Sets the value of the compress property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCompress(String value) {
        this.compress = value;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null id prints as 'null' and an empty one
        // prints as ''.
        return "LglobParamType{" +
                "id='" + id + '\'' +
                ", get=" + get +
                ", post=" + post +
                ", header=" + header +
                ", encoding='" + encoding + '\'' +
                ", compress='" + compress + '\'' +
                '}';
    }
}
