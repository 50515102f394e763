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

/**
 * helper methods used by JDOM to get/put the XML document to/from an DOM node
 */
public class JDomHelper {

    /**
     * Header comments are written as XML comments before the root, so the leading and trailing
     * spaces keep the text apart from the comment delimiters.
     */
    static final public String WARNING_ATTENTION = " ATTENTION - THIS IS AN AUTOMATICALLY GENERATED FILE ";
    static final public String WARNING_MESSAGE1  = " Manual changes can cause severe problems and system instability ";
    static final public String WARNING_MESSAGE2  = " Apply manual changes only if you have received explicit instructions from Dynatrace Support ";

	private static final String[] DEFAULT_HEADER_COMMENTS = new String[] {
		WARNING_ATTENTION,
		WARNING_MESSAGE1,
		WARNING_MESSAGE2,
	};
	
    public final static String ATTRIBUTE_VERSION = "version";
    private final static String ATTRIBUTE_DATE = "date";
	
	private static final int STREAM_BUFFER_SIZE = 8 * 1024;

	/**************************************************************************
	 * Reads the <code>attribute</code> of an JDOM element. If the attribute cannot be found the <code>defaultValue</code> will
	 * be returned.
	 **************************************************************************
	 */
	public static String getAttribute(Element element, String attribute, String defaultValue) {
		if (element == null)
			return defaultValue;
		// Names are lowercased because loadDocument lowercases every element and attribute name.
		// An attribute written in mixed case through setAttribute is only found here after a store
		// and load round trip.
		String value = element.getAttributeValue(attribute.toLowerCase());
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**************************************************************************
	 * Reads the <code>attribute</code> of an JDOM element. If the attribute cannot be found the <code>defaultValue</code> will
	 * be returned.
	 **************************************************************************
	 */
	public static int getAttribute(Element element, String attribute, int defaultValue) {
		if (element == null) {
			return defaultValue;
		}

		// A value that doesn't parse, including one with surrounding spaces such as " 5", yields
		// defaultValue rather than an exception.
		final String value = element.getAttributeValue(attribute.toLowerCase());
		if (value == null) {
			return defaultValue;
		}

		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}
	
	/**************************************************************************
	 * Reads the <code>attribute</code> of an JDOM element. If the attribute cannot be found the <code>defaultValue</code> will
	 * be returned.
	 **************************************************************************
	 */
	public static boolean getAttribute(Element element, String attribute, boolean defaultValue) {
		if (element == null)
			return defaultValue;
		String value = element.getAttributeValue(attribute.toLowerCase());
		if (value == null)
			return defaultValue;
		// Any present value other than "true" (ignoring case) gives false, not defaultValue.
		return Boolean.parseBoolean(value);
	}

	/**************************************************************************
	 * Reads the <code>attribute</code> of an JDOM element as a constant of the enum of <code>defaultValue</code>. If the
	 * attribute cannot be found or names no constant the <code>defaultValue</code> will be returned.
	 **************************************************************************
	 */
	public static Enum<?> getAttribute(Element element, String attribute, Enum<?> defaultValue) {
		if (element == null)
			return defaultValue;
		String value = element.getAttributeValue(attribute.toLowerCase());
		if (value == null)
			return defaultValue;
		try {
			// defaultValue must not be null, since it supplies the enum type. The match is
			// case-sensitive, so a constant name in another case yields defaultValue.
			return Enum.valueOf(defaultValue.getDeclaringClass(), value);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	/**
	 * Setters write the attribute name exactly as given, without lowercasing.
	 */
	public static void setAttribute(Element element, String attribute, int value) {
	    element.setAttribute(attribute, Integer.toString(value));
	}
	public static void setAttribute(Element element, String attribute, String value) {
		// A null value leaves any existing attribute unchanged rather than removing it.
		if (value != null)
			element.setAttribute(attribute, value);
	}
	public static void setAttribute(Element element, String attribute, Date value) {
		if (value != null) {
		    // A new DateFormat is made on every call because instances aren't thread-safe. The
		    // text depends on the default locale and time zone.
		    DateFormat df = DateFormat.getInstance();
			element.setAttribute(attribute, df.format(value));
		}
	}
	public static void setAttribute(Element element, String attribute, boolean value) {
        element.setAttribute(attribute, Boolean.toString(value));
	}
    public static void setAttribute(Element element, String attribute, Enum<?> value) {
	    element.setAttribute(attribute, value.toString());
	}
	public static Element setElement(Element root, String childElement) {
    	// Returns the first child with this name, creating and appending it only when absent, so
    	// repeated calls give the same element.
    	Element e = root.getChild(childElement);
    	if (e == null) {
    		e = new Element(childElement);
    		root.addContent(e);
    	}
    	return e;
	}

    public static Element loadDocument(InputStream in, String rootElement, String[] versions, String dtdPath) throws JDOMException, IOException {
        return JDomHelper.loadDocument(in, rootElement, versions, dtdPath, true);
    }

    /**
     * @param in the stream to read the XML document from
     * @param rootElement the expected name of the root element
     * @param version the expected version
     * @param dtdPath the path of the DTD, or <code>null</code> if no external DTD is loaded
     * @param checkVersion if false, then the version is not checked
     * @return the detached root element
     * @throws JDOMException
     * @throws IOException
     */
	public static Element loadDocument(InputStream in, String rootElement, String version, String dtdPath, boolean checkVersion) throws JDOMException, IOException {
        return JDomHelper.loadDocument(in, rootElement, new String[] { version }, dtdPath, checkVersion);
    }

	/**
	 * A root without a version attribute never matches a non-empty expected version. Comparison
	 * ignores case.
	 */
	public static Element loadDocument(InputStream in, String rootElement, String[] versions, String dtdPath, boolean checkVersion) throws JDOMException, IOException {
        Element root = JDomHelper.loadDocument(in, rootElement, dtdPath);

        if (checkVersion) {
            String actualVersion = JDomHelper.getVersion(root);
            for (String version : versions) {
                if (actualVersion.equalsIgnoreCase(version))
                    return root;
            }
            throw new IOException("Version mismatch: actual=" + actualVersion + " expected=" + Arrays.toString(versions));
        } else {
            return root;
        }
	}

	public static Element loadDocument(InputStream in, String rootElement, Version expectedMinimalVersion, String dtdPath) throws JDOMException,
			IOException, AbstractVersionMismatchException {

		Element root = JDomHelper.loadDocument(in, rootElement, dtdPath);
		// Only documents from expectedMinimalVersion up to Version.current, compared at
		// Version.Level.minor, are accepted.
		Version actualVersion = Version.parseVersion(JDomHelper.getVersion(root));
		if (!actualVersion.isVersionGreaterOrEqual(expectedMinimalVersion)) {
			throw new MinimalVersionMismatchException(expectedMinimalVersion, actualVersion);
		}
		if (actualVersion.isVersionGreater(Version.current, Version.Level.minor)) {
			throw new MaximalVersionMismatchException(Version.current, actualVersion);
		}

		return root;
	}

    private static Element loadDocument(InputStream in, String rootElement, String dtdPath) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        if (dtdPath == null) {
            // Without a DTD path, the external DTD is not loaded at all.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } else {
            builder.setEntityResolver(new DTDResolver(dtdPath));
        }
        // external entities are never resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;

        // Whitespace-only text between elements is dropped, so it doesn't become content of the
        // returned tree and pile up when pretty-printed again.
        builder.setIgnoringBoundaryWhitespace(true);

        // throws JDOMException - if the document could not be parsed as well-formed XML - IOException - if the document can't be read
        doc = builder.build(new BufferedInputStream(in, STREAM_BUFFER_SIZE));

        // The root is detached so it can later become the root of a new Document in storeDocument;
        // JDOM refuses an element that still has a parent.
        Element root = doc.detachRootElement();
        // The root name is compared ignoring case because names are only lowercased afterwards.
        if (!root.getName().equalsIgnoreCase(rootElement))
            throw new IOException("This is not a '" + rootElement + "' XML document.");

        // After this, every element and attribute name in the tree is lowercase, which the
        // getAttribute readers and lowercase XPath queries rely on.
        JDomHelper.convertToLowerCase(root);
        return root;
    }
	/**
	 * Recurses once per nesting level, so very deep documents use matching stack depth.
	 */
	private static void convertToLowerCase(Element rootElement) {
		List<Element> elements = rootElement.getChildren();
		List<Attribute> attributes = rootElement.getAttributes();
		// check the name
		rootElement.setName(rootElement.getName().toLowerCase());

		// check the attributes
		for (Attribute a : attributes) {
			a.setName(a.getName().toLowerCase());
		}
		// check the sub-elements
		for (Element e1 : elements) {
			convertToLowerCase(e1);
		}
	}

    public static void storeElement(Writer writer, Element element, String version) throws IOException {
    	XMLOutputter outp = getXMLOutputter();
    	outp.output(element, writer);
    }

    /**
	 * creates an XML document with the specified element as the document's root. This method provides a simplified variance
	 * of the more general method
	 * {@link #storeDocument(OutputStream, Element, String, Date)}
	 *
	 * @param out the stream into which the XML insructions are written
	 * @param rootElement the root of the XML document
	 * @param version the file version of this document
	 */
	public static void storePluginXMLDocument(OutputStream out, Element rootElement, String version) throws IOException {
	    Document doc = createPluginXMLDocument(rootElement);
	    XMLOutputter outp = getXMLOutputter();
	    //throws IOException - if there's a problem writing to the output stream
        outp.output(doc, new BufferedOutputStream(out, STREAM_BUFFER_SIZE));
	}

	public static void storeDocument(OutputStream out, Element rootElement, String version, Date date) throws IOException {
		storeDocument(out, rootElement, version, date, null);
	}

	/**
	 * creates an XML document with the specified element as the document's root and writes it to the stream.
	 * 
	 * @param out the stream into which the XML insructions are written
	 * @param rootElement the root of the XML document
	 * @param version the file version of this document
	 * @param date the date attribute of the root, not written if <code>null</code>
	 * @param headerComments the header comments, if <code>null</code> the default header comments are used
	 */
	public static void storeDocument(OutputStream out, Element rootElement, String version, Date date, String[] headerComments) throws IOException {
	    Document doc;
	    doc = createDocument(rootElement, version, date, headerComments);
	    XMLOutputter outp = getXMLOutputter();
	    //throws IOException - if there's a problem writing to the output stream
        outp.output(doc, new BufferedOutputStream(out, STREAM_BUFFER_SIZE));
	}

	private static Document createPluginXMLDocument(Element rootElement) {
	    // Plugin documents also carry the default header comments, which come before the
	    // processing instruction and the root.
	    Document doc = createDocument();

		ArrayList<Content> l = new ArrayList<Content>();
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("version", "3.2");
		l.add(new ProcessingInstruction("eclipse", m));
		doc.addContent(l);

	    doc.setRootElement(rootElement);
	    return doc;
	}

	/**
	 * if headerComment is <code>null</code> the default header comments are used.
	 */
	private static Document createDocument(Element rootElement, String version, Date date, String[] headerComment) {
		Document doc = createDocument(headerComment);
		doc.setRootElement(rootElement);
		// The version attribute is set on every store, replacing any version the root already had.
		rootElement.setAttribute(JDomHelper.ATTRIBUTE_VERSION, version);
		if (date != null) {
		    setAttribute(rootElement, JDomHelper.ATTRIBUTE_DATE, date);
		}
		return doc;
	}

	private static Document createDocument() {
		return createDocument(null);
	}

	/**
	 * creates an empty document with the given header comments, if none are provided uses DEFAULT header comments.
	 * 
	 * @param headerComments if <tt>null</tt> the DEFAULT_HEADER_COMMENTS is used
	 * @return the new document
	 */
	private static Document createDocument(String[] headerComments) {
		
		if (headerComments == null) {
			headerComments = DEFAULT_HEADER_COMMENTS;
		}
		
		Document doc = new Document();

		for (String comment : headerComments) {
			doc.addContent(new Comment(comment));
		}
		return doc;
	}

	private static XMLOutputter getXMLOutputter() {
		// creates an XMLOutputter with the "pretty" format
		XMLOutputter outp = new XMLOutputter();
		// The platform line separator replaces JDOM's default CRLF.
		outp.setFormat(Format.getPrettyFormat().setLineSeparator(System.getProperty("line.separator")));
		return outp;
	}

	/**
	 * @param root the DOM node representing the root XML element
	 * @return the version number given to the file
	 */
	public static String getVersion(Element root) {
		return root.getAttributeValue(JDomHelper.ATTRIBUTE_VERSION,"");
	}

    public static void storeDocument(StringWriter sw, Element rootElement, String version, Date date) throws IOException {
        Document doc;
        // This variant always writes the default header comments.
        doc = createDocument(rootElement, version, date, null);
        XMLOutputter outp = getXMLOutputter();
        //throws IOException - if there's a problem writing to the output stream
        outp.output(doc, sw);
    }
}
