/*
 * Holds the DOM event that started a script execution: its event type, the target element's tag
 * name and inner text, and the element's attributes as key/value pairs. The static sets group
 * event type names into load, click, mouse, keyboard and form categories.
 */
package com.dynatrace.diagnostics.browser.server.events;

import com.dynatrace.diagnostics.browser.util.Pair;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HtmlEventObject {
	/**
	 * The names are stored in lower case, and a contains lookup is case-sensitive, so an event
	 * type must be compared in lower case. Note that resize and scroll are grouped with the mouse
	 * events.
	 */
	public static final Set<String> LOAD_EVENTS = new HashSet<String>(Arrays.asList("readystatechange", "load",
			"unload", "abort", "error", "beforeunload"));

	public static final Set<String> CLICK_EVENTS = new HashSet<String>(Arrays.asList("click", "dblclick", "mousedown",
			"mouseup", "contextmenu"));

	public static final Set<String> MOUSE_EVENTS = new HashSet<String>(Arrays.asList("mousemove", "mouseover",
			"mouseout", "mouseenter", "mouseleave", "resize", "scroll", "mousewheel"));

	public static final Set<String> KEYBOARD_EVENTS = new HashSet<String>(Arrays.asList("keypress", "keydown", "keyup"));

	public static final Set<String> FORM_EVENTS =
		new HashSet<String>(Arrays.asList("select", "change", "submit", "reset", "focus", "blur", "focusin", "focusout"));

	public final String eventType;
	public final String elementTagName;
	public final String elementInnerText;
	/**
	 * The list is stored as passed, not copied, so changes made through the caller's reference
	 * show up here.
	 */
	public final List<Pair<String, String>> attributes;

	public HtmlEventObject(String eventType, String elementTagName, String elementInnerText,
			List<Pair<String, String>> attributes) {
		this.eventType = eventType;
		this.elementTagName = elementTagName;
		this.elementInnerText = elementInnerText;
		this.attributes = attributes;
	}
}
