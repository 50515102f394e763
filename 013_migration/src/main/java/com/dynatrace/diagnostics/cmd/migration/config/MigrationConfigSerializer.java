package com.dynatrace.diagnostics.cmd.migration.config;

import com.dynatrace.diagnostics.cmd.migration.resources.ClassLoadResourceReader;
import com.dynatrace.diagnostics.cmd.migration.resources.LocalFileResourceReader;
import com.dynatrace.diagnostics.cmd.migration.util.DTVersion;

import java.io.StringReader;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads migration configs. A config file is a {@code migrationrules} element holding
 * {@code migrationrule} elements in priority order, each with the attributes {@code pattern},
 * {@code strategy} and optionally {@code mintargetversion} (major.minor.revision.buildno).
 */
public class MigrationConfigSerializer {

	private static final Logger log = Logger.getLogger(MigrationConfigSerializer.class.getSimpleName());

	/** Class-path location of the default migration config. */
	public static final String DEFAULT_CONFIG_RESOURCE = "com/dynatrace/diagnostics/cmd/migration/config/defaultMigrationConfig.xml";

	static final String ROOT_ELEMENT = "migrationrules";
	static final String RULE_ELEMENT = "migrationrule";
	static final String PATTERN_ATTR = "pattern";
	static final String STRATEGY_ATTR = "strategy";
	static final String MIN_TARGET_VERSION_ATTR = "mintargetversion";

	/**
	 * @return the default migration config shipped with the tool
	 * @throws Exception on problems reading or parsing
	 */
	public static MutableMigrationConfig readDefaultMigrationConfig() throws Exception {
		return readMigrationConfig(DEFAULT_CONFIG_RESOURCE, true);
	}

	/**
	 * @param path class-path resource or file system path of the config
	 * @param isResource true if path names a class-path resource, false for a file
	 * @return the config holding the rules of the file in their order
	 * @throws Exception on problems reading or parsing
	 * @throws IllegalArgumentException if the file holds an unknown element, strategy or version
	 */
	public static MutableMigrationConfig readMigrationConfig(String path, boolean isResource) throws Exception {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("path cannot be null or empty!");
		}
		log.info("Reading migration config: " + path + (isResource ? " (resource)" : ""));

		final String text = isResource ? ClassLoadResourceReader.getTextContent(path) : LocalFileResourceReader.getTextContent(path);

		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(text)));
		final Element root = doc.getDocumentElement();
		if (!ROOT_ELEMENT.equals(root.getNodeName())) {
			throw new IllegalArgumentException("Invalid migration config " + path + ": root element must be <" + ROOT_ELEMENT + ">");
		}

		final MigrationConfigImpl config = new MigrationConfigImpl();
		final NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			final Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!RULE_ELEMENT.equals(node.getNodeName())) {
				throw new IllegalArgumentException("Invalid migration config " + path + ": unexpected element <" + node.getNodeName() + ">");
			}
			final Element ruleElement = (Element) node;
			final MigrationStrategy strategy = MigrationStrategy.valueOf(ruleElement.getAttribute(STRATEGY_ATTR).trim());

			DTVersion minTargetVersion = null;
			final String minTargetVersionString = ruleElement.getAttribute(MIN_TARGET_VERSION_ATTR).trim();
			if (!minTargetVersionString.isEmpty()) {
				minTargetVersion = DTVersion.parse(minTargetVersionString);
				if (minTargetVersion == null) {
					throw new IllegalArgumentException("Invalid migration config " + path + ": invalid " + MIN_TARGET_VERSION_ATTR + " " + minTargetVersionString);
				}
			}

			config.addNextMigrationRule(new MigrationRule(ruleElement.getAttribute(PATTERN_ATTR), strategy, minTargetVersion));
		}
		return config;
	}
}
