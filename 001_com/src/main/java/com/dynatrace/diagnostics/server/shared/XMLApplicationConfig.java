/*
 * Converts a system profile between a JDOM element and an ApplicationConfig by way of mementos.
 * read deserializes the systemprofile child and restores a new config from it, readApplicationInfo
 * only pulls the profile id, and write saves a config into a memento and serializes it under the
 * given root.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricProvider;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.memento.Attributeable;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.InvalidDataFormatException;
import com.dynatrace.diagnostics.util.modern.JDomHelper;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Element;

public class XMLApplicationConfig extends JDomHelper {
	private static Logger LOGGER = Logger.getLogger(XMLApplicationConfig.class.getName());

	private static final String ID_ATTRIBUTE = "id";
	
	/**
	 * Returns null instead of throwing: any failure, including a missing systemprofile element, is
	 * caught and logged as a warning.
	 */
	public ApplicationConfig read(Element rootNode, Version actualVersion, String configFileName, RulesetProvider rulesetProvider, MetricProvider metricProvider) {

		ApplicationConfig applicationConfig = null;
		
		try {
			XMLMementoSerializer serializer = new XMLMementoSerializer();
			Element memento = rootNode.getChild("systemprofile");
			if (memento == null) {
				throw new InvalidDataFormatException("XML element systemprofile missing.");
			}
			MementoInterface systemProfileMemento = serializer.deserializeSingleMemento(memento, rootNode, actualVersion);
			
			// A null provider falls back to the shared factory instance; whichever is used must be
			// a MetricGroupFactory, since the cast below would otherwise throw and, being caught,
			// make the method return null.
			if (metricProvider == null) {
				metricProvider = MetricGroupFactory.instance();
			}			
			applicationConfig = new ApplicationConfig((MetricGroupFactory) metricProvider);
			applicationConfig.setName(configFileName);
			
			// The ruleset provider reaches the restore step as an attribute keyed by
			// RulesetProvider.class rather than as a constructor argument.
			Attributeable attributeable = StatefulObjectBuilder.createDefaultAttributeable();
			attributeable.setAttribute(RulesetProvider.class, rulesetProvider);
			StatefulObjectBuilder.restoreState(systemProfileMemento, applicationConfig, attributeable);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read System Profile", e);
		}
		return applicationConfig;
	}

	public ApplicationInfo readApplicationInfo(Element rootNode) throws InvalidDataFormatException {
		Element memento = rootNode.getChild("systemprofile");
		if (memento != null) {
			ApplicationInfo applicationInfo = new ApplicationInfo("", "");
			// The id attribute becomes the system id; when it is absent the system id falls back
			// to the name the fresh ApplicationInfo reports.
			applicationInfo.setSystemId(getAttribute(memento, ID_ATTRIBUTE, applicationInfo.getApplicationName()));
			return applicationInfo;
		} else {
			throw new InvalidDataFormatException("XML element systemprofile missing.");
		}
	}

	public void write(Element rootNode, ApplicationConfig applicationConfig) {
		MementoBuilder mementoBuilder = new MementoBuilder(true);
		MementoInterface systemProfileMemento = MementoBuilder.saveState(applicationConfig, mementoBuilder);
		// If saving yields no memento, the root element is left untouched.
		if (systemProfileMemento != null) {
			new XMLMementoSerializer().serialize(systemProfileMemento, rootNode, false);
		}
	}
}
