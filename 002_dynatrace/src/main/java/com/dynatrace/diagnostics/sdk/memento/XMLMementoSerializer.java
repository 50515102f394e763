package com.dynatrace.diagnostics.sdk.memento;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.MinimalVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Writes mementos as XML and reads them back.
 * <br>
 * A memento becomes an element named by its type, its attributes become the element's
 * attributes and its children the child elements. Volatile mementos are left out. Files hold
 * a root element carrying the version (and optionally the date) they were written with; the
 * mementos read from a file carry that version.
 */
public class XMLMementoSerializer {

	public static final String ATTRIBUTE_VERSION = "version";
	public static final String ATTRIBUTE_DATE = "date";

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	// ---------- writing

	/**
	 * Writes the mementos to the file under a root element, with the current version.
	 */
	public void serialize(File file, String rootName, Date date, MementoInterface[] mementos) throws IOException {
		serialize(file, rootName, date, null, mementos);
	}

	/**
	 * Writes the mementos to the file under a root element, with the given version (the current
	 * one if null). The file is opened only once the mementos stand as elements, so a memento
	 * that cannot be written leaves the file as it was.
	 */
	public void serialize(File file, String rootName, Date date, Version version, MementoInterface[] mementos) throws IOException {
		Document document = createDocument(rootName, date, version, mementos);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			write(document, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the mementos to the stream under a root element.
	 */
	public void serialize(OutputStream out, String rootName, Date date, Version version, MementoInterface[] mementos) throws IOException {
		write(createDocument(rootName, date, version, mementos), out);
	}

	private Document createDocument(String rootName, Date date, Version version, MementoInterface[] mementos) {
		Element root = createRoot(rootName, date, version);
		if (mementos != null) {
			for (MementoInterface memento : mementos) {
				serialize(memento, root, false);
			}
		}
		return new Document(root);
	}

	/**
	 * Writes the mementos to the writer under a root element named "mementos", with the current
	 * version and no date (e.g. for the clipboard; the readers take any root name).
	 */
	public void serialize(java.io.Writer writer, MementoInterface[] mementos) throws IOException {
		Element root = createRoot("mementos", null, null); //$NON-NLS-1$
		if (mementos != null) {
			for (MementoInterface memento : mementos) {
				serialize(memento, root, false);
			}
		}
		new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(new Document(root), writer); //$NON-NLS-1$
		writer.flush();
	}

	/**
	 * Creates a root element with version and date attributes.
	 */
	public Element createRoot(String rootName, Date date, Version version) {
		Element root = new Element(rootName);
		root.setAttribute(ATTRIBUTE_VERSION, (version != null ? version : Version.current).toString());
		if (date != null) {
			root.setAttribute(ATTRIBUTE_DATE, new SimpleDateFormat(DATE_FORMAT).format(date));
		}
		return root;
	}

	/**
	 * Writes the element, as root of a document, to the file; a root without a version gets the
	 * current one, as createRoot gives it.
	 */
	public void serialize(File file, Element root, Date date) throws IOException {
		if (root.getAttribute(ATTRIBUTE_VERSION) == null) {
			root.setAttribute(ATTRIBUTE_VERSION, Version.current.toString());
		}
		if (date != null) {
			root.setAttribute(ATTRIBUTE_DATE, new SimpleDateFormat(DATE_FORMAT).format(date));
		}
		Document document = root.getDocument();
		if (document == null) {
			if (root.getParent() != null) {
				root = root.clone();
			}
			document = new Document(root);
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			write(document, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Appends the memento as child element of parent.
	 *
	 * @param includeVolatile whether volatile children are written too
	 * @return the element written, or null for a volatile memento left out
	 */
	public Element serialize(MementoInterface memento, Element parent, boolean includeVolatile) {
		if (memento == null || (memento.isVolatile() && !includeVolatile)) {
			return null;
		}
		Element element = toElement(memento, includeVolatile);
		if (parent != null) {
			parent.addContent(element);
		}
		return element;
	}

	private Element toElement(MementoInterface memento, boolean includeVolatile) {
		Element element = new Element(memento.getType());
		for (Map.Entry<String, String> attribute : memento.getAttributes().entrySet()) {
			if (attribute.getValue() != null) {
				element.setAttribute(attribute.getKey(), attribute.getValue());
			}
		}
		for (MementoInterface child : memento.getChildren()) {
			if (!child.isVolatile() || includeVolatile) {
				element.addContent(toElement(child, includeVolatile));
			}
		}
		return element;
	}

	private static void write(Document document, OutputStream out) throws IOException {
		new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(document, out);
		out.flush();
	}

	// ---------- reading

	/**
	 * Reads the mementos below the root element of the file.
	 *
	 * @param rootName expected name of the root element
	 * @param minimalVersion the lowest version accepted; files without a version count as this one
	 */
	public MementoInterface[] deserialize(File file, String rootName, Version minimalVersion) throws IOException, JDOMException,
			AbstractVersionMismatchException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			return deserialize(in, rootName, minimalVersion);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the mementos below the root element, whatever its name.
	 */
	public MementoInterface[] deserialize(InputStream in, Version minimalVersion) throws IOException, JDOMException,
			AbstractVersionMismatchException {
		return deserialize(in, null, minimalVersion);
	}

	/**
	 * Reads the mementos below the root element of the stream.
	 *
	 * @param rootName expected name of the root element, null for any
	 */
	public MementoInterface[] deserialize(InputStream in, String rootName, Version minimalVersion) throws IOException, JDOMException,
			AbstractVersionMismatchException {
		Document document = newBuilder().build(in);
		Element root = document.getRootElement();
		if (rootName != null && !rootName.equals(root.getName())) {
			throw new JDOMException("root element is " + root.getName() + ", expected " + rootName);
		}
		Version version = readVersion(root, minimalVersion);
		List<MementoInterface> mementos = new ArrayList<MementoInterface>();
		for (Element child : root.getChildren()) {
			mementos.add(toMemento(child, version));
		}
		return mementos.toArray(new MementoInterface[mementos.size()]);
	}

	/**
	 * Reads one memento from an element of a document whose root carries the version.
	 */
	public MementoInterface deserializeSingleMemento(Element element, Element root, Version minimalVersion) throws AbstractVersionMismatchException {
		Version version = root != null ? readVersion(root, minimalVersion) : minimalVersion;
		return toMemento(element, version);
	}

	private static Version readVersion(Element root, Version minimalVersion) throws AbstractVersionMismatchException {
		String versionString = root.getAttributeValue(ATTRIBUTE_VERSION);
		if (versionString == null) {
			return minimalVersion;
		}
		Version version;
		try {
			version = Version.parseVersionTolerant(versionString.trim());
		} catch (IllegalArgumentException e) {
			return minimalVersion;
		}
		if (minimalVersion != null && version.isVersionLess(minimalVersion)) {
			throw new MinimalVersionMismatchException(minimalVersion, version);
		}
		return version;
	}

	private static MementoInterface toMemento(Element element, Version version) {
		GenericMemento memento = new GenericMemento(element.getName(), version);
		for (Attribute attribute : element.getAttributes()) {
			memento.putString(attribute.getName(), attribute.getValue());
		}
		for (Element child : element.getChildren()) {
			memento.addChild(toMemento(child, version));
		}
		return memento;
	}

	private static SAXBuilder newBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		return builder;
	}
}
