/*
 * Base for REST response objects bound to XML: an optional href attribute plus an actions element
 * that exists only after the first addAction call.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "response")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class ResponseBase {
    //Tags used in the XML part of REST API Responses
    public static final String HREF = "href";
    
    @XmlAttribute(name = HREF)
    public String href;
    
    @XmlElementRef(type=Actions.class)
    private Actions actions;
    
    public ResponseBase() {
    	super();
    }
    	
    public ResponseBase(String href) {
		super();
		this.href = href;
	}
    
	public void addAction(ResponseReferenceBase action) {
    	// Created lazily, so a response to which no action was ever added keeps actions null and
    	// marshals no actions element.
    	if (actions == null) {
    		actions = new Actions();
    	}
    	actions.add(action);
    }
    
}
