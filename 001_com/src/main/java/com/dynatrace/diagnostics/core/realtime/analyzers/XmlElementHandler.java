/*
 * Writes an object as a JDOM element under a parent, optionally with a given element name.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import org.jdom2.Element;

public interface XmlElementHandler {
	
	public void writeElement(Element parent, String name);
	
	public void writeElement(Element parent);

}
