/*
 * Builds the hover tooltip for rows of the cockpit tree. The node passed in is checked against the
 * two node classes of CockpitView, its payload is unwrapped and cast to an AgentConnection or a
 * SessionDescription, and a titled table of label/value rows is filled from it through the
 * inherited createTable and createRow helpers. Large-font mode is set on the base provider before
 * any row is created. Timings are rescaled by a factor of 1000 before they reach the Formatter,
 * and dates go through the shared LONG_DATE_FORMAT.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.views.CockpitView;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.AgentConnection;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;

import java.util.Date;

import org.eclipse.swt.widgets.Composite;

public class CockpitDetailsProvider extends BrowserDiagnosticsDetailsProvider<TreeNode> {
	@Override
	public boolean createTooltipContent(final Composite parent, final TreeNode data, final TableConfiguration<TreeNode> configuration,
			TableColumnGroup columnGroup, boolean useLargeFonts) {
		// Must come first so that every row created below picks up the same font size.
		setUseLargeFonts(useLargeFonts);
		Composite table = null;
		// Null data still yields true, with nothing added to parent.
		if (data != null) { // we have detail information
			if (data instanceof CockpitView.AgentTreeNode) {
				createAgentDetails(parent, (AgentConnection) ((CockpitView.AgentTreeNode) data).getData());
			} else if (data instanceof CockpitView.SessionTreeNode) {
				createSessionDetails(parent, (SessionDescription) ((CockpitView.SessionTreeNode) data).getData());
			} else {
				// Any other node type gets no tooltip; false tells the caller there is nothing to
				// show.
				return false;
			}
		}
		if ((table != null) && (table.getChildren().length <= 1)) {
			// we only have the headline, show some notice
			createNoDetailsAvailable(parent);
		}
		return true;
	}

	/**
	 * Fills a "Session Details" table. Every getter is called without a null check, so the session
	 * and its session info must be present; the version row prefixes the AE version with the
	 * edition label.
	 */
	private void createSessionDetails(final Composite parent, final SessionDescription session) {
		Composite table = createTable(parent, "Session Details");
		createRow(table, "Session Name", session.getName(), TableColumnComponent.ColumnAlign.Left);
		createRow(table, "Session Version", "AJAX Edition " + session.getSessionInfo().getVersionAE().toString(),
				TableColumnComponent.ColumnAlign.Left);
		createRow(table, "Agent Name", session.getAgentName(), TableColumnComponent.ColumnAlign.Left);

		createRow(table, "Browser", session.getSessionInfo().getBrowserString(), TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_PID, Integer.toString(session.getPid()), TableColumnComponent.ColumnAlign.Left);
		// new Date(long) reads the value as milliseconds since the epoch.
		createRow(table, MessageConstants.COLUMN_HEADER_DATE, BrowserDiagnostics.LONG_DATE_FORMAT.format(new Date(session.getDate())),
				TableColumnComponent.ColumnAlign.Left);
		// The duration is multiplied by 1000 before formatting, e.g. 5 becomes 5000; the 1000L
		// literal makes the product long arithmetic.
		createRow(table, MessageConstants.COLUMN_HEADER_DURATION_S, Formatter.getDurationInSecondsAndMillis(session.getDuration() * 1000L),
				TableColumnComponent.ColumnAlign.Left);
		// CPU time is divided by 1000 before it is formatted as milliseconds, e.g. 2500000 gives
		// 2500.
		createRow(table, MessageConstants.COLUMN_HEADER_TIME_CPU, Formatter.getDurationInMilliseconds(session.getCpuTime() / 1000L),
				TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_PAGES, Integer.toString(session.getNumPages()), TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_EVENTS, Integer.toString(session.getNumEvents()), TableColumnComponent.ColumnAlign.Left);
	}

	/**
	 * Same layout as the session table, without the name and version rows. Here the duration is
	 * divided by 1000 rather than multiplied, e.g. 7000 gives 7 for getDurationInSeconds, and the
	 * date row takes the connection's start value.
	 */
	private void createAgentDetails(final Composite parent, final AgentConnection connection) {
		Composite table = createTable(parent, "Agent Details");
		createRow(table, "Agent Name", connection.getAgentName(), TableColumnComponent.ColumnAlign.Left);
		createRow(table, "Browser", connection.getSessionInfo().getBrowserString(), TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_PID, Integer.toString(connection.getPid()), TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_DATE, BrowserDiagnostics.LONG_DATE_FORMAT.format(new Date(connection.getStart())),
				TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_DURATION_S, Formatter.getDurationInSeconds(connection.getDuration() / 1000L),
				TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_TIME_CPU, Formatter.getDurationInMilliseconds(connection.getCpuTime() / 1000L),
				TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_PAGES, Integer.toString(connection.getNumPages()), TableColumnComponent.ColumnAlign.Left);
		createRow(table, MessageConstants.COLUMN_HEADER_EVENTS, Integer.toString(connection.getNumEvents()), TableColumnComponent.ColumnAlign.Left);
	}
}
