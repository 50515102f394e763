/*
 * A picker section limited to incident rules, whose tree puts rules under severity nodes through
 * IncidentsOnlyMetricsTreeStructureBuilder and whose table configuration renames columns for
 * rules. Because selections mix Severity group nodes and RuleConfigReference items, the export to
 * picker selections drops the severity nodes, and the add and edit actions are enabled from the
 * count of selected rules. Editing opens the incident rule dialog for one rule, then either stores
 * the updated system profile or refreshes the section.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure.measurepicker;

import com.dynatrace.diagnostics.client.domain.configuration.application.DialogMode;
import com.dynatrace.diagnostics.client.domain.configuration.application.IncidentRuleEditDialog;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class IncidentOnlyPickerSection extends MeasurePickerSection {

	
	
	public IncidentOnlyPickerSection(Shell parentShell, TabFolder tabFolder, String text, String image,
			SessionType sessionType, MeasurePickerState measurePickerState,
			MeasurePickerListener measurePickerListener, TreeControllerSelectionListener<Object> treeControllerInternalListener,
			SelectionListener sessionSelectionListener, boolean hasPermission) {
		// Sets the mode to INCIDENTS_ONLY and passes every other argument to MeasurePickerSection
		// unchanged.
		super(parentShell, tabFolder, text, image, sessionType, measurePickerState, measurePickerListener,
				treeControllerInternalListener, sessionSelectionListener, MeasurePickerMode.INCIDENTS_ONLY, hasPermission);
	}
	
	@Override
	protected void addSeriesPropertiesComponentToSection(Composite treeComposite) {
		//no implementation
	}
	
	@Override
	protected TreeController<Object> createTreeController() {
		return new TreeController<Object>(getTreeControllerTableConfiguration(), true, new IncidentsOnlyMetricsTreeStructureBuilder());
	}
	
	@Override
	protected MeasurePickerTableConfiguration createTableConfiguration() {
		return new IncidentsOnlyMeasurePickerTableConfiguration();
	}
	
	@Override
	public List<MeasurePickerSelection> getSelectedItemsAsPickerSelections() {
		// Keeps every selected item except Severity nodes, so selecting a severity group and two
		// of its rules yields picker selections for just the two rules.
		Collection<Object> selections=getSelectedItems();
		Collection<Object> filtered=new ArrayList<Object>();
		for(Iterator<Object> iterator=selections.iterator(); iterator.hasNext(); ) {
			Object next=iterator.next();
			if(!(next instanceof Severity)) {
				filtered.add(next);
			}
		}
		return getAsMeasurePickerSelections(filtered);
	}
	
	
	@Override
	protected void addTreeBuilders(TreeController<Object> treecontroller, MeasurePickerState measurePickerState) {
		//no implementation... 
	}
	
	@Override
	protected TableItemManager createItemManager() {
		return new MeasureItemManager() {
			@Override
			public IAction getDoubleClickAction() {
				return addAction;
			}
			
			@Override
			public IAction[] getContextMenuActions() {
				IAction[] actions={addAction, editAction};
				return actions;
			}
			
			@Override
			public void setEnabled(boolean isEnabled) {
				// Example: one selected rule enables add and edit, two rules enable add only, and
				// a selection of severity nodes alone enables neither.
				boolean hasSelection = getSelectedIncidentRules().size()==1;	//for properties
				boolean hasNestedSelection=getSelectedIncidentRules().size() > 0;	//add button 
				setAddActionEnabled(isEnabled && hasNestedSelection);
				setEditEnabled(isEnabled && hasSelection);
			}

			// Edit follows the selected rules here, not the selected measures, of which this tree
			// has none.
			@Override
			public void notifyMenuAboutToShow() {
				setEditEnabled(getSelectedIncidentRules().size() == 1);
			}
		};
	}
	
	/**
	 * Returns a new list of only the RuleConfigReference items in selection order; a null or empty
	 * selection gives an empty list, not null.
	 */
	public Collection<RuleConfigReference> getSelectedIncidentRules() {
		Collection<Object> selectedItems=getSelectedItems();
		Collection<RuleConfigReference> references=new ArrayList<RuleConfigReference>();
		if(selectedItems!=null && ! selectedItems.isEmpty()) {
			for(Iterator<Object> iterator=selectedItems.iterator(); iterator.hasNext(); ) {
				Object next=iterator.next();
				if(next instanceof RuleConfigReference) {
					references.add((RuleConfigReference) next);
				}
			}
		}
		return references;
	}


	@Override
	protected void doEditAction() {
		Collection<RuleConfigReference> selectedItems = getSelectedIncidentRules();
		// Expects at least one selected rule, since edit is enabled only with exactly one; with
		// none, next() throws NoSuchElementException.
		RuleConfigReference ruleConfig = selectedItems.iterator().next();
		
		// Without a session type the dialog opens in realtime mode; otherwise only a live session
		// counts as realtime.
		boolean isRealtime=true;
		if(getSessionType()!=null) {
			isRealtime=getSessionType()==SessionType.live;
		}
		
		RuleConfigReference modifiedRule = IncidentRuleEditDialog.openModifyRule(ruleConfig, getCommunicationManager(), getSystemProfilePreferencesSet(),
				getSystemProfilePreferencesSet().getApplicationConfig(), getSystemProfilePreferencesSet().getApplicationConfig().getMetricGroupFactory().getAllMetricGroups(),
				getSystemProfilePreferencesSet().getApplicationConfig().getAgentGroups(),
				getSystemProfilePreferencesSet().getApplicationConfig().getActiveProfileConfig(), DialogMode.EDIT,
				isRealtime);

		// A non-null result means the rule was modified, so the application config is stored; a
		// null result only refreshes the section.
		if (modifiedRule != null) {
			storeUpdatedSystemProfile(getSystemProfilePreferencesSet().getApplicationConfig());
		}
		else {
			refresh();
		}
	}
	
}
