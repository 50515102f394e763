package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterControl;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import org.eclipse.swt.widgets.Composite;

/**
 * Adds a license status on top of ConfigurationComponent; null means no status is known.
 */
public abstract class ConfigurationComponentWithLicense extends ConfigurationComponent{
	
	/**
	 * The last known license status
	 * Can now be used to control the functionality of the subclass
	 */
	protected LicenseResult licenseStatus = null;

	/**
	 * Whether the component edits a configuration that is new, not yet stored
	 */
	protected boolean isNewMode;

	/** the text of the component's filter field; kept when the field is built again */
	private String localFilterString = ""; //$NON-NLS-1$

	/** passes what is typed in the filter field to this component's applyFilter/clearFilter */
	private final Filterable localFilterable = new Filterable() {

		public void applyFilter(String filter) {
			localFilterString = filter;
			ConfigurationComponentWithLicense.this.applyFilter(filter);
		}

		public void clearFilter() {
			localFilterString = ""; //$NON-NLS-1$
			ConfigurationComponentWithLicense.this.clearFilter();
		}

		public boolean isFilterable() {
			return true;
		}
	};
	
	public ConfigurationComponentWithLicense(ConfigurationDialog configDialog,
			boolean isEditable, boolean permissionGranted) {
		// The short form starts with no license status.
		this(configDialog, isEditable, permissionGranted, null);
	}

	protected ConfigurationComponentWithLicense(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseStatus) {
		super(configDialog, isEditable, permissionGranted);
		this.licenseStatus = licenseStatus;
	}

	public void setNewMode(boolean isNewMode) {
		this.isNewMode = isNewMode;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Creates a filter field in the parent, showing the last filter text; typing in it filters
	 * through {@link #applyFilter(String)} and {@link #clearFilter()}.
	 */
	protected void createFilterControl(Composite parent, boolean enabled) {
		FilterControl filterControl = new FilterControl(true);
		filterControl.createControl(parent);
		// the text is restored before the component listens, so no table is filtered before it
		// is built
		filterControl.setFilterText(localFilterString);
		filterControl.addFilterable(localFilterable);
		filterControl.setEnabled(enabled);
	}

	/**
	 * @return the text of the filter field, empty if none was typed
	 */
	protected String getLocalFilterString() {
		return localFilterString;
	}

	/**
	 * Filters the component's content by the text of its filter field; components with a filter
	 * field override it.
	 */
	public void applyFilter(String filter) {
	}

	/**
	 * Shows the component's content unfiltered again.
	 */
	public void clearFilter() {
	}
}
