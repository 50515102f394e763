/*
 * Reads and writes XML configuration files with JDOM. The loadDocument overloads parse a stream,
 * check the root element name, lowercase every element and attribute name, and then check the
 * root's version attribute, either against a list of accepted strings or against a minimum and
 * Version.current. The getAttribute overloads read typed values that fall back to a default, and
 * the setAttribute overloads write them back. The store methods wrap a root element in a new
 * Document, which by default starts with the warning comments and carries version and optional
 * date attributes, then pretty-print it.
 */
package com.dynatrace.diagnostics.util.modern;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Comment;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.ProcessingInstruction;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomHelper {
	
	public static final String WARNING_ATTENTION = " ATTENTION - THIS IS AN AUTOMATICALLY GENERATED FILE ";
	public static final String WARNING_MESSAGE1 = " Manual changes can cause severe problems and system instability ";
	public static final String WARNING_MESSAGE2 = " Apply manual changes only if you have received explicit instructions from dynaTrace Support ";
	
	/**
	 * Used by createDocument whenever headerComments is null, one XML comment per entry in this
	 * order; the leading and trailing spaces keep the text apart from the comment delimiters.
	 */
	private static final String[] DEFAULT_HEADER_COMMENTS = {
		WARNING_ATTENTION,
		WARNING_MESSAGE1,
		WARNING_MESSAGE2
	};
	
	
	public static final String ATTRIBUTE_VERSION 	 			= "version";
	private static final String ATTRIBUTE_DATE 	 				= "date";
	
	/**
	 * Buffer size for the BufferedInputStream used when parsing and for the BufferedOutputStream
	 * used when storing to a stream.
	 */
	private static final int STREAM_BUFFER_SIZE = 8192;
	
	/**
	 * The attribute name is lowercased before the lookup, which matches documents loaded through
	 * this class because loadDocument lowercases all names; a null element or a missing attribute
	 * gives defaultVal.
	 */
	public static String getAttribute(Element e, String attr, String defaultVal) {
		if (e == null)
			return defaultVal;
		
		String val = e.getAttributeValue(attr.toLowerCase());
		if (val == null)
			return defaultVal;
		return val;
	}
	
	public static int getAttribute(Element e, String attr, int defaultVal) {		
		if (e == null)
			return defaultVal;
		
		String val = e.getAttributeValue(attr.toLowerCase());
		if (val == null)
			return defaultVal;
		try {
			// A value that is not a decimal int, e.g. "12MB" or "", falls back to defaultVal
			// instead of throwing; "42" gives 42.
			return Integer.parseInt(val);
		} catch (NumberFormatException nfe) {
			return defaultVal;
		}
	}
	
	public static boolean getAttribute(Element e, String attr, boolean defaultVal) {
		if (e == null)
			return defaultVal;
		
		String val = e.getAttributeValue(attr.toLowerCase());
		
		if (val == null)
			return defaultVal;
		
		// Unlike the int overload, an unparsable value does not fall back: "true" in any case
		// gives true, while "yes" or "1" give false, not defaultVal.
		return Boolean.parseBoolean(val);
	}
	
	public static Enum<?> getAttribute(Element e, String attr, Enum<?> defaultVal) {
		if (e == null)
			return defaultVal;
		
		String val = e.getAttributeValue(attr.toLowerCase());
		
		if (val == null)
			return defaultVal;
		
		try {
			// The enum type is taken from defaultVal, and the match is case-sensitive on the
			// constant name, so "RED" matches a constant RED but "red" returns defaultVal.
			return Enum.valueOf(defaultVal.getDeclaringClass(), val);
		} catch (IllegalArgumentException iae) {
			return defaultVal;
		}
	}
	
	public static void setAttribute(Element e, String attr, int val) {
		e.setAttribute(attr, Integer.toString(val));
	}
	
	public static void setAttribute(Element e, String attr, String val) {
		// A null value leaves any existing attribute unchanged rather than removing it.
		if (val != null)
			e.setAttribute(attr, val);
	}
	
	public static void setAttribute(Element e, String attr, Date date) {
		// Formatted with the default locale's DateFormat instance; none of the getAttribute
		// overloads parses this value back.
		if (date != null)
			e.setAttribute(attr, DateFormat.getInstance().format(date));
	}
	
	public static void setAttribute(Element e, String attr, boolean val) {
		e.setAttribute(attr, Boolean.toString(val));
	}
	
	public static void setAttribute(Element e, String attr, Enum<?> val) {
		e.setAttribute(attr, val.toString());
	}

	public static Element setElement(Element parentElem, String elemName) {
		// Get-or-create: returns the first child with this exact name or appends a new empty one,
		// so repeated calls with the same name do not add duplicates.
		Element elem = parentElem.getChild(elemName);
		if (elem == null) {
			elem = new Element(elemName);
			parentElem.addContent(elem);
		}
		return elem;	
	}
	
	/**
	 * Create a Document from given InputStream with given root element and check that its version
	 * equals one of the expected versions.
	 * 
	 */
	public static Element loadDocument(InputStream in, String rootNodeName, String[] expectedVersions, String dtdPath) throws JDOMException, IOException  {
		return loadDocument(in, rootNodeName, expectedVersions, dtdPath, true);
	}
	
	/**
	 * Create a Document from given InputStream with given root element, given version.
	 * If checkVersion is false, the version is not checked.
	 * 
	 */
	public static Element loadDocument(InputStream in, String rootNodeName, String expectedVersion, String dtdPath, boolean checkVersion) throws JDOMException, IOException  {
		return loadDocument(in, rootNodeName, new String[] {expectedVersion}, dtdPath, checkVersion);
	}
	
	/**
	 * Create a Document from given InputStream with given root element, given versions.
	 * If checkVersion is false, the version is not checked.
	 * 
	 */
	public static Element loadDocument(InputStream in, String rootNodeName, String[] expectedVersion, String dtdPath, boolean checkVersion) throws JDOMException, IOException  {
		
		Element rootElement = loadDocument(in, rootNodeName, dtdPath);
		
		if (checkVersion) {
			// getVersion gives "" when the attribute is absent. Example: version "5.5" with
			// expected {"5.0","5.5"} returns the root; "6.0" throws an IOException whose message
			// lists both expected values.
			String actualVersion = getVersion(rootElement);
			
			for (String ev : expectedVersion) {
				if (actualVersion.equalsIgnoreCase(ev))
					return rootElement;
			}
			
			throw new IOException("Version mismatch: actual=" + actualVersion + " expected=" + Arrays.toString(expectedVersion));
		}
		else {
			return rootElement;
		}
	}
	
	/**
	 * Create a Document from given InputStream with given root element and check that its version
	 * is at least the given minimal version and not greater than the current version
	 * (compared up to the minor level).
	 * <pre>
	 * dtdPath == null: external DTDs are not loaded
	 * </pre>
	 */
	public static Element loadDocument(InputStream in,
									String rootNodeName,
									Version version,
									String dtdPath) 
	throws JDOMException, IOException, AbstractVersionMismatchException  
	{
		
		Element rootElement = loadDocument(in, rootNodeName, dtdPath);
			
		// The minimum check runs first, so a document that fails both checks reports the minimum
		// mismatch.
		Version docVersion = Version.parseVersion(getVersion(rootElement));
		if (!docVersion.isVersionGreaterOrEqual(version))
			throw new MinimalVersionMismatchException(version, docVersion);
		if (docVersion.isVersionGreater(Version.current, Version.Level.minor))
			throw new MaximalVersionMismatchException(Version.current, docVersion);
		return rootElement;
	}

	private static Element loadDocument(InputStream in,
									String rootNodeName,
									String dtdPath) 
	throws JDOMException, IOException  
	{

		SAXBuilder builder = new SAXBuilder();
		// Without a DTD path, loading of external DTDs and of external general and parameter
		// entities is switched off, so the parser reads nothing beyond the stream; with a path, a
		// DTDResolver for it is set as entity resolver.
		if(dtdPath == null) {
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		else builder.setEntityResolver(new DTDResolver(dtdPath));
		
		Document doc = null;
		// Whitespace-only text between elements is dropped, so the tree holds no formatting-only
		// text nodes.
		builder.setIgnoringBoundaryWhitespace(true);
		doc = builder.build(new BufferedInputStream(in, STREAM_BUFFER_SIZE));
		// Detaching frees the root from the parsed Document; JDOM lets an element have only one
		// parent, and the store methods later attach it to a new Document with setRootElement.
		Element rootElement = doc.detachRootElement();

		// The name check is case-insensitive and runs before lowercasing, so "Config" and "config"
		// both pass for rootNodeName "config".
		if (!rootElement.getName().equalsIgnoreCase(rootNodeName)) {
			throw new IOException("This is not a '" + rootNodeName + "' XML document.");
		}
		convertToLowerCase(rootElement);

		return rootElement;
	}

	/**
	 * Recurses depth-first over all descendant elements, lowercasing element and attribute names
	 * only; attribute values and text keep their case.
	 */
	private static void convertToLowerCase(Element rootElement) {
		List<Element> children=rootElement.getChildren();
		List<Attribute> attributes=rootElement.getAttributes();
		rootElement.setName(rootElement.getName().toLowerCase());
		for (Attribute att : attributes) {
			att.setName(att.getName().toLowerCase());
		}
		for (Element child : children) {
			convertToLowerCase(child);
		}
	}

	/**
	 * Writes only the element subtree: no XML declaration, header comments or version attribute
	 * are added.
	 */
	public static void storeElement(Writer writer, Element rootElement, String version) throws IOException {
		XMLOutputter outp = getXMLOutputter();
		outp.output(rootElement, writer);
	}

	public static void storePluginXMLDocument(OutputStream out, Element rootElement,String version) throws IOException {
		Document doc = createPluginXMLDocument(rootElement);
		XMLOutputter outp = getXMLOutputter();
		outp.output(doc, new BufferedOutputStream(out, STREAM_BUFFER_SIZE));
	}

	public static void storeDocument(OutputStream out, Element rootElement, String version, Date date) throws IOException {
		storeDocument(out, rootElement, version, date, null);
	}
	
	public static void storeDocument(OutputStream out, Element rootElement, String version, Date date, String[] headerComments) throws IOException {
		Document doc = createDocument(rootElement, version, date, headerComments);
		XMLOutputter outp = getXMLOutputter();
		outp.output(doc, new BufferedOutputStream(out, STREAM_BUFFER_SIZE));
	}
	

	/**
	 * Resulting layout: the default warning comments, then an "eclipse" processing instruction
	 * with version="3.2", then the root element.
	 */
	private static Document createPluginXMLDocument(Element rootElement) {
		Document doc = createDocument();
		ArrayList<Content> l = new ArrayList<Content>();
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("version","3.2");
		l.add(new ProcessingInstruction("eclipse", m));
		doc.addContent(l);
		doc.setRootElement(rootElement);
		return doc;
	}

	private static Document createDocument(Element rootElement, String version, Date date, String[] headerComments) {
		Document doc = createDocument(headerComments);
		doc.setRootElement(rootElement);
		// The version attribute is set on the caller's element itself and overwrites any earlier
		// value; a null date leaves the date attribute out, keeping any existing one.
		rootElement.setAttribute(ATTRIBUTE_VERSION, version);
		if(date != null) setAttribute(rootElement, ATTRIBUTE_DATE, date);
		return doc;
	}
		

	private static Document createDocument() {
		return createDocument(null);
	}
	
	private static Document createDocument(String[] headerComments) {
		// Null selects the warning comments, while an empty array writes no comments at all.
		if (headerComments == null) {
			// by default the warning comments are written
			headerComments = DEFAULT_HEADER_COMMENTS;
		}
		
		Document doc = new Document();
		for (String headerComment : headerComments) {
			doc.addContent(new Comment(headerComment));
		}
		return doc;
	}
	

	/**
	 * Create and configure XML outputter for pretty printing.
	 * 
	 */
	private static XMLOutputter getXMLOutputter() {
		XMLOutputter outp = new XMLOutputter();
		// A new outputter per call, using pretty format with the platform line separator, so
		// stored files get the host's line endings.
		outp.setFormat(Format.getPrettyFormat().setLineSeparator(System.getProperty("line.separator")));
		return outp;
	}
	
	/**
	 * Returns the version attribute value of the given root element.
	 * Returns an empty String ("") if there is no such attribute.
	 * 	
	 */
	public static String getVersion(Element rootElement) {
		return rootElement.getAttributeValue(JDomHelper.ATTRIBUTE_VERSION,"");
	}

	/**
	 * Like the OutputStream variant with null header comments, so the default warnings are
	 * written, but output goes straight into the StringWriter without buffering.
	 */
	public static void storeDocument(StringWriter sw, Element rootElement,String version, Date date) throws IOException {
		Document doc = createDocument(rootElement, version, date, null);
		XMLOutputter outp=getXMLOutputter();
		outp.output(doc,sw);
	}


	
}
