/*
 * Browser visit export record. Besides the common visit fields it holds a browser error count,
 * video and audio stream counts and the internet service provider name.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExportBrowserVisit extends ExportVisit {

	/**
	 * Until they are set, the counts stay 0 and isp stays null.
	 */
	private int browserErrors;

	private int videoStreams;
	private int audioStreams;

	private String isp;

	public final int getBrowserErrors() {
		return browserErrors;
	}

	public final void setBrowserErrors(int browserErrors) {
		this.browserErrors = browserErrors;
	}

	public final int getVideoStreams() {
		return videoStreams;
	}

	public final void setVideoStreams(int videoStreams) {
		this.videoStreams = videoStreams;
	}

	public final int getAudioStreams() {
		return audioStreams;
	}

	public final void setAudioStreams(int audioStreams) {
		this.audioStreams = audioStreams;
	}

	public final String getIsp() {
		return isp;
	}

	public final void setIsp(String isp) {
		this.isp = isp;
	}

}
