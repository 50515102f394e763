package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.JmxMeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.global.PerfMonMeasureConfig;
import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.PmiMeasureConfig;
import com.dynatrace.diagnostics.sdk.AgentMetricGroupListener;
import com.dynatrace.diagnostics.sdk.MigratiorExtension;
import com.dynatrace.diagnostics.sdk.MonitorMetricGroupListener;
import com.dynatrace.diagnostics.sdk.PluginConfigListener;
import com.dynatrace.diagnostics.sdk.PluginRepository;
import com.dynatrace.diagnostics.sdk.PluginRoleListener;
import com.dynatrace.diagnostics.sdk.agent.shared.Constants;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.sdk.units.Rate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RateSupport;
import com.dynatrace.diagnostics.util.KeyValuePair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.filter.ElementFilter;

/**
 * Reads MetricGroup plugin configurations and converts them into metric references.
 * Parses MetricGroup configurations, creates MetricGroup, Metric and Measure references
 * from the configurations. Transfers the references into the MetricGroupFactory.
 * Listens for changes of MetricGroup plugins, merges and maintains a
 * list of active metric plugins and triggers events.
 */
public class MetricGroupPluginManager implements AgentMetricGroupListener, MonitorMetricGroupListener, PluginConfigListener, PluginRoleListener {

	
	/** Constant: none - {@value}. */
	private static final String rateNone = "none";
	/** Constant: 10sec - {@value}. */
	private static final String rate10Sec = "10sec";
	
	
	/** log level. */
	private static final Level logLevel = Level.FINE;
	
	/** tag instance constant. */
	private static final String instanceAttr = "instance";
	/** attribute performanceobject constant. */
	private static final String performanceObjectAttr = "performanceobject";
	/** attribute statisticvalue constant. */
	private static final String statisticValueAttr = "statisticvalue";
	/** attribute performancecounter constant. */
	private static final String performanceCounterAttr = "performancecounter";
	/** tag pmistatistic constant. */
	private static final String pmiStatisticTag = "pmistatistic";
	/** tag name constant. */
	private static final String nameAttr = "name";
	/** tag name constant. */
	private static final String pathElementTag = "pathelement";
	/** tag name constant. */
	private static final String pathExpressionAttr = "pathexpression";
	/** tag name constant. */
	private static final String attributeNameAttr = "attributename";
	/** tag name constant. */
	private static final String aggregationAttr = "aggregation";
	/** tag value constant. */
	private static final String valueAttr = "value";
	/** tag key constant. */
	private static final String keyAttr = "key";
	/** tag exclude constant. */
	private static final String excludeAttr = "exclude";
	/** tag name constant. */
	private static final String keyPropertyTag = "keyproperty";
	/** tag name constant. */
	private static final String domainAttr = "domain";
	/** tag name constant. */
	private static final String measureDescriptionAttr = "measuredescription";
	/** tag name constant. */
	private static final String metricNameAttr = "metricname";
	/** tag name constant. */
	private static final String attributeTag = "attribute";
	/** tag name constant. */
	private static final String perfMonCounterTag = "perfmonperformancecounter";
	/** tag name constant. */
	private static final String pmiModuleTag = "pmimodule";
	/** tag name constant. */
	private static final String mbeanTag = "mbean";
	/** tag name constant. */
	private static final String  metricTypeAttr = "metrictype";
	/** attr name constant. */
	private static final String defaultMetricTypeAttr = "defaultmetrictype";
	/** attr name constant. */
	private static final String metricGroupIconNameAttr = "metricgroupiconname";
	/** attr name constant. */
	private static final String hiddenAttr = "hidden";
	/** attr name constant. */
	private static final String defaultMetricIconNameAttr = "defaultmetriciconname";
	/** attr name constant. */
	private static final String calculateDeltaAttr = "calculatedelta";
	/** tag name constant. */
	private static final String displayNameAttr = "displayname";
	/** tag name constant. */
	private static final String metricIconNameAttr = "metriciconname";
	/** tag name constant. */
	private static final String defaultRateAttr = "defaultrate";
	/** tag name constant. */
	private static final String valueTag = "value";
	/** tag name constant. */
	private static final String keyTag = "key";
	/** tag name constant. */
	private static final String tagTag = "tag";
	/** tag name constant. */
	private static final String monitorIdAttr = "monitorid";
	/** tag name constant. */
	private static final String metricTag = "metric";
	/** tag name constant. */
	private static final String descriptionAttr = "description";
	/** tag name constant. */
	private static final String nameTag = "name";
	/** tag name constant. */
	private static final String unitAttr = "unit";
	/** tag name constant. */
	private static final String hideDisplayAggregationAttr = "hidedisplayaggregation";

	/** value constant. */
	private static final String sumAggr = "sum";
	/** value constant. */
	private static final String avgAggr = "avg";
	/** value constant. */
	private static final String countAggr = "count";
	/** value constant. */
	private static final String minAggr = "min";
	/** value constant. */
	private static final String maxAggr = "max";


	/** tag name constant. */
	private static final String space = " ";

	/** tag name constant. */
	private static final String platformTag = "platform";
	/** tag name constant. */
	private static final String platformNameAttr = "name";

	
	/** tag name constant. */
	private static final String propertyTag = "property";
	
	/** tag name constant. */
	private static final String rateMetricTag = "ratemetric";
	/** tag name constant. */
	private static final String dividendAttr = "dividend";
	/** tag name constant. */
	private static final String divisorAttr = "divisor";
	
	/** tag name constant. */
	private static final String sourceTypeAttr = "sourcetype";
	/** tag value constant. */
	private static final String jmxSourceType = "jmx";
	/** tag value constant. */
	private static final String pmiSourceType = "pmi";
	/** tag value constant. */
	private static final String perfMonSourceType = "perfmon";
	
	/**
	 * Factory which maintains a repository of all measures to be created in the
	 * system. Used to populate new nodes. Receives the measure definitions from
	 * this listener.
	 */
	private final MetricGroupFactory metricGroupFactory;
	
	/**
	 * Provides access to metricGroup plugin definitions.
	 */
	private final PluginRepository pluginRepository;

	/**
	 * Logging.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());

	/** Represents a lock used to synchronize access and modifications to groups. */
	private final Object lock = new Object();

	/** Container for all currently active metric groups. */
	private final Map<String, MetricGroupReference> activeMetricGroups = new HashMap<String, MetricGroupReference>();
	
	/** Container for all agent metric groups. */
	private final Map<String, MetricGroupReference> agentMetricGroups = new HashMap<String, MetricGroupReference>();

	/** Container for all inactive metric groups. */
	private final Map<String, MetricGroupReference> inactiveMetricGroups = new HashMap<String, MetricGroupReference>();

	/** Listeners for plugin metric group registry changes. */
	private final List<WeakReference<PluginMetricGroupSetChangedListener>> metricGroupListeners = new CopyOnWriteArrayList<WeakReference<PluginMetricGroupSetChangedListener>>();

	/**
	 * Constructor.
	 * @param pluginRepository plugin infos
	 * @param metricGroupFactory measure factory
	 */
	public MetricGroupPluginManager(PluginRepository pluginRepository, MetricGroupFactory metricGroupFactory) {
		// No groups are read here. They arrive later through the listener callbacks.
		this.pluginRepository = pluginRepository;
		this.metricGroupFactory = metricGroupFactory;
	}
	
