package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hyperlink which forms a link to a dashlet based on session references, filters
 * and custom initialization parameters
 */
public class Dashletlink implements LinkInterface {

	private static final Logger logger = Logger.getLogger(Dashletlink.class.getName());
	
	private String name;
	private String sourceReference = null;
	private String compareReference = null;
	private List<String> filters = new ArrayList<String>();
	private List<String> initParams;

	/**
	 * Creates a new hyperlink based on the given dashlet name
	 * @param name The name of the dashlet
	 * @param sourceReference The source session reference
	 * @param compareReference The compare session reference
	 * @param filters Session filters
	 * @param initParams Initialization parameters
	 */
	public Dashletlink(String name, SessionReference sourceReference, SessionReference compareReference, List<String> filters, List<String> initParams) {
		this(name, initParams);
		// References given here are applied first. Because a set reference is never replaced,
		// later appendSessionReferences calls cannot override them.
		this.appendSessionReferences(sourceReference, compareReference, filters);
	}
	
	/**
	 * Creates a new hyperlink based on the given dashlet name
	 * 
	 * @param name
	 *            The name of the dashlet
	 */
	public Dashletlink(String name, List<String> initParams) {
		this.name = name;
		this.initParams = initParams;
	}
	
	/**
	 * Appends the given session references if not already set, see
	 * {@link LinkInterface#appendSessionReferences(SessionReference, SessionReference, List)}
	 */
	@Override
	public void appendSessionReferences(SessionReference sourceReference, SessionReference compareReference, List<String> filters) {
		if (sourceReference != null && this.sourceReference == null) {
			// Stored as "type:alias". Source and compare are set once only, while filters keep
			// accumulating, duplicates included.
			this.sourceReference = sourceReference.getType().toString() + ":" + sourceReference.getAlias();
		}
		if (compareReference != null && this.compareReference == null) {
			this.compareReference = compareReference.getType().toString() + ":" + compareReference.getAlias();
		}
		if (filters != null) {
			this.filters.addAll(filters);
		}
	}


	@Override
	public String getUrl(String baseUrl) {
		String query = buildQuery();
		// '?' is added only when at least one parameter exists. For example, name "a b" with no
		// parameters gives baseUrl + "a%20b".
		return baseUrl + encodeName(name) + ((query.isEmpty()) ? "" : "?") + query; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Encodes the dashlet name as URI path, additionally escaping ';' and '&'.
	 */
	private static String encodeName(String name) {
		try {
			// Path encoding leaves ';' and '&' as they are. Escaping them afterwards keeps them
			// from being read as separators in the link.
			return new URI(null, null, name, null).toString().replace(";", "%3B").replace("&", "%26"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Could not convert name to URI", e); //$NON-NLS-1$
		}
	}

	private String buildQuery() {
		StringBuilder sb = new StringBuilder();
		// Skipped when null or empty.
		if (sourceReference != null && !sourceReference.isEmpty()) {
			appendParam(sb, "source", sourceReference); //$NON-NLS-1$
		}
		if (compareReference != null && !compareReference.isEmpty()) {
			appendParam(sb, "compare", compareReference); //$NON-NLS-1$
		}
		
		// Query order is source, compare, each filter, then each init parameter. Repeated keys
		// appear once per entry, for example filter=a&filter=b.
		if (filters != null && filters.size() > 0) {
			for(String filter : filters) {
				appendParam(sb, "filter", filter); //$NON-NLS-1$
			}
		}
		
		if (initParams != null && initParams.size() > 0) {
			for(String param : initParams) {
				appendParam(sb, "initparam", param); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	private void appendParam(StringBuilder sb, String name, String value) {
		if (sb.length() != 0) {
			sb.append("&"); //$NON-NLS-1$
		}
		try {
			// Names and values are form-encoded, so a space becomes '+'. UTF-8 must be supported
			// by every JVM.
			sb.append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, "Error encoding query element: name: " + name + " value: " + value, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
