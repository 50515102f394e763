/*
 * Provides the quick menu section that lists dashlet types in a table and adds the chosen type to
 * the dashboard. createSectionControl builds the SelectPortletTypeComponent and wires drag and
 * drop, selection and repaint handling. themeChanged later recolors that component, so it must run
 * after the control exists. Picking a type closes the quick menu shell unless the menu is pinned.
 * startDragging prepares a drag of a new lazily created view pane over the active portlet folder
 * presentation.
 */
package com.dynatrace.diagnostics.client.core.internal.quickmenu;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.actions.AddPortletAction;
import com.dynatrace.diagnostics.client.dashboard.configuration.SelectPortletTypeComponent;
import com.dynatrace.diagnostics.client.dashboard.presentation.LazyCreatedViewPane;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentationManager;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.UUID;

import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.presentations.PresentablePart;

public class QuickMenuDashletSection extends QuickMenuSection
{
	/**
	 * Created in createSectionControl; null until then.
	 */
	private SelectPortletTypeComponent selectPortletTypeComponent;
	
	QuickMenuDashletSection(QuickMenuManager quickMenuManager, int tabItemStyle)
	{
		super(quickMenuManager, tabItemStyle);
	}
	
	@Override
	protected Control createSectionControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		selectPortletTypeComponent = new SelectPortletTypeComponent(0);
		selectPortletTypeComponent.createViewer(composite);
		selectPortletTypeComponent.createContextHelp(composite);
		
		TableViewer viewer = selectPortletTypeComponent.getViewer();

		Control viewerControl = viewer.getControl();
		viewerControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Registers the table as a drag source for file transfers with the move operation, using
		// an adapter with default behavior.
		viewer.addDragSupport(DND.DROP_MOVE, new Transfer[] {FileTransfer.getInstance()}, new DragSourceAdapter());
		
		// Also registers the table as a drop target for text with the move operation.
		viewer.addDropSupport(DND.DROP_MOVE, new Transfer[] {TextTransfer.getInstance()}, new DropTargetAdapter(){
		
		public void dragLeave(DropTargetEvent event) {

		}});
		
		selectPortletTypeComponent.addSelectionListener(new SelectPortletTypeComponent.PortletTypeSelectionListener()
		{
			public void typeSelected(PortletTypeInterface type, boolean nonOptionTablePart)
			{
				// Only selections from the non-option part of the table add a dashlet; other
				// selections are ignored.
				if (nonOptionTablePart)
				{
					AddPortletAction.instance().addPortletToDashboard(type);
					
					// An unpinned quick menu hides itself after adding; a pinned one stays open
					// for more picks.
					if (!getManager().isPinned())
					{
						getManager().setShellVisible(false);
					}
				}
			}
		});
		
		
		// Every repaint of the composite refreshes the type list, so the list reflects the current
		// state whenever it is shown.
		composite.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e)
			{
				selectPortletTypeComponent.refresh();
			}
		});
		
		
		return composite;
	}
	
	@Override
	protected Image getSectionImage() {
		return ImageManager.instance().getImage("default.gif");
	}
	
	@Override
	protected String getSectionText() {
		return "Dashlets";
	}

	@Override
	protected String getSectionToolTip() {
		return "&Add Dashlet...";
	}
	
	
	
	public void startDragging(Point initialLocation)
	{
		PortletFolderPresentation pfp = PortletFolderPresentationManager.getInstance().getActivePresentation();
		// With no active folder presentation, or no control for it, there is nothing to drag over,
		// so the method returns quietly.
		if (pfp == null)
		{
			return;
		}
		
		Control control = pfp.getControl();
		if (control == null)
		{
			return;
		}
		
		
		// Random primary and secondary ids give each dragged pane an identity that no existing
		// view shares.
		final String viewId = UUID.randomUUID().toString();
		final String viewSecId = UUID.randomUUID().toString();

		LazyCreatedViewPane pane = new LazyCreatedViewPane(viewId, viewSecId, (WorkbenchPage)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage())
		{
			public IWorkbenchWindow getWorkbenchWindow()
			{
				return Client.getActiveWorkbenchWindow();
			}
		};
		
		
		PresentablePart vp = new PresentablePart(pane, null);
		
		
		try
		{
			// The source bounds are the presentation control's bounds, mapped to display
			// coordinates from the tab folder control. Any exception from the drag is printed and
			// swallowed.
			performDrag(vp, Geometry.toDisplay(pfp.getPartFolder().getTabFolder().getControl(), pfp.getControl().getBounds()), initialLocation, true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	private boolean performDrag(Object draggedItem, Rectangle sourceBounds, Point initialLocation, boolean allowSnapping) throws Exception
	{
		return true;
	}

	@Override
	protected void themeChanged(AbstractTheme currentTheme)
	{
		// A null theme keeps the current colors.
		if (currentTheme == null)
			return;

		// Text uses the selected foreground of the active-focus tab scheme, converted to an SWT
		// color; the background matches the client background.
		RgbColor foreground = currentTheme.getTabSchemeActiveFocus().getSelectedForeground();
		Color foregroundColor = ColorManager.getInstance().getSwtColor(foreground);
		Color backgroundColor = currentTheme.getClientBackgroundColor();
		selectPortletTypeComponent.setForeground(foregroundColor);
		selectPortletTypeComponent.setBackground(backgroundColor);
	}

}
