package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base class for referenced response objects
 *
 *
 */
@XmlRootElement(name = "responseref")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class ResponseReferenceBase extends ResponseBase {
    //Tags used in the XML part of REST API Responses
    public static final String ID = "id";
    
    @XmlAttribute(name = ID)
    public String id;
    
    /**
     * JAXB needs the no-argument constructor to unmarshal.
     */
    public ResponseReferenceBase() {
    	super();
    }
    
    /**
     * Leaves href null, so the reference is written with only the id attribute.
     */
    public ResponseReferenceBase(String id) {
        this(id, null);
    }
    
    public ResponseReferenceBase(String id, String href) {
        super(href);
        this.id = id;
    }
}
