/*
 * Servlet attachment whose detail block and four strings stay in the file as references until
 * first read. Each overridden getter resolves its reference once through the shared helper, writes
 * the value with the base setter and zeroes the reference. The detail getters share one block that
 * also holds request and session attributes. fetchAllOptionalData loads everything and then
 * releases the resolver.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;

import java.util.Map;

/**
 * This is a attachment which can be serialized but has internal
 * pointer to file for lazy loading on data. If detail of the
 * NodeAttachment are accessed, it resolves the reference and
 * load another part of the attachment.
 */


class StoredServletNodeAttachment
		extends ServletNodeAttachment implements StoredAttachmentInterface {

	private static final long serialVersionUID = 1L;
	private FileSessionPrimitiveResolverInterface resolver;
	/**
	 * A positive value means the detail block is still in the file; zeroing it marks the block as
	 * loaded.
	 */
	private long detailDataReference;
	private long requestMethodReference;
	private long hostnameReference;
	private long clientIpRef;
	private long httpTagRef;

	public StoredServletNodeAttachment(FileSessionPrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public void setDetailReference (long detailDataReference){
		this.detailDataReference = detailDataReference;
	}

	@Override
	public String[] getParametersArray() {
		// The first detail getter loads the whole block and the later ones just read base fields.
		loadDetailData();
		return super.getParametersArray();
	}

	@Override
	public String[] getRequestHeadersArray() {
		loadDetailData();
		return super.getRequestHeadersArray();
	}

	@Override
	public String[] getResponseHeadersArray() {
		loadDetailData();
		return super.getResponseHeadersArray();
	}

	@Override
	public Map<String, String> getRequestAttributes() {
		loadDetailData();
		return super.getRequestAttributes();
	}

	@Override
	public Map<String, String> getSessionAttributes() {
		loadDetailData();
		return super.getSessionAttributes();
	}

	private void loadDetailData() {
		if(detailDataReference>0){
			StoredAttachmentHelper.fetchDetailData(detailDataReference, resolver, this);
		}
		// Zeroed after any attempt, so a block that failed to load is not requested again.
		detailDataReference=0;
	}

	/**
	 * Set detail string reference.
	 */
	
	public void setRequestMethodRef (long requestMethodReference){
		this.requestMethodReference = requestMethodReference;
	}
	@Override
	public String getRequestMethod (){
		// On success or failure the reference is zeroed, so the file is read at most once for this
		// string.
		if( requestMethodReference >0 ){
			setRequestMethod(
					StoredAttachmentHelper.fetchStringData(requestMethodReference, resolver));
			requestMethodReference=0;
		}
		
		return super.getRequestMethod();
	}
	
	/**
	 * Set detail string reference.
	 */
	
	public void setHostnameRef(long hostnameReference){
		this.hostnameReference = hostnameReference;
	}
	@Override
	public String getHostname (){
		if( hostnameReference >0 ){
			// A failed read stores null as the hostname.
			setHostname(StoredAttachmentHelper.fetchStringData(hostnameReference, resolver));
			hostnameReference=0;
		}
		return super.getHostname();
	}
	

	/**
	 * Set detail string reference.
	 */
	
	public void setClientIPRef (long clientIpRef){
		this.clientIpRef = clientIpRef;
	}
	@Override
	public String getClientIP (){
		if( clientIpRef >0 ){
			setClientIP(StoredAttachmentHelper.fetchStringData(clientIpRef, resolver));
			clientIpRef=0;
		}
		return super.getClientIP();
	}
	

	/**
	 * Set detail string reference.
	 */
	
	public void setHttpTagRef (long httpTagRef){
		this.httpTagRef = httpTagRef;
	}
	@Override
	public String getHttpTag (){
		if( httpTagRef >0 ){
			setHttpTag(StoredAttachmentHelper.fetchStringData(httpTagRef, resolver));
			httpTagRef=0;
		}
		return super.getHttpTag();
	}

	@Override
	public void fetchAllOptionalData(){
		// These getters resolve and zero every string reference before the resolver is cleared
		// below.
		getHttpTag();
		getClientIP();
		getHostname();
		getRequestMethod();
		loadDetailData();
		// Once all references are zero, nothing in this class calls the resolver again unless a
		// new reference is set.
		resolver=null;
	}

}
