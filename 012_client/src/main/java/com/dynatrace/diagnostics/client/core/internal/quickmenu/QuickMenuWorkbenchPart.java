package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A quick menu section as the workbench part that the global actions (copy, paste, delete, select)
 * work on while the quick menu has the focus. The section lives in the quick menu's tab folder, not
 * on a workbench page: it has no site, and its title, image and tooltip are those of its tab.
 * Copy and paste are off unless a section supports them.
 */
public abstract class QuickMenuWorkbenchPart implements IWorkbenchPart, CopySupportingInterface, PasteSupportingInterface {

	private final ListenerList propertyListeners = new ListenerList();

	protected abstract String getSectionText();

	protected abstract String getSectionToolTip();

	protected abstract Image getSectionImage();

	abstract CustomTabItem getTabItem();

	public void addPropertyListener(IPropertyListener listener) {
		propertyListeners.add(listener);
	}

	public void removePropertyListener(IPropertyListener listener) {
		propertyListeners.remove(listener);
	}

	/** the section's control is made by the quick menu manager in its tab folder */
	public void createPartControl(Composite parent) {
	}

	public void dispose() {
		propertyListeners.clear();
	}

	public IWorkbenchPartSite getSite() {
		return null;
	}

	public String getTitle() {
		return getSectionText();
	}

	public Image getTitleImage() {
		return getSectionImage();
	}

	public String getTitleToolTip() {
		return getSectionToolTip();
	}

	public void setFocus() {
		CustomTabItem tabItem = getTabItem();
		if (tabItem == null) {
			return;
		}
		Control control = tabItem.getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean isCopyOptionEnabled() {
		return false;
	}

	public Transfer[] getSupportedCopyTransfers() {
		return null;
	}

	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
	}

	public boolean isPasteOptionEnabled() {
		return false;
	}

	public Transfer[] getSupportedPasteTransfers() {
		return null;
	}

	public void paste(ClipboardAccessor clipboardAccessor) {
	}

	public PermissionChecker getPermissionChecker() {
		return null;
	}

	public SystemPermissionChecker getSystemPermissionChecker() {
		return null;
	}

	public SessionReference[] getSessionReferences() {
		return null;
	}
}
