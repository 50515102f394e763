package com.dynatrace.diagnostics.bootstrap;

import java.io.File;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;

/**
 * Checks a fixpack against its {@value BootstrapConstants#FIXPACK_CONTENT_XML_NAME}, which names
 * each bundle of the fixpack and the components it is for: &lt;bundle name="symbolic name"
 * version="bundle version" targets="server,collector,client"/&gt; (version and targets optional; a
 * bundle without targets is for all). The targets are set on the bundles of the fixpack.
 */
class FixpackContent {

	/**
	 * @throws BootstrappingException if the content file is missing or unreadable, or names a bundle
	 *             or target the fixpack does not have
	 */
	void verifyContent(LocalFixpackInfo fixpack) throws BootstrappingException {
		File contentFile = new File(fixpack.getDirectory(), BootstrapConstants.FIXPACK_CONTENT_XML_NAME);
		if (!contentFile.isFile()) {
			throw new BootstrappingException(String.format("The FixPack '%s' has no '%s'", fixpack.getId(), contentFile.getAbsolutePath()));
		}
		Document document;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = builder.build(contentFile);
		} catch (JDOMException | IOException e) {
			throw new BootstrappingException(String.format("Could not read '%s'", contentFile.getAbsolutePath()), e);
		}
		for (Element bundleElement : document.getRootElement().getDescendants(new ElementFilter("bundle"))) {
			String name = bundleElement.getAttributeValue("name");
			String version = bundleElement.getAttributeValue("version");
			UpdateBundle bundle = findBundle(fixpack, name, version);
			if (bundle == null) {
				throw new BootstrappingException(String.format("The bundle '%s' (version '%s') listed in '%s' is not part of FixPack '%s'", name, version,
						contentFile.getAbsolutePath(), fixpack.getId()));
			}
			String targets = bundleElement.getAttributeValue("targets");
			if (targets == null) {
				continue;
			}
			for (String target : targets.split(",")) {
				if (target.trim().isEmpty()) {
					continue;
				}
				try {
					bundle.addBundleTarget(FixpackBundleTarget.fromString(target.trim()));
				} catch (IllegalArgumentException e) {
					throw new BootstrappingException(String.format("Unknown target '%s' of bundle '%s' in '%s'", target.trim(), name,
							contentFile.getAbsolutePath()), e);
				}
			}
		}
	}

	private static UpdateBundle findBundle(LocalFixpackInfo fixpack, String name, String version) {
		if (name == null) {
			return null;
		}
		for (UpdateBundle bundle : fixpack.getAllUpdateResources()) {
			if (name.equals(bundle.getSymbolicName()) && (version == null || version.equals(String.valueOf(bundle.getVersion())))) {
				return bundle;
			}
		}
		return null;
	}
}
