package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Describes the page a browser user action led to. Unlike the source page, it holds only a title
 * and a URL.
 */
public class BrowserTargetPage extends UserActionPageView {

	private String title;
	private String url;

	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
}
