package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

/**
 * The AnalyticsPortletRecordSupportViewer extends the generic analytics portlet viewer with a CONTEXT MENU for record support.
 * 
 * @param <TDMT>
 *            the data model record type
 * @param <ADMC>
 *            the analytics data model config to use
 * @param <ADM>
 *            the analytics data model to use
 * @param <APDP>
 *            the analytics portlet data provider to use
 */
public class AnalyticsPortletRecordSupportViewer<TDMT extends Record, ADMC extends AnalyticsDataModelConfig<TDMT>, ADM extends AnalyticsDataModel<TDMT>, APDP extends AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>>
		extends AnalyticsPortletViewer<TDMT, ADMC, ADM, APDP> {

	/** The context menu actions */
	private AbstractAction subscribeMeasureAction;
	private AbstractAction createTransactionAction;

	/**
	 * Create the analytics portlet viewer.
	 * 
	 * @param portlet
	 *            the portlet that is shown
	 * @param controller
	 *            the controller of the viewer, that implements interface methods, that should depend on the current state.
	 */
	public AnalyticsPortletRecordSupportViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);

		// Actions are created in the constructor so they already exist when the context menu adds
		// them.
		internalCreateActions();
	}

	/** @return the collection of selected records. */
	protected Collection<TDMT> getSelectedRecords() {
		List<TDMT> records = this.getSelection();
		if (records == null) {
			// An empty list instead of null lets callers call size() directly.
			return new ArrayList<TDMT>(0);
		}

		return records;
	}

	/** @return returns the first selected record. */
	protected TDMT getFirstSelectedRecord() {
		List<TDMT> records = this.getSelection();
		if (records == null) {
			return null;
		}

		// Callers must make sure the selection is non-empty; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return records.get(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addViewerContextMenus(MenuManager menuManager, Object context) {

		// add the context menu for the viewer table
		this.internalCreateContextMenu(menuManager);

		// add separator
		menuManager.add(new Separator());

		// add super stuff
		super.addViewerContextMenus(menuManager, context);

		// add separator
		menuManager.add(new Separator());
	}

	/**
	 * Initialize all actions that are available in the context menu.
	 * 
	 */
	private void internalCreateActions() {
		// create 'Subscribe Measures...' action
		subscribeMeasureAction = new SystemSecureAction(getDataProvider(), new Permission[] { Permission.WriteApplicationConfig }) {
			// Acts on the first selected record only, which is safe because the menu listener
			// enables this action only for a single selection.
			@Override
			public void privateRun() {
				getDataProvider().subscribeMeasureForRecord(getFirstSelectedRecord());
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] { getDataProvider().getSessionReference() };
			}
		};
		subscribeMeasureAction.setText("Subscribe Measures...");

		// create 'New Business Transaction...' action
		createTransactionAction = new SystemSecureAction(getDataProvider(),
				new Permission[] { Permission.WriteApplicationConfig, Permission.WriteTransactionConfig }) {
			// Needs both application and transaction config write permissions, checked against the
			// data provider's session.
			@Override
			public void privateRun() {
				getDataProvider().createTransactionForRecord(getFirstSelectedRecord());
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] { getDataProvider().getSessionReference() };
			}
		};
		createTransactionAction.setText("New Business Transaction...");
	}

	/**
	 * Adds the analytics portlet context menu entries to the given menu manager.
	 * 
	 * @param menuManager
	 *            the menu manager that is used
	 */
	private void internalCreateContextMenu(MenuManager menuManager) {
		// The separator sets the record actions apart from whatever the menu already holds.
		menuManager.add(new Separator());
		menuManager.add(subscribeMeasureAction);
		menuManager.add(createTransactionAction);

		// enables or disables context menu items depending on how
		// much records are selected
		menuManager.addMenuListener(new IMenuListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void menuAboutToShow(IMenuManager manager) {

				// This runs every time the menu opens, so enablement tracks the current selection.
				// No selection or several selected rows disable both actions.
				Collection<TDMT> records = getSelectedRecords();
				boolean isSingleSelection = records.size() == 1;

				subscribeMeasureAction.setEnabled(isSingleSelection);
				createTransactionAction.setEnabled(isSingleSelection);
			}
		});
	}

}
