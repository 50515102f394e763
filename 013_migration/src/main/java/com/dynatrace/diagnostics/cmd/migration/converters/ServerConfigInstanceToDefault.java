/*
 * Parses the whole input into a DOM tree, strips the instance name attribute from every node the
 * INSTANCE_ELEM XPath selects, and writes the tree back out with a default Transformer. The
 * singleton keeps no state between calls, because each call creates its own parser, XPath and
 * transformer.
 */
package com.dynatrace.diagnostics.cmd.migration.converters;

import com.dynatrace.diagnostics.cmd.migration.util.ServerConfigXmlHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns the server.config.xml of a server instance into that of the default server: the instance
 * name attribute of the server settings is removed, everything else stays.
 */
public class ServerConfigInstanceToDefault implements ContentConverter {

	private static final Logger log = Logger.getLogger(ServerConfigInstanceToDefault.class.getSimpleName());

	private static final ServerConfigInstanceToDefault INSTANCE = new ServerConfigInstanceToDefault();

	private ServerConfigInstanceToDefault() {
	}

	public static ServerConfigInstanceToDefault get() {
		return INSTANCE;
	}

	@Override
	public void convert(InputStream is, OutputStream os) throws Exception {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);

		final NodeList servers = (NodeList) XPathFactory.newInstance().newXPath()
				.evaluate(ServerConfigXmlHelper.INSTANCE_ELEM, doc, XPathConstants.NODESET);
		for (int i = 0; i < servers.getLength(); i++) {
			// The cast requires the XPath to select only elements; any other node type throws
			// ClassCastException.
			final Element server = (Element) servers.item(i);
			// Nodes without the attribute stay unchanged, so a default server's config passes
			// through as is, apart from being serialized again.
			if (server.hasAttribute(ServerConfigXmlHelper.INSTANCE_ATTR_NAME)) {
				log.info("Removing instance name: " + server.getAttribute(ServerConfigXmlHelper.INSTANCE_ATTR_NAME));
				server.removeAttribute(ServerConfigXmlHelper.INSTANCE_ATTR_NAME);
			}
		}

		// The output is a new serialization of the tree, not a copy of the input bytes, and os
		// stays open.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(os));
	}
}
