/*
 * Reads and writes the infrastructure configuration as an XML document whose root element is
 * "dynatrace". deserializeConfigFile loads the file, hands each optional section (hostgroups,
 * sites, labels, hosts, alerts, exclusions) to its own parse method, and wraps the resulting
 * collections in an InfrastructureDataContainer. serializeConfigFile goes the other way: one
 * ToElement method per section builds a child of a fresh root, and the tree is written with the
 * latest version string. Host groups and hosts share the threshold and process-config parsers and
 * writers, and the document version is passed down so CPU load values can be migrated. The
 * volatile valid flag is the only state kept between calls: deserializeConfigFile sets it and
 * isConfigValid reads it.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.util.modern.JDomHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.osgi.framework.Version;

/*
 * The Class InfrastructureSerializer.
 * This class is responsible for reading and writing of the xml-file.
 * This directionality is realized in the methods "deserializeConfigFile" and "serializeConfigFile".
 */
public class InfrastructureSerializer {

	/**
	 * One logger per class; read and write failures are logged at WARNING and are never rethrown
	 * to the caller.
	 */
	private final static Logger logger = Logger.getLogger(InfrastructureSerializer.class.getName());

	/**
	 * Result of the most recent deserializeConfigFile call. It starts as true, so isConfigValid
	 * reports true before any file has been read. It is volatile, so a value set by the thread
	 * that loads the file is visible to another thread that later calls isConfigValid.
	 */
	private volatile boolean valid = true;

	/*
	 * Method of deserialization inside the class InfrastructureSerializer.
	 * Main method for creation of an InfrastructureDataContainer data structure with the relevant data collected from the config xml file.
	 */
	public InfrastructureData deserializeConfigFile(File configFile) {

		// Each collection starts as an immutable empty list and is replaced only after its parse
		// method has returned. A section that is missing, or whose parsing throws, therefore comes
		// out empty.
		Collection<InfrastructureHost> hosts;
		Collection<InfrastructureHostGroup> hostGroups;
		Collection<InfrastructureSite> sites;
		Collection<InfrastructureAlert> alerts;
		Collection<InfrastructureExclusion> exclusions;
		Collection<HostLabel> labels;

		hosts = Collections.emptyList();
		hostGroups = Collections.emptyList();
		sites = Collections.emptyList();
		alerts = Collections.emptyList();
		exclusions = Collections.emptyList();
		labels = Collections.emptyList();

		// When the path is not an existing regular file, an empty "dynatrace" document is written
		// there so the next read finds a file. The flag is still set to false, and an empty
		// container is returned without any parsing. If the path is a directory, the
		// FileOutputStream constructor throws and only the warning is logged.
		if(!configFile.isFile()) {
			valid = false;

			Element root = new Element("dynatrace");
			try (OutputStream out = new FileOutputStream(configFile)) {
				JDomHelper.storeDocument(out, root, XMLConfig.VERSION_LATEST_STRING, null);
			}
			catch (IOException e) {
				logger.log(Level.WARNING, "Can't read " + configFile.getName() + " file.", e);
			}
			return new InfrastructureDataContainer();
		}

		/*
		 * Checking the availability of the xml-elements and creating the data types with all necessary information.
		 */
		try (InputStream in = new FileInputStream(configFile)) {
			// The stream is read into a tree, with "dynatrace" given as the expected root name and
			// the latest version string as the only listed version. The returned element is the
			// root that all later getChild calls search.
			Element element = JDomHelper.loadDocument(in, "dynatrace", new String[] {XMLConfig.VERSION_LATEST_STRING}, null, false);
			// The version stored in the file is passed to the host-group and host parsers, which
			// pass it on to parseThresholds, where it feeds the CPU load migration.
			String version = JDomHelper.getVersion(element);

			// Host groups and labels take every child element whatever its tag. Sites, hosts,
			// alerts and exclusions take only children with the matching tag name, so stray
			// elements in those sections are ignored.
			if(element.getChild("hostgroups") != null) {
				hostGroups = parseHostGroups(element.getChild("hostgroups").getChildren(), version);
			}
			if(element.getChild("sites") != null) {
				sites = parseSites(element.getChild("sites").getChildren("site"));
			}
			if(element.getChild("labels") != null) {
				labels = parseLabels(element.getChild("labels").getChildren());
			}
			if(element.getChild("hosts") != null) {
				hosts = parseHosts(element.getChild("hosts").getChildren("host"), version);
			}
			if(element.getChild("alerts") != null) {
				alerts = parseAlerts(element.getChild("alerts").getChildren("alert"));
			}
			if(element.getChild("exclusions") != null) {
				exclusions = parseExclusions(element.getChild("exclusions").getChildren("exclusion"));
			}
			// The flag becomes true only after every present section has parsed without an
			// exception.
			valid = true;
		}
		catch (JDOMException | IOException | NullPointerException e) {
			valid = false;
			logger.log(Level.WARNING, "File " + configFile.getName() + " not valid.", e);
		}

		// The argument order is host groups, hosts, sites, labels, alerts, exclusions. It differs
		// from the order in which the sections were parsed.
		return new InfrastructureDataContainer(hostGroups, hosts, sites, labels, alerts, exclusions);
	}

