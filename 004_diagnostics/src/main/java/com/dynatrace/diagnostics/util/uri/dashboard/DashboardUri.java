package com.dynatrace.diagnostics.util.uri.dashboard;

import com.dynatrace.diagnostics.util.uri.AbstractUri;
import com.dynatrace.diagnostics.util.uri.BaseUri;

import java.net.URISyntaxException;

/**
 * The {@link DashboardUri} class can be used to build URIs with the help of a {@link DashboardUriBuilder}.
 * 
 */
public class DashboardUri extends BaseUri {

	/**
	 * Creates a new {@link DashboardUri} based on the {@link AbstractUri}.
	 */
	public DashboardUri() {
		// Unlike Uri, the constructors are public, so a DashboardUri can be made without a
		// builder.
		super();
	}

	/**
	 * Creates a new {@link DashboardUri} based on another {@link AbstractUri}.
	 * @param other base value
	 */
	public DashboardUri(AbstractUri other){
		super(other);
	}

    /**
     * Builds the base of a dashboard URI only from the scheme and the host name,
     * so the host name is always used as given by the builder.
     * 
     * User info and port are not part of the result.
     */
	@Override
	protected void appendBaseUri(StringBuilder urlString) throws URISyntaxException {
		// This uses plain concatenation instead of java.net.URI, so nothing is quoted here. Any
		// escaping of the host comes from its own get(), as ServerName does.
		urlString.append(scheme.get()).append("://").append(host.get());
	}

	/**
	 * Create a new {@link DashboardUriBuilder}.
	 * @return a new {@link DashboardUriBuilder}
	 */
	public static DashboardUriBuilder builder(){
		return new DashboardUriBuilder();
	}
	
	/**
	 * Creates a new {@link DashboardUriBuilder} and initialize it with the data from this {@link DashboardUri}.
	 * @return a new {@link DashboardUriBuilder}
	 */
	public DashboardUriBuilder buildNew() {
		return new DashboardUriBuilder(this);
	}
}