	/**
	 * Create a metric group based on the passed plugin type config and the passed plugin element.
	 * @param pluginTypeConfig plugin type
	 * @param pluginElement plugin data XML
	 * @param extensionPointId id of the PDK extension point
	 * @return initialized metric group
	 */
	private MetricGroupReference createMetricGroupReference(PluginTypeConfig pluginTypeConfig, Element pluginElement, String extensionPointId) {
		// Read name of metric group plugin
		String name = pluginTypeConfig.getName();
		// create group
		MetricGroup metricGroupTemplate = new MetricGroup();
		metricGroupTemplate.setExtensionPointId(extensionPointId);
		metricGroupTemplate.setIconName(pluginElement
				.getAttributeValue(metricGroupIconNameAttr));
		// A missing hidden attribute parses as false; only "true", in any case, hides the group.
		boolean hidden = Boolean.parseBoolean(pluginElement
				.getAttributeValue(hiddenAttr));
		metricGroupTemplate.setHidden(hidden);
		String displayName = pluginElement.getAttributeValue(displayNameAttr);
		// Without a displayname attribute, the reference is built from the plugin name alone.
		if (displayName == null) {
			return new MetricGroupReference(name, metricGroupTemplate);
		}
		return new MetricGroupReference(name, displayName, metricGroupTemplate);
	}

	
	/**
	 * Create the metric group specified by the passed for monitors. The metric group created
	 * by this method is a template, which is used for defining the content of node-level metric groups.
	 * 
	 * @param pluginTypeConfig
	 *            the plugin type config containing the group definition
	 * @param pluginElement
	 *            the plugin data XML
	 * @return a metric group populated with the measure templates, if validation is succesful, null otherwise
	 */
	private MetricGroupReference createMonitorMetricGroup(PluginTypeConfig pluginTypeConfig,
			Element pluginElement) {
		// Monitor groups are tagged with the monitor metric group extension point id; agent groups
		// get the agent one.
		MetricGroupReference MetricGroupReference = createMetricGroupReference(pluginTypeConfig, pluginElement, "com.dynatrace.diagnostics.pdk.monitormetricgroup");

		// Read default metric type for all metrics in group if provided
		String defaultMetricType = pluginElement
				.getAttributeValue(defaultMetricTypeAttr);

		// Read default metric icon for all metrics in group if provided
		String defaultMetricIconName = pluginElement
				.getAttributeValue(defaultMetricIconNameAttr);

		// Read id of the monitor plugin this group is related to
		String monitorPluginId = pluginElement
				.getAttributeValue(monitorIdAttr);
		MetricGroupReference.setMonitorPluginId(monitorPluginId);
		
		MetricGroup metricGroup = MetricGroupReference.getNewDataObjectForModification();

		if (logger.isLoggable(logLevel)) {
			logger.log(logLevel, "Creating monitor metric group name "
					+ MetricGroupReference.getKeyId() + " for monitorPlugin "
					+ MetricGroupReference.getMonitorPluginId());
		}
		
		// This check runs after the group was opened for modification but before
		// commitNewDataObject. A rejected group therefore returns null uncommitted, and
		// monitorMetricGroupAdded logs and drops it.
		if (monitorPluginId == null || monitorPluginId.length() == 0) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid MonitorMetricGroup configuration "
						+ MetricGroupReference.getKeyId()
						+ ". Missing mandatory parameters: monitorPluginId");
			}
			return null;
		}
		
		// create measure templates for all metrics and add to group defintion
		for (Element metricChildEl : pluginElement
				.getContent(new ElementFilter(metricTag))) {
			// add metric to group metric map
			addMonitorMetric(MetricGroupReference, metricChildEl, defaultMetricType,
					defaultMetricIconName);

		}

		// Set metric group template definition.
		MetricGroupReference.commitNewDataObject(metricGroup);

		return MetricGroupReference;
	}

	
	/**
	 * Create the metric group specified by the passed element for agents. The
	 * metric group created by this method is a template, which is used for
	 * defining the content of node-level metric groups.
	 * 
	 * @param pluginTypeConfig
	 *            the plugin type config containing the group definition
	 * @param pluginElement
	 *            the plugin data XML
	 * @return a metric group populated with the measure templates
	 */
	private MetricGroupReference createAgentMetricGroup(PluginTypeConfig pluginTypeConfig, Element pluginElement) {
		MetricGroupReference MetricGroupReference = createMetricGroupReference(pluginTypeConfig, pluginElement, "com.dynatrace.diagnostics.pdk.agentmetricgroup");
		// Read default metric type for all metrics in group if provided
		String defaultMetricType = pluginElement.getAttributeValue(defaultMetricTypeAttr);
		// Read default metric icon for all metrics in group if provided
		String defaultMetricIconName = pluginElement.getAttributeValue(defaultMetricIconNameAttr);
		MetricGroup metricGroup = MetricGroupReference.getNewDataObjectForModification();
		
		// add platform hints
		Collection<Element> platformChildElements = pluginElement.getContent(new ElementFilter(platformTag));
		for (Element platformChildEl : platformChildElements) {


			String name = platformChildEl.getAttributeValue(platformNameAttr);
			// A rejected platform name only produces a warning. The group is still created with
			// the remaining platform hints.
			if (!metricGroup.addPlatform(name) && logger.isLoggable(Level.WARNING)) {
				StringBuilder supportedPlatforms = new StringBuilder();
				if (Constants.PLATFORM_NAMES != null && Constants.PLATFORM_NAMES.length > 0) {
					for (int i = 1; i < Constants.PLATFORM_NAMES.length; i++) {
						supportedPlatforms.append(Constants.PLATFORM_NAMES[i]);
						if (i < Constants.PLATFORM_NAMES.length-1) {
							supportedPlatforms.append(", ");
						}
					}
				}
				logger.warning("Adding platform hint " + name + " to metricGroup " + MetricGroupReference.getKeyId() + " failed. Please assure that platform name is within the set of supported platforms. " + 
						"Supported platforms are: " 
						+ supportedPlatforms.toString() );
			}
		
		}
		
		// create measure templates for all metrics and add to group defintion
		// Read all metrics
		for(Element jmxChild : pluginElement.getContent(new ElementFilter(mbeanTag))){
			addJmxMeasures(MetricGroupReference,jmxChild, defaultMetricType, defaultMetricIconName);
		}
		for (Element pmiChild : pluginElement.getContent(new ElementFilter(pmiModuleTag))) {
            addPmiMeasures(MetricGroupReference, pmiChild, defaultMetricType, defaultMetricIconName);
		}
		// getChildren(name) matches only children in no namespace, while the ElementFilter used
		// for the other kinds matches the local name in any namespace.
		for (Element perfMonChildEl : pluginElement.getChildren(perfMonCounterTag)) {
			// add metric to group metric map
			addPerfMonMetric(MetricGroupReference, perfMonChildEl, defaultMetricType, defaultMetricIconName);

		}
		// Rate metrics are read after the JMX, PMI and PerfMon metrics because their dividend and
		// divisor are looked up by name in this group and in the factory's templates. Moving this
		// loop earlier would make rate metrics fail to resolve and be dropped.
		for (Element rateMetricChild : pluginElement.getContent(new ElementFilter(rateMetricTag))) {
			// add metric to group metric map
			addRateMetric(MetricGroupReference, rateMetricChild, defaultMetricType, defaultMetricIconName);
		}
		
		// Set metric group template definition.
		MetricGroupReference.commitNewDataObject(metricGroup);
		
		return MetricGroupReference;
	}

	
	// For jmx measures. Generates one metric + measure template per attribute child of the mbean element
	private void addJmxMeasures(MetricGroupReference group, Element mbeanChildElement, String defaultMetricType, String defaultMetricIconName) {
		for (Element attributeChildElement : mbeanChildElement.getContent(new ElementFilter(attributeTag))) {
			String metricName = attributeChildElement.getAttributeValue(metricNameAttr);
			String metricDisplayName = attributeChildElement.getAttributeValue(displayNameAttr);
			String description = attributeChildElement.getAttributeValue(measureDescriptionAttr);
			
			if (metricName == null) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Invalid Metric configuration in MetricGroup " + group.getKeyId() + ". Missing mandatory parameter name.");
				}
				return;
			}
			
			Unit unit = readUnit(attributeChildElement, metricName);
			
			Metric metric = createMetric(unit, defaultMetricType, defaultMetricIconName, attributeChildElement, description, JmxMeasure.class, group);
			// A missing calculatedelta parses as false, as it does for the other metric kinds.
			metric.setCalculateDelta( Boolean.parseBoolean(attributeChildElement.getAttributeValue(calculateDeltaAttr)));
			metric.setRateSupport(rateSupportFor(unit));
			
			MetricReference mref = new MetricReference(metricName, metricDisplayName, metric, group);
			addJmxMeasureTemplate(mref, mbeanChildElement, attributeChildElement);
		}
	}

	/**
	 * A null unit and any unit not listed here give RateSupport.all. Within the switch, only ms,
	 * ns and percent give RateSupport.none.
	 */
	private RateSupport rateSupportFor(Unit unit) {
		if (unit == null) {
			return RateSupport.all;
		}
		
		switch (unit) {
		case bytes:
		case kilobytes:
		case number:
		case occurrences:
			return RateSupport.all;
		case ms:
		case ns:
		case percent:
			return RateSupport.none;
		}
		return RateSupport.all;
	}

	// For Pmi measures. Generates one metric + measure template per pmistatistic child of the module element
	@SuppressWarnings("unchecked")
    private void addPmiMeasures(MetricGroupReference group,
        Element pmiModuleElement, String defaultMetricType, String defaultMetricIconName)
    {
        Collection<Element> pmiMetricElements = pmiModuleElement.getContent(new ElementFilter(pmiStatisticTag));
        
        for (Element pmiStatisticsElement : pmiMetricElements) {
            
            String metricName = pmiStatisticsElement.getAttributeValue(metricNameAttr);
            
            String metricDisplayName = pmiStatisticsElement.getAttributeValue(displayNameAttr);

            String description = pmiStatisticsElement.getAttributeValue(measureDescriptionAttr);
            
            if (metricName == null)
            {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning("Invalid Metric configuration. Missing mandatory parameter name.");
                }
                return;
            }
            
            Unit unit = readUnit(pmiStatisticsElement, metricName);
            
            Metric metric =
                createMetric(unit, defaultMetricType, defaultMetricIconName, pmiStatisticsElement,
                    description, PmiMeasure.class, group);
            
            metric.setCalculateDelta( Boolean.parseBoolean(pmiStatisticsElement.getAttributeValue(calculateDeltaAttr)));
            metric.setRateSupport(rateSupportFor(unit));
            
            MetricReference metricRef = new MetricReference(metricName, metricDisplayName, metric, group);
            
            addPmiMeasureTemplate(metricRef, pmiModuleElement, pmiStatisticsElement);
            
        }
        
    }


	private void addRateMetric(MetricGroupReference group, Element rateMetricElement,
			String defaultMetricType, String defaultMetricIconName) {
		
		String metricName = rateMetricElement.getAttributeValue(metricNameAttr);
		String metricDisplayName = rateMetricElement.getAttributeValue(displayNameAttr);
		String description = rateMetricElement.getAttributeValue(measureDescriptionAttr);
		
		if (metricName == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid Metric configuration. Missing mandatory parameter name.");
			}
			return;
		}
		
		Unit unit = readUnit(rateMetricElement, metricName);
		
		MeasureType type = readMeasureType(rateMetricElement, metricName);
		// unknown or unreadable source type, skip the metric
		if(type == null) {
			return;
		}
		Class<? extends Measure<?>> measureType;
		if(MeasureType.JmxMeasure.equals(type)) {
			measureType = JmxRateMeasure.class;
		} else if(MeasureType.PmiMeasure.equals(type)) {
			measureType = PmiRateMeasure.class;
		} else if(MeasureType.PerfMonMeasure.equals(type)) {
			measureType = PerfMonRateMeasure.class;
		} else {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid source type " + type + "for rate metric " + metricName + " Metric will be skipped.");
			}
			return;
		}
		
		Metric metric = createMetric(unit, defaultMetricType, defaultMetricIconName, rateMetricElement, description, measureType, group);
		metric.setCalculateDelta( Boolean.parseBoolean(rateMetricElement.getAttributeValue(calculateDeltaAttr)));
		metric.setRateSupport(rateSupportFor(unit));
		
		MetricReference metricRef = new MetricReference(metricName, metricDisplayName, metric, group);
		// False means the operands could not be resolved or had the wrong type. Removing the key
		// keeps a metric without a measure template out of the group.
		if(!addRateMeasureTemplate(metricRef, rateMetricElement, type, group)) {
			// rate could not be created, remove from group
			group.remove(metricRef.getKeyId());
			return;
		}
	}

	/**
	 * Read the measure type from an element.
	 * @param rateMetricElement element
	 * @param metricName name of the metric, for logging
	 * @return sourcetype attribute or null
	 */
	private MeasureType readMeasureType(Element rateMetricElement, String metricName) {
		// The source type must match "jmx", "pmi" or "perfmon" exactly, in lower case. A missing
		// or other value gives null, and addRateMetric then skips the metric without a warning.
		String sourceType = rateMetricElement.getAttributeValue(sourceTypeAttr);
		try {
			if(jmxSourceType.equals(sourceType)) {
				return MeasureType.JmxMeasure;
			} else if(pmiSourceType.equals(sourceType)) {
				return MeasureType.PmiMeasure;
			} else if(perfMonSourceType.equals(sourceType)) {
				return MeasureType.PerfMonMeasure;
			}
		} catch(Exception e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Reading type of rate metric " + metricName + " caused an exception. Metric will be skipped.", e);
			}
		}
		return null;
	}

	// For PerfMon measures. One call of the methods generates one metric + measure template for one pluginElement instance of the distribution XML
	private void addPerfMonMetric(MetricGroupReference group, Element perfMonChildEl, String defaultMetricType, String defaultMetricIconName) {

		String metricName =perfMonChildEl.getAttributeValue(metricNameAttr);

		String description =perfMonChildEl.getAttributeValue(measureDescriptionAttr);
		
		if (metricName == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid Metric configuration. Missing mandatory parameter name.");
			}
			return;
		}
		
		Unit unit = readUnit(perfMonChildEl, metricName);
		
		Metric metric = createMetric(unit, defaultMetricType, defaultMetricIconName, perfMonChildEl, description, PerfMonMeasure.class, group);
		metric.setCalculateDelta( Boolean.parseBoolean(perfMonChildEl.getAttributeValue(calculateDeltaAttr)));
		metric.setRateSupport(rateSupportFor(unit));
		
		String metricDisplayName = perfMonChildEl.getAttributeValue(displayNameAttr);
		// create metric and add to group
		MetricReference metricRef = new MetricReference(metricName, metricDisplayName, metric, group);
		addPerfMonMeasureTemplate(metricRef, perfMonChildEl);

	}

	/**
	 * A missing or unknown unit keeps Unit.number. Unit.valueOf needs the exact enum constant
	 * name, so case matters, and a mismatch is logged only at FINE.
	 */
	private Unit readUnit(Element perfMonChildEl, String metricName) {
		Unit unit = Unit.number;
		Attribute unitAttribute = perfMonChildEl.getAttribute(unitAttr);
		if(unitAttribute != null){
			String unitValue = unitAttribute.getValue();
			if(unitValue != null){
				try {
					unit = Unit.valueOf(unitValue);
				} catch (IllegalArgumentException e) {
					if(logger.isLoggable(Level.FINE)){
						logger.log(Level.FINE, "received invalid unit " + unitValue + " for metric " + metricName);
					}
				}
			}
		}
		return unit;
	}

	private void addMonitorMetric(MetricGroupReference group,
			Element metricElement, String defaultMetricType,
			String defaultMetricIconName) {

		// Monitor metrics read their name from "name"; the other kinds use "metricname".
		String metricName = metricElement.getAttributeValue(nameTag);

		String description = metricElement.getAttributeValue(descriptionAttr);

		if (metricName == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid Metric configuration. Missing mandatory parameter name.");
			}
			return;
		}

		Unit unit = readUnit(metricElement, metricName);

		Metric metric = createMetric(unit, defaultMetricType, defaultMetricIconName, metricElement, description, MonitorMeasure.class, group);

		boolean calculateDelta = Boolean.parseBoolean(metricElement.getAttributeValue(calculateDeltaAttr));
		String metricDisplayName = metricElement.getAttributeValue(displayNameAttr);
		metric.setCalculateDelta(calculateDelta);
		metric.setRateSupport(rateSupportFor(unit));
		
		MetricReference metricRef;
		// create metric and add to group
		if(metricDisplayName == null || metricDisplayName.isEmpty()) {
			metricRef = new MetricReference(metricName, metric, group);
		} else {
			metricRef = new MetricReference(metricName, metricDisplayName, metric, group);
		}

		addMonitorMeasureTemplate(metricRef, metricElement);

	}

	
	/**
	 * Creates a metric with the passed properties. 
	 * If metricElement has no metric type or icon name, the parameters defaultMetricType, defaultMetricIconName are used.
	 * 
	 * @param unit metric unit
	 * @param defaultMetricType metric type to be applied if no metric type can be read from metricElement
	 * @param defaultMetricIconName icon name to be applied if no icon name can be read from metricElement
	 * @param metricElement element to read metric type and icon name from
	 * @param description metric description
	 * @param measureClass measure class for the metric
	 * @param group the metric group, decides whether the metric is path based
	 * @return a metric
	 */
	private Metric createMetric(Unit unit, String defaultMetricType, String defaultMetricIconName, Element metricElement,
			String description, Class<? extends Measure<?>> measureClass, MetricGroupReference group) {
		String metricTypeNameTemp = metricElement.getAttributeValue(metricTypeAttr);

		// A per-metric metrictype overrides the group default. If both are missing, or the name
		// matches no MetricInterface.Type constant, the metric stays Type.metric.
		if (metricTypeNameTemp == null) {
			metricTypeNameTemp = defaultMetricType;
		}

		MetricInterface.Type metricType = MetricInterface.Type.metric;

		if (metricTypeNameTemp != null) {
			try {
				metricType = MetricInterface.Type
						.valueOf(metricTypeNameTemp);
			} catch (IllegalArgumentException iae) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Invalid MetricType:" + metricTypeNameTemp);
				}
			}

		}
		
		// get measure name for icon
		String measureIconName = metricElement.getAttributeValue(metricIconNameAttr);							
		if (measureIconName == null) {
			measureIconName = defaultMetricIconName;
		}

		// create metric
		Metric metric;
		// Path-based and other groups differ only in the eighth and tenth constructor flags; unit,
		// type, avg aggregation and description are the same.
		if(group.isPathBased()){
			metric = new Metric(unit, metricType, AggrType.avg, false, description, measureClass, true, true, true, true, BaselineTestMethod.NONE);
		} else {
			metric = new Metric(unit, metricType, AggrType.avg, false, description, measureClass, true, false, true, false, BaselineTestMethod.NONE);
		}
		
		metric.setIconName(measureIconName);
		return metric;
	}
	
	

	private void addJmxMeasureTemplate(MetricReference metric, Element mbeanChildElement, Element attributeChildElement) {
		
		// Read domain
		String domain = mbeanChildElement.getAttributeValue(domainAttr);
		// Read key properties
		List<Element> keyPropertyChildElements = mbeanChildElement.getContent(new ElementFilter(keyPropertyTag));
		ArrayList<JmxMeasureConfig.KeyValuePair> keyProperties = new ArrayList<JmxMeasureConfig.KeyValuePair>();
		// track already existing key values
		HashSet<String> uniqueKeys = new HashSet<String>();
		for (Element keyPropertyChildEl : keyPropertyChildElements) {
			String key = keyPropertyChildEl.getAttributeValue(keyAttr);
			String value = keyPropertyChildEl.getAttributeValue(valueAttr);
			
			// read exclude flag
			boolean exclude = false;
			Attribute excludeAttribute = keyPropertyChildEl.getAttribute(excludeAttr);
			if(excludeAttribute != null){
				String excludeVal = excludeAttribute.getValue();
				if(excludeVal != null){
					exclude = Boolean.parseBoolean(excludeVal);
				}
			}
			// make sure that key property is not existing yet
			if(key == null || key.length() == 0 || uniqueKeys.contains(key)){
				continue;
			}
			
			// if the exclude flag is set, ignore value and set to empty string
			if(exclude){
				// An excluded key is stored with an empty value, whatever the XML gives.
				value ="";
			}
			uniqueKeys.add(key);
			keyProperties.add(new JmxMeasureConfig.KeyValuePair(key,value, exclude));
		}
		// Read aggregation type
		String aggregation = attributeChildElement.getAttributeValue(aggregationAttr);			
		// A missing aggregation, or one that names no AggrType constant, stays avg.
		AggrType aggType = AggrType.avg;
		if (aggregation != null) {
			try {
				aggType = AggrType.valueOf(aggregation);
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("Invalid aggregation specification, using average.");
				}
			}
		}
		
		// read attribute name (single value) or path extension (composite value) 
		String attributeName = attributeChildElement.getAttributeValue(attributeNameAttr);
		String pathExpression = attributeChildElement.getAttributeValue(pathExpressionAttr);

		// Create MBean measure configuration template
		JmxMeasureConfig config = new JmxMeasureConfig();
		
		List<Element> tagElements = attributeChildElement.getContent(new ElementFilter(tagTag));
		// Tags missing a key or a value are dropped, and a later tag with the same key overwrites
		// an earlier one. setJmxTags is called whenever at least one tag element exists, even if
		// the map ends up empty.
		if (tagElements != null && !tagElements.isEmpty()) {
			Map<String, String> tagMap = new HashMap<String, String>();
			for (Element tagElem : tagElements) {
				String tagKey = tagElem.getAttributeValue(keyAttr);
				String tagValue = tagElem.getAttributeValue(valueAttr);

				if (tagKey != null && tagValue != null) {
					tagMap.put(tagKey, tagValue);
				}
			}
			config.setJmxTags(tagMap);
		}
		
		config.setDomain(domain);
		
		// Key properties go into the config's own list as new KeyValuePair objects.
		for(JmxMeasureConfig.KeyValuePair keyProperty : keyProperties){
			config.getKeyProperties().add(new JmxMeasureConfig.KeyValuePair(keyProperty.getKey(), keyProperty.getValue(), keyProperty.isExclude()));
		}
		config.setAttributeName(attributeName);
		config.setPathExpression(pathExpression);
		config.setAggregationType(aggType);
		
		JmxMeasure measure = new JmxMeasure(metric, config, null);
		Attribute attrDefaultRate = attributeChildElement.getAttribute(defaultRateAttr);								
		if (attrDefaultRate != null) {
			String rateTmp = attrDefaultRate.getValue();
			// "10sec" is mapped to the name of Rate.purepath before parsing. "none" switches the
			// metric's rate support to none before the isRateSupported check below, overriding
			// what rateSupportFor chose. Any other value must name a Rate constant; otherwise a
			// warning is logged and the measure keeps its default rate.
			if (rateTmp.equals(rate10Sec)) {
				rateTmp = Rate.purepath.toString();
			} else if (rateTmp.equals(rateNone)) {
				measure.getMetric().setRateSupport(RateSupport.none);
			}
			
			// set rate only if rate is supported
			if (measure.isRateSupported()) {
				try {
					Rate rateVal = Rate.valueOf(rateTmp);
					measure.setRate(rateVal);
				} catch (IllegalArgumentException iae) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("Invalid default rate configuration, using system default rate.");
					}
				}
			}
		}

		MeasureReference<JmxMeasure> measureTemplate = new MeasureReference<JmxMeasure>(
				metric.getKeyId(), measure);
		Attribute hideDisplayAggregationAttribute = attributeChildElement.getAttribute(hideDisplayAggregationAttr);
		applyDisplayAggregations(measureTemplate, hideDisplayAggregationAttribute);
		
		// update measure templates in measure factory
		measureTemplate.syncParentKeyId();
		// The template is registered under its metric. This is how addRateMeasureTemplate and
		// getMetricDefaultConfiguration find it later through getMeasureTemplate.
		metricGroupFactory.addMeasureTemplate(metric, measureTemplate);
	}
	// Add the measure template for one pmistatistic element of a pmi module.
	private void addPmiMeasureTemplate(MetricReference metricRef, Element pmiModuleElement,
			Element pmiStatisticsElement) {
		
		List<Element> pmiModuleChildElements = pmiModuleElement.getContent(new ElementFilter(pathElementTag));
		
        ArrayList<PmiMeasureConfig.ModuleName> modulePath = new ArrayList<PmiMeasureConfig.ModuleName>();
        for (Element moduleChildEl : pmiModuleChildElements) {
            // Path elements without a name are skipped, and the rest keep their XML order as the
            // module path.
            String name = moduleChildEl.getAttributeValue(nameAttr);

            // skip path elements without a name
            if (name == null || name.length() == 0)
            {
                continue;
            }
            
            modulePath.add(new PmiMeasureConfig.ModuleName(name));
        }

        String performanceCounter = pmiStatisticsElement.getAttributeValue(performanceCounterAttr);
        String statisticValue = pmiStatisticsElement.getAttributeValue(statisticValueAttr);
        
        // Create PMI measure configuration template
        PmiMeasureConfig config = new PmiMeasureConfig();
        
        List<Element> tagElements = pmiStatisticsElement.getContent(new ElementFilter(tagTag));
        if (tagElements != null && !tagElements.isEmpty()) {
            Map<String, String> tagMap = new HashMap<String, String>();
            for (Element tagElem : tagElements)
            {
                String tagKey = tagElem.getAttributeValue(keyAttr);
                String tagValue = tagElem.getAttributeValue(valueAttr);
                
                if (tagKey != null && tagValue != null)
                {
                    tagMap.put(tagKey, tagValue);
                }
            }
            config.setPmiTags(tagMap);
        }
        
        for (PmiMeasureConfig.ModuleName moduleName : modulePath)
        {
            // Module names are added to the config as new ModuleName objects.
            config.getModulePath().add(new PmiMeasureConfig.ModuleName(moduleName.getName()));
        }
        config.setPerformanceCounter(performanceCounter);
        config.setStatisticValue(statisticValue);
        
        PmiMeasure tempMeasure = new PmiMeasure(metricRef, config, null);
        
        Attribute attrDefaultRate = pmiStatisticsElement.getAttribute(defaultRateAttr);
        if (attrDefaultRate != null)
        {
            String rateTmp = attrDefaultRate.getValue();
            
            // Same default rate rules as for JMX: "10sec" becomes Rate.purepath, "none" disables
            // rate support, and unknown names keep the default rate.
            if (rateTmp.equals(rate10Sec))
            {
                rateTmp = Rate.purepath.toString();
            }
            else if (rateTmp.equals(rateNone))
            {
                tempMeasure.getMetric().setRateSupport(RateSupport.none);
            }
            
            if (tempMeasure.isRateSupported())
            {
                try
                {
                    Rate rateVal = Rate.valueOf(rateTmp);
                    tempMeasure.setRate(rateVal);
                }
                catch (IllegalArgumentException iae)
                {
                    if (logger.isLoggable(Level.WARNING))
                    {
                        logger.warning("Invalid default rate configuration, using system default rate.");
                    }
                }
            }
        }

        
        MeasureReference<PmiMeasure> template = new MeasureReference<PmiMeasure>(metricRef.getKeyId(), tempMeasure);
        Attribute hideDisplayAggregationAttribute = pmiStatisticsElement.getAttribute(hideDisplayAggregationAttr);
        applyDisplayAggregations(template, hideDisplayAggregationAttribute);
        
        // update all measures in measure factory
        template.syncParentKeyId();
        metricGroupFactory.addMeasureTemplate(metricRef, template);
		
	}
	
	// Add the measure template for one perfmon counter element
	private void addPerfMonMeasureTemplate(MetricReference metricRef, Element perfMonChildElement) {

		// PerfMon object, counter and instance are passed on as read, null included.
		String perfObj = perfMonChildElement.getAttributeValue(performanceObjectAttr);
		String perfCounter = perfMonChildElement.getAttributeValue(performanceCounterAttr);
		String instance = perfMonChildElement.getAttributeValue(instanceAttr);
		
		PerfMonMeasureConfig config = new PerfMonMeasureConfig();
		config.setPerformanceCounter(perfCounter);
		config.setPerformanceObject(perfObj);
		config.setInstance(instance);
		PerfMonMeasure measure = new PerfMonMeasure(metricRef, config, null);

		Attribute attrDefaultRate = perfMonChildElement.getAttribute(defaultRateAttr);								
		if (attrDefaultRate != null) {
			String rateTmp = attrDefaultRate.getValue();
			// Same default rate rules as for JMX measures.
			if (rateTmp.equals(rate10Sec)) {
				rateTmp = Rate.purepath.toString();
			} else if (rateTmp.equals(rateNone)) {
				measure.getMetric().setRateSupport(RateSupport.none);
			}
		
			// set rate only if rate is supported
			if (measure.isRateSupported()) {
				try {
					Rate rateVal = Rate.valueOf(rateTmp);
					measure.setRate(rateVal);
				} catch (IllegalArgumentException iae) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("Invalid default rate configuration, using system default rate.");
					}
				}
			}
		}

		MeasureReference<PerfMonMeasure> measureTemplate = new MeasureReference<PerfMonMeasure>(metricRef.getKeyId(), measure);
		Attribute hideDisplayAggregationAttribute = perfMonChildElement.getAttribute(hideDisplayAggregationAttr);
		applyDisplayAggregations(measureTemplate, hideDisplayAggregationAttribute);
		
		// update measure templates in measure factory
		measureTemplate.syncParentKeyId();
		metricGroupFactory.addMeasureTemplate(metricRef, measureTemplate);
	}
	
	
	// Add rate metric derived measure. Here added is one of 3 different types
	private boolean addRateMeasureTemplate(MetricReference rateRef, Element rateMetricElement, MeasureType type, MetricGroupReference group) {
		
		
		MeasureReference divisor = null;
		MeasureReference dividend = null;
		// Operands are optional. With neither a dividend nor a divisor attribute, the rate measure
		// is built without them. When either is present, both must resolve to a metric of this
		// same group and to a measure template already registered in the factory. Otherwise the
		// method returns false, and addRateMetric removes the metric again.
		if(rateMetricElement.getAttributeValue(dividendAttr) != null || rateMetricElement.getAttributeValue(divisorAttr) != null) {
			String dividendAttrStr = rateMetricElement.getAttributeValue(dividendAttr);
			String divisorAttrStr = rateMetricElement.getAttributeValue(divisorAttr);
			MetricReferenceInterface dividendRef = group.get(dividendAttrStr);
			MetricReferenceInterface divisorRef = group.get(divisorAttrStr);
			if(dividendRef == null || divisorRef == null) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning("Could not resolve dividend or divisor metric of rate metric " + rateRef + ". Metric will be skipped.");
				}
				return false;
			}
			divisor = metricGroupFactory.getMeasureTemplate(divisorRef);
			dividend = metricGroupFactory.getMeasureTemplate(dividendRef);
			if(divisor == null || dividend == null) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.warning("Could not resolve dividend or divisor measure template of rate metric " + rateRef + ". Metric will be skipped.");
				}
				return false;
			}
		}
		AbstractRateMeasure rateMeasure = null;
		if(MeasureType.JmxMeasure.equals(type)) {
			JmxRateMeasure jmxRateMeasure = new JmxRateMeasure(rateRef);
			rateMeasure = jmxRateMeasure;
			if(dividend != null && divisor != null) {
				// Both operand templates must carry the config class that matches the rate's
				// source type, so a JMX rate never divides PMI or PerfMon measures.
				if(!( ((CoreMeasureInterface)dividend.getDataObjectReadOnly()).getConfig() instanceof JmxMeasureConfig) || 
				   !( ((CoreMeasureInterface)divisor.getDataObjectReadOnly()).getConfig() instanceof JmxMeasureConfig)) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Inconsistent types of dividend or divisor measure template of rate metric " + rateRef + ". Metric will be skipped.");
					}
					return false;
				}
				// The JMX rate is given clone() results of the operand templates, while the PMI
				// and PerfMon branches below hand over the factory's template references
				// themselves.
				MeasureReference<JmxMeasure> wildcardDividend = dividend.clone();
				jmxRateMeasure.setDividend(wildcardDividend);
				MeasureReference<JmxMeasure> wildcardDivisor = divisor.clone();
				jmxRateMeasure.setDivisor(wildcardDivisor);
			}
		} else if(MeasureType.PmiMeasure.equals(type)) {
			PmiRateMeasure pmiRateMeasure = new PmiRateMeasure(rateRef);
			rateMeasure = pmiRateMeasure;
			if(dividend != null && divisor != null) {
				if(!( ((CoreMeasureInterface)dividend.getDataObjectReadOnly()).getConfig() instanceof PmiMeasureConfig) || 
				   !( ((CoreMeasureInterface)divisor.getDataObjectReadOnly()).getConfig() instanceof PmiMeasureConfig)) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Inconsistent types of dividend or divisor measure template of rate metric " + rateRef + ". Metric will be skipped.");
					}
					return false;
				}
				MeasureReference<PmiMeasure> wildcardDividend = dividend;
				pmiRateMeasure.setDividend(wildcardDividend);
				MeasureReference<PmiMeasure> wildcardDivisor = divisor;
				pmiRateMeasure.setDivisor(wildcardDivisor);
			}
		} else if(MeasureType.PerfMonMeasure.equals(type)) {
			PerfMonRateMeasure perfMonRateMeasure = new PerfMonRateMeasure(rateRef);
			rateMeasure = perfMonRateMeasure;
			if(dividend != null && divisor != null) {
				if(!( ((CoreMeasureInterface)dividend.getDataObjectReadOnly()).getConfig() instanceof PerfMonMeasureConfig) || 
				   !( ((CoreMeasureInterface)divisor.getDataObjectReadOnly()).getConfig() instanceof PerfMonMeasureConfig)) {
					if(logger.isLoggable(Level.WARNING)) {
						logger.warning("Inconsistent types of dividend or divisor measure template of rate metric " + rateRef + ". Metric will be skipped.");
					}
					return false;
				}
				MeasureReference<PerfMonMeasure> wildcardDividend = dividend;
				perfMonRateMeasure.setDividend(wildcardDividend);
				MeasureReference<PerfMonMeasure> wildcardDivisor = divisor;
				perfMonRateMeasure.setDivisor(wildcardDivisor);
			}
		}
		
		if(rateMeasure == null){
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid source rate " + (rateRef) + "for metric " + rateRef + ". Metric will be skipped.");
			}
			return false;
		}

		Attribute attrDefaultRate = rateMetricElement.getAttribute(defaultRateAttr);								
		if (attrDefaultRate != null) {
			String rateTmp = attrDefaultRate.getValue();
			// Same default rate rules, applied to the rate measure itself rather than to its
			// operands.
			if (rateTmp.equals(rate10Sec)) {
				rateTmp = Rate.purepath.toString();
			} else if (rateTmp.equals(rateNone)) {
				rateMeasure.getMetric().setRateSupport(RateSupport.none);
			}
		
			// set rate only if rate is supported
			if (rateMeasure.isRateSupported()) {
				try {
					Rate rateVal = Rate.valueOf(rateTmp);
					rateMeasure.setRate(rateVal);
				} catch (IllegalArgumentException iae) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("Invalid default rate configuration, using system default rate.");
					}
				}
			}
		}

		MeasureReference measureTemplate = new MeasureReference(rateRef.getKeyId(), rateMeasure);
		Attribute hideDisplayAggregationAttribute = rateMetricElement.getAttribute(hideDisplayAggregationAttr);
		applyDisplayAggregations(measureTemplate, hideDisplayAggregationAttribute);
		
		// update measure templates in measure factory
		measureTemplate.syncParentKeyId();
		metricGroupFactory.addMeasureTemplate(rateRef, measureTemplate);
		return true;
	}

	private void addMonitorMeasureTemplate(MetricReference metricRef, Element metricElement)
	{
		
		MonitorMeasureConfig config = new MonitorMeasureConfig();
		// The monitor config is keyed by the metric reference key, the value of the metric's name
		// attribute.
		config.setMetricName(metricRef.getKeyId());
		
		Rate defaultRate = null;
		if(metricElement != null){
			List<Element> propertyElements = metricElement.getContent(new ElementFilter(propertyTag));
			for (Element propertyElement : propertyElements) {
				String key = propertyElement.getAttributeValue(keyAttr);
				String value = propertyElement.getAttributeValue(valueAttr);
				// read optional flag
				boolean optional = false;
				Attribute optionalAttr = propertyElement.getAttribute("optional");
				if(optionalAttr != null){
					optional = Boolean.parseBoolean(optionalAttr.getValue());
				}
				
				// skip properties without a key
				if(key == null || key.length() == 0){
					continue;
				}
				
				if(value == null){
					value="";
				}
				// add properties to measure temlate config
				config.getConfigurationItems().add(new MonitorMeasureConfig.ConfigurationItem(key,value, optional));
			}
			
			// parse default rate
			Attribute attrDefaultRate = metricElement.getAttribute(defaultRateAttr);								
			if (attrDefaultRate != null) {
				String rateTmp = attrDefaultRate.getValue();
				// Same default rate rules, except that support is read straight from the metric.
				// The parsed rate is applied only once the MonitorMeasure exists.
				if (rateTmp.equals(rate10Sec)) {
					rateTmp = Rate.purepath.toString();
				} else if (rateTmp.equals(rateNone)) {
					metricRef.getDataObjectReadOnly().setRateSupport(RateSupport.none);
				}
			
				// set rate only if rate is supported
				if (!metricRef.getDataObjectReadOnly().getRateSupport().equals(RateSupport.none)) {
					try {
						defaultRate = Rate.valueOf(rateTmp);;
					} catch (IllegalArgumentException iae) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.warning("Invalid default rate configuration, using system default rate.");
						}
					}
				}
			}
			
		}
		
		MonitorMeasure measure = new MonitorMeasure(metricRef, config);
		// Without a usable defaultrate attribute, the measure keeps its own default rate.
		if(defaultRate != null){
			measure.setRate(defaultRate);
		}

		MeasureReference<MonitorMeasure> measureTemplate = new MeasureReference<MonitorMeasure>(metricRef.getKeyId(), measure);
		if(metricElement != null){
			Attribute hideDisplayAggregationAttribute = metricElement.getAttribute(hideDisplayAggregationAttr);
			applyDisplayAggregations(measureTemplate, hideDisplayAggregationAttribute);
		}
		// update measure templates in measure factory
		measureTemplate.syncParentKeyId();
		metricGroupFactory.addMeasureTemplate(metricRef, measureTemplate);
		
		
	}
	
	// =========================
	// HELPER METHODS
	// =========================
	
	
	/**
	 * Overrides the displayAggregations setting of a metric,
	 * if the measure is derived from the metric.
	 * 
	 * @param measureReference the measure to derive the metric from
	 * @param disabledAggregationsAttr the attribute from the plugin XML holding the flags
	 */
	private void applyDisplayAggregations(
			MeasureReference<?> measureReference,
			Attribute disabledAggregationsAttr) {
		// A missing measure, metric, attribute or attribute value leaves the display aggregations
		// as they are.
		if(measureReference == null || measureReference.getMeasure() == null 
				|| measureReference.getMeasure().getMetric() == null || disabledAggregationsAttr == null
				|| disabledAggregationsAttr.getValue() == null) {
			return;
		}

		// parse the flags string (space-separated values)
		String[] aggregationValues = disabledAggregationsAttr.getValue().split(space);
		// A value made only of spaces splits into no tokens and returns here. The current display
		// aggregations are left untouched rather than all five being enabled.
		if(aggregationValues == null || aggregationValues.length == 0) {
			return;
		}

		// iterate over the values and set the flags
		int disabledAggregations = 0;
		// Each recognized token sets one hidden-aggregation bit: avg 1, max 2, min 4, sum 8, count
		// 0x10. Unknown tokens are ignored, and so are the empty tokens that doubled spaces
		// produce. The mask is then inverted within the low five bits, so it holds the
		// aggregations that stay visible. Example: "sum count" gives 0x18, and 0x1f & ~0x18 =
		// 0x07, so avg, max and min are shown. A value with no recognized token gives 0x1f, and
		// all five are shown.
		for(String aggrVal : aggregationValues) {
			if(sumAggr.equals(aggrVal)) {
				disabledAggregations |= 8;
			} else if(avgAggr.equals(aggrVal)) {
				disabledAggregations |= 1;
			} else if(countAggr.equals(aggrVal)) {
				disabledAggregations |= 0x10;
			} else if(minAggr.equals(aggrVal)) {
				disabledAggregations |= 4;
			} else if(maxAggr.equals(aggrVal)) {
				disabledAggregations |= 2;
			}
		}

		// convert flags to bits matching exactly the aggregations to be displayed
		disabledAggregations = 0x1f & ((~disabledAggregations));
		// set new flags
		measureReference.getMeasure().setDisplayAggregations(disabledAggregations);
		// The measure and its metric get the same mask, so the metric-level setting also follows
		// the plugin XML.
		measureReference.getMeasure().getMetric().setDisplayAggregations(disabledAggregations);
	}

	
	public void addPluginMetricGroupSetChangedListener(
			@Nonnull PluginMetricGroupSetChangedListener listener) {
		if(listener == null) {
			return;
		}
		// Listeners are held through weak references. A listener that nothing else references
		// stops receiving events once it is collected.
		metricGroupListeners.add(new WeakReference<PluginMetricGroupSetChangedListener>(listener));
		// The new listener is replayed all agent groups and active monitor groups, but no inactive
		// ones.
		notifyListenerOfExisting(listener);
	}

	private void notifyListenerOfExisting(
			PluginMetricGroupSetChangedListener listener) {
		Collection<MetricGroupReference> mgRefs = new ArrayList<MetricGroupReference>();
		// Both maps are copied under the lock, and the callbacks run on the copy after the lock is
		// released.
		synchronized(lock) {
			mgRefs.addAll(agentMetricGroups.values());
			mgRefs.addAll(activeMetricGroups.values());
		}
		for(MetricGroupReference mg : mgRefs) {
			listener.metricGroupAdded(mg);
		}
	}

	/**
	 * Notify listeners of added metric group.
	 * @param reference new metric group.
	 */
	private void notifyGroupAdded(MetricGroupReference reference) {
		for(Iterator<WeakReference<PluginMetricGroupSetChangedListener>> it = metricGroupListeners.iterator(); it.hasNext();){
			// A collected listener yields null here and gets no callback.
			PluginMetricGroupSetChangedListener listener = nextListener(it);
			if(listener != null) {
				listener.metricGroupAdded(reference);
			}
		}
	}

	/**
	 * Notify listeners of removed metric group.
	 * @param reference removed metric group.
	 */
	private void notifyGroupRemoved(MetricGroupReference reference) {
		for(Iterator<WeakReference<PluginMetricGroupSetChangedListener>> it = metricGroupListeners.iterator(); it.hasNext();){
			PluginMetricGroupSetChangedListener listener = nextListener(it);
			if(listener != null) {
				listener.metricGroupRemoved(reference);
			}
		}
	}

	/**
	 * Helper method to get next valid listener from list of weak references.
	 * @param it iterator
	 * @return next valid listener from underlying iterator.
	 */
	private PluginMetricGroupSetChangedListener nextListener(
			Iterator<WeakReference<PluginMetricGroupSetChangedListener>> it) {
		WeakReference<PluginMetricGroupSetChangedListener> ref = it.next();
		PluginMetricGroupSetChangedListener listener = ref.get();
		if(listener == null){
			metricGroupListeners.remove(ref);
		}
		return listener;
	}

	
	
	public MeasureReference<?> getMetricDefaultConfiguration(MetricReferenceInterface measure) {
		// Returns the template that one of the add...MeasureTemplate methods registered for this
		// metric.
		return metricGroupFactory.getMeasureTemplate(measure);
	}

	
	/**
	 * Adds all metric groups that depend on the passed plugin role remove
	 * them from the inactiveMetricGroups set and place in the
	 * activeMetricGroups.
	 * 
	 * Notifies all MetricGroupListeners about new groups.
	 * 
	 * @param key
	 *            The key of the plugin role.
	 * @param pluginRole
	 *            The newly detected or updated plugin role.
	 * @param isNew
	 *            true if this is a newly detected plugin role.
	 */
	public void pluginRoleAdded(String key, PluginRole pluginRole, boolean isNew) {
		// only roles with type flag 2 are relevant here
		if ((pluginRole.getType() & 2) == 0) {
			// This is reached for role types with bit 2 clear, for example 1, 4 or 5. Types such
			// as 2, 3 or 6 go on.
			return;
		}

		// find try to activate all inactive metric groups depending on this role
		Map<String, MetricGroupReference> activate = new HashMap<String, MetricGroupReference>();
		// Only matching groups are collected under the lock. The move and the listener calls
		// happen in activateGroups, so listener code never runs while the lock is held.
		synchronized (lock) {
			for(Map.Entry<String, MetricGroupReference> entry : inactiveMetricGroups.entrySet()) {
				String mgId = entry.getKey();
				MetricGroupReference mg = entry.getValue();
				MetricGroup metricGroupTemplate = mg.getDataObjectReadOnly();
				// skip groups without a metric group template
				if(metricGroupTemplate == null ) {
					continue;
				}
				// check if metric group depends on included server
				if( mg.getMonitorPluginId().equals(pluginRole.getKey())) {
					activate.put(mgId, mg);
				}
			}
			
		}

		activateGroups(activate);

	}

	
	/**
	 * Moves all metric groups that depend on the passed plugin role from the
	 * active set to the inactive set.
	 * 
	 * Notifies all MetricGroupListeners about the changes.
	 * 
	 * @param key
	 *            The key of the plugin role.
	 * @param pluginRole
	 *            The removed plugin role.
	 * @param lastOfSameType true if this is last role of this kind.
	 */
	public void pluginRoleRemoved(String key, PluginRole pluginRole, boolean lastOfSameType) {
		// only roles with type flag 2 are relevant here
		if ((pluginRole.getType() & 2) == 0) {
			// Same filter as in pluginRoleAdded: a type with bit 2 clear, for example 5, changes
			// nothing.
			return;
		}
		
		// find all active metric groups, copy them for physical removal and
		// notification and remove them all
		Map<String, MetricGroupReference> deactivatedGroups = new HashMap<String, MetricGroupReference>();
		synchronized (lock) {

			for(Map.Entry<String, MetricGroupReference> entry : activeMetricGroups.entrySet()) {
				String mgId = entry.getKey();
				MetricGroupReference mg = entry.getValue();
				MetricGroup metricGroupTemplate = mg.getDataObjectReadOnly();
				// skip groups without a metric group template
				if(metricGroupTemplate == null ) {
					continue;
				}
				// check if metric group depends on included server
				if( mg.getMonitorPluginId().equals(pluginRole.getKey())) {
					deactivatedGroups.put(mgId, mg);
				}
			}

            // Groups are moved in a second pass over the collected copy. Removing from
            // activeMetricGroups while iterating its entry set would fail with
            // ConcurrentModificationException.
            for(Map.Entry<String, MetricGroupReference> deactivateMetricGroup : deactivatedGroups.entrySet()) {
                String mgId = deactivateMetricGroup.getKey();
                // Remove them from the active set
                activeMetricGroups.remove(mgId);
                // Add them to the inactive set
                MetricGroupReference removedGroup = deactivateMetricGroup.getValue();
                inactiveMetricGroups.put(mgId, removedGroup);
                if(logger.isLoggable(logLevel)) {
                    logger.log(logLevel, "Deactivated monitor group (via pluginrole): " + mgId + " now active: " + activeMetricGroups.size() + " inactive: " + inactiveMetricGroups.size());
                }
            }
		}	
		// notify all listeners
		for (MetricGroupReference mg : deactivatedGroups.values()) {
			// Listeners are told only after the lock has been released.
			notifyGroupRemoved(mg);
		}		
	}

	
	/**
	 * Creates a MetricGroup for the corresponding plugin. If the group is
	 * activated immediately because its dependencies are met, it will be added
	 * to the active metric groups and the MetricGroupListeners will be notified.
	 * 
	 * Otherwise the MetricGroup will be considered inactive and added to the
	 * inactive metric groups.
	 * 
	 * @param pluginTypeConfig
	 *            The corresponding typeConfig.
	 * @param pluginData
	 *            The corresponding data Element.
	 * @param lastOfItsKind true if it was the last plugin of this kind.
	 */
	public void monitorMetricGroupAdded(PluginTypeConfig pluginTypeConfig, Element pluginData, boolean lastOfItsKind) {
		// Create the metric group and add to active metric group if dependencies are met		
		MetricGroupReference mgRef = createMonitorMetricGroup(pluginTypeConfig, pluginData);
		if (mgRef == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Plugin " + pluginTypeConfig.getKey()
						+ " contained invalid MetricGroup configuration.");
			}
			return;
		}
		
		// check if a valid metric group reference was created by calling getDataObjectReadOnly. 
		// should fail if reference could not be instantiated
		MetricGroup mg = mgRef.getDataObjectReadOnly();
		// A group whose data object cannot be read is dropped silently and enters neither map.
		if (mg == null) {
			return;
		}

		boolean active = false;
		// check if monitor group is active
		Collection<KeyValuePair> onCfgAdded = pluginRepository.getPluginConfigsByType(2);
		synchronized (lock) {
			for(KeyValuePair ptcKVP : onCfgAdded) {
				PluginTypeConfig serverPlugin = (PluginTypeConfig)ptcKVP.getKey();
				// check if any server plugin active at this point needs the group, consider group active
				for(PluginRole role : serverPlugin.getPluginRoles()) {
					if ( role.getKey().equals(mgRef.getMonitorPluginId())) {
						active = true;
						// Several matching roles store the same key again, so the group is held
						// once. The key is the plugin type config key, not the group name;
						// deactivateGroup and the role callbacks use that same key.
						activeMetricGroups.put(pluginTypeConfig.getKey(), mgRef);
						if(logger.isLoggable(logLevel)) {
							logger.log(logLevel, "Adding monitor metric group name " + mgRef.getKeyId() + " for monitorPlugin "+ mgRef.getMonitorPluginId() + " to active metric groups. (currently "+activeMetricGroups.size() + " active)");
						}
					}
				}
			}
		
			// If none of the active server plugins needs this group, put into inactive set
			if (!active) {
				// Add metric group to inactive set.
				inactiveMetricGroups.put(pluginTypeConfig.getKey(), mgRef);
				if(logger.isLoggable(logLevel)) {
					logger.log(logLevel, "Adding monitor metric group name " + mgRef.getKeyId() + " for monitorPlugin "+ mgRef.getMonitorPluginId() + " to NOT active metric groups. (currently "+inactiveMetricGroups.size() + " inactive.");
				}
			}
		}
		// Notify listeners
		if(active) {
			// Only an active group is announced here. An inactive one is announced later, when
			// activateGroups moves it.
			notifyGroupAdded(mgRef);
		}
	}

	/**
	 * Moves the metric group from the active set to the inactive set and
	 * notifies all listeners about the change.
	 * 
	 * @param pluginTypeConfig
	 *            The corresponding typeConfig.
	 * @param pluginData
	 *            The corresponding data Element.
	 * @param lastOfItsKind true if it was the last plugin of this kind.
	 */
	public void monitorMetricGroupRemoved(PluginTypeConfig pluginTypeConfig, Element pluginData, boolean lastOfItsKind) {
		
		// Call deactivateGroup on removed plugin
		deactivateGroup(pluginTypeConfig);
	}

	
	public void agentMetricGroupAdded(PluginTypeConfig pluginTypeConfig, Element pluginData, boolean lastOfItsKind) {
		// Create the agent metric group and register it
		MetricGroupReference mgRef = createAgentMetricGroup(pluginTypeConfig, pluginData);
		if (mgRef == null) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Plugin " + pluginTypeConfig.getKey()
						+ " contained invalid MetricGroup configuration.");
			}
			return;
		}
		synchronized(lock) {
			// Agent groups have no activation step; they are stored and announced at once. Adding
			// the same key again replaces the stored group without a removal event.
			agentMetricGroups.put(pluginTypeConfig.getKey(), mgRef);
		}
		notifyGroupAdded(mgRef);
	}

	public void agentMetricGroupRemoved(PluginTypeConfig pluginTypeConfig, Element pluginData, boolean lastOfItsKind) {
		MetricGroupReference removedGroup;
		synchronized(lock) {
			// Remove it from the agent groups
			removedGroup = agentMetricGroups.remove(pluginTypeConfig.getKey());
		}
		// An unknown key removes nothing and notifies no one.
		if(removedGroup != null) {
			notifyGroupRemoved(removedGroup);
		}
	}

	
	/**
	 * Checks if the metricGroup depends on the new plugin config.
	 * If this is the case, move the group to the active set and notify
	 * all listeners about the change.
	 * 
	 * This does not affect the measure factory (neither measure templates,
	 * nor available measures).
	 * 
	 * @param newPluginTypeConfig
	 *            The new plugin config to check against the inactive set.
	 * @param lastOfItsKind true if it was the last plugin of this kind.
	 */
	public void pluginConfigAdded(PluginTypeConfig newPluginTypeConfig, boolean lastOfItsKind) {
		// find all inactive metric groups for which the plugin is required and activate them
		Map<String, MetricGroupReference> activate = new HashMap<String, MetricGroupReference>();
		synchronized (lock) {
			for(Map.Entry<String, MetricGroupReference> entry : inactiveMetricGroups.entrySet()) {
				String mgId = entry.getKey();
				MetricGroupReference mg = entry.getValue();
				MetricGroup metricGroupTemplate = mg.getDataObjectReadOnly();
				
				// skip groups without a metric group template
				if(metricGroupTemplate == null) {
					continue;
				}

				// check if the plugin role required by the metric group is available
				String requiredRole = mg.getMonitorPluginId();
				
				// Each inactive group is checked against the roles the repository reports, not
				// against newPluginTypeConfig. Any inactive group whose role is available gets
				// activated, whatever config was just added.
				boolean actMon = pluginRepository.getPluginRole(requiredRole, true) != null;
				if (!actMon) {
					continue;
				}
				activate.put(mgId, mg);
			}
			if(logger.isLoggable(logLevel)) {
				logger.log(logLevel, "activating "+activate.size() + " groups, active "+ activeMetricGroups.size() + " inactive: "+inactiveMetricGroups.size());
			}
		}

		activateGroups(activate);
		
	}

	/**
	 * Move activated groups to active set and notify listeners.
	 * 
	 * @param activate groups to activate.
	 */
	private void activateGroups(Map<String, MetricGroupReference> activate) {
		Collection<MetricGroupReference> activated = new ArrayList<MetricGroupReference>();
		synchronized (lock) {
			// Move activated groups to active set and remember them for notification
			for(Map.Entry<String, MetricGroupReference> entry : activate.entrySet()) {
				String mgId = entry.getKey();
				// Remove them from the inactive set
				inactiveMetricGroups.remove(mgId);
				MetricGroupReference mg = entry.getValue();
				// Add them to the active set
				activeMetricGroups.put(mgId, mg);
				activated.add(mg);
				if(logger.isLoggable(logLevel)) {
					logger.log(logLevel, "Activated monitor group: " + mgId + " now active: " + activeMetricGroups.size() + " inactive: " + inactiveMetricGroups.size());
				}
			}
		}
		// Notify listeners
		for(MetricGroupReference mg : activated) {
			notifyGroupAdded(mg);
		}
	}


	
	/**
	 * If the groups depend on the removed plugin config, move these groups to
	 * the inactive set and notify the listeners about that.
	 * 
	 * This does not affect the measure factory (neither measure templates, nor
	 * available measures).
	 * 
	 * @param oldPluginTypeConfig
	 *            The old plugin configuration to check against the active set.
	 * @param lastOfItsKind true if it was the last plugin of this kind.
	 */
	public void pluginConfigRemoved(PluginTypeConfig oldPluginTypeConfig, boolean lastOfItsKind) {
		
		
		deactivateGroup(oldPluginTypeConfig);
	}

	private void deactivateGroup(PluginTypeConfig oldPluginTypeConfig) {
		MetricGroupReference deactivate = null;
		synchronized(lock){
			// remove removed metric group and move to inactive set
			deactivate = activeMetricGroups.remove(oldPluginTypeConfig.getKey());
			if(deactivate != null){
				if(logger.isLoggable(logLevel)) {
					logger.log(logLevel, "Deactivated monitor group (via typeconfig): " + oldPluginTypeConfig.getKey() + " now active: " + activeMetricGroups.size() + " inactive: " + inactiveMetricGroups.size());
				}
				// Deactivated groups are kept in the inactive map rather than dropped, so the role
				// or config callbacks can reactivate them without parsing again. A key that is not
				// in the active map, such as an agent group or an already inactive group, changes
				// nothing and notifies no one.
				inactiveMetricGroups.put(oldPluginTypeConfig.getKey(), deactivate);
			}
		}
		if(deactivate != null) {
			notifyGroupRemoved(deactivate);
		}
	}

	public void migratorAdded(Set<MigratiorExtension> migrators, boolean isNew) {
		// do nothing here.
	}

	
	public void intializationPhaseFinished() {
		// do nothing here. 
	}
	
	
	/**
	 * Access the active metric group map.
	 * @return internal map. 
	 */
	Map<String, MetricGroupReference> getActiveMetricGroups() {
		synchronized(lock) {
			// Returns the live internal map, not a copy, so the caller sees later moves between
			// the sets.
			return activeMetricGroups;
		}
	}

	/**
	 * Access the inactive metric group map.
	 * @return internal map. 
	 */
	Map<String, MetricGroupReference> getInactiveMetricGroups() {
		synchronized(lock) {
			// Returns the live internal map, not a copy.
			return inactiveMetricGroups;
		}
	}
	
	
}
