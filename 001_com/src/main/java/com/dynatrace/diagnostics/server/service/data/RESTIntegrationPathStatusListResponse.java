/*
 * A list of PurePath status entries, written under a "purepathstatuslist" root element.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "purepathstatuslist")
public class RESTIntegrationPathStatusListResponse {

	/**
	 * Annotating the private field binds it directly, so each entry is written as a
	 * "purepathstatus" element.
	 */
	@XmlElementRefs(value = { @XmlElementRef(type = RESTIntegrationPathStatusResponse.class, name = "purepathstatus") })
	private List<RESTIntegrationPathStatusResponse> rest = new ArrayList<RESTIntegrationPathStatusResponse>();

	public RESTIntegrationPathStatusListResponse() {

	}

	/**
	 * Copies the given entries into this list instead of keeping the caller's list; a null
	 * argument throws a NullPointerException.
	 */
	public RESTIntegrationPathStatusListResponse(final List<RESTIntegrationPathStatusResponse> res) {
		rest.addAll(res);
	}

	/**
	 * Appends one entry and returns the result of List.add, which an ArrayList reports as true.
	 */
	public boolean add(final RESTIntegrationPathStatusResponse ts) {
		return rest.add(ts);
	}

	public void clear() {
		rest.clear();
	}
}
