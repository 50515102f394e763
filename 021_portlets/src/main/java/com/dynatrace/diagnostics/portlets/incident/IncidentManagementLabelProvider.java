/*
 * Supplies text, icons, colours and fonts for each column of the incident management tree, whose
 * profile, rule and incident nodes each hold an IncidentManagementRecord. Column 0 shows the node
 * name with an icon, column 1 a state text, and later columns values from the table configuration
 * and its column formatters. State text depends on setTreeController: without a controller nodes
 * report their own incidents summary, with one summaries are computed against the active tree
 * structure builder. Nodes with new incidents are bold, and inactive rules and confirmed incidents
 * are grey.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.IncidentManagementTreeNode;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.IncidentTreeNode;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.ProfileTreeNode;
import com.dynatrace.diagnostics.portlets.incident.IncidentManagementTreeStructureBuilder.RuleTreeNode;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Label provider for the incident management tree
 * 
 */
public class IncidentManagementLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider,
		IFontProvider {

	private final static Color COLOR_INACTIVE = ColorManager.getInstance().getSwtColor(RgbColors.GREY);
	/**
	 * Confirmed incidents reuse the grey of inactive rules.
	 */
	private final static Color COLOR_CONFIRMED = COLOR_INACTIVE;

	private TableConfiguration<IncidentManagementRecord> tableConfig;
	private TreeController<IncidentManagementRecord> treeController;

	public IncidentManagementLabelProvider(TableConfiguration<IncidentManagementRecord> tableConfig) {
		this.tableConfig = tableConfig;
	}

	public String getColumnText(Object element, int columnIndex) {

		TreeNodeInterface treeNode = (TreeNodeInterface) element;
		IncidentManagementRecord incidentManagementRecord = (IncidentManagementRecord) treeNode.getData();

		if (columnIndex == 0) {

			String nodeName = treeNode.getName();
			// Only rule and profile nodes get the count of new incidents appended; incident nodes
			// keep their plain name.
			if (treeNode.getClass() == RuleTreeNode.class || treeNode.getClass() == ProfileTreeNode.class) {
				nodeName = resolveNodeNameWithCreatedCount((IncidentManagementTreeNode) treeNode);
			}

			return nodeName;
		} else if (columnIndex == 1) {
			return buildState(treeNode, incidentManagementRecord);
		}

		/**
		 * the statistics columns are not shown for ProfileTreeNodes
		 */
		if (treeNode.getClass() == ProfileTreeNode.class) {
			return "";
		}

		// Rule nodes leave every column outside 9 to 12 blank, so column 5 of a rule returns an
		// empty string while column 10 is formatted from the table configuration.
		if (treeNode.getClass() == RuleTreeNode.class
				&& (columnIndex < 9 ||
				/**
				 * columns 9-12 are for the info columns of the Rules
				 */
				columnIndex > 12)) {
			return "";
		}

		// Remaining cells take their value from the table configuration; the column's formatter is
		// used when present, otherwise the value's toString.
		Object columnValue = tableConfig.getValueForColumn(incidentManagementRecord, columnIndex);
		TableColumnComponent column = tableConfig.getColumnAt(columnIndex);
		Formatter formatter = column.getFormatter();
		if (formatter != null) {
			return formatter.format(columnValue);
		}
		return columnValue.toString();
	}

	/**
	 * Example: a rule node named "R" with created = 3 yields "R (3)"; with created = 0 the name is
	 * returned unchanged.
	 */
	private String resolveNodeNameWithCreatedCount(IncidentManagementTreeNode treeNode) {
		StringBuilder stringBuilder = new StringBuilder(treeNode.getName());
		if (treeNode.created > 0) {
			/**
			 * append the amount of 'new' incidents if there are any
			 */
			stringBuilder.append(" (");
			stringBuilder.append(treeNode.created);
			stringBuilder.append(")");
		}

		return stringBuilder.toString();
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Unlike getColumnText, this casts straight to IncidentManagementTreeNode, so any other
		// element type would fail with a ClassCastException.
		IncidentManagementTreeNode treeNode = (IncidentManagementTreeNode) element;

		if (columnIndex == 0) {
			String basicImageKey = treeNode.getImageConstant();
			String overlayImageKey = null;
			Image image = null;
			IncidentManagementRecord incidentManagementRecord = (IncidentManagementRecord) treeNode.getData();

			// Rule nodes get the violated overlay when their rule config is present and violated;
			// incident nodes get an overlay for the Confirmed, Created or InProgress state, and
			// any other state leaves the plain icon.
			if (treeNode.getClass() == RuleTreeNode.class) {
				RuleConfigReference ruleConfigReference = incidentManagementRecord.getRuleConfigReference();
				if (ruleConfigReference != null) {
					if (ruleConfigReference.getDataObjectReadOnly() != null) {
						boolean violated = ruleConfigReference.getDataObjectReadOnly().isViolated();
						if (violated) {
							overlayImageKey = "overlays/incident_overlay_violated.png";
						}
					}
				}
			} else if (treeNode.getClass() == IncidentTreeNode.class) {
				IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();
				if (incidentRecord != null) {
					if (incidentRecord.getIncidentState() == IncidentState.Confirmed) {
						overlayImageKey = "overlays/incident_overlay_confirmed.png";
					} else if (incidentRecord.getIncidentState() == IncidentState.Created) {
						overlayImageKey = "overlays/incident_overlay_new.png";
					} else if (incidentRecord.getIncidentState() == IncidentState.InProgress) {
						overlayImageKey = "overlays/incident_overlay_in_progress.png";
					}
				}
			}

			// Without an overlay key the plain icon is returned; otherwise the image manager
			// combines the overlay with the base icon.
			if (overlayImageKey == null) {
				image = ImageManager.instance().getImage(basicImageKey);
			} else {
				image = ImageManager.instance().getOverlayImage(basicImageKey, overlayImageKey, 3);
			}

			return image;
		}
		return null;
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		TreeNodeInterface treeNode = (TreeNodeInterface) element;
		IncidentManagementRecord incidentManagementRecord = (IncidentManagementRecord) treeNode.getData();

		if (treeNode.getClass() == ProfileTreeNode.class) {
			return null;
		}

		// Records with a rule reference and no incident are greyed when their rule is inactive,
		// confirmed incidents are greyed too, and everything else keeps the default colour by
		// returning null.
		if (incidentManagementRecord.getRuleConfigReference() != null && incidentManagementRecord.getIncidentRecord() == null) {
			RuleConfig ruleConfig = incidentManagementRecord.getRuleConfigReference().getDataObjectReadOnly();
			if (ruleConfig != null) {
				if (ruleConfig.isActive() == false) {
					return COLOR_INACTIVE;
				}
			}
		}

		if (incidentManagementRecord.getIncidentRecord() != null) {
			if (incidentManagementRecord.getIncidentRecord().getIncidentState() == IncidentState.Confirmed) {
				return COLOR_CONFIRMED;
			}
		}
		return null;
	}

	/**
	 * Example for a rule node with a controller set: an empty summary and an active, violated rule
	 * give "Active, Violated"; a non-empty summary S with an inactive, unviolated rule gives "S;
	 * Inactive".
	 */
	private String buildState(TreeNodeInterface treeNode, IncidentManagementRecord incidentManagementRecord) {
		/**
		 * in case there is no incidentManagementRecord -> nothing to do
		 */
		if (incidentManagementRecord == null) {
			return "";
		}

		/**
		 * in case the treeController is null -> only return the incidents
		 * summary of the TreeNode
		 */
		if (treeController == null) {
			// Without a controller each node reports its own incidents summary, whatever its node
			// type.
			return ((IncidentManagementTreeNode) treeNode).getIncidentsSummary();
		}

		/**
		 * in case the treeController has been set, resolve the state depending
		 * on the kind of TreeNode
		 */
		if (treeNode.getClass() == ProfileTreeNode.class) {
			return ((ProfileTreeNode) treeNode)
					.getIncidentsSummary((IncidentManagementTreeStructureBuilder) treeController.getActiveTreeStructureBuilder());
		} else if (treeNode.getClass() == RuleTreeNode.class) {

			/**
			 * evaluate the state of rules by their Active/inactive and Violated
			 * attributes + incident summary
			 */
			RuleConfigReference ruleConfigReference = incidentManagementRecord.getRuleConfigReference();
			RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();

			String returnValue = ((RuleTreeNode) treeNode).getIncidentsSummary((IncidentManagementTreeStructureBuilder) treeController
					.getActiveTreeStructureBuilder());

			if (ruleConfig != null) {
				// The "; " separator is added only when the summary is non-empty, and nothing is
				// appended when the rule config is missing.
				if (returnValue.length() > 0) {
					// append a '; '
					returnValue += "; ";
				}

				if (ruleConfig.isActive() == true) {
					if (ruleConfig.isViolated() == true) {
						returnValue += "Active, Violated";
					} else {
						returnValue += "Active";
					}
				} else {
					if (ruleConfig.isViolated() == true) {
						returnValue += "Inactive, Violated";
					} else {
						returnValue += "Inactive";
					}
				}
			}

			return returnValue;
		} else if (treeNode.getClass() == IncidentTreeNode.class) {
			IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();
			if (incidentRecord != null) {
				// Incident states map to display labels; any state other than these three falls
				// back to the enum's toString.
				switch (incidentRecord.getIncidentState()) {
				case InProgress:
					return "In Progress";
				case Created:
					return "New";
				case Confirmed:
					return "Confirmed";
				default:
					return incidentRecord.getIncidentState().toString();
				}
			}
		}

		return "";
	}

	@Override
	public Font getFont(Object element) {
		if (element == null) {
			return null;
		}

		IncidentManagementTreeNode treeNode = (IncidentManagementTreeNode) element;
		// Bold marks nodes that hold new incidents, matching the count appended to rule and
		// profile names.
		if (treeNode.created > 0) {
			return ClientConstants.FONT_SYSTEM_BOLD;
		}

		return null;
	}

	/**
	 * May be called with null to switch buildState back to the node's own summaries.
	 */
	public void setTreeController(TreeController<IncidentManagementRecord> treeController) {
		this.treeController = treeController;
	}

}
