/*
 * Shows a portlet configuration's dashboard links in a multi-select table with Add and Remove
 * buttons beside it, and keeps the configuration's link list in step with the table. The inner
 * content provider holds the list taken from the PortletConfig given to setInput, and every edit
 * goes through it. Add opens OpenDashboardsDialog and turns the chosen storage entries into links;
 * Remove deletes the selected rows. The table is built and given its input in the constructor, so
 * the provider's viewer and list are set before any button can be pressed. getControl returns the
 * outer composite for the caller to lay out.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLink;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DashboardLinkComponent {

	/**
	 * Simple content provider for a list of {@link DashboardLink}s,
	 * used by {@link TableViewer}s.
	 * 
	 */
	private class DashboardLinksContentProvider implements IStructuredContentProvider {
		
		/**
		 * List taken from the PortletConfig input, or an empty list when the input is anything
		 * else; both fields stay null until inputChanged runs.
		 */
		private List<DashboardLink> dashboardLinks;
		private TableViewer viewer;
		
		/**
		 * Adds all given {@link DashboardLink}s that are not already present to the list.
		 * @param newDashboardLinks the new links to add.
		 */
		public void addAll(Collection<DashboardLink> newDashboardLinks) {
			// A HashSet drops duplicates inside the new batch, and the contains check drops links
			// already shown, so each link appears only once in the table.
			Set<DashboardLink> linksToAdd = new HashSet<DashboardLink>();
			for (DashboardLink newLink : newDashboardLinks) {
				if (!dashboardLinks.contains(newLink)) {
					linksToAdd.add(newLink);
				}
			}
			// Only the new rows are added to the viewer, which avoids refreshing the whole table.
			if (linksToAdd.size() > 0) {
				dashboardLinks.addAll(linksToAdd);
				viewer.add(linksToAdd.toArray());
			}
			// Runs even when nothing new was added, writing the current list back to the
			// configuration.
			config.setDashboardLinks(dashboardLinks);
		}

		/**
		 * Removes all links from this list.
		 */
		public void removeAll() {
			// The list is emptied in place and the viewer is then refreshed, so the table re-reads
			// getElements and shows no rows.
			dashboardLinks.clear();
			viewer.refresh();
			config.setDashboardLinks(dashboardLinks);
		}

		/**
		 * {@inheritDoc}
		 */
		public Object[] getElements(Object input) {
			return dashboardLinks.toArray();
		}

		/**
		 * {@inheritDoc}
		 */
		public void dispose() {
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The viewer is kept here because addAll and both removeAll methods update it
			// directly.
			this.viewer = (TableViewer) viewer;
			// This local config shadows the outer field; it is the viewer's input, which setInput
			// in createLinkTable sets to that same field.
			if (newInput instanceof PortletConfig) {
				PortletConfig<?> config = (PortletConfig<?>) newInput;
				dashboardLinks = config.getDashboardLinks();
			} else {
				dashboardLinks = new ArrayList<DashboardLink>(0);
			}
		}

		/**
		 * Removes all links from this list which are contained within <code>toRemove</code>.
		 * @param toRemove the links which shall be removed.
		 */
		public void removeAll(Collection<?> toRemove) {
			// Removes the given rows from the held list and from the table.
			dashboardLinks.removeAll(toRemove);
			viewer.remove(toRemove.toArray());
		}
	}
	
	private Composite main;
	/**
	 * Created before createLinkTable, because the table viewer is given this provider as its
	 * content provider.
	 */
	private DashboardLinksContentProvider dashboardLinksContentProvider;
	private PortletConfig<?> config;
	
	public DashboardLinkComponent(Composite parent, PortletConfig<?> config) {
		this.config = config;
		
		main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		main.setLayout(layout);
		
		dashboardLinksContentProvider = new DashboardLinksContentProvider();
		final TableViewer tableViewer = createLinkTable(main);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 200;
		// Replaces the layout data set in createLinkTable, so the table asks for 200 pixels of
		// height and grows in both directions.
		tableViewer.getTable().setLayoutData(gridData);
		
		createControlPanel(main, tableViewer);
	}

	private void createControlPanel(Composite parent, final TableViewer tableViewer) {
		
		final Composite panel = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 3, 3, GridData.FILL_VERTICAL);

		Button addButton = createAddButton(panel);
		addButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Button removeButton = createRemoveButton(panel, tableViewer);
		removeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	}

	private Button createAddButton(final Composite parent) {
		
		Button addButton = new Button(parent, SWT.PUSH);
		addButton.setImage(ImageManager.instance().getImage("add.gif"));
		addButton.setText("Add...");
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// The dialog is modal, so open() blocks and returns which button closed it; only
				// OK adds links.
				OpenDashboardsDialog dialog = new OpenDashboardsDialog(parent.getShell());
				int result = dialog.open();
				if (result == Window.OK) {
					List<DashboardStorageEntry> entriesToOpen = dialog.getDashboardLocationsToOpen();
					dashboardLinksContentProvider.addAll(getDashboardLinks(entriesToOpen));
				}
			}
		});
		return addButton;
	}

	private Set<DashboardLink> getDashboardLinks(List<DashboardStorageEntry> entries) {
		// Entries without a DashboardLocation are skipped; for example three chosen entries, one
		// of which has no location, give at most two links.
		Set<DashboardLink> resultSet = new HashSet<DashboardLink>(entries.size());
		for (DashboardStorageEntry entry : entries) {
			DashboardLocation location = entry.getDashboardLocation();
			if (location != null) {
				String locationString = location.toString();
				// Each link pairs the entry's name with the string form of its location.
				resultSet.add(new DashboardLink(entry.getName(), locationString));
			}
		}
		return resultSet;
	}

	private Button createRemoveButton(Composite parent, final TableViewer viewer) {
		
		final Button removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setImage(ImageManager.instance().getImage("delete.gif"));
		// Starts disabled because nothing is selected yet; the selection listener below enables it
		// only while at least one row is selected.
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				
				ISelection selection = viewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structSelection = (IStructuredSelection) selection;
					dashboardLinksContentProvider.removeAll(structSelection.toList());
				}
			}
		});
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
		
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				removeButton.setEnabled(!selection.isEmpty());	
			}
		});
		return removeButton;
	}
	
	private TableViewer createLinkTable(Composite parent) {
		
		// MULTI lets several rows be selected at once, so Remove can delete a whole selection in
		// one step.
		TableViewer tableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		tableViewer.setContentProvider(dashboardLinksContentProvider);
		tableViewer.setLabelProvider(new LabelProvider() {
			
			private Image image;
			
			@Override
			public String getText(Object element) {
				
				if (element instanceof DashboardLink) {
					DashboardLink link = (DashboardLink) element;
					return link.getName();
				}
				return null;
			}
			
			@Override
			public Image getImage(Object element) {
				// The image is created on first use and then reused for every row, so there is one
				// image per table rather than one per link.
				if (image == null) {
					image = ImageManager.instance().createImage(new ImageReference("defaultdb.gif"));
				}
				return image;
			}
			
			@Override
			public void dispose() {
				if (image != null) {
					// The image is shared through the image manager, so it is released, not disposed.
					ImageManager.instance().releaseImage(new ImageReference("defaultdb.gif"));
					image = null;
				}
				super.dispose();
			}
		});
		// Setting the input calls the content provider's inputChanged, which loads the
		// configuration's links and records the viewer.
		tableViewer.setInput(config);
		
		return tableViewer;
	}
	
	public Control getControl() {
		return main;
	}
}
