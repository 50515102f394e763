package com.dynatrace.diagnostics.sdk.dashboard.reporting;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the declarations of an XML schema (prefix "xsd") that the XML report parts use to
 * describe their elements and attributes. Each method writes one whole declaration, so it can be
 * called wherever the schema allows that declaration.
 */
public final class XSDUtilities {

	private XSDUtilities() {
	}

	/**
	 * Declares an attribute.
	 *
	 * @param type the schema type, e.g. "xsd:string"
	 * @param use "required" or "optional"
	 */
	public static void createSchemaAttribute(XMLStreamWriter writer, String name, String type, String use) throws XMLStreamException {
		createSchemaAttribute(writer, name, type, use, null);
	}

	/**
	 * Declares an attribute with a description of it; no description is written for a null or
	 * empty annotation.
	 */
	public static void createSchemaAttribute(XMLStreamWriter writer, String name, String type, String use, String annotation)
			throws XMLStreamException {
		writer.writeStartElement("xsd:attribute");
		writer.writeAttribute("name", name);
		writer.writeAttribute("type", type);
		writer.writeAttribute("use", use);
		createSchemaDocumentation(writer, annotation);
		writer.writeEndElement();
	}

	/**
	 * Declares an element of a named type.
	 *
	 * @param minOccurs e.g. "0"
	 * @param maxOccurs e.g. "1" or "unbounded"
	 */
	public static void createSchemaElement(XMLStreamWriter writer, String name, String type, String minOccurs, String maxOccurs)
			throws XMLStreamException {
		writer.writeStartElement("xsd:element");
		writer.writeAttribute("name", name);
		writer.writeAttribute("type", type);
		writer.writeAttribute("minOccurs", minOccurs);
		writer.writeAttribute("maxOccurs", maxOccurs);
		writer.writeEndElement();
	}

	/**
	 * Writes a description of the enclosing declaration (an annotation holding the text); nothing
	 * for a null or empty text. Must come first inside the declaration it describes.
	 */
	public static void createSchemaDocumentation(XMLStreamWriter writer, String text) throws XMLStreamException {
		if (text == null || text.isEmpty()) {
			return;
		}
		writer.writeStartElement("xsd:annotation");
		writer.writeStartElement("xsd:documentation");
		writer.writeCharacters(text);
		writer.writeEndElement();
		writer.writeEndElement();
	}
}
