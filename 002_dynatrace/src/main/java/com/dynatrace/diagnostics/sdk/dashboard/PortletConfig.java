package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.UUID;

/**
 * The saved settings of one portlet (dashlet) of a dashboard: its type, id, name, whether it
 * shows the data source of its dashboard, and the settings of its data model (DMC), which is
 * saved as child memento {@value #MEMENTO_DATA_MODEL}. Subclasses add their own settings and
 * are made by their portlet type with a constructor that takes the type.
 */
public abstract class PortletConfig<DMC extends DataModelConfig> extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE = "portlet"; //$NON-NLS-1$
	public static final String MEMENTO_DATA_MODEL = "dataModel"; //$NON-NLS-1$
	public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE = "useDashboardDataSource"; //$NON-NLS-1$

	public static final String PROPERTY_NAME = PortletConfig.class.getName() + ".name"; //$NON-NLS-1$

	private static PortletTypeRegistryInterface portletTypeRegistry;

	private final PortletTypeInterface type;
	private UUID id = UUID.randomUUID();
	private String name;
	private boolean useDashboardDataSource = true;
	private DMC dataModelConfig;

	public PortletConfig(PortletTypeInterface type) {
		this.type = type;
		this.name = type != null ? type.getName() : null;
	}

	/** The registry that portlet configurations are restored through. */
	public static synchronized PortletTypeRegistryInterface getPortletTypeRegistry() {
		if (portletTypeRegistry == null) {
			portletTypeRegistry = PortletTypeRegistry.getInstance();
		}
		return portletTypeRegistry;
	}

	public static synchronized void setPortletTypeRegistry(PortletTypeRegistryInterface registry) {
		portletTypeRegistry = registry;
	}

	/**
	 * Makes the configuration that a memento saved by {@link #saveState(MementoInterface, MementoCacheInterface)}
	 * holds: by its type through the registry, then restored from the memento.
	 */
	public static PortletConfig<?> createFromMemento(MementoInterface memento, StatefulObjectCacheInterface cache)
			throws PortletInitializationException {
		String typeId = memento.getString(ATTRIBUTE_TYPE);
		PortletTypeInterface type = typeId == null ? null : getPortletTypeRegistry().getPortletType(typeId);
		if (type == null) {
			throw new PortletInitializationException("Unknown dashlet type '" + typeId + "'");
		}
		PortletConfig<?> config = type.createPortletConfig();
		config.restoreState(memento, cache);
		return config;
	}

	public PortletTypeInterface getType() {
		return type;
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyChange(PROPERTY_NAME, old, name);
	}

	public boolean requiresSessionReference() {
		return type != null && type.requiresSessionReference();
	}

	public boolean getUseDashboardSourceReference() {
		return useDashboardDataSource;
	}

	public void setUseDashboardDataSource(boolean useDashboardDataSource) {
		this.useDashboardDataSource = useDashboardDataSource;
	}

	public DMC getDataModelConfig() {
		return dataModelConfig;
	}

	public void setDataModelConfig(DMC dataModelConfig) {
		this.dataModelConfig = dataModelConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		if (type != null) {
			memento.putString(ATTRIBUTE_TYPE, type.getId());
		}
		memento.putUUID(ATTRIBUTE_ID, id);
		if (name != null) {
			memento.putString(ATTRIBUTE_NAME, name);
		}
		memento.putBoolean(ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE, useDashboardDataSource);
		if (dataModelConfig != null) {
			dataModelConfig.saveState(memento.createChild(MEMENTO_DATA_MODEL), mementoCache);
		}
	}

	/**
	 * Restores the settings saved; the data model settings only into a data model configuration
	 * that this configuration already holds.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		id = memento.getUUID(ATTRIBUTE_ID, id);
		name = memento.getString(ATTRIBUTE_NAME, name);
		useDashboardDataSource = memento.getBoolean(ATTRIBUTE_USE_DASHBOARD_DATA_SOURCE, useDashboardDataSource);
		MementoInterface dataModel = memento.getChild(MEMENTO_DATA_MODEL);
		if (dataModel != null && dataModelConfig != null) {
			dataModelConfig.restoreState(dataModel, statefulObjectCache);
		}
	}
}
