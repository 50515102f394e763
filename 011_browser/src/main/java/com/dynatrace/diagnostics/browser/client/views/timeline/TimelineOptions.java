/*
 * Plain holder of timeline display flags and trigger name sets, read and written directly through
 * public fields. Legend, page splitting, domains, content types and trigger visualization start
 * off, while load and marks start on.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TimelineOptions {
	
	public boolean isShowLegend;
	public boolean isSplitPages;
	public boolean isShowDomains;
	public boolean isVisualizeContentTypes;
	public boolean isVisualizeTrigger;
	
	
	public boolean isShowLoad = true;
	
	public boolean isShowMarks = true;
	
	public boolean isShowTriggersAsEvents;
	public Set<String> specialTriggers = new HashSet<String>(Arrays.asList("unload"));
	/**
	 * LinkedHashSet keeps these names in insertion order.
	 */
	public Set<String> userDefinedTriggers = new LinkedHashSet<String>(Arrays.asList("change", "error", "submit"));
	
	public boolean isShowMozAfterPaintEvents = false;
}
