/*
 * Builds the quick menu, a QuickMenuBar that hosts a CustomTabFolder whose tabs are
 * QuickMenuSections, and keeps the pinned flag in step across this manager, the folder and the
 * bar. createControl must run before any other method, because nearly all of them dereference
 * quickMenuBar or tabFolder. Sections are kept in a list in creation order. Theme changes and
 * refreshes walk that list, and lookups of the active section match its tab item by identity
 * against the folder's selection. Pinning can change from a click on the parent shell or from the
 * folder's pin callbacks, and both go through setPinned.
 */
package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolder;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolderEvent;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolderExAdapter;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.events.RefreshEvent;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class QuickMenuManager {

	/**
	 * Style of a {@link QuickMenuSection}.
	 */
	private final static int SECTION_STYLE = SWT.NONE;

	/**
	 * {@link QuickMenuBar} created by this manager.
	 */
	private QuickMenuBar quickMenuBar;

	/**
	 * {@link CustomTabFolder} holding the {@link QuickMenuSection}s.
	 */
	private CustomTabFolder tabFolder;

    /**
     * Mirrors the last value passed to setPinned; createControl sets it to false again at its end.
     */
    private boolean isPinned = false;

    /**
     * Sections in creation order; the shown code only adds to this list, so each entry stays until
     * the manager is dropped.
     */
    private List<QuickMenuSection> quickMenuSections = new ArrayList<QuickMenuSection>();

	public void createControl(Composite parent, final Shell parentShell, int shellWidth) {
		// The bar is built first because the tab folder below uses the bar's control as its
		// parent.
		quickMenuBar = new QuickMenuBar(false, false);
		quickMenuBar.createControl(parent, parentShell, shellWidth);
		
		/* Listener for mouse click on the parent shell - toggle pinned state */
		parentShell.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The bar decides whether this click concerns it; only then is the flag flipped,
				// so repeated clicks alternate false, true, false.
				if (quickMenuBar.shouldHandleParentShellEvent(e)) {
                    setPinned(!isPinned);
				}
			}
		});
		
		tabFolder = new CustomTabFolder(quickMenuBar.getControl(), SWT.TOP | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabFolder.setBorderVisible(true);

		tabFolder.setSimple(true);
		tabFolder.showMinimizeForMenu(true);
		tabFolder.setMinimizeVisible(true);
		tabFolder.showMaximizeForPin(false);
		tabFolder.setMaximizeVisible(true);
		// Minimize only hides the bar's shell and leaves the pinned state as it is. Both pin
		// callbacks route through setPinned, so the manager flag, the folder and the bar cannot
		// drift apart.
		tabFolder.addTabFolderListener(new CustomTabFolderExAdapter() {
			@Override
			public void minimize(CustomTabFolderEvent event) {
				/* This method is called when user clicks close/hide button in a tab folder */
				quickMenuBar.hideShell();
			}
			@Override
			public void pinnedOn(CustomTabFolderEvent event) {
				pinned(true);
			}
			@Override
			public void pinnedOff(CustomTabFolderEvent event) {
				pinned(false);
			}
			
			private void pinned(boolean pinnedOnOrOff) {
                setPinned(pinnedOnOrOff);
			}
		});
		
		// Pushes the initial unpinned state into the folder and the bar; this has to come after
		// tabFolder is assigned, since setPinned dereferences it.
		setPinned(false);
	}

	/**
	 * Stores the flag, then forwards it to the folder and the bar; calling it before createControl
	 * fails on the null tabFolder.
	 */
	public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
		tabFolder.setPinned(isPinned);
		quickMenuBar.setPinned(isPinned);
	}
	
	public boolean isPinned() {
		return isPinned;
	}
	
	public boolean isShellVisible() {
		return quickMenuBar.isShellVisible();
	}
		
	public int getShellWidth() {
		return quickMenuBar.getShellWidth();
	}
	
	/* ---------------------------------------------------------------------- */
	/* creating sections                                                      */
	/* ---------------------------------------------------------------------- */
	
	/**
	 * Creates a section item containing cockpits.
	 */
	public void createCockpitSection(final CommunicationRegistry communicationRegistry) {	
		// The section keeps this manager so it can reach it through getManager; its tab item
		// exists after createControl, so the selection below can point at it.
		QuickMenuCockpitSection cockpitSection = new QuickMenuCockpitSection(this, SECTION_STYLE);
        cockpitSection.createControl(tabFolder);
		cockpitSection.createCockpitItems(communicationRegistry);
		tabFolder.setSelection(cockpitSection.getTabItem());

        quickMenuSections.add(cockpitSection);

		// The section is registered as a listener only after its items are created, so registry
		// notifications reach a populated section.
		communicationRegistry.addCommunicationRegistryListener(cockpitSection);
	}	
	
	/**
	 * Creates a section item containing dashlets.
	 */
	public void createDashletSection() {
        QuickMenuDashletSection dashletSection = new QuickMenuDashletSection(this, SECTION_STYLE);
        dashletSection.createControl(tabFolder);

        quickMenuSections.add(dashletSection);
	}
	
	/* ---------------------------------------------------------------------- */
	/* layout changes                                                         */
	/* ---------------------------------------------------------------------- */	
	
	public void applyTheme(AbstractTheme theme) {
		// A null theme skips the folder colours but is still passed on to the bar and to every
		// section.
		if (theme != null) {
			/* tabfolder */
			RgbColor foreground = theme.getTabSchemeActiveFocus().getSelectedForeground();
			Color foregroundColor = ColorManager.getInstance().getSwtColor(foreground);
			
			Color backgroundColor = theme.getClientBackgroundColor();

			tabFolder.setForeground(foregroundColor);
			tabFolder.setBackground(backgroundColor);
		}
		
		quickMenuBar.applyTheme(theme);

        for (QuickMenuSection quickMenuSection : quickMenuSections) {
			quickMenuSection.applyTheme(theme);
		}
	}
	
	public void setVisible(boolean isVisible) {
		quickMenuBar.setVisible(isVisible);
	}
	
	public void setShellVisible(boolean isShellVisible) {
		quickMenuBar.setShellVisible(isShellVisible);
	}
	
	public void redraw() {
		quickMenuBar.redraw();
		tabFolder.redraw();
	}
	
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* data actions                                                           */
	/* ---------------------------------------------------------------------- */
		
	public void refreshData(RefreshEvent refreshEvent) {
        for (QuickMenuSection quickMenuSection : quickMenuSections) {
            quickMenuSection.refreshData(refreshEvent);
        }
	}
	
	/**
	 * Matches by reference against the selected tab; returns null when nothing is selected or the
	 * selected tab belongs to no registered section.
	 */
	private QuickMenuSection getActiveQuickMenuSection() {
		CustomTabItem selection = tabFolder.getSelection();
        for (QuickMenuSection quickMenuSection : quickMenuSections) {
			if (selection == quickMenuSection.getTabItem()) {
                return quickMenuSection;
			}
		}
		return null;
	}

	public Deletable getDeletable() {
		// While the bar is hidden nothing is offered for deletion, whatever tab is selected.
		if (!quickMenuBar.isVisible()) {
			return null;
		}
		
		QuickMenuSection activeQuickMenuSection = getActiveQuickMenuSection();
		if (activeQuickMenuSection != null) {
			Deletable deletable = activeQuickMenuSection.getDeletable();
			if (deletable != null) {
				return deletable;
			}
		}			
		
		return null;
	}
	
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* ---------------------------------------------------------------------- */
	/* DragAndDrop                                                            */
	/* ---------------------------------------------------------------------- */	
	
	public boolean isChildOfControl(Control control) {
		// Each guard returns false: null or disposed control, no bar or no usable shell, hidden
		// shell. Only a visible, live shell is asked whether the control is its child.
		if (control == null || control.isDisposed()) {
			return false;
		}
		
		if (quickMenuBar == null || quickMenuBar.getShellControl() == null || quickMenuBar.getShellControl().isDisposed()) {
			return false;
		}
		
		if (!quickMenuBar.isShellVisible()) {
			return false;
		}
		
		return quickMenuBar.isChildOfShell(control);
	}
	
	/**
	 * Same identity lookup as getActiveQuickMenuSection; a section is returned as the
	 * IWorkbenchPart, or null if the selection matches none.
	 */
	public IWorkbenchPart getWorkbenchPart() {
		CustomTabItem selection = tabFolder.getSelection();

        for (QuickMenuSection quickMenuSection : quickMenuSections) {
            CustomTabItem tabItem = quickMenuSection.getTabItem();
			if (selection == tabItem) {
                return quickMenuSection;
			}
		}
		return null;
	}
	
    /**
     * Both arguments are ignored: every section gets a fresh RefreshEvent, and the response is
     * always reported as handled.
     */
    public boolean handlePortletResponse(PortletRequestEvent portletRefreshEvent, PortletResponseInterface portletResponse) {
        refreshData(new RefreshEvent()); // we always refresh the whole quick menu
        return true;
    }
	
}
