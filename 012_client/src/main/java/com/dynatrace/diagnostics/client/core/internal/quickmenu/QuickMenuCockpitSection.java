/*
 * Shows one collapsible cockpit item per communication manager in the quick menu. It keeps those
 * items in step with the communication registry and forwards refresh, theme, delete, copy and
 * paste requests to them. createSectionControl must run before createCockpitItems or any registry
 * callback, because items are created inside its composite. The cockpitSectionExpandItems list is
 * the single source of order: the composite's getChildren reports item controls in list order, so
 * the grid layout stacks them that way. Server items come first and the local item stays last.
 * Clipboard operations go to whichever item currently holds keyboard focus.
 */
package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistryListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.PasteSupportingInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;

public class QuickMenuCockpitSection extends QuickMenuSection implements CommunicationRegistryListener
{
	private Composite composite;
	/**
	 * Item order here sets the display order and the order in which refresh, theme and delete
	 * lookups visit items; the local item is kept as the last entry.
	 */
	private List<CockpitSectionExpandItem> cockpitSectionExpandItems = new ArrayList<CockpitSectionExpandItem>();
	private PortletTypeInterface cockpitPortletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.cockpit.Cockpit");
	
	QuickMenuCockpitSection(QuickMenuManager quickMenuManager, int tabItemStyle)
	{
		super(quickMenuManager, tabItemStyle);
		
		cockpitPortletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.cockpit.Cockpit");
	}

	
	@Override
	protected Control createSectionControl(final Composite parent)
	{
		// Anonymous subclass so that layout, which asks getChildren for the control order, sees
		// the cockpit items in list order instead of creation order; otherwise a server item added
		// after the local one would appear below it.
		composite = new Composite(parent, SWT.NONE)
		{
			@Override
			public Control[] getChildren()
			{
				Control[] retval = super.getChildren();

					reorderControls(retval);			
			
				return retval;
			}
		};
			
		GridLayout gridLayout = new GridLayout();
		// Zero vertical spacing stacks the item sections directly on top of each other.
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return composite;
	}
		
	/**
	 * Overwrites the first n slots of the array with the controls of the n items, in list order.
	 * Example: children created as [Local, S2] with list [S2, Local] come back as [S2, Local]. The
	 * array is changed in place, and every item control is expected to be a child of the
	 * composite.
	 */
	protected void reorderControls(Control[] controls)
	{
		int i = 0;
		for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
			controls[i++] = cockpitSectionExpandItem.getControl();
	}
	
	@Override
	protected String getSectionText() {
		return "Cockpits";
	}

	@Override
	protected String getSectionToolTip() {
		return "Cockpits";
	}
	
	@Override
	protected Image getSectionImage() {
		// Uses the icon of the cockpit portlet type looked up from the registry.
		return ImageManager.instance().createImage(cockpitPortletType.getIcon());
	}
	
	@Override
	protected void themeChanged(AbstractTheme currentTheme)
	{
		// A null theme leaves the current item colors untouched.
		if (currentTheme == null)
			return;

		for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
			cockpitSectionExpandItem.applyTheme(currentTheme);
	}
	
	/**
	 * Same null guard as themeChanged, applied to a single newly added item.
	 */
	private void applyTheme(AbstractTheme currentTheme, CockpitSectionExpandItem cockpitSectionExpandItem)
	{
		if (currentTheme == null)
			return;
		cockpitSectionExpandItem.applyTheme(currentTheme);
	}
	
	/**
	 * Builds the initial items: every server manager in registry order, appended, then the local
	 * manager appended last, which sets up the order that later insertions rely on. Needs the
	 * composite from createSectionControl.
	 */
	void createCockpitItems(CommunicationRegistry communicationRegistry)
	{
		List<ServerCommunicationManager> serverCommunicationManagers = communicationRegistry.getServerCommunicationManagers();
	
		for (ServerCommunicationManager serverCommunicationManager : serverCommunicationManagers)
			createAndAddCockpitItem(serverCommunicationManager, false);

		LocalCommunicationManager localCommunicationManager = communicationRegistry.getLocalCommunicationManager();
		createAndAddCockpitItem(localCommunicationManager, false);
	}
	
	@Override
	public void refreshData(final RefreshEvent refreshEvent)
	{
		// Item refresh touches SWT widgets, so it is run on the display thread.
		Client.runInDisplayThread(new Runnable()
		{
			public void run()
			{
				for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
					cockpitSectionExpandItem.refreshData(refreshEvent);
			}
		}, true);
	}
	
	/**
	 * Creates the item's control inside the shared composite, then records it. With moveToLast
	 * false the item is appended; with true it is inserted at size-1, just ahead of the current
	 * last entry.
	 */
	private CockpitSectionExpandItem createAndAddCockpitItem(CommunicationManagerInterface communicationManager, boolean moveToLast)
	{
		CockpitSectionExpandItem cockpitSectionExpandItem = new CockpitSectionExpandItem(this, communicationManager, cockpitPortletType);
		cockpitSectionExpandItem.createItem(composite);
	
		// keep the local item at the end by inserting new items before it
		if (moveToLast)
		{
			// Example: list [S1, Local] gives index 1, so the result is [S1, New, Local]; an empty
			// list gives -1, clamped to 0 so add does not throw.
			int index = cockpitSectionExpandItems.size() - 1;
			if (index < 0)
				index = 0;
			cockpitSectionExpandItems.add(index, cockpitSectionExpandItem);
		}
		else
			cockpitSectionExpandItems.add(cockpitSectionExpandItem);
			
		return cockpitSectionExpandItem;
	}
	
