/*
 * Specializes script activity for execution, keeping the HTML event that triggered it and using a
 * readable summary of that event as its details.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.util.Pair;

public class ScriptExecution extends ScriptActivity {

	private final HtmlEventObject event;

	protected ScriptExecution(long start, int activeScript, HtmlEventObject event) {
		super(ActivityKind.JAVASCRIPT_EXECUTION, start, Api.JAVASCRIPT);
		this.event = event;
	}

	public HtmlEventObject getEvent() {
		return event;
	}

	/**
	 * Describes the triggering event, e.g. "onclick event on &lt;div id="load"&gt;",
	 * or null if there is no event.
	 */
	public String getContext() {

		if (event == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();

		sb.append(event.eventType);
		sb.append(" event on ");
		sb.append("<");
		sb.append(event.elementTagName.toLowerCase());

		// Only the id, class and alt attributes are kept, in the event's order, with their values
		// appended as they are.
		for (Pair<String, String> attribute : event.attributes) {
			if ("id".equals(attribute.first) || "class".equals(attribute.first)
					|| "alt".equals(attribute.first)) {
				sb.append(" ");
				sb.append(attribute.first);
				sb.append("=\"");
				sb.append(attribute.second);
				sb.append("\"");
			}
		}
		sb.append(">");

		// Inner text is added with a closing tag, so type onclick, tag DIV, id load and text Go
		// yield onclick event on <div id="load">Go</div>.
		if (event.elementInnerText != null && !event.elementInnerText.isEmpty()) {
			sb.append(event.elementInnerText);
			sb.append("</");
			sb.append(event.elementTagName.toLowerCase());
			sb.append(">");
		}

		return sb.toString();
	}

	@Override
	public String getDetails() {
		return this.getContext();
	}
}
