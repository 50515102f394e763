/*
 * Builds a three-level tree from incident management records: profile nodes per session, rule
 * nodes per session and rule pair, and incident leaves under them. build walks the filtered
 * collection, or all records when that is null. It creates each profile and rule node the first
 * time it is seen, then adds the incident's state to the counters on the leaf, rule and profile.
 * The three show flags only decide whether a counted incident is attached as a leaf, and
 * getIncidentsSummary reads the same flags to choose which counts to print.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentState;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IncidentManagementTreeStructureBuilder extends AbstractTreeStructureBuilder<IncidentManagementRecord> {

	private boolean showCreated = true;
	private boolean showConfirmed = true;
	private boolean showInProgress = true;

	public boolean isShowCreated() {
		return showCreated;
	}

	public void setShowCreated(boolean showCreated) {
		this.showCreated = showCreated;
	}

	public boolean isShowConfirmed() {
		return showConfirmed;
	}

	public void setShowConfirmed(boolean showConfirmed) {
		this.showConfirmed = showConfirmed;
	}

	public boolean isShowInProgress() {
		return showInProgress;
	}

	public void setShowInProgress(boolean showInProgress) {
		this.showInProgress = showInProgress;
	}

	@Override
	public void build(Collection<IncidentManagementRecord> all, Collection<IncidentManagementRecord> filtered, TreeNodeInterface root, TreeNodeFactory<IncidentManagementRecord> treeNodeFactory) {
		// Lookup maps that exist only for this call, so each session gets one profile node and
		// each session and rule pair gets one rule node.
		Map<SessionReference, TreeNodeInterface> sessions = new HashMap<SessionReference, TreeNodeInterface>();
		Map<String, TreeNodeInterface> rules = new HashMap<String, TreeNodeInterface>();

		// A null filter means "no filter". An empty filtered collection yields no nodes rather
		// than falling back to all.
		Collection<IncidentManagementRecord> data = (filtered != null) ? filtered : all;
		for (IncidentManagementRecord record : data) {
			if (record == null) {
				continue;
			}
			SessionReference sessionReference = record.getSessionReference();
			RuleConfigReference ruleConfigReference = record.getRuleConfigReference();
			IncidentRecord incidentRecord = record.getIncidentRecord();

			// Records without a session are dropped entirely. A record with a session but no rule
			// still creates the profile node, so a profile can appear with no rules beneath it.
			if (sessionReference == null) {
				continue;
			}

			TreeNodeInterface session = sessions.get(sessionReference);
			if (session == null) {
				// The profile node holds a fresh record carrying only the session reference, not
				// the source record.
				IncidentManagementRecord incidentManagementRecord = new IncidentManagementRecord();
				incidentManagementRecord.setSessionReference(sessionReference);
				session = new ProfileTreeNode(incidentManagementRecord, sessionReference.getAlias());
				root.addChild(session);
				sessions.put(sessionReference, session);
			}

			if (ruleConfigReference == null) {
				continue;
			}

			// The session id is part of the key, so the same rule under two sessions gets separate
			// nodes. For example, session "s1" and rule key "R" give "s1.R".
			String key = sessionReference.getUniqueSessionId() + "." + ruleConfigReference.getKeyId();
			TreeNodeInterface rule = rules.get(key);
			if (rule == null) {
				IncidentManagementRecord incidentManagementRecord = new IncidentManagementRecord();
				incidentManagementRecord.setSessionReference(sessionReference);
				incidentManagementRecord.setRuleConfigReference(ruleConfigReference);
				rule = new RuleTreeNode(incidentManagementRecord, ruleConfigReference.getKeyId());
				session.addChild(rule);
				rules.put(key, rule);
			}

			if (incidentRecord == null) {
				continue;
			}

			// The leaf keeps the full source record, so its icon can later be chosen from the
			// incident's severity.
			IncidentTreeNode incidentTreeNode = new IncidentTreeNode(record, incidentRecord.getMessage());

			// These casts hold because the maps only ever store nodes created above as
			// RuleTreeNode and ProfileTreeNode.
			RuleTreeNode ruleTreeNode = (RuleTreeNode) rule;
			ProfileTreeNode profileTreeNode = (ProfileTreeNode) session;
			// Counting happens before the show check, so rule and profile totals include incidents
			// whose leaves are hidden.
			if (incidentRecord.getIncidentState() == IncidentState.Confirmed) {
				ruleTreeNode.confirmed++;
				profileTreeNode.confirmed++;
				incidentTreeNode.confirmed++;
				if (!showConfirmed) {
					continue;
				}
			} else if (incidentRecord.getIncidentState() == IncidentState.InProgress) {
				ruleTreeNode.progress++;
				profileTreeNode.progress++;
				incidentTreeNode.progress++;
				if (!showInProgress) {
					continue;
				}
			} else if (incidentRecord.getIncidentState() == IncidentState.Created && incidentRecord.getSeverity() != ClientServerConstants.Severity.informational) {
				ruleTreeNode.created++;
				profileTreeNode.created++;
				incidentTreeNode.created++;
				if (!showCreated) {
					continue;
				}
			}

			// A rule node stays in the tree without children when every one of its incidents is
			// hidden.
			rule.addChild(incidentTreeNode);
		}
	}

	@Override
	public String getLabel() {
		return "Incident";
	}

	/**
	 * Shared node base whose public counters are incremented directly by build; a leaf ends with
	 * at most one counter at 1.
	 */
	public static abstract class IncidentManagementTreeNode extends VirtualTreeNode<IncidentManagementRecord> {

		public long confirmed = 0;
		public long progress = 0;
		public long created = 0;

		public IncidentManagementTreeNode(IncidentManagementRecord record, String name) {
			setData(record);
			setName(name);
		}

		public abstract String getImageConstant();

		/**
		 * Without a builder all three entries appear, for example "New: 2, In Progress: 0,
		 * Confirmed: 1".
		 */
		public String getIncidentsSummary() {
			return getIncidentsSummary(null);
		}

		/**
		 * Entries always come in the order New, In Progress, Confirmed, and first controls the ",
		 * " separator. With a builder whose three flags are all off, the result is an empty
		 * string.
		 */
		public String getIncidentsSummary(IncidentManagementTreeStructureBuilder structureBuilder) {
			boolean first = true;
			StringBuilder builder = new StringBuilder();
			if (structureBuilder == null || structureBuilder.isShowCreated()) {
				builder.append("New");
				builder.append(": ");
				builder.append(created);
				first = false;
			}
			if (structureBuilder == null || structureBuilder.isShowInProgress()) {
				if (!first) {
					builder.append(", ");
				}
				first = false;
				builder.append("In Progress");
				builder.append(": ");
				builder.append(progress);
			}
			if (structureBuilder == null || structureBuilder.isShowConfirmed()) {
				if (!first) {
					builder.append(", ");
				}
				first = false;
				builder.append("Confirmed");
				builder.append(": ");
				builder.append(confirmed);
			}
			return builder.toString();
		}

	}

	public static class RuleTreeNode extends IncidentManagementTreeNode {

		public RuleTreeNode(IncidentManagementRecord record, String name) {
			super(record, name);
		}

		@Override
		public String getImageConstant() {
			return "incident_rule.png";
		}
	}

	public static class ProfileTreeNode extends IncidentManagementTreeNode {

		public ProfileTreeNode(IncidentManagementRecord record, String name) {
			super(record, name);
		}

		@Override
		public String getImageConstant() {
			return "rule.gif";
		}
	}

	public static class IncidentTreeNode extends IncidentManagementTreeNode {

		public IncidentTreeNode(IncidentManagementRecord record, String name) {
			super(record, name);
			setData(record);
			setName(name);
		}

		@Override
		public String getImageConstant() {
			// Picks the icon from the incident's severity. A node without a record yields null,
			// and one without an incident record, or with a severity outside the three cases, gets
			// the generic icon.
			IncidentManagementRecord incidentManagementRecord = getVirtualData();
			if (incidentManagementRecord == null) {
				return null;
			}
			IncidentRecord incidentRecord = incidentManagementRecord.getIncidentRecord();
			if (incidentRecord == null) {
				return "incident.png";
			}
			switch (incidentRecord.getSeverity()) {
				case informational:
					return "incident_informational.png";
				case warning:
					return "incident_warning.png";
				case severe:
					return "incident_severe.png";
			}
			return "incident.png";
		}
	}

}