	/**
	 * Builds one InfrastructureHostGroup per child element. Parsing stops at the first malformed
	 * group because any exception propagates to deserializeConfigFile.
	 */
	private Collection<InfrastructureHostGroup> parseHostGroups(Collection<Element> hostGroupsElement, String version) throws DataConversionException {
		Collection<InfrastructureHostGroup> hostGroups;
		hostGroups = new ArrayList<>();
		for(Element hostGroupElement : hostGroupsElement) {
			String id, hostGroupName, description;
			boolean usePattern, isDefault;
			long timeout, priority;
			int minHosts, maxHosts;
			boolean hostAvailability;

			id = hostGroupElement.getAttributeValue("id");
			hostGroupName = hostGroupElement.getAttributeValue("name");
			description = hostGroupElement.getAttributeValue("description");
			// usepattern and isdefault are required; if either is missing, getAttribute returns
			// null and the call throws a NullPointerException.
			usePattern = hostGroupElement.getAttribute("usepattern").getBooleanValue();
			isDefault = hostGroupElement.getAttribute("isdefault").getBooleanValue();

			// The remaining numeric and boolean attributes are optional. The defaults are
			// DEFAULTTIMEOUT for timeout, -1 for priority, 0 for minhosts and maxhosts, and false
			// for hostavailability.
			timeout = hostGroupElement.getAttribute("timeout") != null ?
					hostGroupElement.getAttribute("timeout").getLongValue() : InfrastructureConstants.DEFAULTTIMEOUT;
			priority = hostGroupElement.getAttribute("priority") != null ?
					hostGroupElement.getAttribute("priority").getLongValue() : -1;
			minHosts = hostGroupElement.getAttribute("minhosts") != null ?
					hostGroupElement.getAttribute("minhosts").getIntValue() : 0;
			maxHosts = hostGroupElement.getAttribute("maxhosts") != null ?
					hostGroupElement.getAttribute("maxhosts").getIntValue() : 0;
			hostAvailability = hostGroupElement.getAttribute("hostavailability") != null ?
					hostGroupElement.getAttribute("hostavailability").getBooleanValue() : false;

			List<InfrastructurePattern> patterns;
			patterns = new ArrayList<>();

			// The patterns child is required: without it, getChildren throws a
			// NullPointerException.
			Element patternsElement = hostGroupElement.getChild("patterns");
			for(Element patternElement : patternsElement.getChildren()) {
				String patternId, text, patternDescription;
				PatternType patternType;

				patternId = patternElement.getAttributeValue("id");
				text = patternElement.getAttributeValue("text");
				// The pattern type comes from the element's tag name, not from an attribute. This
				// matches hostGroupsToElement, which writes each pattern under its type's tag
				// name.
				patternType = InfrastructureHelper.getPatternType(patternElement.getName());
				patternDescription = patternElement.getAttributeValue("description");
				patterns.add(new InfrastructurePattern(patternId, patternType, text, patternDescription));
			}

			/*
			 * Creation of a Map of thresholds inside the collection of "hostgroups". 
			 */
			Map<ThresholdType, BaseThreshold> thresholds;
			// A group without a thresholds or processconfigs child gets an empty map, because both
			// parsers return early on null.
			thresholds = parseThresholds(hostGroupElement.getChild("thresholds"), version);

			/*
			 * Creation of a Map of Process Configs inside the collection of "hostgroups". 
			 */
			Map<String, ProcessConfig> processConfigs;
			processConfigs = parseProcessConfigs(hostGroupElement.getChild("processconfigs"));

			hostGroups.add(new InfrastructureHostGroup(id, hostGroupName, description, patterns, thresholds, isDefault, usePattern, timeout, priority, processConfigs, minHosts, maxHosts, hostAvailability));
		}
		return hostGroups;
	}

	/**
	 * Each site keeps its description as element text rather than as an attribute, matching
	 * sitesToElement. getValue returns the text content of the element and all its descendants.
	 */
	private Collection<InfrastructureSite> parseSites(Collection<Element> sitesElement) {
		Collection<InfrastructureSite> sites;
		sites = new ArrayList<>();
		for(Element siteElement : sitesElement) {
			String id, name, description;
			boolean isDefault;

			id = siteElement.getAttributeValue("id");
			name = siteElement.getAttributeValue("name");

			description = siteElement.getValue();
			// Every site read from the file is marked non-default. sitesToElement skips default
			// sites, so default sites are never stored in the file.
			isDefault = false;

			sites.add(new InfrastructureSite(id, name, description, isDefault));
		}
		return sites;
	}

	/**
	 * Same text-based layout and isDefault handling as parseSites, but the objects are built as
	 * InfrastructureLabel and returned as HostLabel.
	 */
	private Collection<HostLabel> parseLabels(Collection<Element> labelsElement) {
		Collection<HostLabel> labels;
		labels = new ArrayList<>();
		for(Element labelElement : labelsElement) {
			String id, name, description;
			boolean isDefault;

			id = labelElement.getAttributeValue("id");
			name = labelElement.getAttributeValue("name");

			description = labelElement.getValue();
			isDefault = false;

			labels.add(new InfrastructureLabel(id, name, description, isDefault));
		}
		return labels;
	}

