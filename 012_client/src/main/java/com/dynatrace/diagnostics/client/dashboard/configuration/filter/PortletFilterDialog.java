/*
 * Edits either the normal or the compare filter of a portlet on a copy of its configuration, and
 * writes the result back to the original only on Apply or OK. Every getter the base dialog uses
 * reads from the copy. Each one picks the compare-side filter, session reference or source
 * reference when configureCompareFilter is set. On Apply or OK the base handler runs first, then
 * applyFilterConfigChanges copies the edited filter state into the matching filter of the original
 * config.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.client.dashboard.configuration.AbstractDashboardPartCustomizeDialog;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

public class PortletFilterDialog extends AbstractFilterDialog {

    /**
     * Log records go under the logger name of AbstractDashboardPartCustomizeDialog, not under this
     * class's name.
     */
    private final static Logger logger = Logger.getLogger(AbstractDashboardPartCustomizeDialog.class.getName());
    /**
     * This is fixed at construction. When it is true, every compare branch casts to
     * AnalyticsPortletConfig, so the config must be of that type or a ClassCastException follows.
     */
    private final boolean configureCompareFilter;
    private Collection<ExtendedPathIdentifier> selectedPaths;
    private PortletConfig<?> config;
    private PortletConfig<?> customConfig;

    /**
     * The public constructor always edits the normal filter. The compare variant is the
     * package-private constructor, which the compare summary component calls.
     */
    public PortletFilterDialog(Shell parentShell, PortletConfig<?> config, Collection<ExtendedPathIdentifier> selectedPaths) {
        this(parentShell, config, false, selectedPaths);
    }

    PortletFilterDialog(Shell parentShell, PortletConfig<?> config, boolean configureCompareFilter, Collection<ExtendedPathIdentifier> selectedPaths) {
        // The window title reflects which filter is being edited.
        super(parentShell, configureCompareFilter ? "Dashlet Compare Filter" : "Dashlet Filter");
        this.config = config;
        try {
            // The copy keeps Cancel from touching the original. If copying fails, the error
            // is logged and the dialog cannot be created.
            customConfig = (PortletConfig<?>) config.copy();
        } catch (ObjectCopyException e) {
            logger.log(Level.WARNING, "Error while creating content for filter dialog.", e);
            throw new IllegalStateException("Error while creating content for filter dialog.", e);
        }
        this.configureCompareFilter = configureCompareFilter;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public FilterConfigInterface getFilterConfig() {
        if (configureCompareFilter) {
            return ((AnalyticsPortletConfig) customConfig).getCompareFilterConfig();
        } else {
            return customConfig.getFilterConfig();
        }
    }

    /**
     * Makes the same choice as getFilterConfig, but on the original config. It is only read when
     * changes are applied.
     */
    private FilterConfigInterface getFilterConfigOriginal() {
        if (configureCompareFilter) {
            return ((AnalyticsPortletConfig) config).getCompareFilterConfig();
        } else {
            return config.getFilterConfig();
        }
    }

    @Override
    public Collection<ExtendedPathIdentifier> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public SessionReference[] getSessionReferences() {
        if (configureCompareFilter) {
            // The compare side has a single session reference, so it is wrapped in a one-element
            // array to match the array returned on the normal side.
            return new SessionReference[] { ((AnalyticsPortletConfig) customConfig).getCompareSessionReference() };
        } else {
            return customConfig.getSessionReferences();
        }
    }

    @Override
    public AbstractSourceReference getSourceReference() {
        if (configureCompareFilter) {
            return ((AnalyticsPortletConfig) customConfig).getCompareSourceReference();
        } else {
            return customConfig.getSourceReference();
        }
    }

    @Override
    public TableConfiguration<?> getTableConfig() {
        // Returns null when the copy is not an analytics config, or when it has no data model
        // config.
        if (customConfig instanceof AnalyticsPortletConfig) {
            AnalyticsDataModelConfig<?> dataModelConfig = (AnalyticsDataModelConfig<?>) ((AnalyticsPortletConfig) customConfig).getDataModelConfig();
            if (dataModelConfig != null) {
                return dataModelConfig.getTableConfiguration();
            }
        }
        return null;
    }

    @Override
    protected void applyPressed() {
        // On both Apply and OK, the edited state is copied to the original after the base handler
        // has run.
        super.applyPressed();
        applyFilterConfigChanges();
    }
    
    @Override
    protected void okPressed() {
        super.okPressed();
        applyFilterConfigChanges();
    }

    @Override
    protected AbstractFilterDialog getInheritanceDialog() {
        // The inheritance dialog works on the copy's dashboard config and keeps the compare or
        // normal choice of this dialog.
        return new DashboardFilterDialog(getShell(), customConfig.getDashboardConfig(), configureCompareFilter);
    }

    private void applyFilterConfigChanges() {
        // Both casts assume PortletFilterConfig. copyStateFrom overwrites the original filter's
        // state with the edited one, so the original filter object is updated in place rather than
        // replaced.
        PortletFilterConfig filterConfigOriginal = (PortletFilterConfig) getFilterConfigOriginal();
        PortletFilterConfig filterConfig = (PortletFilterConfig) getFilterConfig();
        filterConfigOriginal.copyStateFrom((FilterConfigInterface) filterConfig);
    }

}
