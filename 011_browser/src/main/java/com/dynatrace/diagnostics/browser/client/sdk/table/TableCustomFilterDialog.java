/*
 * Builds a modal SWT shell for editing the rules of a TableCustomFilter on a private working list.
 * A row of combos and a text field composes one rule. Add appends that rule to the list, and
 * Remove deletes the rows selected in the rules table, which reads the same list. OK and Apply
 * hand the list to the filter with setRules, while Cancel only closes. open reloads the list from
 * the filter before running the event loop. The column combo offers only the columns the filtered
 * table reports as filterable.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to apply custom rules on a generic table instance.
 *
 * @param <T> the content type of the filtered table
 */
public class TableCustomFilterDialog<T> {

	private Shell dialog;
	private VirtualTableComponent<TableCustomFilterRule<T>> tableComponent;
	private FilterableTableController<TableCustomFilterRule<T>> tableController;
	private static final TableCustomFilterRule.Relation[] RELATIONS = TableCustomFilterRule.Relation.values();
	private static final TableCustomFilterRule.Action[] ACTIONS = TableCustomFilterRule.Action.values();
	private final TableCustomFilter<T> filter;
	
	/**
	 * Working copy of the rules; the rules table displays this list, and only OK or Apply write it
	 * to the filter.
	 */
	private ArrayList<TableCustomFilterRule<T>> rules;
	

	public TableCustomFilterDialog(final VirtualTableComponent<T> component, final TableCustomFilter<T> filter) {
		this.filter = filter;
		rules = new ArrayList<TableCustomFilterRule<T>>();
		
		final TableConfigurationEx<T> filteredTableConfig = filter.getTableConfig();
		// Combo position i corresponds to columnIndices[i], so the Add handler turns the selected
		// position back into a real column index of the filtered table.
		final int[] columnIndices = filteredTableConfig.getFilterableColumns();
		List<String> columnList = new ArrayList<String>();
		for (int c : columnIndices) {
			TableColumnComponent column = filteredTableConfig.getColumnAt(c);
			String headerText = column.getHeaderText();
			columnList.add(headerText);
		}
		String[] columns = columnList.toArray(new String[columnList.size()]);
		
		dialog = new Shell(Display.getCurrent(),  SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		dialog.setText("Custom Table Filter");
		dialog.setLayout(new GridLayout());
		dialog.setImage(ImageManager.getImage("ae_edition.gif"));

		Label label = new Label(dialog, SWT.NONE);
		label.setText("Display entries matching these conditions");
		
		Composite editor = new Composite(dialog, SWT.NONE); // editor of single rule
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Five columns hold the column combo, relation combo, value text, the 'then' label and the
		// action combo in a single row.
		editor.setLayout(new GridLayout(5, false));
		
		Combo comboColumn = new Combo(editor, SWT.READ_ONLY);
		comboColumn.setItems(columns);
		comboColumn.select(0);
		
		Combo comboRelation = new Combo(editor, SWT.READ_ONLY);
		// Items are built in enum order, so a combo's selection index is also the index into
		// RELATIONS; the same holds for ACTIONS below.
		String[] relationItems = new String[RELATIONS.length];
		for (int i=0; i < relationItems.length; i++) {
			relationItems[i] = RELATIONS[i].getName();
		}
		comboRelation.setItems(relationItems);
		comboRelation.select(0);
		
		Text txtValue = new Text(editor, SWT.BORDER);
		txtValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		label = new Label(editor, SWT.NONE);
		label.setText(MessageConstants.COMMON_THEN);
		
		Combo comboAction = new Combo(editor, SWT.READ_ONLY);
		String[] actionItems = new String[ACTIONS.length];
		for (int i=0; i < actionItems.length; i++) {
			actionItems[i] = ACTIONS[i].getName();
		}
		comboAction.setItems(actionItems);
		comboAction.select(0);

		Composite buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		buttons.setLayout(new GridLayout(2, true));
		
		Button btAdd = new Button(buttons, SWT.NONE);
		btAdd.setText(MessageConstants.COMMON_ADD);
		btAdd.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The value text is stored unparsed; a non-numeric value with a numeric relation
				// only fails later, when the rule is evaluated.
				int column = columnIndices[comboColumn.getSelectionIndex()];
				TableCustomFilterRule.Relation relation = RELATIONS[comboRelation.getSelectionIndex()];
				TableCustomFilterRule.Action action = ACTIONS[comboAction.getSelectionIndex()];
				// New rules go to the end of the list, and TableCustomFilter lets the first
				// matching rule decide, so a rule added here has the lowest priority.
				rules.add(new TableCustomFilterRule<T>(filteredTableConfig, column, relation, txtValue.getText(), action ) );
				// Refresh the rules table from the working list after the change.
				tableController.doAll(tableComponent);
			}
		});
		
		Button btRemove = new Button(buttons, SWT.NONE);
		btRemove.setText(MessageConstants.COMMON_REMOVE);
		btRemove.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<TableCustomFilterRule<T>> selection = tableComponent.getSelectedItems();
				rules.removeAll(selection);
				tableController.doAll(tableComponent);
			}
		});
		
		FilterRulesTableConfig<T> tableConfig = new FilterRulesTableConfig<T>();

		FilterableTableContentProvider<TableCustomFilterRule<T>> contentProvider = new FilterableTableContentProvider<TableCustomFilterRule<T>>(tableConfig) {
			@Override
			public List<TableCustomFilterRule<T>> getUnfilteredData() {
				// Returns the live working list, not a copy, so every change by Add, Remove or
				// open shows on the next refresh.
				return rules;
			}
		};
		tableController = new FilterableTableController<TableCustomFilterRule<T>>(contentProvider) {
			@Override
			public boolean isSortable() {
				// Rules are never sorted, so the table keeps list order, which is also the order
				// in which the rules are evaluated.
				return false;
			}
		};
		tableComponent = UiComponents.createTable(dialog, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION, tableConfig, tableController);
		Table table = tableComponent.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableController.doAll(tableComponent);
		

		buttons = new Composite(dialog, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		buttons.setLayout(new GridLayout(3, true));
		
		Button btOk = new Button(buttons, SWT.NONE);
		btOk.setText(MessageConstants.COMMON_OK);
		btOk.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// setRules copies the entries into the filter's own list and notifies its
				// listeners, so the filtered table updates before the shell closes.
				filter.setRules(rules);
				dialog.close();
			}
		});
		
		Button btCancel = new Button(buttons, SWT.NONE);
		btCancel.setText(MessageConstants.COMMON_CANCEL);
		btCancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing without setRules discards the edits; the next open() reloads the rules
				// from the filter.
				dialog.close();
			}
		});
		
		Button btApply = new Button(buttons, SWT.NONE);
		btApply.setText(MessageConstants.COMMON_APPLY);
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Like OK, but the dialog stays open for further edits.
				filter.setRules(rules);
			}
		});
		
		dialog.setSize(500, 300);
	}

	/**
	 * display this dialog
	 */
	public void open() {
		// Start from the filter's current rules, so edits left over from a cancelled session are
		// dropped.
		rules.clear();
		rules.addAll(filter.getRules());
		tableController.doAll(tableComponent);
		
		dialog.open();

		// Blocks the caller while dispatching SWT events until the shell is disposed, for example
		// by OK or Cancel.
		while (!dialog.isDisposed()) {
			if (!Display.getCurrent().readAndDispatch())
				Display.getCurrent().sleep();
		}
	}
}