	/**
	 * All attributes are read as strings. The handling, operating system and exclusion type
	 * strings are turned into enum values through each type's resolveName; exclusionsToElement
	 * writes the matching getTagName values.
	 */
	private Collection<InfrastructureExclusion> parseExclusions(Collection<Element> exclusionsElement) {
		Collection<InfrastructureExclusion> exclusions;
		exclusions = new ArrayList<>();
		for(Element exclusionElement : exclusionsElement) {
			String id, name, mountpoint, fileSystem, hostgroupId, labelId, systemProfile;
			ExclusionHandling handling;
			OperatingSystem operatingSystem;
			ExclusionType exclusionType;

			id = exclusionElement.getAttributeValue("id");
			name = exclusionElement.getAttributeValue("name");
			mountpoint = exclusionElement.getAttributeValue("mountpoint");
			handling = ExclusionHandling.resolveName(exclusionElement.getAttributeValue("handling"));
			operatingSystem = OperatingSystem.resolveName(exclusionElement.getAttributeValue("operatingsystem"));
			fileSystem = exclusionElement.getAttributeValue("filesystem");
			hostgroupId = exclusionElement.getAttributeValue("hostgroup");
			labelId = exclusionElement.getAttributeValue("label");
			exclusionType = ExclusionType.resolveName(exclusionElement.getAttributeValue("exclusiontype"));
			systemProfile = exclusionElement.getAttributeValue("systemprofile");

			exclusions.add(new InfrastructureExclusion(id, name, mountpoint, handling, operatingSystem, fileSystem, hostgroupId, labelId, exclusionType, systemProfile));
		}
		return exclusions;
	}

	/**
	 * Builds each InfrastructureAlert together with its list of rule actions. Any conversion error
	 * or missing required attribute aborts the whole deserialization.
	 */
	private Collection<InfrastructureAlert> parseAlerts(Collection<Element> alertsElement) throws DataConversionException {
		Collection<InfrastructureAlert> alerts;
		alerts = new ArrayList<>();
		for(Element alertElement : alertsElement) {
			String id, alertName, description, selectedId, systemProfile;
			boolean cpu, disk, memory, network, selectall, filterBySystemProfile, active;
			boolean smartAlert, monitoredProcesses, hostAvailability;
			InfrastructureType selectedType;

			id = alertElement.getAttributeValue("id");
			alertName = alertElement.getAttributeValue("name");
			description = alertElement.getAttributeValue("description");
			// cpu, disk, memory, network, selectall and filterbyprofile are required booleans.
			// Among the optional ones, active defaults to true, while smartalert,
			// monitoredprocesses and hostavailability default to false.
			cpu = alertElement.getAttribute("cpu").getBooleanValue();
			disk = alertElement.getAttribute("disk").getBooleanValue();
			memory = alertElement.getAttribute("memory").getBooleanValue();
			network = alertElement.getAttribute("network").getBooleanValue();
			selectall = alertElement.getAttribute("selectall").getBooleanValue();

			String typeStr = alertElement.getAttributeValue("type");
			selectedId = alertElement.getAttributeValue("selectedid");
			systemProfile = alertElement.getAttributeValue("systemprofile");
			filterBySystemProfile = alertElement.getAttribute("filterbyprofile").getBooleanValue();
			active = alertElement.getAttribute("active") != null ? alertElement.getAttribute("active").getBooleanValue() : true;
			smartAlert = alertElement.getAttribute("smartalert") != null ? alertElement.getAttribute("smartalert").getBooleanValue() : false;
			monitoredProcesses = alertElement.getAttribute("monitoredprocesses") != null ? alertElement.getAttribute("monitoredprocesses").getBooleanValue() : false;
			hostAvailability = alertElement.getAttribute("hostavailability") != null ? alertElement.getAttribute("hostavailability").getBooleanValue() : false;

			selectedType = InfrastructureType.resolveName(typeStr);

			Collection<RuleActionConfig> actions = new ArrayList<>();

			// The actions section is optional; without it the alert gets an empty action list.
			if(alertElement.getChild("actions") != null) {
				Element actionsElement = alertElement.getChild("actions");
				for(Element actionRefElement : actionsElement.getChildren("actionref")) {
					String severityId, actionRef, roleKey, type, key, bundleVersion, user;
					int raisePoint, smartRaisePoint, roleType;
					boolean actionSmartAlert;

					severityId = actionRefElement.getAttributeValue("severity");
					// execution, smartalert and roletype are required on every actionref.
					// smartexecution falls back to the ordinal of SmartRaisePoint.begin.
					raisePoint = actionRefElement.getAttribute("execution").getIntValue();
					smartRaisePoint = actionRefElement.getAttribute("smartexecution") != null ? actionRefElement.getAttribute("smartexecution").getIntValue() : RuleActionConfig.SmartRaisePoint.begin.ordinal();
					actionRef = actionRefElement.getAttributeValue("refaction");
					actionSmartAlert = actionRefElement.getAttribute("smartalert").getBooleanValue();
					roleKey = actionRefElement.getAttributeValue("rolekey");
					roleType = actionRefElement.getAttribute("roletype").getIntValue();
					type = actionRefElement.getAttributeValue("type");
					key = actionRefElement.getAttributeValue("key");
					bundleVersion = actionRefElement.getAttributeValue("bundleversion");
					// A missing user attribute becomes an empty string rather than null.
					user = actionRefElement.getAttributeValue("user") == null ? "" : actionRefElement.getAttributeValue("user");

					RuleActionConfig ruleActionConfig = new RuleActionConfig();
					ruleActionConfig.setSeverity(ClientServerConstants.Severity.fromExternalId(severityId));
					// Raise points are stored as enum ordinals, and alertsToElement writes them
					// with ordinal(). Reordering the constants of RaisePoint or SmartRaisePoint
					// therefore changes the meaning of files already written.
					ruleActionConfig.setRaisePoint(RuleActionConfig.RaisePoint.fromOrd(raisePoint));
					ruleActionConfig.setSmartRaisePoint(RuleActionConfig.SmartRaisePoint.fromOrd(smartRaisePoint));
					ruleActionConfig.setName(actionRef);
					ruleActionConfig.setSmartAlert(actionSmartAlert);
					ruleActionConfig.setRoleKey(roleKey);
					ruleActionConfig.setType(type);
					ruleActionConfig.setRoleType(roleType);
					ruleActionConfig.setKey(key);
					ruleActionConfig.setUser(user);
					// Parsed with OSGi Version syntax; under that API a null or empty string
					// yields the empty version.
					ruleActionConfig.setBundleVersion(Version.parseVersion(bundleVersion));

					// Each property child becomes one plugin property, built from its key, typeid
					// and value attributes in that constructor order.
					for(Element propertyElement : (Iterable<Element>) actionRefElement.getChildren("property")) {
						String typeId, value, keyProp;

						typeId = propertyElement.getAttributeValue("typeid");
						value = propertyElement.getAttributeValue("value");
						keyProp = propertyElement.getAttributeValue("key");

						ruleActionConfig.addPluginPropertyConfig(new PluginPropertyInstanceConfig(keyProp, typeId, value));
					}

					actions.add(ruleActionConfig);
				}
			}


			alerts.add(new InfrastructureAlert(id, alertName, description, cpu, disk, memory, network, selectedType, selectedId, selectall, actions, systemProfile, filterBySystemProfile, active, smartAlert, monitoredProcesses, hostAvailability));
		}
		return alerts;
	}

