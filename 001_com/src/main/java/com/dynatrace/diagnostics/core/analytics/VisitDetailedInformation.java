/*
 * Adds to VisitAware the client details of a visit: its location, IP address, client type name and
 * user name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.core.analytics.VisitAware;

public interface VisitDetailedInformation extends VisitAware {
	public ClientLocationInterface getClientLocation();
	public String getClientIP(); 
	public abstract String getClientTypeName(); 
	public abstract String getUsername();
}
