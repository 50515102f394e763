package com.dynatrace.diagnostics.sdk.dashboard.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The layout of a dashboard: its folders of dashlets, in the order they are laid out (a folder's
 * related folder comes before it). It is saved with the dashboard, naming the dashlets by id.
 */
public class DashboardLayout {

	public static final String MEMENTO_TYPE = "layout"; //$NON-NLS-1$

	/** The id of the blank area the first folders are placed relative to. */
	public static final String BLANK_AREA = "DashboardLayout.blankArea"; //$NON-NLS-1$

	private static final String MEMENTO_FOLDER = "folder"; //$NON-NLS-1$
	private static final String MEMENTO_PORTLET = "portlet"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
	private static final String ATTRIBUTE_RELATED = "related"; //$NON-NLS-1$
	private static final String ATTRIBUTE_RELATION = "relation"; //$NON-NLS-1$
	private static final String ATTRIBUTE_RATIO = "ratio"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SELECTED = "selected"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DECORATION = "decoration"; //$NON-NLS-1$
	private static final String ATTRIBUTE_PLACEHOLDER = "placeholder"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DETACHED = "detached"; //$NON-NLS-1$
	private static final String ATTRIBUTE_X = "x"; //$NON-NLS-1$
	private static final String ATTRIBUTE_Y = "y"; //$NON-NLS-1$
	private static final String ATTRIBUTE_WIDTH = "width"; //$NON-NLS-1$
	private static final String ATTRIBUTE_HEIGHT = "height"; //$NON-NLS-1$

	private final List<PortletFolder> folders = new ArrayList<PortletFolder>();
	private final DashboardConfig dashboardConfig;

	public DashboardLayout() {
		this(null);
	}

	/** A layout of the dashlets of the dashboard. */
	public DashboardLayout(DashboardConfig dashboardConfig) {
		this.dashboardConfig = dashboardConfig;
	}

	/** The dashboard the layout belongs to; null if not known. */
	public DashboardConfig getDashboardConfig() {
		return dashboardConfig;
	}

	public void addFolder(PortletFolder folder) {
		folders.add(folder);
		folder.setLayout(this);
	}

	public void removeFolder(PortletFolder folder) {
		if (folders.remove(folder)) {
			folder.setLayout(null);
		}
	}

	/** The folders that are placed relative to the folder with the id. */
	public PortletFolder[] getRelatedFolders(String folderId) {
		List<PortletFolder> related = new ArrayList<PortletFolder>();
		for (PortletFolder folder : folders) {
			if (folderId != null && folderId.equals(folder.getRelatedFolderId())) {
				related.add(folder);
			}
		}
		return related.toArray(new PortletFolder[related.size()]);
	}

	/** The folder that holds the dashlet; null if none does. */
	public PortletFolder getFolderOf(PortletConfig<?> portletConfig) {
		for (PortletFolder folder : folders) {
			for (PortletConfig<?> config : folder.getPortletConfigs()) {
				if (config == portletConfig) {
					return folder;
				}
			}
		}
		return null;
	}

	public void removeAllFolders() {
		for (PortletFolder folder : folders) {
			folder.setLayout(null);
		}
		folders.clear();
	}

	public PortletFolder[] getFolders() {
		return folders.toArray(new PortletFolder[folders.size()]);
	}

	/** The folder with the id; null if there is none. */
	public PortletFolder getFolderById(String id) {
		for (PortletFolder folder : folders) {
			if (folder.getId() != null && folder.getId().equals(id)) {
				return folder;
			}
		}
		return null;
	}

	/** Drops the dashlet from the folder that holds it. */
	public void removePortletConfig(PortletConfig<?> portletConfig) {
		for (PortletFolder folder : folders) {
			folder.removePortletConfig(portletConfig);
		}
	}

	public void saveState(MementoInterface memento) {
		for (PortletFolder folder : folders) {
			MementoInterface child = memento.createChild(MEMENTO_FOLDER);
			child.putString(ATTRIBUTE_ID, folder.getId());
			if (folder.getRelatedFolderId() != null) {
				child.putString(ATTRIBUTE_RELATED, folder.getRelatedFolderId());
			}
			if (folder.getRelationType() != null) {
				child.putEnum(ATTRIBUTE_RELATION, folder.getRelationType());
			}
			child.putFloat(ATTRIBUTE_RATIO, folder.getRatio());
			child.putBoolean(ATTRIBUTE_DECORATION, folder.isDecorationVisible());
			child.putBoolean(ATTRIBUTE_PLACEHOLDER, folder.isPlaceholder());
			child.putBoolean(ATTRIBUTE_DETACHED, folder.isDetatched());
			Rectangle bounds = folder.getDetachedWindowBounds();
			if (bounds != null) {
				child.putInteger(ATTRIBUTE_X, bounds.getX());
				child.putInteger(ATTRIBUTE_Y, bounds.getY());
				child.putInteger(ATTRIBUTE_WIDTH, bounds.getWidth());
				child.putInteger(ATTRIBUTE_HEIGHT, bounds.getHeight());
			}
			PortletConfig<?> selection = folder.getSelectionConfig();
			for (PortletConfig<?> portletConfig : folder.getPortletConfigs()) {
				MementoInterface portlet = child.createChild(MEMENTO_PORTLET);
				portlet.putUUID(ATTRIBUTE_ID, portletConfig.getId());
				if (portletConfig == selection) {
					portlet.putBoolean(ATTRIBUTE_SELECTED, true);
				}
			}
		}
	}

	/**
	 * Restores the folders; the dashlets are looked up among the given ones by id (ids not among
	 * them are left out).
	 */
	public void restoreState(MementoInterface memento, PortletConfig<?>[] portletConfigs) {
		removeAllFolders();
		for (MementoInterface child : memento.getChildren(MEMENTO_FOLDER)) {
			PortletFolder folder = new PortletFolder(child.getString(ATTRIBUTE_ID), child.getString(ATTRIBUTE_RELATED),
					child.getEnum(ATTRIBUTE_RELATION, RelationType.class, null), child.getFloat(ATTRIBUTE_RATIO, -1f));
			folder.setDecorationVisible(child.getBoolean(ATTRIBUTE_DECORATION, true));
			folder.setIsPlaceholder(child.getBoolean(ATTRIBUTE_PLACEHOLDER, false));
			folder.setIsDetatched(child.getBoolean(ATTRIBUTE_DETACHED, false));
			Integer width = child.getInteger(ATTRIBUTE_WIDTH);
			if (width != null) {
				folder.setDetachedWindowBounds(child.getInteger(ATTRIBUTE_X, 0), child.getInteger(ATTRIBUTE_Y, 0), width,
						child.getInteger(ATTRIBUTE_HEIGHT, 0));
			}
			PortletConfig<?> selection = null;
			for (MementoInterface portlet : child.getChildren(MEMENTO_PORTLET)) {
				UUID id = portlet.getUUID(ATTRIBUTE_ID, null);
				for (PortletConfig<?> portletConfig : portletConfigs) {
					if (portletConfig.getId().equals(id)) {
						folder.addPortletConfig(portletConfig);
						if (portlet.getBoolean(ATTRIBUTE_SELECTED, false)) {
							selection = portletConfig;
						}
					}
				}
			}
			if (selection != null) {
				folder.setSelectionConfig(selection);
			}
			addFolder(folder);
		}
	}
}
