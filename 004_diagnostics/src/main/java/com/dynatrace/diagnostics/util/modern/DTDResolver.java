package com.dynatrace.diagnostics.util.modern;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the DTD a document names from a local path instead of its system id. The path is either
 * the DTD file itself or the folder holding it (then the file name of the system id is used).
 */
class DTDResolver implements EntityResolver {

	private final String dtdPath;

	DTDResolver(String dtdPath) {
		this.dtdPath = dtdPath;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		if (systemId == null || !systemId.toLowerCase().endsWith(".dtd")) {
			return null;
		}
		File dtd = new File(dtdPath);
		if (dtd.isDirectory()) {
			String name = systemId.substring(Math.max(systemId.lastIndexOf('/'), systemId.lastIndexOf('\\')) + 1);
			dtd = new File(dtd, name);
		}
		if (!dtd.isFile()) {
			// the parser falls back to the system id
			return null;
		}
		InputSource source = new InputSource(new FileInputStream(dtd));
		source.setSystemId(dtd.toURI().toString());
		return source;
	}
}
