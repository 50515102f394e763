package com.dynatrace.diagnostics.util.uri.dashboard;

import com.dynatrace.diagnostics.util.uri.AbstractUri;
import com.dynatrace.diagnostics.util.uri.UriUtils;

/**
 * A {@link DashboardUriBuilder} will be used to fill a newly created 
 * {@link DashboardUri} with it's data.
 * Therefore the {@link DashboardUriBuilder} will work similar as a {@link StringBuilder}.
 * A {@link DashboardUriBuilder} however differs in the way, that it can {@link #build()} 
 * a new {@link DashboardUri} at any moment. 
 * 
 */
public class DashboardUriBuilder extends AbstractUri {

	/**
	 * Creates for internal use a new {@link DashboardUriBuilder} based on the {@link AbstractUri}.
	 */
	protected DashboardUriBuilder() {
		super();
	}
	
	/**
	 * Creates for internal use a new {@link DashboardUriBuilder} based on another {@link DashboardUri}.
	 * @param uri base value
	 */
	protected DashboardUriBuilder(DashboardUri uri){
		super(uri);
	}

	/**
	 * Sets the type of dashboard category and automatically the scheme.
	 * 
	 * @param type - the type of the selected category, e. g. "sysmon" or "cpp"
	 * @return the {@link DashboardUriBuilder}
	 */
	public DashboardUriBuilder type(String type){
		this.scheme = new DefaultScheme(type);
		return this;
	}
	
	/**
	 * Sets the server name where the dashboard should be opened.
	 * 
	 * @param server - the Dynatrace server
	 * @return the {@link DashboardUriBuilder}
	 */
	public DashboardUriBuilder server(String server){
		// ServerName escapes when get() is called. The raw name is stored, and every rendering
		// escapes it again.
		this.host = new ServerName(server);
		return this;
	}
	
	/**
	 * Sets the dashboard name.
	 * 
	 * Any previously set dashboard name is replaced.
	 * 
	 * @param dashboardName - the name of the dashboard
	 * @return the {@link DashboardUriBuilder}
	 */
	public DashboardUriBuilder dashboardName(String dashboardName){
		//clear path segments here, so that the path only contains one dashboard name
		pathSegments.clear();
		// Example: dashboardName("a") then dashboardName("b") renders the path "/b".
		pathSegments.add(new DefaultPathSegment(dashboardName));
		
		return this;
	}
	
	/**
	 * Appends a query to the query part.
	 * The whole query part will only be appended
	 * if it contains at least one {@link DefaultQuerySegment}.
	 * 
	 * {@link DefaultQuerySegment DefaultQuerySegments} added to the uri this way
	 * will be concatenated with each other
	 * by building the {@link DashboardUri} by calling 
	 * {@link #build()}.
	 * 
	 * @param name uri query parameter name (must not be {@code null})
	 * @param value uri query parameter value (must not be {@code null})
	 * @return the {@link DashboardUriBuilder}
	 */
	public DashboardUriBuilder query(String name, String value){
		// Unlike the path, queries accumulate and are not cleared by dashboardName.
		querySegments.add(new DefaultQuerySegment(name, value));
		return this;
	}
	
	/**
	 * After filling this {@link DashboardUriBuilder} with all data 
	 * we can create a {@link DashboardUri} by calling this method.
	 * 
	 * @return the new {@link DashboardUri}
	 */
	public DashboardUri build(){
		// The builder stays usable after build(), since nothing is reset.
		return new DashboardUri(this);
	}
	
	/**
	 * Encoding the server name.
	 */
	public static class ServerName extends DefaultUriStringElement implements Host{
		
		public ServerName(String string) {
			super(string);
		}

		@Override
		public String get() {
			// A null name stays null. encodeWithinAuthority may throw IllegalArgumentException,
			// which toUriString reports as UriBuildException.
			return (string == null) ? null : UriUtils.encodeWithinAuthority(string);
		}
	}
}
