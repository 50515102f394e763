/*
 * A SAX handler that gathers installer metadata and a list of declared resources from an
 * installercontent.xml document. A metainfo element supplies the name, installer type, base
 * version and fixpack version. Each valid resource element becomes a Resource, and the instance
 * elements after it add plugin instances to that resource. After parsing, getResult packs the
 * collected state into a FixpackInstallerParserResult.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginBundle;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.global.FileBase;
import com.dynatrace.diagnostics.global.Resource;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The fixpack content handler to parse resource types, relative path to resources, base version, version fix pack and installer type.
 */
public class FixpackInstallerContentHandler extends DefaultHandler {
	private static final String METAINFO_ELEMENT = "metainfo";
	private static final String RESOURCE_ELEMENT = "resource";
	private static final String INSTANCE_ELEMENT = "instance";

	private static final String INSTALLER_TYPE_ATTRIBUTE = "installer_type";

	private static final String RESOURCE_ELEMENT_NAME = "resource";
	private static final String INSTANCE_ELEMENT_NAME = "instance";

	private static final String BASE_VERSION_ATTRIBUTE = "base_version";
	private static final String VERSION_ATTRIBUTE = "version";
	private static final String RESOURCE_TYPE_ATTRIBUTE = "resource_type";
	private static final String TARGET_DIR_ATTRIBUTE = "target_dir";
	
	/**
	 * The most recently accepted resource. It is never reset, so instance elements attach to it
	 * until another valid resource element replaces it.
	 */
	private Resource currentResource;
	private String metainfoName;
	private PluginDesc.PluginType installerType;
	/**
	 * Resources are kept in document order.
	 */
	private final List<Resource> resources = new ArrayList<Resource>();
	private Version baseVersion;
	private Version fixpackVersion;


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Each metainfo attribute is optional; a missing one leaves its field null, and a later
		// metainfo element overwrites earlier values.
		if(qName.equals(METAINFO_ELEMENT)) {
			metainfoName = attributes.getValue("name");
			String iType = attributes.getValue(INSTALLER_TYPE_ATTRIBUTE);
			if(iType != null) {
				// The value is lower-cased because valueOf is case-sensitive. An unknown value
				// throws IllegalArgumentException, which aborts the parse.
				installerType = PluginDesc.PluginType.valueOf(iType.toLowerCase());
			}
			String baseVersionStr = attributes.getValue(BASE_VERSION_ATTRIBUTE);
			if(baseVersionStr != null) {
				baseVersion = Version.parseVersion(baseVersionStr);
			}
			String versionStr = attributes.getValue(VERSION_ATTRIBUTE);
			if(versionStr != null) {
				fixpackVersion = Version.parseVersion(versionStr);
			}
			
		} else if (qName.equals(RESOURCE_ELEMENT)) {
			// current resource
			String rName = attributes.getValue(RESOURCE_ELEMENT_NAME);

			// A resource element without a non-empty name or resource_type attribute is skipped
			// without error.
			if (rName != null && !rName.isEmpty()) {
				String resourceTypeAttr = attributes.getValue("", RESOURCE_TYPE_ATTRIBUTE);
				if (resourceTypeAttr != null && !resourceTypeAttr.isEmpty()) {

					File sourcePath = null;
					// The type must match a FileType constant exactly, or valueOf throws.
					FileBase.FileType resourceType = FileBase.FileType.valueOf(resourceTypeAttr);
					String targetDirStr = attributes.getValue("", TARGET_DIR_ATTRIBUTE);
					File targetDir = null;
					if (targetDirStr != null) {
						// Without target_dir the resource keeps a null target directory.
						targetDir = new File(targetDirStr);
					}
					currentResource = new Resource(resourceType, new File(rName), targetDir);
					resources.add(currentResource);
				}
			}
		} else if (qName.equals(INSTANCE_ELEMENT) && currentResource != null) {
			// Instance elements that come before any accepted resource are ignored.
			String installerTypeAttr = attributes.getValue("", INSTANCE_ELEMENT_NAME);
			PluginBundle.PluginInstance instance = PluginBundle.PluginInstance.valueOf(installerTypeAttr);
			currentResource.addInstance(instance);
		}
	}

	
	
	/**
	 * Builds the result from whatever has been collected so far, so call it after parsing
	 * finishes.
	 */
	public FixpackInstallerParserResult getResult() {
		return new FixpackInstallerParserResult(metainfoName, installerType, resources, baseVersion, fixpackVersion);
	}
	
	
}