	/**
	 * Builds each InfrastructureHost from its attributes, its label references and its optional
	 * thresholds and process configs.
	 */
	private Collection<InfrastructureHost> parseHosts(Collection<Element> hostsElement, String version) throws DataConversionException {
		Collection<InfrastructureHost> hosts;
		hosts = new ArrayList<>();
		for(Element hostElement : hostsElement) {
			String id, hostName, description, HostGroupId, address, fqdn, siteId;
			boolean useThresholds, useProcessConfigs;
			Map<ThresholdType, BaseThreshold> thresholds;
			Collection<String> labels;
			Map<String, ProcessConfig> processConfigs;

			id = hostElement.getAttributeValue("id");
			hostName = hostElement.getAttributeValue("name");
			description = hostElement.getAttributeValue("description");
			address = hostElement.getAttributeValue("address");
			siteId = hostElement.getAttributeValue("site");
			HostGroupId = hostElement.getAttributeValue("hostgroup");

			labels = new ArrayList<>();
			// Labels are stored as child elements that reference a label by id; only the id
			// attribute is kept, so the list holds label ids.
			for(Iterator<Element> it = hostElement.getChildren("label").iterator(); it.hasNext(); ) {
				Element labelElement = it.next();

				labels.add(labelElement.getAttributeValue("id"));
			}

			// usethresholds is required. Thresholds are still parsed when it is false; if the
			// child is absent, the host gets an empty map.
			useThresholds = hostElement.getAttribute("usethresholds").getBooleanValue();

			thresholds = parseThresholds(hostElement.getChild("thresholds"), version);

			fqdn = hostElement.getAttributeValue("fqdn");

			useProcessConfigs = false;

			// useprocessconfigs is optional and defaults to false when absent.
			Attribute processConfigAttribute = hostElement.getAttribute("useprocessconfigs");

			if(processConfigAttribute != null) {
				useProcessConfigs = processConfigAttribute.getBooleanValue();
			}

			processConfigs = parseProcessConfigs(hostElement.getChild("processconfigs"));

			// A literal false is passed in the constructor position between the label list and
			// useThresholds.
			hosts.add(new InfrastructureHost(id, hostName, description, address, siteId, HostGroupId, labels, false, useThresholds, thresholds, fqdn, useProcessConfigs, processConfigs));
		}
		return hosts;
	}

