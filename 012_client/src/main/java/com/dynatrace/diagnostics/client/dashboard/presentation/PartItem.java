package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * One tab of a {@link TabFolder}: the widget's tab item, the part shown under it and the config of
 * the dashlet it stands for, whose name is the tab's text.
 */
public class PartItem {

	private final TabFolder folder;
	private final CustomTabItem tabItem;
	private Object data;
	private PortletConfig<?> portletConfig;
	/** the part's image; the tab shows it or not, see {@link TabFolder#setUnselectedImageVisible} */
	private Image image;

	PartItem(TabFolder folder, CustomTabItem tabItem) {
		this.folder = folder;
		this.tabItem = tabItem;
	}

	public CustomTabItem getTabItem() {
		return tabItem;
	}

	/** the part shown under this tab */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public PortletConfig<?> getPortletConfig() {
		return portletConfig;
	}

	public void setPortletConfig(PortletConfig<?> portletConfig) {
		this.portletConfig = portletConfig;
		if (portletConfig != null && portletConfig.getName() != null) {
			String text = portletConfig.getName();
			// a dashlet may show its filter after its name
			if (portletConfig.getAddFilterInfo() && portletConfig.getFilterConfig().isActive()) {
				text += " (" + portletConfig.getFilterConfig().getSummary() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			setText(text);
		}
	}

	void setText(String text) {
		if (!tabItem.isDisposed() && !text.equals(tabItem.getText())) {
			tabItem.setText(text);
		}
	}

	void setToolTipText(String text) {
		tabItem.setToolTipText(text);
	}

	void setImage(Image image) {
		this.image = image;
		showImage(folder.isUnselectedImageVisible() || folder.getSelection() == this);
	}

	void showImage(boolean show) {
		Image shown = show ? image : null;
		if (!tabItem.isDisposed() && tabItem.getImage() != shown) {
			tabItem.setImage(shown);
		}
	}

	/** the bounds of the tab in the folder's control */
	public Rectangle getBounds() {
		return tabItem.getBounds();
	}

	public boolean isShowing() {
		return tabItem.isShowing();
	}
}
