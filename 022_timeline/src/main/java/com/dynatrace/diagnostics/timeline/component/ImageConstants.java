/*
 * Image file names that ImageManager resolves under its resources/images directory; each is a bare
 * name without a path.
 */
package com.dynatrace.diagnostics.timeline.component;

public class ImageConstants {
	public static final String ZOOM_IN = "zoomin_nav.gif";
	public static final String ZOOM_OUT = "zoomout_nav.gif";
	public static final String ZOOM_RESET = "lense.gif";
	public static final String HELP = "help.gif";
	public static final String DYNATRACE = "dynatrace.gif";
	public static final String EVENTS_MULTIPLE = "multiple_events.png";
}