	/**
	 * Returns either an empty map, when there is no thresholds element, or exactly four entries:
	 * Cpu, Disk, Memory and Network. Once the element exists, all four child elements and every
	 * attribute read below are required.
	 */
	private Map<ThresholdType, BaseThreshold> parseThresholds(Element thresholdsElement, String version) throws DataConversionException {
		Map<ThresholdType, BaseThreshold> thresholds;
		thresholds = new HashMap<>();

		if(thresholdsElement == null) {
			return thresholds;
		}

		int violations, samples;

		// The violations and samples values on the thresholds element are shared: they go into the
		// CPU, memory and network thresholds. The disk threshold reads its own pair from its child
		// element.
		violations = thresholdsElement.getAttribute("violations").getIntValue();

		samples = thresholdsElement.getAttribute("samples").getIntValue();

		Element cpuElement = thresholdsElement.getChild(ThresholdType.Cpu.getTagName());
		int idle = cpuElement.getAttribute("idle").getIntValue();
		// The stored load value is passed through migrateCpuLoad together with the file version
		// before it is used.
		int cpuLoad = InfrastructureHelper.migrateCpuLoad(cpuElement.getAttribute("load").getIntValue(), version);
		int system = cpuElement.getAttribute("system").getIntValue();
		boolean loadActive = false;

		// loadactive is optional and stays false when it is absent.
		if(cpuElement.getAttribute("loadactive") != null) {
			loadActive = cpuElement.getAttribute("loadactive").getBooleanValue();
		}

		CpuThreshold cpuThreshold;
		cpuThreshold = new CpuThreshold(violations, samples, idle, cpuLoad, system, loadActive);

		thresholds.put(ThresholdType.Cpu, cpuThreshold);

		Element diskElement = thresholdsElement.getChild(ThresholdType.Disk.getTagName());
		long minFreeAbsolute = diskElement.getAttribute("minfreeabsolute").getLongValue();

		int minFreePercentage = diskElement.getAttribute("minfreepercentage").getIntValue();

		int diskviolations;
		diskviolations = diskElement.getAttribute("violations").getIntValue();

		int disksamples;
		disksamples = diskElement.getAttribute("samples").getIntValue();

		DiskThreshold diskThreshold;
		diskThreshold = new DiskThreshold(diskviolations, disksamples, minFreeAbsolute, minFreePercentage);
		thresholds.put(ThresholdType.Disk, diskThreshold);

		long availableAbsolute;
		int availablePercentage;

		Element memoryElement = thresholdsElement.getChild(ThresholdType.Memory.getTagName());
		availableAbsolute = memoryElement.getAttribute("availableabsolute").getLongValue();

		availablePercentage = memoryElement.getAttribute("availablepercentage").getIntValue();
		int pageFaultPerSecond;
		pageFaultPerSecond = memoryElement.getAttribute("pagefaultspersecond").getIntValue();

		MemoryThreshold memoryThreshold;
		memoryThreshold = new MemoryThreshold(violations, samples, availableAbsolute, availablePercentage, pageFaultPerSecond);
		thresholds.put(ThresholdType.Memory, memoryThreshold);


		int maxBandwidthUtilization;
		Element networkElement = thresholdsElement.getChild(ThresholdType.Network.getTagName());
		maxBandwidthUtilization = networkElement.getAttribute("maxbandwidthutilization").getIntValue();

		NetworkThreshold networkThreshold;
		networkThreshold = new NetworkThreshold(violations, samples, maxBandwidthUtilization);
		thresholds.put(ThresholdType.Network, networkThreshold);

		return thresholds;
	}

	/**
	 * Returns a map keyed by pattern. If two entries share a pattern, the later one replaces the
	 * earlier one. A missing element yields an empty map.
	 */
	private Map<String, ProcessConfig> parseProcessConfigs(Element processConfigsElement) throws DataConversionException {
		Map<String, ProcessConfig> processConfigs;
		processConfigs = new HashMap<>();

		if(processConfigsElement == null) return processConfigs;

		for(Element processConfigElement : processConfigsElement.getChildren()) {
			// minimum and maximum are required integers; a missing one causes a
			// NullPointerException and a non-numeric one a DataConversionException.
			int min = processConfigElement.getAttribute("minimum").getIntValue();
			int max = processConfigElement.getAttribute("maximum").getIntValue();
			String pattern = processConfigElement.getAttributeValue("pattern");

			String name = processConfigElement.getAttributeValue("name");

			if(name == null) { //if no name has been set, use the pattern as name
				name = pattern;
			}
			processConfigs.put(pattern, new ProcessConfig(min, max, pattern, name));
		}
		return processConfigs;
	}

	/*
	 * Method of serialization inside the class InfrastructureSerializer.
	 * Main method for creation of an xml-file with using the data information of all types.
	 */
	public void serializeConfigFile(InfrastructureData data, File configFile) {
		Element root = new Element("dynatrace");

		// Sections are written as host groups, hosts, sites, labels, alerts, exclusions. The
		// reader looks sections up by name, so this order does not have to match the read order.
		root.addContent(hostGroupsToElement(data.getHostGroups()));

		root.addContent(hostsToElement(data.getHosts()));

		root.addContent(sitesToElement(data.getSites()));

		root.addContent(labelsToElement(data.getLabels()));

		root.addContent(alertsToElement(data.getAlerts()));

		root.addContent(exclusionsToElement(data.getExclusions()));

		try (OutputStream out = new FileOutputStream(configFile)) {
			JDomHelper.storeDocument(out, root, XMLConfig.VERSION_LATEST_STRING, null);

		}
		catch (IOException e) {
			logger.log(Level.WARNING, "Cannot serialize " + configFile.getName() + " file.", e);
		}
	}

