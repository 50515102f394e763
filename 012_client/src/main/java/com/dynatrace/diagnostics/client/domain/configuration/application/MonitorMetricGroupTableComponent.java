/*
 * Shows the metrics of a monitor metric group in an editable SWT table with three columns: a
 * hidden name column, a Key column edited through a text field and a Unit column edited through a
 * combo box. The constructor builds the table configuration and controller, registers the
 * controller, feeds its data in as input and only then creates the table. The controller reads its
 * rows from the group's metric list. Editor changes are written straight into the MonitorMetric
 * objects, the table is refreshed and, if an enclosing dialog was set, that dialog revalidates all
 * its components.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.pde.MonitorMetric;
import com.dynatrace.diagnostics.pde.MonitorMetricGroupExtension;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.units.Unit;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;

public class MonitorMetricGroupTableComponent extends ControlableTableComponent<MonitorMetric> {

	private MonitorMetricGroupExtension metricGroup;
	private MonitorMetricGroupTableConfiguration tableConfig;
	private MonitorMetricGroupTableController tableController;
	
	/**
	 * Optional; while it is null, edits only refresh the table and trigger no dialog validation.
	 */
	private ConfigurationDialog enclosingDialog=null;
	
	public MonitorMetricGroupTableComponent(Composite parent, int style, ContextHelpAreaComponent contextHelp, MonitorMetricGroupExtension metricGroup) {
		// The last two superclass arguments are null here; the controller and input are supplied
		// right after through setVirtualTableController and setInput.
		super (parent, style, null, null);
		this.metricGroup=metricGroup;
		this.tableConfig=new MonitorMetricGroupTableConfiguration();
		this.tableController=new MonitorMetricGroupTableController(tableConfig, true, contextHelp);
		setVirtualTableController(tableController);
		setInput(tableController.getData());
		setEnabled(true);
		//create and show the metric table
		createTable(tableConfig);	
	}

	private class MonitorMetricGroupTableConfiguration extends ControlableTableConfiguration<MonitorMetric> {
		/**
		 * These indices must follow the order of the setColumn calls in initializeColumns, because
		 * both the editors and the value lookup switch on them.
		 */
		public static final int COLUMN_NAME=0, COLUMN_KEY=1, COLUMN_UNIT=2;

		//default constructor
		public MonitorMetricGroupTableConfiguration() {
			/*hide the first column */
			this.getColumnAt(COLUMN_NAME).setHidden(true);
		}

		protected void initEditorControllers() {

			// The Key editor edits the metric's name, not a separate key field; the metric is
			// stored on the widget with setData so the listener can recover it from the event
			// source.
			setDefaultEditorController(COLUMN_KEY, new EditorControlInterface() {
				public Control createControl(Composite parent, Object parameters) {
					MonitorMetric metric=null;
					Control ret=null;
					// Any parameter that is not a MonitorMetric creates no editor and returns
					// null.
					if (parameters instanceof MonitorMetric) {
						metric=(MonitorMetric)parameters;

						final Text text=new Text(parent, SWT.NONE);
						text.setLayoutData(new GridData(GridData.FILL_BOTH));
						text.setSize(getColumnAt(COLUMN_KEY).getWidth(), text.getSize().y);
						text.setData(metric);
						text.setText(metric.getName() != null ? metric.getName() : "");
						text.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent modificationEvent) {
								Text text=(Text) modificationEvent.getSource();
								MonitorMetric metric=(MonitorMetric)text.getData();
								// An empty text becomes null here and then "" on the next line, so
								// after an edit the name is never null.
								String newValue=(text.getText()!=null && text.getText().length()>0) ? text.getText() : null;
								metric.setName(newValue==null ? "" : newValue);
								MonitorMetricGroupTableComponent.this.refresh();

								if(getEnclosingDialog()!=null){
									getEnclosingDialog().validateAllComponents();
								}
							}
						});
						ret=text;
					}
					return ret;
				}
			});
			// The Unit editor lists the display string of each Unit in enum order and stores the
			// chosen string as the metric's unit.
			setDefaultEditorController(COLUMN_UNIT, new EditorControlInterface() {
				public Control createControl(Composite parent, Object parameters) {
					MonitorMetric metric=null;
					Control ret=null;
					if (parameters instanceof MonitorMetric) {
						metric=(MonitorMetric)parameters;
						CCombo combo=(CCombo) ComboBoxController.createDefaultControl(parent);
						combo.setLayoutData(new GridData(GridData.FILL_BOTH));
						combo.setData(metric);
						combo.setSize(getColumnAt(COLUMN_UNIT).getWidth(), combo.getSize().y);
						for (Unit unit : Unit.values()){
							combo.add(unit.getDisplayString());
						}
						String[] items=combo.getItems() == null ? new String[0] : combo.getItems();
						for (int i=0; i < items.length; i++) {
							// The stored unit is compared with the display strings. On a match,
							// items is set to null to flag that a row is already selected.
							if (items[i] != null && items[i].equals(metric.getUnit())) {
								combo.select(i);
								items=null;
								break;
							}
						}
						// No match, for example a null or unknown unit, shows the first entry. The
						// metric keeps its old unit until the user actually selects an item.
						if (items != null) {
							combo.select(0);
						}
						combo.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								CCombo combo=(CCombo)e.getSource();
								MonitorMetric metric=(MonitorMetric)combo.getData();
								int selectionIndex=combo.getSelectionIndex();
								String item=combo.getItem(selectionIndex);
								metric.setUnit(item);
								MonitorMetricGroupTableComponent.this.refresh();
								if(getEnclosingDialog()!=null){
									getEnclosingDialog().validateAllComponents();
								}
							}
						});
						ret=combo;
					}
					return ret;
				}
			});
		}

		@Override
		protected void initializeColumns() {
			setColumn("Name", 200, TableColumnComponent.ColumnFormat.None);
			setColumn("Key", 150, TableColumnComponent.ColumnFormat.None);
			setColumn("Unit", 150, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public int compare(MonitorMetric e1, MonitorMetric e2, int columnIndex) {
			// Every pair compares equal, so sorting by any column leaves the order unchanged.
			return 0;
		}

		@Override
		public Object getValueForColumn(MonitorMetric record, int columnIndex) {
			Object ret=null;
			switch (columnIndex) {
				// The hidden name column always shows an empty string. An unknown column index
				// falls through and yields null.
				case COLUMN_NAME:
					ret="";
					break;
				case COLUMN_KEY:
					ret=record.getName();
					break;
				case COLUMN_UNIT:
					ret=record.getUnit();
					break;
			}
			return ret;
		}

		/**
		 * create a controller for the table control
		 *  
		 * @param parent
		 * 		parent component for the controller
		 * @param controlEditor
		 * 		{@link ControlEditor} to set the editor on the table
		 * @param item
		 * 		{@link Item} of the table on which the editor should work
		 * @param columnIndex
		 * 		column for the editor controller
		 * @return
		 * 		created editor controller or null if not created
		 */
		public Control createEditorController(Composite parent, ControlEditor controlEditor, Item item, int columnIndex) {
			// Passes the row's data object as the editor parameters, which is the object both
			// editor controllers test with instanceof MonitorMetric.
			return createEditorController(parent, controlEditor, item, columnIndex, item.getData());
		}

		/**
		 * Intentionally empty: editors are not updated from the model after they are created,
		 * since they write their changes into it themselves.
		 */
		@Override
		public void refreshEditorController(MonitorMetric obj, Item item, Control control, int itemContolState, int columnIndex) {
		}

		public String getEditorControllerHintText(Control control, int columnIndex) {
			String ret=null;
			Object data=control.getData();
			// Hints are only given for controls that carry a MonitorMetric, which both editors set
			// through setData; any other control gets null.
			if (data instanceof MonitorMetric) {
				switch(columnIndex) {
					case COLUMN_NAME :
						ret="Please enter the name for the metric.";
						break;
					case COLUMN_KEY :
						ret="Please enter a unique key for the metric.";
						break;
					case COLUMN_UNIT :
						ret="Please choose the metric unit.";
						break;
				}
			}
			return ret;
		}
		
		/**
		 * This method can be used to style or alter the look of the editor. Controls are left aligned and
		 * stretched over the table cell. Controls having no text on them (buttons) will be placed in the
		 * middle without stretching it.
		 * 
		 * @param control
		 * 		control created by {@link #createEditorController(Composite, ControlEditor, Item, int)}.
		 * @param editor
		 * 		the controller editor where the control is created.
		 * @param item
		 * 		the item in the table where this editor will show itself.
		 * @param columnIndex
		 * 		the index off the column.
		 */
		protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnIndex) {
			// The Text and CCombo editors created here are not Buttons, so they are left aligned
			// and stretched across the cell.
			if (control instanceof Button) {
				editor.horizontalAlignment=SWT.CENTER;
			} else {
				editor.horizontalAlignment=SWT.LEFT;
				editor.grabHorizontal=true;
			}
		}

	}

	/**
	 * Supplies the rows from the outer component's metric group and passes hint texts to the
	 * context help area. The outer constructor always creates it with singleControlable set to
	 * true.
	 */
	private class MonitorMetricGroupTableController extends ControlableTableController<MonitorMetric> {
		private static final long serialVersionUID = 140061536489348866L;
		
		private ContextHelpAreaComponent contextHelp;
		
		public MonitorMetricGroupTableController(MonitorMetricGroupTableConfiguration tableConfig, boolean singleControlable, ContextHelpAreaComponent contextHelp) {
			super(tableConfig, singleControlable);
			this.contextHelp=contextHelp;
		}

		public List<MonitorMetric> getModelData() {
			// Returns the group's own list as it is, so edits to the MonitorMetric objects go
			// straight into the group.
			return metricGroup.getMetrics();
		}
		
		public void notifyFocusControlChanged(String hintText){
			// Without a context help area, hint texts are dropped.
			if(contextHelp!=null){
				contextHelp.setText(hintText);
			}
		}
	}

	/**
	 * Call this after construction so that each edit revalidates the dialog; passing null turns
	 * that off again.
	 */
	public void setEnclosingDialog(ConfigurationDialog enclosingDialog) {
		this.enclosingDialog = enclosingDialog;
	}
	
	public ConfigurationDialog getEnclosingDialog() {
		return enclosingDialog;
	}
}
