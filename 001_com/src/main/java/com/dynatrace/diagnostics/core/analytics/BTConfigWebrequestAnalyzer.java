/*
 * Counts the distinct web requests seen in execution paths, grouping them by URI without session
 * id, HTTP method, content type and parameters. The caller drives it one path at a time:
 * analyzeExecPathStart clears the per-path node fields, analyzeExecPathNode receives nodes and
 * records each qualifying request, and analyzeExecPathEnd clears the fields again.
 * analyzeSubPathStart returns true under the same entry-point condition that makes
 * analyzeExecPathNode return early, so the two methods share firstExecPathNode and
 * firstWebrequestNode. The records map, unlike those fields, accumulates across all paths and is
 * exposed through getRecords.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BTConfigWebrequestAnalyzer extends AbstractAnalyzerWithStack {

	/**
	 * Read once, when the class loads, from a system property that defaults to false. When true,
	 * entry-point mode keeps examining nodes until a web request node has been found, instead of
	 * stopping after the path's first node.
	 */
	private static final boolean entryPointFirstWebrequest = Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.rta.entrypoint.firstwebrequest", "false")).booleanValue();

	/**
	 * Falls back to defaultParameters when the superclass holds none, so the isEntryPointsOnly
	 * checks never work on null, unlike getAnalyzerParameters().
	 */
	private final BTConfigWebrequestAnalyzerParameters analyzerParameters2; // _not_ in superclass
	private final BTConfigWebrequestAnalyzerParameters defaultParameters = new BTConfigWebrequestAnalyzerParameters();
	
	/**
	 * Keyed by BTConfigWebrequestRecord.createObjectKey. Nothing in this class removes entries, so
	 * counts add up over every analyzed path.
	 */
	private final Map<String, BTConfigWebrequestRecord> records = new HashMap<String, BTConfigWebrequestRecord>();
	
	/**
	 * Both node fields hold only per-path state and are reset at the start and end of each
	 * execution path.
	 */
	private ExecPathNodeInterface firstWebrequestNode = null;
	private ExecPathNodeInterface firstExecPathNode = null;

	public BTConfigWebrequestAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
		//remember the parameters object
		final BTConfigWebrequestAnalyzerParameters analyzerParameters = (BTConfigWebrequestAnalyzerParameters) super.getAnalyzerParameters();
		if(analyzerParameters == null)
			analyzerParameters2 = defaultParameters;
		else 
			analyzerParameters2 = analyzerParameters;
		
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider sbpdp) {
		// Without this reset, a node remembered from the previous path would make the entry-point
		// checks skip the new path's nodes.
		firstExecPathNode = null;
		firstWebrequestNode = null;
		return false;
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider sbpdp, SessionBasedPurePathDataUpdater sbpdu) {
		firstExecPathNode = null;
		firstWebrequestNode = null;
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider sbndp, boolean pathTruncated) {
	 	// Example: with entry-point mode on and the property false, this returns false for
	 	// subpaths until the path's first node has been analyzed, then true for every later one.
	 	// With the property true, it turns true only once a web request node has also been
	 	// recorded.
	 	if(analyzerParameters2.isEntryPointsOnly() && firstExecPathNode != null && (!entryPointFirstWebrequest || firstWebrequestNode != null))
			return true;
		return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider sbndp) {
		// nothing to do  
}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode, SessionBasedNodeDataProvider provider) throws IOException {

		//check order matters! (branch does only check the entry point)
		if(analyzerParameters2.isEntryPointsOnly() && firstExecPathNode != null && (!entryPointFirstWebrequest || firstWebrequestNode != null)) 
			return;
		
		// The first node is remembered even when it carries no web request. So, with the shown
		// parameters class (isEntryPointsOnly is always true) and the property false, only the
		// first node of each path reaches the attachment checks.
		if(firstExecPathNode == null)
			firstExecPathNode = execPathNode;
			
		// Loads the node's attachments before the getFirstNodeAttachment lookups below.
		provider.readNodeAttachments(); // analyzing node attachments
		
		// check the first node
		HTTPCommunicationNodeAttachment webRequest = (HTTPCommunicationNodeAttachment) 
			execPathNode.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
		// Falls back to a client-side request only when it is marked as external communication.
		// Nodes with neither kind are dropped unrecorded, and firstWebrequestNode stays unset.
		if(webRequest == null) {
			// was not a webrequest, maybe a client-side webrequest?
			ClientSideWebrequestNodeAttachment clientWr = (ClientSideWebrequestNodeAttachment) 
					execPathNode.getFirstNodeAttachment(ClientSideWebrequestNodeAttachment.TYPE);
			if(clientWr != null && clientWr.isExternalCommunicationRequest()) {
				// yes it was a client-side webrequest
				webRequest = clientWr; 
			} else 
				return;
		}
		
		// A request without a URI is neither recorded nor counted as the path's first web request
		// node.
		if(webRequest.getUri() == null) {
			return;
		}
	
		// Only the first qualifying request of the path is kept here. In entry-point mode with the
		// property true, setting it stops analysis of later nodes.
		if(firstWebrequestNode == null)
			firstWebrequestNode = execPathNode;

		addWebrequest(execPathNode, webRequest);
	}

	@Override
	public BTConfigWebrequestAnalyzerParameters getAnalyzerParameters() {
		// Returns the superclass's object as is, which may be null, unlike analyzerParameters2.
		return (BTConfigWebrequestAnalyzerParameters) super.getAnalyzerParameters();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Number of distinct keys, not the sum of the record counts.
		return records.size();
	}

	@Override
	public Collection<BTConfigWebrequestRecord> getRecords() {
		// Returns the map's live values view, so records added later show up in it.
		return records.values();
	}
	
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new APIExecPathMetaInfoFilterCriterion(APICategory.Webrequests));
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Turns off exceptions, SQL, arguments and method data, none of which the node analysis
		// reads.
		final SessionReadingOptions options = new SessionReadingOptions();
		options.readExceptions = false;
		options.readSql = false;
		options.readArguments = false;
		options.readMethod = false;
		return options;
	}

	/**
	 * Sums up a new record if not already seen else increase the count of the existing record and adds further infos
	 * @param execPathNode
	 * @param webRequest
	 */
	private final void addWebrequest(ExecPathNodeInterface execPathNode, HTTPCommunicationNodeAttachment webRequest) {
		// With the session id stripped, the same page requested in different sessions shares one
		// record. A null URI becomes "" for both the key and the record.
		final String uri = webRequest.getUriWithoutSessionId();
		final String method = webRequest.getRequestMethod();
		final String uriKey = uri == null ? "" : uri;
		  
		// Both stay null for client-side requests, so their key has "-" for the content type and
		// no parameter part.
		String contentType = null;
		String[] parametersArray = null;
		//determine webrequest type (page or image)
		if(webRequest instanceof WebRequestNodeAttachment) {
			final WebRequestNodeAttachment serverSideRequest = (WebRequestNodeAttachment)webRequest;
			String[] contentTypes = serverSideRequest.getResponseHeaders("content-type");
			// Only the first content-type header value is used.
			contentType = contentTypes == null ? null : contentTypes[0];
			if(contentType != null) {
				//remove the charset if there
				int semicolonIndex = contentType.indexOf(";");
				// Requires index > 0, so "text/html; charset=UTF-8" becomes "text/html", while a
				// value starting with ';' is kept unchanged.
				if(semicolonIndex > 0) {
					contentType = contentType.substring(0, semicolonIndex).trim();
				}
			}
			//parameters (with values): name=values, name=values
			parametersArray = serverSideRequest.getParametersArray();
		}
		
		// Example: uri "/shop/cart", method "GET", content type "text/html" and parameters
		// {"id","7"} give the key "/shop/cart:GET:text/html:[id, 7]".
		final String key = BTConfigWebrequestRecord.createObjectKey(uriKey, method, parametersArray, contentType);
		BTConfigWebrequestRecord record = records.get(key);
		
		// A new record starts with count 0, and the increment below makes its first sighting count
		// 1.
		if(record == null) {
			record = new BTConfigWebrequestRecord(uriKey, contentType, method);
			if(parametersArray != null) {
				record.setParameters(parametersArray);
			}
			records.put(key, record);
		}

		record.increaseCount(1);
	}

}