	/**
	 * Default hosts are skipped. Every other host becomes a host element with its label
	 * references, optional thresholds and process configs.
	 */
	private Element hostsToElement(Collection<InfrastructureHost> hosts) {
		Element hostsElement = new Element("hosts");

		for(InfrastructureHost host : hosts) {
			if (host.isDefault()) continue;

			Element hostElement;
			hostElement = new Element("host");
			hostElement.setAttribute("id", host.getId());
			hostElement.setAttribute("name", host.getName());
			hostElement.setAttribute("description", host.getDescription());
			hostElement.setAttribute("address", host.getAddress());
			hostElement.setAttribute("site", host.getSiteId());
			hostElement.setAttribute("hostgroup", host.getHostGroupId());

			for(String label : host.getLabelIds()) {
				Element labelElement = new Element("label");
				labelElement.setAttribute("id", label);
				hostElement.addContent(labelElement);
			}

			hostElement.setAttribute("usethresholds", Boolean.toString(host.isUseOwnThresholds()));

			// Thresholds are written only when the host uses its own thresholds. After a round
			// trip, such a host therefore comes back with an empty threshold map.
			if(host.isUseOwnThresholds())
				hostElement.addContent(thresholdsToElement(host.getThresholds()));

			// An absent fqdn is written as an empty string, so the attribute is always present.
			hostElement.setAttribute("fqdn", host.getFqdn().or( ""));

			hostElement.setAttribute("useprocessconfigs", Boolean.toString(host.isUseProcessConfig()));

			// Process configs are always written, even when the map is empty, and an empty
			// processconfigs element reads back as an empty map.
			hostElement.addContent(processConfigsToElement(host.getProcessConfigs()));
			
			hostsElement.addContent(hostElement);

		}
		return hostsElement;
	}

	/**
	 * Unlike hosts, sites, labels and alerts, every host group is written, including the default
	 * one, because parseHostGroups reads the isdefault flag back from the file.
	 */
	private Element hostGroupsToElement(Collection<InfrastructureHostGroup> hostGroups) {
		Element hostGroupsElement = new Element("hostgroups");

		for(InfrastructureHostGroup hostGroup : hostGroups) {

			Element hostGroupElement = new Element("hostgroup");
			hostGroupElement.setAttribute("id", hostGroup.getId());
			hostGroupElement.setAttribute("name", hostGroup.getName());
			hostGroupElement.setAttribute("description", hostGroup.getDescription());
			hostGroupElement.setAttribute("usepattern", Boolean.toString(hostGroup.isUsePattern()));
			hostGroupElement.setAttribute("isdefault", Boolean.toString(hostGroup.isDefault()));
			hostGroupElement.setAttribute("timeout", Long.toString(hostGroup.getTimeout()));
			hostGroupElement.setAttribute("priority", Long.toString(hostGroup.getPriority()));
			hostGroupElement.setAttribute("minhosts", Integer.toString(hostGroup.getMinHosts()));
			hostGroupElement.setAttribute("maxhosts", Integer.toString(hostGroup.getMaxHosts()));
			hostGroupElement.setAttribute("hostavailability", Boolean.toString(hostGroup.isHostAvailability()));

			Element patternsElement;
			patternsElement = new Element("patterns");
			for(InfrastructurePattern pattern : hostGroup.getPatterns()) {
				Element patternElement;
				patternElement = new Element(pattern.getPatternType().getTagName());
				patternElement.setAttribute("id", pattern.getId());
				patternElement.setAttribute("text", pattern.getText());
				patternElement.setAttribute("description", pattern.getDescription());
				patternsElement.addContent(patternElement);
			}

			hostGroupElement.addContent(patternsElement);
			// Thresholds are always written for host groups, so each group's map must contain all
			// four threshold types.
			hostGroupElement.addContent(thresholdsToElement(hostGroup.getThresholds()));
			hostGroupElement.addContent(processConfigsToElement(hostGroup.getProcessConfigs()));


			hostGroupsElement.addContent(hostGroupElement);
		}
		return hostGroupsElement;
	}

