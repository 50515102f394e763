package com.dynatrace.diagnostics.server.service.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objects of this class might be returned by HTTP requests for one or more dashboards, describing certain dashboards by different attributes and e.g. linking to the matching dashboard
 */
@XmlRootElement(name = "dashboards")
public class DashboardsResponse extends ResponseBase {

	/**
	 * Each entry is written under its own "dashboard" root element, with no wrapper around the
	 * list.
	 */
	@XmlElementRefs({
		@XmlElementRef(type = DashboardResponse.class)
	})
	public List<DashboardResponse> dashboards = new ArrayList<>();

	/**
	 * The same fixed help text goes out with every response. It lists the query parameters the
	 * href accepts.
	 */
	@XmlElement(name = "description")
	public final String description =
		"Lists all Dashboards that are accessible to the user. The href points to a default "
			+ "report in HTML format. Choose a different type by adding '?type=<type>' to the link. Additional "
			+ "supported parameters are 'source', 'compare', 'filter' and 'format', see documentation for a detailed "
			+ "description.";

	// Empty constructor required for JAXB
	public DashboardsResponse() {}

	/**
	 * The list is stored as given, not copied.
	 */
	public void setDashboards(List<DashboardResponse> dashboards) {
		this.dashboards = dashboards;
	}
}
