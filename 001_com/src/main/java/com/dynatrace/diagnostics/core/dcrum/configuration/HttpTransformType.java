/*
 * Holds an ordered chain of transform steps, each bound from one of four element names to its own
 * class, in the order they appear in the XML.
 */
package com.dynatrace.diagnostics.core.dcrum.configuration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "httpTransformType", propOrder = {"regexOrDelimitedOrDecode"})
public class HttpTransformType {

    // Decode, delimited, regex and filter each unmarshal to the listed class, and when
    // marshalling, an object's class picks the element name; readers must check each entry's type.
    @XmlElements({
            @XmlElement(name = "decode", type = DecodeType.class),
            @XmlElement(name = "delimited", type = HttpDelimitedSearchType.class),
            @XmlElement(name = "regex", type = RegexWithRegexTypeWithParenthesisMimeEncodedType.class),
            @XmlElement(name = "filter", type = StringsMimeEncodedList.class)
    })
    protected List<Object> regexOrDelimitedOrDecode;

    public List<Object> getRegexOrDelimitedOrDecode() {
        if (regexOrDelimitedOrDecode == null) {
            regexOrDelimitedOrDecode = new ArrayList<Object>();
        }
        return this.regexOrDelimitedOrDecode;
    }

}
