/*
 * Shows every portlet type from the registry in a sorted single-selection table, grays out the
 * types that cannot be added to the active dashboard, and reports each selection to registered
 * listeners. Which types are already on the active dashboard is read once, on first need, and
 * cached, so isAddable, getDisabledPortletTypes and the help text all use that same snapshot. A
 * selection event first stores the selected type, then updates the help text, then notifies
 * listeners with that type, or with null when it is not addable. The Composite constructor builds
 * the whole UI; the style constructor builds nothing, so the caller must call createViewer and
 * createContextHelp before setForeground or setBackground, which use both.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Component used for portlet type selection.
 */
public class SelectPortletTypeComponent {

	/**
	 * Shown in the help area in place of the description when the selected type is not addable.
	 */
	private static final String NO_MULTIPLE_INSTANCES = "The active Dashboard "
			+ "already contains a Dashlet of the selected type and the "
			+ "selected type does not allow more than one instance within the "
			+ "same Dashboard."; //$NON-NLS-1$

	private static final String NO_DESCRIPTION_AVAILABLE = "There is no description available for this type."; //$NON-NLS-1$

	private static final String DEFAULT_HINT = "Please select the type of the " //$NON-NLS-1$
			+ "Dashlet which should be added to the active Dashboard."; //$NON-NLS-1$

	private static final int LIST_HEIGHT = 300;
	private static final int LIST_WIDTH = 300;

	private TableViewer list;
	private PortletTypeLabelProvider labelProvider;
	/**
	 * Filled lazily by getTypesOfExistingPortlets and never rebuilt once non-null, so refresh
	 * recomputes disabled types from this same set.
	 */
	private HashSet<PortletTypeInterface> typesOfExistingPortlets;
	private ContextHelpAreaComponent contextHelp;
	private PortletTypeInterface selectedType;

	/**
	 * Only the style constructor changes this; the Composite constructor keeps the border style.
	 */
	private int style = SWT.BORDER;

	/**
	 * Notified in the order they were added.
	 */
	private List<PortletTypeSelectionListener> listeners = new ArrayList<PortletTypeSelectionListener>(
			1);

	/**
	 * type is null when nothing addable is selected; defaultSelection is true for a
	 * default-selection event (widgetDefaultSelected) and false for a plain selection.
	 */
	public interface PortletTypeSelectionListener {
		void typeSelected(PortletTypeInterface type, boolean defaultSelection);
	}

	private Composite control;

	/**
	 * Creates a new portlet type selection component with no control.
	 * 
	 * @param style
	 *            See the SWT documentation for valid style values.
	 */
	public SelectPortletTypeComponent(int style) {
		// No widgets exist yet; getControl returns null until a caller builds the UI.
		this.style = style;
	}

	/**
	 * Creates a new portlet type selection component with control.
	 * 
	 * @param parent
	 *            The parent control.
	 */
	public SelectPortletTypeComponent(Composite parent) {
		createControl(parent);
	}

	/**
	 * FILL_BOTH lets the list grow, while the hints request an initial size of 300 by 300 pixels.
	 */
	private void layoutTopControl(Control control) {
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = LIST_WIDTH;
		layoutData.heightHint = LIST_HEIGHT;
		control.setLayoutData(layoutData);
	}

