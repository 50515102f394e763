/*
 * Lets the user pick agent groups for a path filter, and in "Selected" mode choose whether
 * PurePath sections from other groups are greyed out. loadRecords turns the server's agent group
 * configurations into AgentGroupRef records for the inherited checkable table. updateSelection
 * copies a criterion into the controls, and applyChanges writes the mode and checked groups back.
 * setSelectionMode keeps transient copies of the checkbox and checked groups, so switching to "All
 * available" and back restores them. updateSelection must run before the first setSelectionMode
 * call, because that call reads filterCriterion.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentGroupRef;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for selecting agents to be part of path filtering
 */
public class AgentFilterEditor extends
		AbstractMultiSelectFilterEditor<AgentFilterCriterion, AgentGroupRef> {

	/**
	 * Mirrors the grey-out checkbox; in single mode applyChanges uses it to choose
	 * excludeExternalSubPaths over selectedAgentGroups.
	 */
	private boolean excludePurePathSections;
	private AgentFilterCriterion filterCriterion;
	/**
	 * Set by updateSelection so that the next setSelectionMode reloads the transient values from
	 * filterCriterion instead of from the controls.
	 */
	private boolean resetTransientValues;
	private Button excludeExternalSubPathsButton;
	/**
	 * The transient values hold the single-mode checkbox state and checked groups while "all" mode
	 * shows every group checked.
	 */
	private boolean transientExcludeExternalSubPaths;
	private AgentGroupRef[] transientSelectedValues;

	/**
	 * Constructs AgentFilterEditor
	 */
	public AgentFilterEditor() {
		super(AgentFilterCriterion.class, "Agent Group");
	}

	@Override
	protected Composite createSingleSelectionArea(Composite parent, ContextHelpAreaComponent contextHelp) {
		Composite area = super.createSingleSelectionArea(parent, contextHelp);

		// The checkbox sits inside the area returned by the base class, so it is enabled and
		// disabled recursively together with the table.
		excludeExternalSubPathsButton = new Button(area, SWT.CHECK);
		excludeExternalSubPathsButton
				.setText("Grey out PurePath sections not contributed by these Agent Groups");
		excludeExternalSubPathsButton.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		excludeExternalSubPathsButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				excludePurePathSections = excludeExternalSubPathsButton.getSelection();
			}
		});

		return area;
	}

	@Override
	protected void loadRecords(AgentFilterCriterion filter,
			CommunicationManagerInterface communicationManager,
			final SessionReference sessionReference,
			final CallListener<Collection<AgentGroupRef>> callListener) {
		communicationManager.getAgentGroupConfigs(
				new DefaultCallListener<Collection<AgentGroupReference>>() {
					@Override
					public void handleReturnValue(
							Collection<AgentGroupReference> agentGroupReferences) {
						// When the result is null, the base class listener gets no call for this
						// session.
						if (agentGroupReferences != null) {
							// The set drops duplicate references; the base class also skips values
							// it already holds.
							final Set<AgentGroupRef> references = new HashSet<AgentGroupRef>(
									agentGroupReferences.size());
							for (AgentGroupReference agentGroupReference : agentGroupReferences) {
								references.add(new AgentGroupRef(agentGroupReference));
							}
							callListener.handleReturnValue(references);
						}
					}

					@Override
					public boolean showInDialog() {
						return false;
					}
				}, sessionReference, true);
	}

	@Override
	public void updateSelection(AgentFilterCriterion filter) {
		resetTransientValues = true;
		filterCriterion = filter;

		// Both non-all criterion modes map to the table's single mode; the grey-out flag is
		// restored separately from isExcludeExternalSubPaths.
		switch (filter.getMode()) {
		case all:
			setSelectionMode(SelectionMode.all);
			break;

		case excludeExternalSubPaths:
		case selectedAgentGroups:
			setSelectionMode(SelectionMode.single);
			break;
		}
	}

	@Override
	protected void setSelectionMode(SelectionMode newMode) {
		if (resetTransientValues) {
			transientExcludeExternalSubPaths = filterCriterion
					.isExcludeExternalSubPaths();
			transientSelectedValues = filterCriterion.getSelectedAgentGroups();
			resetTransientValues = false;
		} else {
			// The controls are saved only when leaving single for all. For example, with groups A
			// and B checked, switching to all checks every group; switching back calls
			// selectValues with A and B again.
			if (newMode == SelectionMode.all
					&& getSelectionMode() == SelectionMode.single) {
				transientExcludeExternalSubPaths = excludeExternalSubPathsButton
						.getSelection();
				final Collection<AgentGroupRef> selectedValues = getSelectedValues();
				transientSelectedValues = selectedValues
						.toArray(new AgentGroupRef[selectedValues.size()]);
			}
		}

		switch (newMode) {
		case all:
			excludeExternalSubPathsButton.setSelection(false);
			excludePurePathSections = false;
			// The base class defers this until loading has finished, if records are still
			// arriving.
			selectAllValues();
			break;

		case single:
			excludeExternalSubPathsButton.setSelection(transientExcludeExternalSubPaths);
			excludePurePathSections = transientExcludeExternalSubPaths;
			selectValues(transientSelectedValues);
			break;
		}
		// The base call comes last because it overwrites the mode, and the check above needs
		// getSelectionMode to still return the previous mode.
		super.setSelectionMode(newMode);
	}

	@Override
	public void applyChanges(AgentFilterCriterion filter) {
		switch (getSelectionMode()) {
		case all:
			filter.setMode(AgentFilterCriterion.AgentFilterMode.all);
			break;
		case single:
			if (excludePurePathSections) {
				filter.setMode(AgentFilterCriterion.AgentFilterMode.excludeExternalSubPaths);
			} else {
				filter.setMode(AgentFilterCriterion.AgentFilterMode.selectedAgentGroups);
			}
			// Only checked records are stored; "all" mode leaves the criterion's previous group
			// list untouched.
			final Collection<AgentGroupRef> selectedValues = getSelectedValues();
			filter.setSelectedAgentGroups(selectedValues.toArray(new AgentGroupRef[selectedValues
					.size()]));
			break;
		}
	}

	@Override
	public String getContextHelp() {
		return TextUtils
				.merge("A {0} my contain sections contributed by agents you have not included. By checking 'Grey out PurePath sections not contributed by these Agent Groups' you are able to strip out those sections.",
						new Object[] { "PurePath" });
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("agents.gif");
	}

	@Override
	public String getText() {
		return "Agents";
	}

}
