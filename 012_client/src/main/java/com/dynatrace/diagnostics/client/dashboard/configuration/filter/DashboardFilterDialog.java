/*
 * Edits either a dashboard's filter or its compare filter, chosen once by the constructor flag,
 * through a working copy of the whole DashboardConfig. Every getter the base dialog uses to build
 * the editors reads from that copy, so editing touches only the copy. On Apply or OK the base
 * class first writes the editor state into the copy's filter configuration, and
 * applyFilterConfigChanges then copies that state onto the matching filter of the original config.
 * Paths, table configuration and inheritance dialog are all null here, so no inheritance controls
 * appear.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.DashboardFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * This class displays a dialog that is used for configuring
 * the filtering of a dashboard.
 *
 */
public class DashboardFilterDialog extends AbstractFilterDialog {
	
	private static final Logger logger = Logger.getLogger(DashboardFilterDialog.class.getName());
	
	private final boolean configureCompareFilter;
	
	private DashboardConfig config;
	
	/**
	 * Working copy that the editors change; the original config changes only when
	 * applyFilterConfigChanges copies state back.
	 */
	private DashboardConfig customConfig;

	/**
	 * Creates a new <code>DashboardFilterDialog</code>.
	 * @param parentShell the parent shell.
	 * @param config dashboard configuration holding the filter configuration.
	 */
	public DashboardFilterDialog(final Shell parentShell, final DashboardConfig config) {
		this(parentShell, config, false);
	}
	
	/**
	 * Creates a new <code>DashboardFilterDialog</code>.
	 * @param parentShell the parent shell.
	 * @param config dashboard configuration holding the filter configuration.
	 * @param configureCompareFilter whether the compare filter is configured instead of the filter.
	 */
	public DashboardFilterDialog(final Shell parentShell, final DashboardConfig config, boolean configureCompareFilter) {
		super(parentShell, configureCompareFilter ? "Dashboard Compare Filter" : "Dashboard Filter"); //$NON-NLS-1$
		this.config = config;
		try {
			// If the copy fails, the error is logged and rethrown as an unchecked exception, so no
			// dialog exists without a working copy.
			this.customConfig = config.copy();
		} catch (ObjectCopyException e) {
			logger.log(Level.WARNING, "Error while creating content for filter dialog.", e);
			throw new IllegalStateException("Error while creating content for filter dialog.", e);
		}
		
		this.configureCompareFilter = configureCompareFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FilterConfigInterface getFilterConfig() {
		if (this.configureCompareFilter) {
			return this.customConfig.getCompareFilterConfig();
		} else {
			return this.customConfig.getFilterConfig();
		}
	}

	/**
	 * Same choice as getFilterConfig, but on the original config; it is the target that
	 * applyFilterConfigChanges writes into.
	 */
	private FilterConfigInterface getFilterConfigOriginal() {
		if (this.configureCompareFilter) {
			return this.config.getCompareFilterConfig();
		} else {
			return this.config.getFilterConfig();
		}
	}

	@Override
	protected AbstractFilterDialog getInheritanceDialog() {
		// A null inheritance dialog makes FilterConfigComponent skip the inheritance control on
		// every tab.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<ExtendedPathIdentifier> getSelectedPaths() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SessionReference[] getSessionReferences() {
		if (this.configureCompareFilter) {
		    return this.customConfig.getCompareSessionReferences();
		} else {
			return this.customConfig.getSessionReferences();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractSourceReference getSourceReference() {
		if (this.configureCompareFilter) {
		    return this.customConfig.getCompareSourceReference();
		} else {
			return this.customConfig.getSourceReference();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TableConfiguration<?> getTableConfig() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyPressed() {
		super.applyPressed();
		applyFilterConfigChanges();
	}

	@Override
	protected void okPressed() {
		// The base class applies the editors to the copy and closes the dialog; only after that is
		// the copy's state pushed to the original.
		super.okPressed();
		applyFilterConfigChanges();
	}

	private void applyFilterConfigChanges() {
		// Both casts assume the dashboard's filter configurations are DashboardFilterConfig
		// instances; any other type throws ClassCastException.
		DashboardFilterConfig filterConfigOriginal = (DashboardFilterConfig)getFilterConfigOriginal();
		DashboardFilterConfig filterConfig = (DashboardFilterConfig)getFilterConfig();
		filterConfigOriginal.copyStateFrom((FilterConfigInterface) filterConfig);
	}
}
