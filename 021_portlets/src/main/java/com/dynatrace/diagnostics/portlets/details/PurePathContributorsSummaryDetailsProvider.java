package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Contributor details provider for the diagram tree. It is responsible for creating the table containing detail
 * information of selected tree node, this includes a basic and some special details / attachments for each kind
 * of tree attachment.
 */
public class PurePathContributorsSummaryDetailsProvider extends AbstractAttachmentSummaryDetailsProvider<NodeInfo> {

	/**
	 * If there is no special details (like for logging or exception) to show, then main details are enabled.
	 *
	 * @see AbstractAttachmentSummaryDetailsProvider#createMainDetails(java.lang.Object)
	 */
	@Override
	protected boolean createMainDetails(final NodeInfo record) {
		// This method is also called from createAdditionalDetails, so the rule decides both the
		// override result and whether the source position section is drawn.
		ExceptionNodeAttachment exceptionNodeAttachment =
				record.getNodeAttachmentByClass(ExceptionNodeAttachment.class);
		LoggingNodeAttachment loggingNodeAttachment =
				record.getNodeAttachmentByClass(LoggingNodeAttachment.class);

		// True only for a plain node: any exception or logging attachment suppresses the main
		// details.
		return ((exceptionNodeAttachment == null) &&
				(loggingNodeAttachment == null));
	}

