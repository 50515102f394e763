/*
 * Adds an href to collector information and maps it through JAXB to a collectorinformation root
 * element with alphabetically ordered properties.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="collectorinformation")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class RESTCollectorInformation extends CollectorInformation {
	
	/**
	 * Serialized as an attribute of the root element, not a child element.
	 */
	@XmlAttribute(name = "href")
	public String href;	

}
