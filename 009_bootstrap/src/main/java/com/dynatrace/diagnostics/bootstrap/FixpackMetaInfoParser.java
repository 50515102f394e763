package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads the fixes a fixpack brings from its {@value BootstrapConstants#FIXPACK_INFO_XML_NAME}:
 * each &lt;fix id="..."&gt; element (at any depth) with optional &lt;shortdesc&gt; and
 * &lt;detaileddesc&gt; children, named after the fields of {@link FixDescription}.
 */
final class FixpackMetaInfoParser {

	private static final LogMultiplexer logger = LogMultiplexer.create(FixpackMetaInfoParser.class.getName());

	private FixpackMetaInfoParser() {
	}

	/**
	 * @return the fixes, empty if the file is missing or cannot be read
	 */
	static Collection<FixDescription> parseFixDescFromFixPackInfoFile(File fixpackInfoFile) {
		if (!fixpackInfoFile.isFile()) {
			return Collections.emptyList();
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(fixpackInfoFile);
			Collection<FixDescription> fixes = new ArrayList<FixDescription>();
			for (Element fix : document.getRootElement().getDescendants(new org.jdom2.filter.ElementFilter("fix"))) {
				String id = fix.getAttributeValue("id");
				if (id == null || id.trim().isEmpty()) {
					continue;
				}
				FixDescription description = new FixDescription(id.trim());
				description.setShortDesc(fix.getChildTextTrim("shortdesc"));
				description.setDetailedDesc(fix.getChildTextTrim("detaileddesc"));
				fixes.add(description);
			}
			return fixes;
		} catch (JDOMException | IOException e) {
			logger.logWithCause(Level.WARNING, String.format("Could not read the fixes from '%s'", fixpackInfoFile.getAbsolutePath()), e);
			return Collections.emptyList();
		}
	}
}