	/**
	 * Removes only the first item that reports it belongs to the manager; if none matches, nothing
	 * happens. The item leaves the list before disposal, so later iterations never visit a
	 * disposed item.
	 */
	private void removeAndDisposeCockpitItem(CommunicationManagerInterface communicationManager)
	{
		CockpitSectionExpandItem matchedCockpitSectionExpandItem = null;
		for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
		{
			if (cockpitSectionExpandItem.isItemFor(communicationManager) == true)
			{
				matchedCockpitSectionExpandItem = cockpitSectionExpandItem;
				break;
			}
		}
		
		if (matchedCockpitSectionExpandItem != null)
		{
			cockpitSectionExpandItems.remove(matchedCockpitSectionExpandItem);
			matchedCockpitSectionExpandItem.dispose();
		}
	}
	
	/**
	 * Registry callback for a new manager: the item goes before the local item and receives the
	 * current theme. The composite is then laid out again with the changed flag, so the new
	 * section gets space before the redraw.
	 */
	public void notifyCommunicationManagerAdded(CommunicationManagerInterface communicationManager)
	{
		CockpitSectionExpandItem cockpitSectionExpandItem = createAndAddCockpitItem(communicationManager, true);
		applyTheme(getCurrentTheme(), cockpitSectionExpandItem);
		composite.layout(true);
		composite.redraw();
		cockpitSectionExpandItem.getControl().redraw();
	}
	
	/**
	 * Disposes the manager's item and lays the composite out again so the remaining sections close
	 * the gap.
	 */
	public void notifyCommunicationManagerRemoved(CommunicationManagerInterface communicationManager)
	{
		removeAndDisposeCockpitItem(communicationManager);
		composite.layout(true);
		composite.redraw();
	}

	
	@Override
	public Deletable getDeletable()
	{
		// Returns the first non-null deletable in list order, or null when no item offers one.
		for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
		{
			Deletable retval = cockpitSectionExpandItem.getDeletable();
			if (retval != null)
				return retval;
		}
		return null;
	}

	
	/**
	 * Finds the item whose section contains the focus control at any depth; returns null when
	 * focus lies outside every item.
	 */
	private CockpitSectionExpandItem getExpandItemWithFocus()
	{
		for (CockpitSectionExpandItem cockpitSectionExpandItem : cockpitSectionExpandItems)
		{
			Section section = cockpitSectionExpandItem.getControl();
			if (UiUtils.isFocusControlRecursively(section))
				return cockpitSectionExpandItem;
		}
		
		return null;
	}

	/**
	 * Yields the focused item's viewer only when it implements copy support. Every copy method
	 * below goes through this and falls back to null, false or doing nothing.
	 */
	private CopySupportingInterface getCopySupportingObject()
	{
		CockpitSectionExpandItem cockpitSectionExpandItem = getExpandItemWithFocus();
		if (cockpitSectionExpandItem != null)
		{
			AbstractPortletViewer<?, ?> abstractPortletViewer = cockpitSectionExpandItem.getViewer();
			if (abstractPortletViewer instanceof CopySupportingInterface)
				return (CopySupportingInterface) abstractPortletViewer;
		}
		
		return null;
	}
	
	/**
	 * Paste counterpart of getCopySupportingObject, with the same focus rule.
	 */
	private PasteSupportingInterface getPasteSupportingObject()
	{
		CockpitSectionExpandItem cockpitSectionExpandItem = getExpandItemWithFocus();
		if (cockpitSectionExpandItem != null)
		{
			AbstractPortletViewer<?, ?> abstractPortletViewer = cockpitSectionExpandItem.getViewer();
			if (abstractPortletViewer instanceof PasteSupportingInterface)
				return (PasteSupportingInterface) abstractPortletViewer;
		}
		
		return null;
	}

	@Override
	public PermissionChecker getPermissionChecker()
	{
		// Permission checks follow the copy target, so with no focused copy-capable viewer there
		// is no checker.
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			return copySupportingObject.getPermissionChecker();
		
		return null;
	}

	@Override
	public SessionReference[] getSessionReferences()
	{
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			return copySupportingObject.getSessionReferences();
		
		return null;
	}

	@Override
	public Transfer[] getSupportedCopyTransfers()
	{
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			return copySupportingObject.getSupportedCopyTransfers();
		
		return null;
	}

	@Override
	public SystemPermissionChecker getSystemPermissionChecker()
	{
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			return copySupportingObject.getSystemPermissionChecker();
		
		return null;
	}

	@Override
	public boolean isCopyOptionEnabled()
	{
		// Copy is disabled unless a focused item's viewer supports copy and reports it as enabled.
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			return copySupportingObject.isCopyOptionEnabled();
		
		return false;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder)
	{
		CopySupportingInterface copySupportingObject = getCopySupportingObject();
		
		if (copySupportingObject != null)
			copySupportingObject.provideCopyDataSet(clipboardFeeder);
	}

	@Override
	public Transfer[] getSupportedPasteTransfers()
	{
		PasteSupportingInterface pasteSupportingObject = getPasteSupportingObject();
		
		if (pasteSupportingObject != null)
			return pasteSupportingObject.getSupportedPasteTransfers();
		
		return null;
	}

	@Override
	public boolean isPasteOptionEnabled()
	{
		// Paste is disabled when no focused item's viewer supports paste.
		PasteSupportingInterface pasteSupportingObject = getPasteSupportingObject();
		
		if (pasteSupportingObject != null)
			return pasteSupportingObject.isPasteOptionEnabled();
		
		return false;
	}

	@Override
	public void paste(ClipboardAccessor clipboardAccessor)
	{
		PasteSupportingInterface pasteSupportingObject = getPasteSupportingObject();
		
		// Without a paste-capable focused viewer, the clipboard content is ignored.
		if (pasteSupportingObject != null)
			pasteSupportingObject.paste(clipboardAccessor);
	}
}
