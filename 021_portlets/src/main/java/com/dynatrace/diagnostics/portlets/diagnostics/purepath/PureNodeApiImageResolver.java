/*
 * Picks the table icon for a PurePath node from the names of the APIs it uses. A static block
 * fills one shared lookup from API name strings to images, with several names often sharing one
 * image. resolveImage walks the node's API strings and returns the image of the first name found,
 * or a default image when none match.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;

import java.util.HashMap;

public class PureNodeApiImageResolver {
	/**
	 * Keys are exact API name strings and values are shared image instances; the shown code writes
	 * to it only in the static block below.
	 */
	private static HashMap<String, TableImage> map = new HashMap<String, TableImage>();
	/**
	 * Empty label, returned whenever no API string of the node has an entry.
	 */
	public static final TableImage TABLEIMAGE_API_TYPE_DEFAULT = new TableImage("", "methods_co.gif", 0);

	static {

		TableImage tableImageJava = new TableImage("Java", "java.gif", 0);
		TableImage tableImageDotNet = new TableImage(".NET", "dotnet.gif", 0);
		new TableImage("Java/.NET", "javadotnet.gif", 0);

		TableImage tableImage = new TableImage("Database", "database.gif", 0);
		map.put("ADO.NET", tableImage);
		map.put("JDBC", tableImage);

		tableImage = new TableImage("Logging", "logging.gif", 0);
		map.put("Log", tableImage);
		map.put("Log4J", tableImage);
		map.put(".NET Logging", tableImage);

		tableImage = new TableImage("Remoting", "remoting.gif", 0);
		map.put(".NET Remoting", tableImage);
		map.put("RMI", tableImage);
		map.put("RMITAGGING", tableImage);
		map.put("dynaTrace Remoting", tableImage);
		map.put(".NET WCF", tableImage);

		tableImage = new TableImage("Naming Services", "jndi.gif", 0);
		map.put("JNDI", tableImage);

		tableImage = new TableImage("Components", "framework.gif", 0);
		map.put("EJB", tableImage);
		map.put(".NET Components", tableImage);

		tableImage = new TableImage("Hibernate", "hibernate.gif", 0);
		// Struts uses the generic Java image, not the Hibernate image created just above.
		map.put("Struts", tableImageJava);
		map.put("Hibernate", tableImage);

		tableImage = new TableImage("WebServices", "web.gif", 0);
		map.put("Java Web Services", tableImage);
		map.put(".NET Web Service Tagging", tableImage);
		map.put(".NET Web Services", tableImage);

		tableImage = new TableImage("WebRequests", "snap.gif", 0);
		TableImage tableImageWebPage = new TableImage("WebPage", "webpage.gif", 0);
		// Tagging gets the web page image, while Servlet and ASP.NET share the web request image.
		map.put("Tagging", tableImageWebPage);
		map.put("Servlet", tableImage);
		map.put("ASP.NET", tableImage);

		tableImage = new TableImage("Transactions", "transactions.gif", 0);
		map.put("XA", tableImage);
		map.put("JTA", tableImage);

		tableImage = new TableImage("Messaging", "jms.gif", 0);
		map.put("JMS", tableImage);
		map.put("Tibco Messaging", tableImage);
		map.put("MSMQ", tableImage);

		tableImage = new TableImage("Exceptions", "exception.gif", 0);
		map.put("Exception", tableImage);
		map.put(".NET Exception", tableImage);

		// Plain collection and memory APIs reuse the platform images instead of a category image
		// of their own.
		map.put("Collection", tableImageJava);
		map.put("Map", tableImageJava);
		map.put(".NET Collection", tableImageDotNet);
		map.put(".NET Memory", tableImageDotNet);
		tableImage = new TableImage("Memory Allocations", "memory.gif", 0);
		map.put("Memory", tableImage);

		TableImage gui_click_image = new TableImage("GUI Controls", "gui_click.gif", 0);
		map.put(".NET WinForms", gui_click_image);
		map.put(".NET WPF", gui_click_image);
	}

	public static TableImage resolveImage(NodeInfo nodeInfo) {

		String[] sortedApiStrings = nodeInfo.getSortedApiStrings();
		TableImage result = null;

		if (sortedApiStrings != null && sortedApiStrings.length > 0) {

			// The first match in array order wins, so ["JDBC", "Servlet"] yields the Database
			// image.
			for (String apiString : sortedApiStrings) {
				result = map.get(apiString);

				if (result != null) {
					break;
				}
			}
		}

		// Reached for a null or empty array, or when no string had an entry.
		if (result == null) {
			result = TABLEIMAGE_API_TYPE_DEFAULT;
		}

		return result;
	}

}
