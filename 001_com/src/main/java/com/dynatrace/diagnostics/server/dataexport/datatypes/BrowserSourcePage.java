/*
 * Describes the page a browser user action started from: its title, its URL and how long it was
 * viewed. Each field is stored and returned as given.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class BrowserSourcePage extends UserActionPageView {

	private String title;
	private String url;
	private long viewDuration;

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
	public final long getViewDuration() {
		return viewDuration;
	}
	public final void setViewDuration(long viewDuration) {
		this.viewDuration = viewDuration;
	}
}
