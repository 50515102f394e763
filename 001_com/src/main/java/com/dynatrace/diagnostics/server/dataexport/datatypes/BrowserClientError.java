/*
 * Builds one browser-side error record for export. Visit, application, location and tag data come
 * from a user action, and the URL, title and message come from a node attachment.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;

public class BrowserClientError extends ClientError {
	
	private String url;
	private String title;
	private String msg;
	
	/**
	 * Neither argument may be null: ua is read inside fillWithUserAction, and node is read
	 * directly.
	 */
	public void fill(ExportUserAction ua, EuInfoNodeAttachment node) {
		fillWithUserAction(ua);
		url = node.getUrl();
		title = node.getTitle();
		setMsg(node.getInfo()); 
	}

	public final String getUrl() {
		return url;
	}

	public final String getTitle() {
		return title;
	}

	public final String getMsg() {
		return msg;
	}

	public final void setMsg(String msg) {
		this.msg = msg;
	}

}
