/*
 * Shows transaction records as a portlet table with a chart and adds its own entries to the
 * context menu. Rows get a stable identity and display name built from the transaction name and
 * group value. Two actions are built once in the constructor and handed to the data provider when
 * run: one edits the first selected transaction, the other reanalyses everything. The reanalysis
 * entry is offered only for live sessions.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletViewerWithChart;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class TransactionsViewer extends
        AnalyticsPortletViewerWithChart<TransactionRecord, TransactionDataModelConfig, TransactionDataModel, TransactionDataProvider> {

    private AbstractAction editTransactionAction;
    private AbstractAction completeRefreshAction;

    /**
     * Both actions are created once per viewer. They must exist before addViewerContextMenus runs,
     * which is why the constructor calls this method.
     */
    private void createActions() {
    	editTransactionAction = new AbstractAction("Edit Business Transaction...") {

            @Override
            public void run() {
                List<TransactionRecord> records = getSelection();
                // An empty or null selection does nothing. When several rows are selected, only
                // the first is edited.
                if (records != null && !records.isEmpty()) {
                    getDataProvider().editTransaction(records.get(0));
                }
            }
        };

        completeRefreshAction = new AbstractAction("Reanalyze all PurePaths") {
			
			@Override
			public void run() {
				 // Asks the data provider to recompute every record. The menu offers this action
				 // only for live sessions.
				 getDataProvider().completeRefresh();
			}
		};
    	
    };

    public TransactionsViewer(PortletInterface portlet, ViewerControllerInterface controller) {
        super(portlet, controller);
        createActions();
    }

    /**
     * nameUUIDFromBytes gives a name-based, deterministic UUID, so the same name and group always
     * map to the same id across refreshes. For example, "Checkout" with group "EU" hashes
     * "Checkout EU". A null group becomes the text "null", and getBytes uses the platform default
     * charset.
     */
    @Override
    protected UUID getUUIDForRecord(TransactionRecord baseRecord) {

    	String bttName = baseRecord.getBttName();
        String group = baseRecord.getGroup();
        String idInput = bttName + " " + group;

        return UUID.nameUUIDFromBytes(idInput.getBytes());
    }

    @Override
    protected String getNameForRecord(TransactionRecord baseRecord) {
        StringBuilder sb = new StringBuilder(baseRecord.getBttName());

        Object obj = this.getTableConfiguration().getValueForColumn(baseRecord,
        		TransactionTableConfig.COLUMN_GROUP);
        if (obj != null)
        {
            String grouping = obj.toString();

            sb.append(" (");
            sb.append(grouping);
            sb.append(")");
        }

        return sb.toString();
    }

    @Override
    public void addViewerContextMenus(final MenuManager menuManager, final Object selection) {
    	menuManager.add(this.editTransactionAction);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager view) {
                editTransactionAction.setEnabled(getRenderer().getSelectionCount() > 0);
            }
        });
    	
        // The portlet config is cast through Object to the analytics config to read the session. A
        // config of another type fails at this cast.
        AnalyticsPortletConfig portletConfig = (AnalyticsPortletConfig) (Object) this.getPortletConfig();

        SessionReference sessionReference = portletConfig.getSessionReference();

        if (sessionReference!=null && sessionReference.getType() == SessionType.live) {
            menuManager.add(new Separator());
            menuManager.add(this.completeRefreshAction);
        }

        // A separator keeps the inherited menu entries apart from the transaction-specific ones
        // above.
        menuManager.add(new Separator());
        super.addViewerContextMenus(menuManager, selection);
    }
}
