package com.dynatrace.diagnostics.server.service.data;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.uri.DashboardLinkParameters;
import com.dynatrace.diagnostics.server.shared.uri.WebServerURIUtils;
import com.dynatrace.diagnostics.server.shared.uri.WebServerUriParameters;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Objects of this class might be returned by HTTP requests for one or more dashboards, describing certain dashboards by different attributes and e.g. linking to the matching dashboard
 */
@XmlRootElement(name = "dashboard")
public class DashboardResponse extends ResponseReferenceBase {

	// define the result names to be used in the REST interface
	@XmlAttribute(name = "jnlp")
	public String jnlp;

	/**
	 * Icon, group link, author, modifier, modification date and session are not set by the
	 * constructor. They stay null, and JAXB omits null attributes.
	 */
	@XmlAttribute(name = "description")
	public String description;

	@XmlAttribute(name = "icon")
	public String icon;

	@XmlAttribute(name = "group")
	public String group;

	@XmlAttribute(name = "hrefrel")
	public String href_rel;

	@XmlAttribute(name = "author")
	public String author;

	@XmlAttribute(name = "modifiedby")
	public String modified_by;

	/**
	 * Written as an xs:dateTime value.
	 */
	@XmlAttribute(name = "modified")
	public Date modified;

	@XmlAttribute(name = "session")
	public String sessionName;

	/**
	 * Empty constructor required for JAXB
	 */
	public DashboardResponse() {
		super();
	}

	/**
	 * Creates a new {@link DashboardResponse} with the given DashboardConfig
	 * @param serverConfig provides the web start server name
	 * @param uriParameters provides the web start URI scheme and port
	 * @param dashboardConfig the {@link DashboardConfig} to be used
	 */
	public DashboardResponse(ServerConfig serverConfig, WebServerUriParameters uriParameters, DashboardConfig dashboardConfig) {
		super(dashboardConfig.getName());
		// Web Start link that opens this dashboard as an online dashboard. It is built from the
		// server name plus the URI scheme and port.
		jnlp = WebServerURIUtils.buildWebStartLink(serverConfig, uriParameters, new DashboardLinkParameters(dashboardConfig.getName(), serverConfig.getServerName(), DashboardLocation.DashboardLocationType.online));
		description = dashboardConfig.getDescription();
		// A null or empty group name leaves group null, so no group attribute is written.
		if (dashboardConfig.getGroupName() != null && !dashboardConfig.getGroupName().isEmpty()) {
			group = dashboardConfig.getGroupName();
		}
	}

}
