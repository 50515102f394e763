package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.ui.utils.GridComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Component which displays a checkbox to determine if a components should use
 * the parent dashboard configuration or defines its specific configuration
 */
public class ConfigurationInheritanceComponent {

	/**
	 * Interface for listeners of the {@link ConfigurationInheritanceComponent}
	 */
	public interface ConfigurationInheritanceListener {

		/**
		 * Called if the selection state changed
		 * 
		 * @param selected
		 *            <code>true</code> if the component should use specific
		 *            settings or <code>false</code> if the parent configuration
		 *            should be used
		 */
		void selectionChanged(boolean selected);

		/**
		 * Called if the dashboard configuration should be shown
		 */
		void showInheritedConfig();

	}

	/**
	 * Checked means the component uses its own settings. The link to the inherited configuration
	 * is enabled only while the box is unchecked.
	 */
	private Button enableSpecificSettings;
	private Link dashboardLink;

	/**
	 * Created lazily by addListener. Null means no listener was ever added, so the remove and fire
	 * methods return early.
	 */
	private List<ConfigurationInheritanceListener> listeners;

	private Composite mainControl;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent {@link Composite}
	 * @param specificConfigText
	 *            the label for the inheritance checkbox
	 * @param inheritedConfigText
	 *            the label for the link to show the parents configuration
	 */
	public ConfigurationInheritanceComponent(Composite parent, String specificConfigText, String inheritedConfigText) {
		// Defaults: the separator is shown, and only the horizontal margin of the settings panel
		// is removed.
		this(parent, specificConfigText, inheritedConfigText, true, false);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent {@link Composite}
	 * @param specificConfigText
	 *            the label for the inheritance checkbox
	 * @param inheritedConfigText
	 *            the label for the link to show the parents configuration
	 * @param horizontalSeparator
	 *            if <code>true</code> the separator is added otherwise not
	 * @param reduceFillHorizontal
	 *            if <code>true</code> all margins of the settings panel are
	 *            removed, otherwise only its horizontal margin
	 */
	public ConfigurationInheritanceComponent(Composite parent, String specificConfigText, String inheritedConfigText, boolean horizontalSeparator,
		boolean reduceFillHorizontal) {
		// All controls are created here, so getControl() and the setters work as soon as the
		// constructor returns.
		createControl(parent, specificConfigText, inheritedConfigText, horizontalSeparator, reduceFillHorizontal);
	}

	/**
	 * Adds a listener to the component
	 * 
	 * @param listener
	 *            the listener to be added
	 */
	public synchronized void addListener(ConfigurationInheritanceListener listener) {
		if (null == listeners) {
			listeners = new ArrayList<ConfigurationInheritanceListener>();
		}
		this.listeners.add(listener);
	}

	/**
	 * Removes a listener from the component
	 * 
	 * @param listener
	 *            the listener to be removed
	 */
	public synchronized void removeListener(ConfigurationInheritanceListener listener) {
		if (null == listeners) {
			return;
		}
		this.listeners.remove(listener);
	}

	/**
	 * Creates the controls contained by the component
	 * 
	 * @param parent
	 *            the parent {@link Composite}
	 * @param specificConfigText
	 *            the label for the inheritance checkbox
	 * @param inheritedConfigText
	 *            the label for the link to show the parents configuration
	 * @param horizontalSeparator
	 *            if <code>true</code> the separator is added otherwise not
	 * @param reduceFillHorizontal
	 *            if <code>true</code> all margins of the settings panel are
	 *            removed, otherwise only its horizontal margin
	 */
	private void createControl(Composite parent, String specificConfigText, String inheritedConfigText, boolean horizontalSeparator,
		boolean reduceFillHorizontal) {

		// A single-column container with no margin, so the component lines up with the surrounding
		// layout.
		mainControl = GridComposite.newInstance(parent, 0, 1, true).setGridData(SWT.FILL, SWT.NONE, true, false).setMargin(0);

		// Two columns keep the checkbox and the link on one row.
		GridComposite enableSettingsPanel = GridComposite.newInstance(mainControl, 0, 2, true).setGridData(SWT.FILL, SWT.NONE, true, false);
		if (reduceFillHorizontal) {
			enableSettingsPanel.setMargin(0);
		} else {
			enableSettingsPanel.setMarginWidth(0);
		}

		enableSpecificSettings = new Button(enableSettingsPanel, SWT.CHECK);
		enableSpecificSettings.setText(specificConfigText);
		enableSpecificSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener runs only on user selection, after construction, so dashboardLink
				// is set by then. The link is disabled while own settings are used, since the
				// inherited configuration no longer applies.
				boolean selection = enableSpecificSettings.getSelection();
				dashboardLink.setEnabled(!selection);
				fireSelectionChanged(selection);
			}
		});

		this.dashboardLink = new Link(enableSettingsPanel, SWT.NONE);
		// An SWT Link reacts only to text inside anchor tags, so the whole label is wrapped. For
		// example, "Show settings" becomes "<a>Show settings</a>".
		StringBuilder linkTextBuilder = new StringBuilder("<a>");
		linkTextBuilder.append(inheritedConfigText);
		linkTextBuilder.append("</a>");
		this.dashboardLink.setText(linkTextBuilder.toString());
		// SWT.END with horizontal grab pushes the link to the right edge of the row.
		this.dashboardLink.setLayoutData(new GridData(SWT.END, SWT.NONE, true, false));
		this.dashboardLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fireShowInheritedConfig();
			}
		});

		if (horizontalSeparator) {
			Label separator = new Label(mainControl, SWT.SEPARATOR | SWT.HORIZONTAL);
			GridData separatorLayoutData = new GridData(SWT.FILL, SWT.NONE, false, false);
			separatorLayoutData.horizontalSpan = 2;
			separator.setLayoutData(separatorLayoutData);
		}
	}

	/**
	 * Returns the main {@link Control} of the component
	 * 
	 * @return the main {@link Control} of the component
	 */
	public Control getControl() {
		return mainControl;
	}

	/**
	 * Fires the {@link ConfigurationInheritanceListener#showInheritedConfig()}
	 * for all listeners
	 */
	protected synchronized void fireShowInheritedConfig() {
		// The list is iterated directly while the lock is held. A listener must not add or remove
		// listeners from inside the callback, or iteration throws ConcurrentModificationException.
		if (null == listeners) {
			return;
		}
		for (ConfigurationInheritanceListener listener : listeners) {
			listener.showInheritedConfig();
		}
	}

	/**
	 * Fires the {@link ConfigurationInheritanceListener#selectionChanged(boolean)}
	 * for all listeners
	 * 
	 * @param selected
	 *            <code>true</code> if the component should use specific
	 *            settings or <code>false</code> if the parent configuration
	 *            should be used
	 */
	private synchronized void fireSelectionChanged(boolean selected) {
		if (null == listeners) {
			return;
		}
		for (ConfigurationInheritanceListener listener : listeners) {
			listener.selectionChanged(selected);
		}
	}

	/**
	 * Determines if the component should use the specific settings
	 * 
	 * @return <code>true</code> if the component should use specific settings or
	 *         <code>false</code> if the parent configuration should be used
	 */
	public boolean getUseSpecificSettings() {
		return enableSpecificSettings.getSelection();
	}

	/**
	 * Sets the selection
	 * 
	 * @param useSpecificSettings
	 *            <code>true</code> if the component should use specific settings
	 *            or <code>false</code> if the parent configuration should be
	 *            used
	 */
	public void setSelection(boolean useSpecificSettings) {
		// Setting an SWT button programmatically fires no selection event. The link state is
		// therefore synced here, and no listener is notified.
		enableSpecificSettings.setSelection(useSpecificSettings);
		dashboardLink.setEnabled(!useSpecificSettings);
	}

	/**
	 * Sets the selection and fires the
	 * {@link ConfigurationInheritanceListener#selectionChanged(boolean)} event
	 * for all listeners
	 * 
	 * @param useSpecificSettings
	 *            <code>true</code> if the component should use specific settings
	 *            or <code>false</code> if the parent configuration should be
	 *            used
	 */
	public void setSelectionWithEvent(boolean useSpecificSettings) {
		// The state is updated first, so listeners that call getUseSpecificSettings() see the new
		// value.
		setSelection(useSpecificSettings);
		fireSelectionChanged(useSpecificSettings);
	}
}
