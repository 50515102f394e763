/*
 * Holds a list of custom IP-to-location mappings plus a cap on how many are loaded, persisted
 * through a memento. restoreValidatedState rebuilds the list from a memento. It reads the limit
 * attribute and the runtime revision, then mapping children until the limit is reached. It derives
 * country and continent names from the stored country code and marks each location as custom.
 * saveState writes the limit, the revision when positive and every mapping. The list mutators mark
 * the config dirty.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.geoinfo.Location;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class IPMappingConfig extends AbstractEditableConfig {

	private static final Logger logger = Logger.getLogger(IPMappingConfig.class.getName());
	public static final String MEMENTO_TYPE_ID = "ipmappingconfig";
	public static final String MEMENTO_ATTRIBUTE_IP_MAPPING_LIMIT = "limit";
	private static final String CHILD_IP_MAPPINGS = "ipmappings";
	private static final String MAPPING = "mapping";
	private static final String ADDRESS = "address";
	private static final String SUBNET_MASK = "subnetmask";
	private static final String LOCATION = "location";
	private static final String COUNTRY = "country";
	private static final String REGION = "region";
	private static final String CITY = "city";
	private static final String RUNTIME_REVISION = "runtimerevision";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String GEO_COORDS_EXIST = "GeoCoordsExist";
	public static final String DEFAULT_CONFIG_FILE_NAME = "ipmappings.xml";
	/**
	 * Cap applied when no limit attribute was restored.
	 */
	private static final int DEFAULT_IP_MAPPING_LIMIT = 10000;
	
	/** name of the config file */
	private String configFileName = DEFAULT_CONFIG_FILE_NAME;

	/** the list of IP mappings */
	private List<IPMapping> ipMappings;

	/** determines the allowed number of entries in the custom geo ip mappings config file */
	private int mappingLimit = DEFAULT_IP_MAPPING_LIMIT;

	public IPMappingConfig() {
		this.ipMappings = new ArrayList<IPMapping>();
	}

	public int getIpMappingLimit() {
		return mappingLimit;
	}

	/**
	 * @return a list of all known ip mappings
	 */
	public List<IPMapping> getIPMappings() {
		// Returns the live list rather than a copy, so changes made through it do not mark the
		// config dirty.
		return this.ipMappings;
	}

	/**
	 * Set IP mappings
	 * 
	 * @param ipMappings
	 */
	public void setIPMappings(List<IPMapping> ipMappings) {
		this.ipMappings = ipMappings;
		setDirty(true);
	}

	/**
	 * Unlike the list mutators, this does not call setDirty. The new limit affects only later
	 * restores.
	 */
	public void setIPMappingLimit(int mappingLimit) {
		this.mappingLimit = mappingLimit;
	}

	/**
	 * @return the config file which stores this config
	 */
	public String getConfigFileName() {
		return configFileName;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Starts from a fresh list so repeated restores replace mappings instead of appending to them.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {

		this.ipMappings = new ArrayList<IPMapping>();

		String iPMappingLimit = memento.getAttributes().get(MEMENTO_ATTRIBUTE_IP_MAPPING_LIMIT);
		// A missing or empty attribute keeps the current limit. An unparsable one only logs a
		// warning and also leaves mappingLimit unchanged.
		if (iPMappingLimit != null && !iPMappingLimit.isEmpty()) {
			try {
				mappingLimit = Integer.parseInt(iPMappingLimit);
			} catch (NumberFormatException e) {
				logger.warning(String.format("Couldn't parse custom ip mapping limit, '%s' is not a number! Resetting to '%d'.", iPMappingLimit, DEFAULT_IP_MAPPING_LIMIT));
			}
		}

		MementoInterface ipMappingsElem = memento.getChild(CHILD_IP_MAPPINGS);

		// Get old runtime revision
		long maxRuntimeRevision = ipMappingsElem.getLong(RUNTIME_REVISION, 0);
		// The revision defaults to 0 when absent, matching saveState, which writes it only when
		// positive.
		setRuntimeRevision(maxRuntimeRevision);

		// Load IP mappings
		MementoInterface[] mappingsElem = ipMappingsElem.getChildren(MAPPING);
		int mapCount = 0;
		for (MementoInterface mappingElem : mappingsElem) {
			// The counter is incremented before the check, so with a limit of 10000 the 10001st
			// element triggers the break and exactly 10000 are kept. A limit of 0 or less loads
			// nothing and warns whenever any mapping exists.
			mapCount++;

			if (mapCount > this.mappingLimit) {
				logger.warning("The number of entries for the IP address mapping file is larger than the maximal number of entries (" + this.mappingLimit
						+ "). Only the first " + this.mappingLimit + " entries will be used.");
				break;
			}

			IPMapping ipMapping = new IPMapping();
			ipMapping.setAddress(mappingElem.getString(ADDRESS, null));
			// A missing subnet mask is read as 0 bits.
			ipMapping.setSubnetMaskBits(mappingElem.getShort(SUBNET_MASK, (short) 0));

			// Read location
			Location curLocation = new Location();

			MementoInterface locationElem = mappingElem.getChild(LOCATION);
			curLocation.countryCode = locationElem.getString(COUNTRY, null);
			// Order matters here: the country name is looked up from the code, and both continent
			// values are then looked up from that name.
			curLocation.countryName = AbstractLookupService.getCountryNameForCountryCode(curLocation.countryCode);
			curLocation.continentName = AbstractLookupService.getContinentForCountry(curLocation.countryName);
			curLocation.continentCode = AbstractLookupService.getContinentCodeForCountry(curLocation.countryName);
			curLocation.regionCode = locationElem.getString(REGION, null);
			curLocation.city = locationElem.getString(CITY, null);
			// Missing coordinates default to 0. geoCoordsExist tells whether the stored values are
			// meaningful.
			curLocation.latitude = locationElem.getFloat(LATITUDE, 0);
			curLocation.longitude = locationElem.getFloat(LONGITUDE, 0);
			curLocation.geoCoordsExist = locationElem.getBoolean(GEO_COORDS_EXIST, false);
			// Every restored location is flagged as custom, since these mappings come only from
			// this config.
			curLocation.isCustomLocation = true;

			ipMapping.setLocation(curLocation);

			this.ipMappings.add(ipMapping);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		MementoInterface ipMappingsElem = memento.createChild(CHILD_IP_MAPPINGS);

		// The limit is an attribute of the memento itself, not of the ipmappings child, which is
		// where restoreValidatedState reads it from.
		memento.putInteger(MEMENTO_ATTRIBUTE_IP_MAPPING_LIMIT, this.mappingLimit);

		long runtimeRevision = getRuntimeRevision();
		if (runtimeRevision > 0)
			ipMappingsElem.putLong(RUNTIME_REVISION, runtimeRevision);

		// Insert IP mappings
		if (this.ipMappings != null) {
			for (IPMapping ipMapping : this.ipMappings) {
				MementoInterface mappingElem = ipMappingsElem.createChild(MAPPING);
				//setting attributes
				mappingElem.putString(ADDRESS, ipMapping.getAddressString());
				mappingElem.putShort(SUBNET_MASK, ipMapping.getSubnetMaskBits());

				Location location = ipMapping.getLocation();
				MementoInterface locationElem = mappingElem.createChild(LOCATION);
				locationElem.putString(COUNTRY, location.countryCode);
				locationElem.putString(REGION, location.regionCode);
				locationElem.putString(CITY, location.city);
				// Coordinates are written as strings via String.valueOf, while restore reads them
				// back with getFloat.
				locationElem.putString(LATITUDE, String.valueOf(location.latitude));
				locationElem.putString(LONGITUDE, String.valueOf(location.longitude));
				locationElem.putBoolean(GEO_COORDS_EXIST, location.geoCoordsExist);
			}
		}
	}

	/**
	 * Removes a single IP mapping
	 *
	 * @param ipMapping
	 *            The IP mapping that should be removed
	 */
	public void removeIpMapping(IPMapping ipMapping) {
		// Removal relies on IPMapping equality. The config is marked dirty even when nothing
		// matched.
		this.ipMappings.remove(ipMapping);
		setDirty(true);
	}

	/**
	 * Add a new IP mapping
	 *
	 * @param iPMapping
	 *            New IP mapping
	 */
	public void addIpMapping(IPMapping iPMapping) {
		// A null mapping is ignored without marking the config dirty.
		if (iPMapping == null)
			return;
		this.ipMappings.add(iPMapping);
		setDirty(true);
	}

	/**
	 * Add a collection of new IP mappings
	 */

	public void addAllIpMappings(Collection<IPMapping> mappings) {
		// Null or empty input returns early, so the dirty flag stays untouched.
		if (mappings == null || mappings.isEmpty()) {
			return;
		}
		this.ipMappings.addAll(mappings);
		setDirty(true);
	}

	/**
	 * Returns a two-element array containing the number of mappings for ipv4 and ipv6
	 */
	public int[] getMappingsCount() {
		// Index 0 counts IPv4 and index 1 counts IPv6, so three IPv4 mappings and one IPv6 mapping
		// give [3, 1].
		int[] result = new int[2];

		for (IPMapping iPMapping : ipMappings) {
			if (iPMapping.isIPv6Mapping()) {
				result[1]++;
			} else {
				result[0]++;
			}
		}

		return result;
	}
}
