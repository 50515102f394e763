/*
 * Moves host, site and hostgroup definitions from a CMDB configuration into the infrastructure
 * configuration. The static entry points load the CMDB file and run migrate. The persistent
 * variant then renames the file to a backup and serializes the result, and the in-memory variant
 * stops after migrating. migrate builds the site and label id maps before touching hosts, because
 * hosts are resolved by name through those maps. Both map builders also create missing sites and
 * labels in the config center as a side effect. A host whose address is already configured is
 * merged with the existing entry rather than added again.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbConfig;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHost;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroup;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReferenceContainer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSite;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReferenceContainer;
import com.dynatrace.diagnostics.server.shared.CmdbFileConfigHelper;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdbConfigMigrator {

	private static final Logger logger = Logger.getLogger(CmdbConfigMigrator.class.getName());

	/**
	 * The backup is written next to the original file, in the same parent directory.
	 */
	public static final String CMDB_CONFIG_MIGRATION_BACKUP_FILE = "cmdb.config.migration_backup.xml";

	private final CmdbConfig config;

	public CmdbConfigMigrator(CmdbConfig config){
		this.config = config;
	}

	/**
	 * Failures while loading, migrating or moving are logged, not thrown. If migration fails, the
	 * file stays in place and a later call tries again.
	 */
	public static void migrateCmdbConfig(File cmdbConfigFile, InfrastructureConfigCenter cci) {
		// don't bother when the config file isn't even there
		if (!cmdbConfigFile.isFile()) {
			return;
		}

		try {
			CmdbConfig cmdbConfig = CmdbFileConfigHelper.loadConfiguration(cmdbConfigFile);
			new CmdbConfigMigrator(cmdbConfig).migrate(cci);

			//rename migrated config file to backup filename
			File backupFile = new File(cmdbConfigFile.getParentFile(), CMDB_CONFIG_MIGRATION_BACKUP_FILE);
			// Once the file is moved, a later call finds no file and returns early, so the same
			// CMDB file is migrated only once.
			Files.move(cmdbConfigFile, backupFile);
			//explicitly serialize resulting config!
			cci.serializeConfigFile();
			logger.info(String.format("Successfully migrated the CMDB config '%s' to the infrastructure config", cmdbConfigFile.getAbsolutePath()));
		} catch (IOException|AbstractVersionMismatchException|InfrastructureConfigException e) {
			logger.log(Level.WARNING, String.format("Failed to migrate CMDB configuration from file '%s'", cmdbConfigFile.getAbsolutePath()), e);
		}
	}

	/**
	 * Migrates the CMDB configuration in memory only: unlike {@link #migrateCmdbConfig(File, InfrastructureConfigCenter)}
	 * the CMDB file is *NOT* renamed and the resulting config is not serialized.
	 */
	public static void migrateCmdbConfigInMemory(File cmdbConfigFile, InfrastructureConfigCenter cci) {
		// don't bother when the config file isn't even there
		if(!cmdbConfigFile.isFile()) {
			return;
		}

		try {
			CmdbConfig cmdbConfig = CmdbFileConfigHelper.loadConfiguration(cmdbConfigFile);
			new CmdbConfigMigrator(cmdbConfig).migrate(cci);
			logger.fine(String.format("Successfully migrated the CMDB config '%s' to the infrastructure config", cmdbConfigFile.getAbsolutePath()));
		} catch (IOException|AbstractVersionMismatchException|InfrastructureConfigException e) {
			logger.log(Level.WARNING, String.format("Failed to migrate CMDB configuration from file '%s'", cmdbConfigFile.getAbsolutePath()), e);
		}
	}

	/**
	* Name of the CMDB's default site. It is mapped to the infrastructure configuration's "Default" site.
	*/
	static final String localSiteName = "Local";

	/**
	 * Sites and labels must be resolved first: migrateHosts only maps CMDB names to ids through
	 * the two maps built here.
	 */
	public void migrate(ConfigCenterInterface cci) throws InfrastructureConfigException {
		Map<String, String> siteIds = buildSiteIdMap(cci);
		Map<String, String> labelIds = buildLabelIdMap(cci);

		migrateHosts(cci, siteIds, labelIds);
	}

	private void migrateHosts(ConfigCenterInterface cci, Map<String, String> siteIds, Map<String, String> labelIds) throws InfrastructureConfigException {
		// Host references with an empty key are skipped, since the key becomes the host's name.
		for(CmdbHostReference ref: config.getHostReferenceContainer()) {
			if(ref.getKeyId().isEmpty()) {
				continue;
			}
			CmdbHost host = ref.getDataObjectReadOnly();

			// siteId stays null when the CMDB host has no site or its site name has no entry in
			// the map.
			String siteId = null;
			if(host.getSite() != null) {
				siteId = siteIds.get(host.getSite().getKeyId());
			}
			Collection<String> labelsToAdd = resolveHostgroupLabelIds(host, labelIds);

			InfrastructureHost.Builder builder = InfrastructureHost.builder();
			// Existing hosts are matched by address, not by name.
			InfrastructureHost alreadyConfiguredHost = cci.getHostByAddress(host.getAddress());
			if (alreadyConfiguredHost != null) {
				logger.fine("Detected already configured host with address: "+host.getAddress()
				+" while trying to migrate host "+ref.getKeyId()+" from CMDB configuration file. Will attempt to merge configurations.");
				// Copying keeps every property of the existing host; the calls below then
				// overwrite name, description, address, labels and site.
				builder = builder.copy(alreadyConfiguredHost);
				//merge labels
				Set<String> alreadyAddedLabels = new HashSet<>(alreadyConfiguredHost.getLabelIds());
				if (labelsToAdd != null) {
					alreadyAddedLabels.addAll(labelsToAdd);
				}
				labelsToAdd = alreadyAddedLabels;
				//keep the site of the already configured host only if the CMDB config does not define a site
				if (siteId == null) {
					siteId = alreadyConfiguredHost.getSiteId();
				}
			}

			cci.updateHost(builder.withName(ref.getKeyId())
					.withDescription(host.getDescription())
					.withAddress(host.getAddress())
					.withLabelIds(labelsToAdd)
					.withSiteId(siteId)
					.build());
		}
	}

	/**
	 * Maps each hostgroup reference of the host to a label id by its key, keeping the hostgroups'
	 * order.
	 */
	private Collection<String> resolveHostgroupLabelIds(CmdbHost configHost, final Map<String, String> labelIdsByName) {
		return FluentIterable.from(configHost.getHostgroups())
				.transform(new Function<CmdbHostgroupReference, String>() {
					@Override
					public String apply(CmdbHostgroupReference ref) {
						return labelIdsByName.get(ref.getKeyId());
					}
				}).toList();
	}

	/**
	 * Maps site names to ids. "Local" maps to the default site, and existing non-default sites map
	 * by name. Each remaining CMDB site is created. For example, an existing "Berlin" and CMDB
	 * sites Local, Berlin and Vienna give Local to the default id, Berlin to its existing id, and
	 * Vienna to a newly created site.
	 */
	private Map<String, String> buildSiteIdMap(ConfigCenterInterface cci) {
		CmdbSiteReferenceContainer refs = config.getCmdbSiteReferenceContainer();
		Map<String, String> ids = new HashMap<>();
		ids.put(localSiteName, InfrastructureConstants.DEFAULT_SITE.getId());
		for (InfrastructureSite site : cci.getSites().values()) {
			if (!site.isDefault()){
				ids.put(site.getName(), site.getId());
			}
		}

		for (CmdbSiteReference reference : refs) {
			//only proceed when the site does not already exist as a map entry
			if (reference.getKeyId().equals(localSiteName) || ids.containsKey(reference.getKeyId())) {
				continue;
			}
			CmdbSite configSite = reference.getDataObjectReadOnly();
			// The site is built with a null id, and the id put in the map is read from the object
			// after updateSite.
			InfrastructureSite site = new InfrastructureSite(null, reference.getKeyId(), configSite.getDescription(), false);
			cci.updateSite(site);
			ids.put(reference.getKeyId(), site.getId());
		}

		return ids;
	}

	/**
	 * Existing non-default labels map by name and take precedence. Each unmapped hostgroup then
	 * gets a predefined label when its name matches one, otherwise a newly created label.
	 */
	private Map<String, String> buildLabelIdMap(ConfigCenterInterface cci) {
		CmdbHostgroupReferenceContainer refs = config.getHostgroups();
		Map<String, String> ids = new HashMap<>();

		for (HostLabel label : cci.getLabels().values()) {
			if(!label.isDefault()){
				ids.put(label.getName(), label.getId());
			}
		}

		for(CmdbHostgroupReference ref: refs) {
			String groupName = ref.getKeyId();
			// Looked up for every hostgroup, but used only when the name is not already in the
			// map.
			HostLabel newDefaultLabel = CmdbDefaultHostGroupMigrator.findDefaultLabel(groupName);
			if(!ids.containsKey(groupName)) {
				ids.put(groupName, newDefaultLabel == null ? createLabel(cci, ref).getId() : newDefaultLabel.getId());
			}
		}

		return ids;
	}

	/**
	 * Registers a new non-default label carrying the hostgroup's name and description and returns
	 * that same object.
	 */
	private HostLabel createLabel(ConfigCenterInterface cci, CmdbHostgroupReference ref) {
		CmdbHostgroup hostGroupConfig = ref.getDataObjectReadOnly();
		InfrastructureLabel hostGroup = new InfrastructureLabel(null, ref.getKeyId(), hostGroupConfig.getDescription(), false);
		cci.updateLabel(hostGroup);
		return hostGroup;
	}

}