	/**
	 * Creates the table viewer used for displaying the available portlet types.
	 * 
	 * @param parent
	 *            The parent control.
	 */
	public void createViewer(Composite parent) {
		// SWT.SINGLE limits the selection to one row, so updateSelectedType only needs the first
		// element; the caller's style bits are OR-ed in.
		list = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | style);
		list.getTable().setFont(parent.getFont());
		// The label provider gets a snapshot of the disabled types; refresh hands it a new set
		// later.
		labelProvider = new PortletTypeLabelProvider(getDisabledPortletTypes());
		list.setLabelProvider(labelProvider);
		list.setContentProvider(new PortletTypeContentProvider());
		// A plain ViewerComparator sorts the rows by their label text.
		list.setComparator(new ViewerComparator());
		list.setInput(PortletTypeRegistry.getInstance());
		list.getTable().addSelectionListener(new SelectionListener() {
			private void handleSelectionEvent(SelectionEvent e,
					boolean defaultSelection) {
				// The order matters: both the help text and the notification read selectedType, so
				// it must be updated first.
				updateSelectedType();
				updateContextHelp();
				PortletTypeInterface newSelection = selectedType;
				// A non-addable type is reported as null, so a listener such as a wizard page
				// treats it the same as no selection.
				if (selectedType == null || !isAddable(selectedType)) {
					newSelection = null;
				}
				synchronized (listeners) {
					for (PortletTypeSelectionListener listener : listeners) {
						listener.typeSelected(newSelection, defaultSelection);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				handleSelectionEvent(e, true);
			}

			public void widgetSelected(SelectionEvent e) {
				handleSelectionEvent(e, false);
			}
		});
	}

	/**
	 * A type can be added when it allows several instances or is not on the dashboard yet.
	 * Example: with a single-instance type already present this returns false, and for a
	 * multi-instance type it returns true either way.
	 */
	private boolean isAddable(PortletTypeInterface portletType) {
		Set<PortletTypeInterface> existingTypes = getTypesOfExistingPortlets();
		return portletType.getAllowMultipleInstances()
				|| !existingTypes.contains(portletType);
	}

	private Set<PortletTypeInterface> getTypesOfExistingPortlets() {
		if (typesOfExistingPortlets == null) {
			typesOfExistingPortlets = new HashSet<PortletTypeInterface>();
			DashboardInterface dashboard = Client.getDashboardManager()
					.getActiveDashboard();
			// With no active dashboard the set stays empty, so every type counts as addable.
			if (dashboard != null) {
				PortletInterface[] portlets = dashboard.getPortlets();
				if (portlets != null) {
					for (PortletInterface portlet : portlets) {
						// Several portlets of one type add that type only once, because the set
						// ignores duplicates.
						typesOfExistingPortlets.add(portlet.getConfig()
								.getType());
					}
				}
			}
		}
		return typesOfExistingPortlets;
	}

	/**
	 * Finds all portlet types disabled at the moment.
	 * <p>
	 * May return an empty set.
	 * 
	 * @return A set with all portlet types which may currently not be added to
	 *         the active dashboard.
	 */
	public Set<PortletTypeInterface> getDisabledPortletTypes() {
		// Checks every registered type against the cached existing types; the result is empty when
		// all are addable.
		Set<PortletTypeInterface> disabledTypes = new HashSet<PortletTypeInterface>();
		Collection<PortletTypeInterface> portletTypes = PortletTypeRegistry
				.getInstance().getPortletTypes();
		for (PortletTypeInterface type : portletTypes) {
			if (!isAddable(type)) {
				disabledTypes.add(type);
			}
		}
		return disabledTypes;
	}

	/**
	 * Does nothing before createViewer or after the table is disposed; otherwise it re-colors the
	 * rows using the cached set of existing types.
	 */
	public void refresh() {
		if (labelProvider != null && list != null
				&& !list.getControl().isDisposed()) {
			labelProvider.setDisabledTypes(getDisabledPortletTypes());
			list.refresh();
		}
	}

	protected void updateSelectedType() {
		selectedType = null;
		// The selection is cleared first, so an empty selection or an element of another class
		// leaves selectedType null.
		IStructuredSelection selection = (IStructuredSelection) list
				.getSelection();
		if (!selection.isEmpty()) {
			Object obj = selection.getFirstElement();
			if (obj instanceof PortletTypeInterface) {
				selectedType = (PortletTypeInterface) obj;
			}
		}
	}

	/**
	 * When nothing is selected the help text stays as it was, at first the default hint;
	 * contextHelp is null if createContextHelp was never called.
	 */
	private void updateContextHelp() {
		if (selectedType != null) {
			boolean isAddable = isAddable(selectedType);
			String newContextHelpText;
			if (!isAddable) {
				newContextHelpText = NO_MULTIPLE_INSTANCES;
			} else {
				newContextHelpText = selectedType.getDescription();
				if (newContextHelpText == null) {
					newContextHelpText = NO_DESCRIPTION_AVAILABLE;
				}
			}
			if (contextHelp != null) {
				contextHelp.setText(newContextHelpText);
			}
		}
	}

	/**
	 * The viewer must exist before layoutTopControl reads list, and the help area is created after
	 * it so it sits below the list in the one-column grid.
	 */
	private void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		control.setFont(parent.getFont());
		createViewer(control);
		layoutTopControl(list.getControl());
		createContextHelp(control);
	}

	/**
	 * Creates a context help text area below the type selection list.
	 * 
	 * @param parent
	 *            The parent to use for the text area.
	 */
	public void createContextHelp(Composite parent) {
		contextHelp = new ContextHelpAreaComponent();
		contextHelp.addToUI(parent);
		contextHelp.setText(DEFAULT_HINT);
	}

	/**
	 * Adds a selection listener which will be notified whenever the selection
	 * in the portlet type selection changes.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public synchronized void addSelectionListener(
			PortletTypeSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a selection listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public synchronized void removeSelectionListener(
			PortletTypeSelectionListener listener) {
		listeners.remove(listener);
	}

	public PortletTypeInterface getSelectedType() {
		return selectedType;
	}

	/**
	 * Null when the style constructor was used and this method was never called.
	 */
	public Control getControl() {
		return control;
	}

	public TableViewer getViewer() {
		return list;
	}

	/**
	 * Needs both createViewer and createContextHelp to have run; it skips only widgets that are
	 * already disposed.
	 */
	public void setForeground(Color foreground) {
		Control listControl = list.getControl();
		if (!listControl.isDisposed()) {
			listControl.setForeground(foreground);
		}
		StyledText textControl = contextHelp.getTextControl();
		if (!textControl.isDisposed()) {
			textControl.setForeground(foreground);
		}
	}

	public void setBackground(Color background) {
		Control listControl = list.getControl();
		if (!listControl.isDisposed()) {
			listControl.setBackground(background);
		}
		StyledText textControl = contextHelp.getTextControl();
		if (!textControl.isDisposed()) {
			textControl.setBackground(background);
		}
	}
}
