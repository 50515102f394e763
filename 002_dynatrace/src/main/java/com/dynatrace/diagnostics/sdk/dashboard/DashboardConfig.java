package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The saved settings of a dashboard: id, name, description, group, icon, view options and its
 * portlets, in order. Each portlet is saved as a child memento {@value PortletConfig#MEMENTO_TYPE}
 * and made again by its type on restore; a portlet whose type is unknown is left out (and
 * logged).
 */
public class DashboardConfig extends AbstractEditableConfig {

	private static final Logger logger = Logger.getLogger(DashboardConfig.class.getName());

	public static final String MEMENTO_TYPE = "dashboard"; //$NON-NLS-1$

	public static final String PROPERTY_NAME = DashboardConfig.class.getName() + ".name"; //$NON-NLS-1$
	public static final String PROPERTY_PORTLETS = DashboardConfig.class.getName() + ".portlets"; //$NON-NLS-1$

	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_GROUP = "group"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON_BUNDLE = "iconBundle"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ICON_PATH = "icon"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SPLIT_CHARTS = "splitCharts"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD = "openDrillDownInNewDashboard"; //$NON-NLS-1$

	private UUID id = UUID.randomUUID();
	private String name;
	private String description;
	private String groupName;
	private ImageReference icon;
	private boolean splitCharts;
	private boolean openDrillDownInNewDashboard;
	private final List<PortletConfig<?>> portletConfigs = new ArrayList<PortletConfig<?>>();

	public DashboardConfig() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ImageReference getIcon() {
		return icon;
	}

	public void setIcon(ImageReference icon) {
		this.icon = icon;
	}

	public boolean isSplitCharts() {
		return splitCharts;
	}

	public void setSplitCharts(boolean splitCharts) {
		this.splitCharts = splitCharts;
	}

	public boolean getOpenDrillDownInNewDashboard() {
		return openDrillDownInNewDashboard;
	}

	public void setOpenDrillDownInNewDashboard(boolean openDrillDownInNewDashboard) {
		this.openDrillDownInNewDashboard = openDrillDownInNewDashboard;
	}

	public PortletConfig<?>[] getPortletConfigs() {
		return portletConfigs.toArray(new PortletConfig<?>[portletConfigs.size()]);
	}

	public void addPortletConfig(PortletConfig<?> portletConfig) {
		portletConfigs.add(portletConfig);
		firePropertyChange(PROPERTY_PORTLETS, null, portletConfig);
	}

	public void removePortletConfig(PortletConfig<?> portletConfig) {
		if (portletConfigs.remove(portletConfig)) {
			firePropertyChange(PROPERTY_PORTLETS, portletConfig, null);
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putUUID(ATTRIBUTE_ID, id);
		putOptional(memento, ATTRIBUTE_NAME, name);
		putOptional(memento, ATTRIBUTE_DESCRIPTION, description);
		putOptional(memento, ATTRIBUTE_GROUP, groupName);
		if (icon != null) {
			memento.putString(ATTRIBUTE_ICON_BUNDLE, icon.getBundleName());
			memento.putString(ATTRIBUTE_ICON_PATH, icon.getPath());
		}
		memento.putBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts);
		memento.putBoolean(ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD, openDrillDownInNewDashboard);
		for (PortletConfig<?> portletConfig : portletConfigs) {
			portletConfig.saveState(memento.createChild(PortletConfig.MEMENTO_TYPE), cache);
		}
	}

	private static void putOptional(MementoInterface memento, String key, String value) {
		if (value != null) {
			memento.putString(key, value);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		id = memento.getUUID(ATTRIBUTE_ID, id);
		name = memento.getString(ATTRIBUTE_NAME, name);
		description = memento.getString(ATTRIBUTE_DESCRIPTION, description);
		groupName = memento.getString(ATTRIBUTE_GROUP, groupName);
		String iconPath = memento.getString(ATTRIBUTE_ICON_PATH);
		if (iconPath != null) {
			String bundle = memento.getString(ATTRIBUTE_ICON_BUNDLE, ImageReference.SDK_BUNDLE);
			icon = new ImageReference(bundle, iconPath);
		}
		splitCharts = memento.getBoolean(ATTRIBUTE_SPLIT_CHARTS, splitCharts);
		openDrillDownInNewDashboard = memento.getBoolean(ATTRIBUTE_DRILLDOWN_NEW_DASHBOARD, openDrillDownInNewDashboard);
		portletConfigs.clear();
		for (MementoInterface child : memento.getChildren(PortletConfig.MEMENTO_TYPE)) {
			try {
				portletConfigs.add(PortletConfig.createFromMemento(child, cache));
			} catch (PortletInitializationException e) {
				logger.log(Level.WARNING, "Dashlet of dashboard '" + name + "' left out: " + e.getMessage(), e);
			}
		}
	}
}