	/**
	 * Creates the special details of an attachment.
	 *
	 * @see AbstractAttachmentSummaryDetailsProvider#createAdditionalDetails(java.lang.Object, org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createAdditionalDetails(final NodeInfo record, final Composite parent) {
		final ArrayList<AbstractNodeAttachment> attachments = new ArrayList<AbstractNodeAttachment>();
		if (record.getNodeAttachments() != null) {
			for (NodeAttachment attachment : record.getNodeAttachments()) {
				attachments.add((AbstractNodeAttachment) attachment);
			}
		}

		ExceptionNodeAttachment exceptionNodeAttachment =
				record.getNodeAttachmentByClass(ExceptionNodeAttachment.class);
		LoggingNodeAttachment loggingNodeAttachment =
				record.getNodeAttachmentByClass(LoggingNodeAttachment.class);

		// main Details atm only source position
		boolean first = true;
		// The source position is shown only when there is no exception or logging table to show
		// instead.
		if (createMainDetails(record)) {
			createHorizontalSpacer(parent); // separate by space
			createSourceDetails(parent, record.getSourceFileName(), record.getSourceLineNumber());
			// first = false in case we want to display details of some other attachment as well
			first = false;
		}

		// The first flag keeps a spacer between tables but none before the first one. A node with
		// both attachments gets the exception table, then a spacer, then the logging table.
		if (exceptionNodeAttachment != null) {
			if (!first) {
				createHorizontalSpacer(parent);
			}
			// just in case some an other attachment follows
			first = false;
			createSpecialMainDetailsException(parent, record);
		}

		if (loggingNodeAttachment != null) {
			if (!first) {
				createHorizontalSpacer(parent);
			}
			// just in case some an other attachment follows
			first = false;
			createSpecialMainDetailsLogging(parent, record);
		}

		// next details are added for each attachment subclass
		// RuntimeSuspensionNodeInfos are encoded explicitly in a separate table
		if (attachments != null) {
			// The suspension table comes before the per-attachment details. It adds its own spacer
			// without consulting first.
			createSpecialMainDetailsRuntimeSuspension(parent, record, attachments);

			// create details for all attachments
			createDetailsForAttachments(parent, attachments);

		}

	}

	/**
	 * Creates the table containing the exception details.
	 */
	private void createSpecialMainDetailsException(final Composite parent, final NodeInfo nodeInfo) {
		// Each row fills the 6 columns. Type takes 1+3 and Throwing Class takes 1+1; Message takes
		// 1+5; Agent, API and Thread Name take 1+1 each.
		final Composite table = createTable(parent, 6);
		createHeadline(table, "Exception Details", 6);

		createTableRowHeaderCell(table, "Type");
		// The special method name wins over the plain one, and "-" is shown only when both are
		// null.
		if (nodeInfo.getSpecialMethodName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getSpecialMethodName().getLocalizedString()), 3);
		} else if (nodeInfo.getMethodName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getMethodName()), 3);
		} else {
			createTableDataCell(table, "-", 3);	
		}

		createTableRowHeaderCell(table, "Throwing Class");
		if (nodeInfo.getSpecialClassName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getSpecialClassName()));
		} else if (nodeInfo.getClassName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getClassName()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "Message");
		// An empty message is shown as "-".
		if (!nodeInfo.getArgumentString().equals("")) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getArgumentString()), 5);
		} else {
			createTableDataCell(table, "-", 5);
		}		

		createTableRowHeaderCell(table, "Agent");
		if (nodeInfo.getAgentInstanceName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getAgentInstanceName()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "API");
		if (nodeInfo.getEncodedApisString() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getEncodedApisString()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "Thread Name");
		createTableDataCell(table, nodeInfo.getThreadName());
	}

	/**
	 * Creates the table containing the logging details.
	 */
	private void createSpecialMainDetailsLogging(final Composite parent, final NodeInfo nodeInfo) {
		// This uses the same 6-column layout and fallbacks as the exception table, so changes to
		// the spans must be made in both.
		final Composite table = createTable(parent, 6);
		createHeadline(table, "Logging Details", 6);

		createTableRowHeaderCell(table, "Type");
		if (nodeInfo.getSpecialMethodName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getSpecialMethodName().getLocalizedString()), 3);
		} else if (nodeInfo.getMethodName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getMethodName()), 3);
		} else {
			createTableDataCell(table, "-", 3);	
		}

		createTableRowHeaderCell(table, "Name");
		if (nodeInfo.getSpecialClassName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getSpecialClassName()));
		} else if (nodeInfo.getClassName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getClassName()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "Message");
		if (!nodeInfo.getArgumentString().equals("")) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getArgumentString()), 5);
		} else {
			createTableDataCell(table, "-", 5);
		}		

		createTableRowHeaderCell(table, "Agent");
		if (nodeInfo.getAgentInstanceName() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getAgentInstanceName()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "API");
		if (nodeInfo.getEncodedApisString() != null) {
			createTableDataCell(table, UiUtils.replaceEmpty(nodeInfo.getEncodedApisString()));
		} else {
			createTableDataCell(table, "-");
		}		

		createTableRowHeaderCell(table, "Thread Name");
		createTableDataCell(table, nodeInfo.getThreadName());
	}

	/**
	 * Creates the table containing the runtime suspension details.
	 */
	private void createSpecialMainDetailsRuntimeSuspension(final Composite parent, final NodeInfo nodeInfo,
			final ArrayList<AbstractNodeAttachment> attachments) {
		// assume that at most one details table is needed
		Composite table = null;
		// The spacer, table and header row are created only for the first suspension attachment,
		// and later ones only add rows. Without any suspension attachment no table appears at all.
		boolean first = true;
		for (final AbstractNodeAttachment attachment : attachments) {
			if (attachment instanceof RuntimeSuspensionNodeAttachment) {
				final RuntimeSuspensionNodeAttachment suspAttachment = (RuntimeSuspensionNodeAttachment) attachment;

				if (first) {
					createHorizontalSpacer(parent);
					table = createTable(parent, 3);
					createHeadline(table, "Runtime Suspension Details", 3);
					createTableRowHeaderCell(table, "Start");
					createTableRowHeaderCell(table, "Duration [ms]");
					createTableRowHeaderCell(table, "Reason");
					first = false;
				}

				// The three data cells per suspension fill one 3-column row in header order:
				// Start, Duration, Reason. The attachment keeps the duration and reason of the
				// suspension but not its start.
				createTableDataCellWithAlign(table, UiUtils.replaceEmpty(null), TableColumnComponent.ColumnAlign.Right);
				createTableDataCellWithAlign(table, VirtualTableComponent.FORMAT_DECIMAL.format(suspAttachment.getDuration()),
						TableColumnComponent.ColumnAlign.Right);
				createTableDataCellWithAlign(table,
							suspAttachment.getReasonText(),
							TableColumnComponent.ColumnAlign.Left);
			}
		}
	}
}
