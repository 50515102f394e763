/*
 * Models timed JavaScript work in a browser session (parsing, instrumentation and execution) as
 * activities with an optional CPU time, a fixed API and a trigger category. The static factories
 * choose the kind: parsing and instrumentation get Api.NONE, while execution builds a
 * ScriptExecution that carries the triggering HTML event. CPU time comes from two setter calls,
 * enter and exit, and stays unknown until both have been made.
 */
package com.dynatrace.diagnostics.browser.server.model;

import com.dynatrace.diagnostics.browser.server.events.HtmlEventObject;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.ApiHost;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;

public class ScriptActivity extends Activity {

	public enum JavaScriptTrigger {
		SCRIPT, LOAD, CLICK, MOVE, KEYBOARD, FORM, OTHER
	}

	/**
	 * Both CPU marks start at -1, meaning not yet set, and getCpuTime reports -1 until each has
	 * been set.
	 */
	private long cpuTimeEnter = -1;
	private long cpuTimeExit = -1;
	private final Api api;

	protected ScriptActivity(ActivityKind kind, long start, Api api) {
		super(kind);
		this.api = api;
		this.setStart(start);
	}

	public static ScriptActivity createParsing(long start, ApiHost apiHost) {
		return new ScriptActivity(ActivityKind.JAVASCRIPT_PARSING, start, Api.NONE);
	}

	public static ScriptExecution createExecution(long start, int activeScript, HtmlEventObject event) {
		return new ScriptExecution(start, activeScript, event);
	}

	public static ScriptActivity createInstrumentation(long start, ApiHost apiHost) {
		return new ScriptActivity(ActivityKind.JAVASCRIPT_INSTRUMENTATION, start, Api.NONE);
	}

	public void setCpuTimeEnter(long cpuTime) {
		// The value is scaled down by 1000 with integer division, so 12999 is stored as 12.
		cpuTimeEnter = cpuTime / 1000;
	}

	public void setCpuTimeExit(long cpuTime) {
		cpuTimeExit = cpuTime / 1000;
	}

	@Override
	public long getCpuTime() {
		if (cpuTimeEnter == -1 || cpuTimeExit == -1) {
			return -1;
		}
		// This is the difference of the scaled marks: enter 5000 and exit 12500 are stored as 5
		// and 12, giving 7.
		return cpuTimeExit - cpuTimeEnter;
	}

	@Override
	public String getDetails() {
		if (getKind() == ActivityKind.JAVASCRIPT_PARSING) {
			MetaFunction function = getFunctionFromScriptParsing(this);
			if (function != null) {
				MetaScript script = function.getScript();
				if (script != null) {
					String url = script.getUrl();
					// A url of "-" is treated like no url, so the plain tag is returned.
					if (url != null && !"-".equals(url)) {
						return "<script src=\"" + url + "\">";
					}
				}
			}
			return "<script>";

		}
		return null;
	}

	@Override
	public Api getAPI() {
		return api;
	}

	public JavaScriptTrigger getJavaScriptTrigger() {
		ActivityKind kind = this.getKind();
		if (kind == ActivityKind.JAVASCRIPT_PARSING) {
			return JavaScriptTrigger.SCRIPT;
		}
		if (kind == ActivityKind.JAVASCRIPT_EXECUTION) {
			// The cast relies on this kind being set by the ScriptExecution constructor; any other
			// subclass using this kind would throw ClassCastException here.
			ScriptExecution e = (ScriptExecution) this;
			HtmlEventObject event = e.getEvent();
			if (event == null) {
				return JavaScriptTrigger.OTHER;
			}
			// The event sets are checked in this order and the first match wins, so a type present
			// in several sets maps to the earliest category.
			if (HtmlEventObject.LOAD_EVENTS.contains(event.eventType)) {
				return JavaScriptTrigger.LOAD;
			}

			if (HtmlEventObject.CLICK_EVENTS.contains(event.eventType)) {
				return JavaScriptTrigger.CLICK;
			}

			if (HtmlEventObject.MOUSE_EVENTS.contains(event.eventType)) {
				return JavaScriptTrigger.MOVE;
			}

			if (HtmlEventObject.KEYBOARD_EVENTS.contains(event.eventType)) {
				return JavaScriptTrigger.KEYBOARD;
			}

			if (HtmlEventObject.FORM_EVENTS.contains(event.eventType)) {
				return JavaScriptTrigger.FORM;
			}

			return JavaScriptTrigger.OTHER;
		}
		return JavaScriptTrigger.OTHER;
	}
}
