/*
 * Builds a small SWT group that shows the current filter of a configuration: an "Edit..." button
 * that opens a filter dialog, and a label with a one-line summary. Subclasses choose which filter
 * config is shown, which dialog opens and where the change listener is registered. createControl
 * must run before setEnabled or any listener callback, because both use widgets it creates. After
 * that, each bulk criteria change calls updateFilterVisualization, which swaps the button icon by
 * whether the filter is active and rewrites the label. Disposing either the label or the button
 * unregisters the listener.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter;

import com.dynatrace.diagnostics.sdk.dashboard.BulkFilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class FilterSummaryComponent {

    /**
     * One listener instance is both registered and unregistered, so removal depends on passing
     * this same object. On each criteria change it fetches the filter config again rather than
     * using one captured earlier.
     */
    BulkFilterConfigListener bulkFilterConfigListener = new BulkFilterConfigListener() {
        public void filterCriteriaChanged() {
            updateFilterVisualization(getFilterConfig());
        };
    };
    private Button openFilterDialogButton;
    private Label filterSummaryLabel;
    private Group group;
    /**
     * Shown instead of the summary when the config has no criteria at all. A new value set here
     * only appears on the next redraw.
     */
    private String emptyFilterMessage = "";

    protected abstract FilterConfigInterface getFilterConfig();

    protected abstract void registerFilterConfigListener(FilterConfigListener listener);

    protected abstract void unregisterFilterConfigListener(FilterConfigListener listener);

    public void setEmptyFilterMessage(String emptyFilterMessage) {
        this.emptyFilterMessage = emptyFilterMessage;
    }

    public Control createControl(final Composite parent) {
        final Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(new FillLayout());

        group = new Group(main, SWT.NONE);
        group.setText("Filter");
        group.setLayout(new GridLayout(2, false));

        openFilterDialogButton = new Button(group, SWT.PUSH);
        openFilterDialogButton.setText("Edit...");
        // With no criteria there is nothing to edit, so the button starts disabled.
        // updateFilterVisualization never re-enables it; only setEnabled does.
        if (getFilterConfig().getAllCriteria().size() == 0) {
            openFilterDialogButton.setEnabled(false);
        }
        openFilterDialogButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new dialog is built on every click, using the parent's shell, and Apply starts
                // disabled.
                AbstractFilterDialog dashboardFilterDialog = createFilterDialog(parent.getShell());
                dashboardFilterDialog.setApplyButtonEnabled(false);
                dashboardFilterDialog.open();
            }

        });

        filterSummaryLabel = new Label(group, SWT.NONE);
        GridData filterDescrLayoutData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        filterSummaryLabel.setLayoutData(filterDescrLayoutData);

        // The listener is registered before the first redraw at the end of this method.
        registerFilterConfigListener(bulkFilterConfigListener);

        // When the whole group is disposed, both dispose listeners fire, so unregister is called
        // twice with the same listener.
        filterSummaryLabel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                unregisterFilterConfigListener(bulkFilterConfigListener);
            }
        });
        openFilterDialogButton.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                unregisterFilterConfigListener(bulkFilterConfigListener);
            }
        });

        updateFilterVisualization(getFilterConfig());
        return main;
    }

    protected abstract AbstractFilterDialog createFilterDialog(Shell parentShell);

    /**
     * The button and the label are checked for disposal separately, because a change callback can
     * arrive after the widgets are gone.
     */
    private void updateFilterVisualization(FilterConfigInterface filterConfig) {
        String imageId = "filter.gif";
        if (filterConfig.isActive()) {
            imageId = "filter_act.gif";
        }
        if (!openFilterDialogButton.isDisposed()) {
            openFilterDialogButton.setImage(ImageManager.instance().getImage(imageId));
        }

        if (!group.isDisposed() && !filterSummaryLabel.isDisposed()) {
            String summary = filterConfig.getSummary();
            // The checks run in order: no criteria gives emptyFilterMessage; criteria with an
            // empty summary give fixed text; over 70 characters keeps the first 67 and adds "...".
            // For example, a 100-character summary becomes exactly 70 characters.
            if (filterConfig.getAllCriteria().size() == 0) {
                summary = emptyFilterMessage;
            } else if (summary.length() == 0) {
                summary = "No filter specified.";
            } else if (summary.length() > 70) {
                // truncate long summaries to 70 characters including the ellipsis
                summary = summary.substring(0, 70 - "...".length()) + "...";
            }
            filterSummaryLabel.setText(summary);
            // Only the label is laid out again, so the group adjusts to the new text width.
            group.layout(new Control[] { filterSummaryLabel });
        }
    }

    /**
     * Both fields are null until createControl has run.
     */
    public void setEnabled(boolean enabled) {
        openFilterDialogButton.setEnabled(enabled);
        filterSummaryLabel.setEnabled(enabled);
    }

}