	/**
	 * Requires entries for Cpu, Disk, Memory and Network; if one is missing, the cast yields null
	 * and the first getter call on it throws a NullPointerException.
	 */
	private Element thresholdsToElement(Map<ThresholdType, BaseThreshold> thresholds) {
		Element thresholdsElement;
		thresholdsElement = new Element("thresholds");

		CpuThreshold cpuThreshold;
		DiskThreshold diskThreshold;
		MemoryThreshold memoryThreshold;
		NetworkThreshold networkThreshold;

		cpuThreshold = (CpuThreshold) thresholds.get(ThresholdType.Cpu);
		diskThreshold = (DiskThreshold) thresholds.get(ThresholdType.Disk);
		memoryThreshold = (MemoryThreshold) thresholds.get(ThresholdType.Memory);
		networkThreshold = (NetworkThreshold) thresholds.get(ThresholdType.Network);


		// The shared violations and samples attributes are taken from the CPU threshold only.
		// Memory and network values for these two fields are not written, and parseThresholds
		// gives them the CPU values on the next read. Example: CPU 3/5 and memory 2/4 read back as
		// 3/5 for both.
		thresholdsElement.setAttribute("violations", Long.toString(cpuThreshold.getViolations()));
		thresholdsElement.setAttribute("samples", Long.toString(cpuThreshold.getSamples()));

		Element cpuElement;
		cpuElement = new Element(ThresholdType.Cpu.getTagName());
		cpuElement.setAttribute("idle", Long.toString(cpuThreshold.getIdle()));
		cpuElement.setAttribute("load", Long.toString(cpuThreshold.getLoad()));
		cpuElement.setAttribute("system", Long.toString(cpuThreshold.getSystem()));
		cpuElement.setAttribute("loadactive", Boolean.toString(cpuThreshold.isLoadActive()));

		thresholdsElement.addContent(cpuElement);

		Element diskElement;
		diskElement = new Element(ThresholdType.Disk.getTagName());
		diskElement.setAttribute("minfreeabsolute", Long.toString(diskThreshold.getMinFreeAbsolute()));
		// Values are written with Long.toString but read back with getIntValue or getLongValue as
		// in parseThresholds, so percentages and counts must stay within int range.
		diskElement.setAttribute("minfreepercentage", Long.toString(diskThreshold.getMinFreePercentage()));
		diskElement.setAttribute("violations", Long.toString(diskThreshold.getViolations()));
		diskElement.setAttribute("samples", Long.toString(diskThreshold.getSamples()));
		thresholdsElement.addContent(diskElement);

		Element memoryElement;
		memoryElement = new Element(ThresholdType.Memory.getTagName());
		memoryElement.setAttribute("availableabsolute", Long.toString(memoryThreshold.getAvailableAbsolute()));
		memoryElement.setAttribute("availablepercentage", Long.toString(memoryThreshold.getAvailablePercentage()));
		memoryElement.setAttribute("pagefaultspersecond", Long.toString(memoryThreshold.getPageFaultPerSecond()));
		thresholdsElement.addContent(memoryElement);

		Element networkElement;
		networkElement = new Element(ThresholdType.Network.getTagName());
		networkElement.setAttribute("maxbandwidthutilization", Long.toString(networkThreshold.getMaxBandwidthUtilization()));
		thresholdsElement.addContent(networkElement);

		return thresholdsElement;
	}

	/**
	 * Element order follows the iteration order of the map's values. The name is always written,
	 * so the parser's fallback of using the pattern as the name applies only to files without it.
	 */
	private Element processConfigsToElement(Map<String, ProcessConfig> processConfigs) {
		Element processConfigsElement;
		processConfigsElement = new Element("processconfigs");

		for(ProcessConfig processConfig : processConfigs.values()) {
			Element processConfigElement;

			processConfigElement = new Element("processconfig");
			processConfigElement.setAttribute("minimum", Integer.toString(processConfig.getMin()));
			processConfigElement.setAttribute("maximum", Integer.toString(processConfig.getMax()));
			processConfigElement.setAttribute("pattern", processConfig.getPattern());
			processConfigElement.setAttribute("name", processConfig.getName());

			processConfigsElement.addContent(processConfigElement);
		}
		return processConfigsElement;
	}

	private Element sitesToElement(Collection<InfrastructureSite> sites) {
		Element siteElements;
		siteElements = new Element("sites");

		for(InfrastructureSite site : sites) {
			// Default sites are left out of the file; see parseSites.
			if(site.isDefault()) continue;
			
			Element siteElement;
			siteElement = new Element("site");
			siteElement.setAttribute("id", site.getId());
			siteElement.setAttribute("name", site.getName());
			// Element text is the counterpart of the getValue call in parseSites.
			siteElement.setText(site.getDescription());  // Here the description is saved as a value

			siteElements.addContent(siteElement);
		}
		return siteElements;
	}

	private Element labelsToElement(Collection<HostLabel> labels) {
		Element labelElements;
		labelElements = new Element("labels");

		for(HostLabel label : labels) {
			// Default labels are left out, mirroring sitesToElement.
			if(label.isDefault()) continue;

			Element labelElement;
			labelElement = new Element("label");
			labelElement.setAttribute("id", label.getId());
			labelElement.setAttribute("name", label.getName());
			labelElement.setText(label.getDescription());  // Here the description is saved as a value

			labelElements.addContent(labelElement);
		}
		return labelElements;
	}

