package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Serves as a basic return value for some REST calls. Mostly specified with
 * additional data when returned.
 */
@XmlRootElement(name = "result")
public class ResultResponse extends ResponseBase {

    // Tags used in the XML part of REST API Responses
    public static final String RESULT = "result";
    public static final String VALUE = "value";

    @XmlAttribute(name = VALUE)
    public String value;

    public ResultResponse() {
    }

    public ResultResponse(Object result) {
        this(result, null);
    }

    /**
     * value holds result.toString(), e.g. Integer 42 gives "42"; a null result leaves value null
     * and the value attribute is omitted.
     */
    public ResultResponse(Object result, String href) {
        super(href);
        if (result != null) {
            this.value = result.toString();
        }
    }

}
