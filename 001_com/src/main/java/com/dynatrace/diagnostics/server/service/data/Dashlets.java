/*
 * List response of dashlets under "dashlets", each written as a "dashlet" element through the
 * annotated setter. The default constructor starts with an empty list, while the other constructor
 * keeps the caller's list as given.
 */
package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dashlets")
public class Dashlets extends ResponseBase {

	private List<Dashlet> dashlets = new ArrayList<>();

	public Dashlets() {};

	public Dashlets(List<Dashlet> dashlets){
		this.dashlets = dashlets;
	}

	public List<Dashlet> getDashlets() {
		return dashlets;
	}

	@XmlElement(type = Dashlet.class, name = "dashlet")
	public void setDashlets(List<Dashlet> dashlets) {
		this.dashlets = dashlets;
	}

}