	/**
	 * Every exclusion is written; there is no default filter here. Enum fields are stored through
	 * getTagName so that resolveName can read them back.
	 */
	private Element exclusionsToElement(Collection<InfrastructureExclusion> exclusions) {
		Element exclusionElements;
		exclusionElements = new Element("exclusions");

		for(InfrastructureExclusion exclusion : exclusions) {
			Element exclusionElement;
			exclusionElement = new Element("exclusion");
			exclusionElement.setAttribute("id", exclusion.getId());
			exclusionElement.setAttribute("name", exclusion.getName());
			exclusionElement.setAttribute("mountpoint", exclusion.getMountpoint());
			exclusionElement.setAttribute("handling", exclusion.getHandling().getTagName());
			exclusionElement.setAttribute("operatingsystem", exclusion.getOperatingSystem().getTagName());
			exclusionElement.setAttribute("filesystem", exclusion.getFileSystem());
			exclusionElement.setAttribute("hostgroup", exclusion.getHostgroupId());
			exclusionElement.setAttribute("label", exclusion.getLabelId());
			exclusionElement.setAttribute("exclusiontype", exclusion.getExclusionType().getTagName());
			exclusionElement.setAttribute("systemprofile", exclusion.getSystemProfile());

			exclusionElements.addContent(exclusionElement);
		}
		return exclusionElements;
	}

	private Element alertsToElement(Collection<InfrastructureAlert> alerts) {
		Element alertElements;
		alertElements = new Element("alerts");

		for(InfrastructureAlert alert : alerts) {
			// Default alerts are left out of the file.
			if (alert.isDefault()) continue;
			
			Element alertElement;
			alertElement = new Element("alert");
			alertElement.setAttribute("id", alert.getId());
			alertElement.setAttribute("name", alert.getName());
			alertElement.setAttribute("description", alert.getDescription());

			alertElement.setAttribute("cpu", Boolean.toString(alert.isCpu()));
			alertElement.setAttribute("disk", Boolean.toString(alert.isDisk()));
			alertElement.setAttribute("memory", Boolean.toString(alert.isMemory()));
			alertElement.setAttribute("network", Boolean.toString(alert.isNetwork()));
			alertElement.setAttribute("type", alert.getSelectedType().getTagName());
			alertElement.setAttribute("selectedid", alert.getSelectedId());
			alertElement.setAttribute("selectall", Boolean.toString(alert.isSelectAll()));

			alertElement.setAttribute("systemprofile", alert.getSystemProfile());
			alertElement.setAttribute("filterbyprofile", Boolean.toString(alert.isFilterBySystemProfile()));
			alertElement.setAttribute("active", Boolean.toString(alert.isActive()));
			alertElement.setAttribute("smartalert", Boolean.toString(alert.isSmartAlert()));
			alertElement.setAttribute("monitoredprocesses", Boolean.toString(alert.isMonitoredProcesses()));
			alertElement.setAttribute("hostavailability", Boolean.toString(alert.isHostAvailability()));

			// An actions element is written even when the alert has no actions; parseAlerts then
			// reads it as an empty list.
			Element actionsElement = new Element("actions");

			for(RuleActionConfig actionConfig : alert.getRuleActionConfig()) {
				Element actionRefElement = new Element("actionref");

				actionRefElement.setAttribute("severity", actionConfig.getSeverity().getExternalId());
				// Both raise points are stored as ordinals; see parseAlerts for why the enum order
				// matters.
				actionRefElement.setAttribute("execution", Integer.toString(actionConfig.getRaisePoint().ordinal()));
				actionRefElement.setAttribute("smartexecution", Integer.toString(actionConfig.getSmartRaisePoint().ordinal()));
				actionRefElement.setAttribute("refaction", actionConfig.getName());
				actionRefElement.setAttribute("smartalert", Boolean.toString(actionConfig.isSmartAlert()));
				// Null role key, key and user values become empty strings, so they read back as
				// empty strings, not null.
				actionRefElement.setAttribute("rolekey", actionConfig.getRoleKey() != null ? actionConfig.getRoleKey() : "");
				actionRefElement.setAttribute("roletype", Integer.toString(actionConfig.getRoleType()));
				actionRefElement.setAttribute("type", actionConfig.getType());
				actionRefElement.setAttribute("key", actionConfig.getKey() != null ? actionConfig.getKey() : "");
				// The version's string form is what parseAlerts hands back to
				// Version.parseVersion.
				actionRefElement.setAttribute("bundleversion", actionConfig.getBundleVersion().toString());
				actionRefElement.setAttribute("user", actionConfig.getUser() != null ? actionConfig.getUser() : "");

				for(PluginPropertyInstanceConfig propertyConfig: actionConfig.getPluginPropertyConfigs()) {
					Element propertyElement = new Element("property");
					propertyElement.setAttribute("typeid", propertyConfig.getTypeId());
					propertyElement.setAttribute("value", propertyConfig.getValue());
					propertyElement.setAttribute("key", propertyConfig.getKey());

					actionRefElement.addContent(propertyElement);
				}


				actionsElement.addContent(actionRefElement);
			}

			alertElement.addContent(actionsElement);

			alertElements.addContent(alertElement);
		}
		return alertElements;
	}

	/*
	 * Returns a boolean value representing if the whole data of the opened XML
	 * is valid or not.
	 */
	public boolean isConfigValid() {
		return valid;
	}

}
