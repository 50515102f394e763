/*
 * Holds the source and target repository configurations and the list of application configurations
 * for a repository migration, and writes them into and reads them back from a memento tree.
 * saveState nests one REPOSITORY_MIGRATION_CONFIG node under the given memento with SRC_CONFIG,
 * TARGET_CONFIG and APPLICATION_CONFIG children, and restoreValidatedState walks that same layout,
 * so both must change together.
 */
package com.dynatrace.diagnostics.server.interfaces.repository;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.util.ClientRepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RepoMigrationConfig extends AbstractEditableConfig implements Cloneable {
	
	private static final String TARGET_CONFIG_KEY = "TARGET_CONFIG";

	private static final String SRC_CONFIG_KEY = "SRC_CONFIG";

	private static final String APPLICATION_CONFIG_KEY = "APPLICATION_CONFIG";

	/**
	 * Returned by getMementoTypeId; the task schedule finds the saved config under a child with
	 * this name.
	 */
	private static final String MEMENTO_TYPE_ID = "repomigrationconfig";

	private static final String MIGRATION_CONFIG_KEY = "REPOSITORY_MIGRATION_CONFIG";

	private RepositoryConfig srcConfig;
	
	private RepositoryConfig targetConfig;
	
	private List<ApplicationConfig> applicationConfigs;

	/**
	 * Starts with empty client repository configs and an empty application list, which
	 * restoreValidatedState relies on to find type IDs and to append restored applications.
	 */
	public RepoMigrationConfig() {
		this.srcConfig = new ClientRepositoryConfig();
		this.targetConfig = new ClientRepositoryConfig();
		this.applicationConfigs = new ArrayList<ApplicationConfig>();
	}
	/**
	 * Keeps the given objects as they are; saving later throws NullPointerException if any of them
	 * is null.
	 */
	public RepoMigrationConfig(RepositoryConfig src, RepositoryConfig target, List<ApplicationConfig> apps) {
		this.srcConfig = src;
		this.targetConfig = target;
		this.applicationConfigs = apps;
	}
	public RepositoryConfig getSrcConfig() {
		return srcConfig;
	}
	public RepositoryConfig getTargetConfig() {
		return targetConfig;
	}
	public List<ApplicationConfig> getApplicationConfigs() {
		return applicationConfigs;
	}
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	protected AbstractStatefulObject createInstanceForCopy() {
		return new RepoMigrationConfig();
	}
	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface soc) {
		
		MementoInterface migrationMemento = new GenericMemento(MIGRATION_CONFIG_KEY);
		MementoInterface srcMemento = new GenericMemento(SRC_CONFIG_KEY);
		// Each repository config saves its own memento under a wrapper node, while applications go
		// through the memento cache.
		srcMemento.addChild(srcConfig.saveState());
		migrationMemento.addChild(srcMemento );
		MementoInterface targetMemento = new GenericMemento(TARGET_CONFIG_KEY);
		targetMemento.addChild(targetConfig.saveState());
		migrationMemento.addChild(targetMemento);
		
		GenericMemento appsMemento = new GenericMemento(APPLICATION_CONFIG_KEY);
		for (ApplicationConfig app : applicationConfigs) {
			soc.addMementoChild(appsMemento, app);
		}
		migrationMemento.addChild(appsMemento);
		mi.addChild(migrationMemento);

	}
	
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soc) {
		MementoInterface migrationMemento = mi.getChild(MIGRATION_CONFIG_KEY);
		
		// The child is looked up by the memento type ID of the config held before the restore,
		// then restored into a new ClientRepositoryConfig that replaces the field.
		srcConfig = (RepositoryConfig) soc.restoreObjectState(migrationMemento.getChild(SRC_CONFIG_KEY).getChild(srcConfig.getMementoTypeId()), new ClientRepositoryConfig());
		targetConfig = (RepositoryConfig) soc.restoreObjectState(migrationMemento.getChild(TARGET_CONFIG_KEY).getChild(targetConfig.getMementoTypeId()), new ClientRepositoryConfig());
		
		MementoInterface applicationsParent = migrationMemento.getChild(APPLICATION_CONFIG_KEY);
		// Restored applications are appended to the current list rather than replacing it, each
		// built on a new ApplicationConfig from MetricGroupFactory.instance().
		for (MementoInterface appMemento : applicationsParent.getChildren())
			applicationConfigs.add(soc.restoreObjectState(appMemento, new ApplicationConfig(MetricGroupFactory.instance())));
	}
	
	@Override
	public RepoMigrationConfig clone() {
		return (RepoMigrationConfig) super.clone();
	}

}
