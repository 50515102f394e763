/*
 * One aggregated kind of web request: URI, HTTP method, content type, parameter name/value pairs,
 * and how often it was seen. createObjectKey builds the string that the analyzer groups by.
 * matchesNode checks whether a node's servlet, ASP.NET or client-side attachment describes the
 * same request. equals and hashCode use the four descriptive fields plus superclass state, while
 * compareTo orders records by count alone.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BTConfigWebrequestRecord extends BaseRecord 
	implements VisitListAware, AnalyzerResultRecordInterface, Serializable {

	private static final long serialVersionUID = 2L;
		
	@Confidential(Confidential.Kind.String)
	private String uri;
	private String contentType;

	private String httpMethod;
	/**
	 * Starts at 0 and changes only through increaseCount.
	 */
	private int count = 0;
	
	@Confidential
	private String[] parameters;

	public BTConfigWebrequestRecord() {}
	
	public BTConfigWebrequestRecord(String uri) {
		this.uri = uri;
	}
	
	protected BTConfigWebrequestRecord(String uri, String contentType, String httpMethod) {
		this(uri);
		this.contentType = contentType; 
		this.httpMethod = httpMethod;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String[] getParameters() {
		return parameters;
	}

	public void setParameters(String[] parameters) {
		// parameters come as name/value pairs
		assert parameters == null || parameters.length % 2 == 0;
		this.parameters = parameters;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Adds the given amount; the analyzer passes 1 for each sighting.
	 */
	public void increaseCount(int count) {
		this.count += count;
	}

	/**
	 * Parts are joined with ':' and a null part is written as "-". The parameter part is left out
	 * when the array is null, but an empty array still adds "[]". Example: uri "/a" with null
	 * method and content type gives "/a:-:-".
	 */
	public static String createObjectKey(String uri, String httpMethod, String[] parameters, String contentType) {
		final StringBuilder sb = new StringBuilder(256);
		
		appendKeyPart(sb, uri);
		appendKeyPart(sb, httpMethod);
		appendKeyPart(sb, contentType);
		if(parameters != null) {
			appendKeyPart(sb, Arrays.toString(parameters));
		}
		return sb.toString();
	}

	private static void appendKeyPart(StringBuilder sb, String part) {
		assert sb != null;
		
		// The separator depends on the builder's length, so an empty first part adds none: uri ""
		// with method "GET" and no content type gives "GET:-".
		if(sb.length() > 0) sb.append(":");
		if(part != null)    sb.append(part);
		else                sb.append("-");
	}
	
	@Override
	public int compareTo(Record other) {
		// Throws ClassCastException for other record types. Orders ascending by count only.
		final BTConfigWebrequestRecord otherRecord = (BTConfigWebrequestRecord) other;
		return Integer.compare(this.count,otherRecord.count);
	}

	/**
	 * Two nulls are equal, and a null never equals a non-null value.
	 */
	private boolean equalsNullSafe (Object objA, Object objB) {
		if(objA == objB) 
			return true;
		if(objA == null || objB == null)
			return false;
		return objA.equals(objB);
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		// The cheaper API check rules out nodes without a web API before any attachment lookup.
		if(!(nodeInfo.hasApi("Servlet") || nodeInfo.hasApi("ASP.NET") || nodeInfo.hasApi("Web Request")))
			return false;
		
		AbstractCommunicationNodeAttachment attachment;
		
		// Lookup order is servlet, then ASP.NET, then client-side, and the first attachment found
		// is the one compared.
		attachment = nodeInfo.getNodeAttachmentByClass(ServletNodeAttachment.class);
		if(attachment == null) {
			
			if ((attachment = nodeInfo.getNodeAttachmentByClass(DotNetAspNodeAttachment.class)) == null) {
				if ((attachment = nodeInfo.getNodeAttachmentByClass(ClientSideWebrequestNodeAttachment.class)) == null) {
					return false;
				}
			}

		}
		
		// Server-side attachments are compared on URI, method, exact parameter array and
		// normalized content type. Attachments of neither type checked below fall through and
		// match.
		if(attachment instanceof WebRequestNodeAttachment) {
			final WebRequestNodeAttachment wr = (WebRequestNodeAttachment) attachment;
			if(!equalsNullSafe(uri,wr.getUri()))
				return false;
			if(!equalsNullSafe(httpMethod,wr.getRequestMethod()))
				return false;
			if(!Arrays.equals(parameters, wr.getParametersArray()))
				return false;
			String[] contentTypes = wr.getResponseHeaders("content-type");
			// Uses the same first-header and charset-stripping rule as the analyzer, so values
			// stored by addWebrequest compare equal.
			String curContentType = contentTypes == null ? null : contentTypes[0];
			if(curContentType != null) {
				//remove the charset if there
				int semicolonIndex = curContentType.indexOf(";");
				if(semicolonIndex > 0) {
					curContentType = curContentType.substring(0, semicolonIndex).trim();
				}
			}
			if(!equalsNullSafe(contentType, curContentType))
				return false;
		} else if(attachment instanceof ClientSideWebrequestNodeAttachment) {
			final ClientSideWebrequestNodeAttachment wr = (ClientSideWebrequestNodeAttachment) attachment;
			if(!equalsNullSafe(uri,wr.getUri()))
				return false;
			if(!equalsNullSafe(httpMethod,wr.getRequestMethod()))
				return false;
			// a client-side webrequest carries no parameters
			if(parameters != null && parameters.length > 0)
				return false;
		}
			
		return true;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.BTConfigWebrequestRecord;
	}

	@Override
	public List<Long> getVisitIds() {
		return visitIdsAsList();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Includes the superclass hash because equals also requires super.equals.
		int result = super.hashCode();
		result = prime * result + ((httpMethod == null) ? 0 : httpMethod.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		result = prime * result + ((contentType == null) ? 0 : contentType.hashCode());
		// Arrays.hashCode is content-based, matching the Arrays.equals check in equals.
		result = prime * result + ((parameters == null) ? 0 : Arrays.hashCode(parameters));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Superclass state is checked before the class check and the field comparisons.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BTConfigWebrequestRecord other = (BTConfigWebrequestRecord) obj;
		if(!equalsNullSafe(httpMethod,other.httpMethod))
			return false;
		if(!equalsNullSafe(uri,other.uri))
			return false;
		if(!equalsNullSafe(contentType,other.contentType))
			return false;	
		if (!Arrays.equals(parameters, other.parameters)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Example: method "GET" and uri "/a" give "method: GET | uri: /a". Without a method the
		// text starts with " | uri:", and with both fields null it is empty.
		if(httpMethod != null) {
			sb.append("method: ").append(httpMethod);
		}
		if(uri != null) {
			sb.append(" | uri: ").append(uri);
		}
		return sb.toString();
	}

}
