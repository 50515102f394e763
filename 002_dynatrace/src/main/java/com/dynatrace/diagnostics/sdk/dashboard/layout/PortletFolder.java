package com.dynatrace.diagnostics.sdk.dashboard.layout;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;

/**
 * A folder of a dashboard's layout: the dashlets it shows as tabs, the selected one, and where it
 * lies: on a side ({@link RelationType}) of a related folder (or of the blank area
 * {@link DashboardLayout#BLANK_AREA}), taking the given ratio of its space, or detached in a window
 * of its own.
 */
public class PortletFolder {

	public static final String PROPERTY_PORTLETS = "portlets"; //$NON-NLS-1$
	public static final String PROPERTY_SELECTION = "selection"; //$NON-NLS-1$
	public static final String PROPERTY_DECORATION_VISIBLE = "decorationVisible"; //$NON-NLS-1$

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private final List<PortletConfig<?>> portletConfigs = new ArrayList<PortletConfig<?>>();
	private String id;
	private String relatedFolderId;
	private RelationType relationType;
	private float ratio = -1f;
	private PortletConfig<?> selectionConfig;
	private boolean decorationVisible = true;
	private boolean placeholder;
	private boolean detatched;
	private Rectangle detachedWindowBounds;
	private DashboardLayout layout;

	public PortletFolder() {
		this.id = UUID.randomUUID().toString();
	}

	public PortletFolder(PortletConfig<?>... portletConfigs) {
		this();
		for (PortletConfig<?> portletConfig : portletConfigs) {
			addPortletConfig(portletConfig);
		}
	}

	public PortletFolder(String relatedFolderId, RelationType relationType, float ratio, PortletConfig<?>... portletConfigs) {
		this(UUID.randomUUID().toString(), relatedFolderId, relationType, ratio, portletConfigs);
	}

	public PortletFolder(String id, String relatedFolderId, RelationType relationType, float ratio, PortletConfig<?>... portletConfigs) {
		this.id = id;
		this.relatedFolderId = relatedFolderId;
		this.relationType = relationType;
		this.ratio = ratio;
		for (PortletConfig<?> portletConfig : portletConfigs) {
			addPortletConfig(portletConfig);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelatedFolderId() {
		return relatedFolderId;
	}

	public void setRelatedFolderId(String relatedFolderId) {
		this.relatedFolderId = relatedFolderId;
	}

	public RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
	}

	/** The share of the related folder's space; -1 when the folder has no relation. */
	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public PortletConfig<?>[] getPortletConfigs() {
		return portletConfigs.toArray(new PortletConfig<?>[portletConfigs.size()]);
	}

	public UUID[] getPortletConfigIds() {
		UUID[] ids = new UUID[portletConfigs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = portletConfigs.get(i).getId();
		}
		return ids;
	}

	/** Adds the dashlet as the last tab; the first dashlet becomes the selected one. */
	public void addPortletConfig(PortletConfig<?> portletConfig) {
		insertPortletConfig(portletConfig, portletConfigs.size());
	}

	public void insertPortletConfig(PortletConfig<?> portletConfig, int index) {
		portletConfigs.add(Math.max(0, Math.min(index, portletConfigs.size())), portletConfig);
		if (selectionConfig == null) {
			selectionConfig = portletConfig;
		}
		propertyChangeSupport.firePropertyChange(PROPERTY_PORTLETS, null, portletConfig);
	}

	/** Removes the dashlet; when it was selected, its neighbour becomes the selected one. */
	public void removePortletConfig(PortletConfig<?> portletConfig) {
		int index = portletConfigs.indexOf(portletConfig);
		if (index < 0) {
			return;
		}
		portletConfigs.remove(index);
		if (selectionConfig == portletConfig) {
			selectionConfig = portletConfigs.isEmpty() ? null : portletConfigs.get(Math.min(index, portletConfigs.size() - 1));
		}
		propertyChangeSupport.firePropertyChange(PROPERTY_PORTLETS, portletConfig, null);
	}

	/** Moves the dashlet to the position among the tabs. */
	public void move(PortletConfig<?> portletConfig, int position) {
		if (portletConfigs.remove(portletConfig)) {
			portletConfigs.add(Math.max(0, Math.min(position, portletConfigs.size())), portletConfig);
			propertyChangeSupport.firePropertyChange(PROPERTY_PORTLETS, null, portletConfig);
		}
	}

	public PortletConfig<?> getSelectionConfig() {
		return selectionConfig;
	}

	public void setSelectionConfig(PortletConfig<?> selectionConfig) {
		PortletConfig<?> old = this.selectionConfig;
		this.selectionConfig = selectionConfig;
		propertyChangeSupport.firePropertyChange(PROPERTY_SELECTION, old, selectionConfig);
	}

	/** The position of the selected dashlet among the tabs; -1 if none is selected. */
	public int getSelectionIndex() {
		return portletConfigs.indexOf(selectionConfig);
	}

	public boolean isDecorationVisible() {
		return decorationVisible;
	}

	public void setDecorationVisible(boolean decorationVisible) {
		boolean old = this.decorationVisible;
		this.decorationVisible = decorationVisible;
		propertyChangeSupport.firePropertyChange(PROPERTY_DECORATION_VISIBLE, old, decorationVisible);
	}

	/** Whether the folder only keeps a place in the layout (it shows no dashlet). */
	public boolean isPlaceholder() {
		return placeholder;
	}

	public void setIsPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}

	public boolean isDetatched() {
		return detatched;
	}

	public void setIsDetatched(boolean detatched) {
		this.detatched = detatched;
	}

	/** The bounds of the window of a detached folder; null if not known. */
	public Rectangle getDetachedWindowBounds() {
		return detachedWindowBounds;
	}

	public void setDetachedWindowBounds(int x, int y, int width, int height) {
		this.detachedWindowBounds = new Rectangle(x, y, width, height);
	}

	/** The layout the folder was added to; null while it is in none. */
	public DashboardLayout getLayout() {
		return layout;
	}

	void setLayout(DashboardLayout layout) {
		this.layout = layout;
	}

	/** The folders of the layout that are placed relative to this one; none while it is in no layout. */
	public PortletFolder[] getRelatedFolders() {
		return layout == null ? new PortletFolder[0] : layout.getRelatedFolders(id);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return id + (relationType == null ? "" : " " + relationType + " of " + relatedFolderId + " (" + ratio + ")") //$NON-NLS-1$
				+ Arrays.toString(getPortletConfigIds());
	}
}
