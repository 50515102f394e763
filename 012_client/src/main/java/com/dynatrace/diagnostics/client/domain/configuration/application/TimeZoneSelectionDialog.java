package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.Formatter;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A table dialog to select a timezone
 * 
 */
public class TimeZoneSelectionDialog extends ConfigurationDialog
{

	/** Default dlg width (in pixel). */
	private final static int DIALOG_WIDTH = 450;

	/** Default dlg height (in pixel). */
	private final static int DIALOG_HEIGHT = 600;

	private TableConfiguration<String> tableConfiguration = null;
	private VirtualTableComponent<String> tableComponent = null;
	/**
	 * Every ID from TimeZone.getAvailableIDs, also copied into the model list that the table
	 * shows.
	 */
	private String[] timezones = null;

	private String selectedTimeZone = null;

	private BaseModel<String> timezoneModel = null;

	/**
	 * Creates a new dialog
	 */
	public TimeZoneSelectionDialog() {
		super(Client.getShell(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		timezoneModel = new BaseModel<String>();
		timezones = TimeZone.getAvailableIDs();
		ArrayList<String> timezonesList = new ArrayList<String>(timezones.length);
		for (int i = 0; i < timezones.length; i++) {
			timezonesList.add(timezones[i]);
		}
		timezoneModel.setData(timezonesList);
		// Has no effect here because the table does not exist yet. The item count is set again in
		// initContent.
		modelDataChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initContent(Composite parent) {

		// The minimum size is a little below the default 450 x 600, so the dialog can shrink only
		// slightly.
		getShell().setMinimumSize(410, 560);

		int numColumns = 2;
		GridLayout layout = new GridLayout(numColumns, false);
		Composite timeZoneComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		Group globalTimeZoneGroup = new Group(timeZoneComposite, SWT.SHADOW_ETCHED_IN);
		globalTimeZoneGroup.setText("Timezones");
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		globalTimeZoneGroup.setLayout(layout);
		globalTimeZoneGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create a table
		tableConfiguration = new TimeZonesTableConfig();
		tableComponent = new VirtualTableComponent<String>(globalTimeZoneGroup, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER, new TimeZoneTableContentProvider(), new TimeZoneTableLabelProvider());
		tableComponent.createTable(tableConfiguration);

		// enable sorting
		tableComponent.enableSorting(new TimeZoneCompareUtils(tableConfiguration));

		// set changeListener and store the reference
		tableComponent.addSelectionChangedListener(new TimeZoneTableSelectionChangedListener());

		// setInput
		tableComponent.getTableViewer().setInput(timezoneModel);
		// Sets the virtual table's item count now that the table and its input exist.
		modelDataChanged();

		// / set a description
		setTitle("Select a Timezone.");
		setHintBoxText("Select a Timezone.");

		// The first row is preselected, so selectedTimeZone starts non-null and OK starts enabled.
		tableComponent.getTable().setSelection(0);
		selectedTimeZone = tableComponent.getSelectedFirstItem();
	}

	/**
	 * do a basic validity check to make sure the specified input is legal.
	 */
	@Override
	public void validateAllComponents() {
		// OK is enabled only while a timezone is selected.
		if (selectedTimeZone == null)
			{
			// invalid input, display error message, disable ok button
			setValidInput("Please select a Timezone.");
			okButton.setEnabled(false);
			}
		else
			{
			// valid input, do not display any error messages,
			// enable ok button
			setValidInput(null);
			okButton.setEnabled(true);
			}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTitleText() {
		return "Timezone Selection";
	}

	/**
	 * return the selected timezone id
	 * 
	 * @return the selected timezone id, or null if none is selected
	 */
	public String getTimeZoneID() {
		return selectedTimeZone;
	}

	/**
	 * @return the model
	 */
	public BaseModel<String> getModel() {
		return getBaseModel();
	}

	/**
	 * @return the timezone model
	 */
	public BaseModel<String> getBaseModel() {
		return timezoneModel;
	}

	/**
	 * Updates the table's item count from the model.
	 */
	public void modelDataChanged() {
		if (tableComponent != null)
			{
			// set updated data
			tableComponent.setItemCount(timezoneModel.getData().size(), false);
			}
	}

	// ====================================================================================================================================
	// =============================================================TABLE-SPECIFIC=========================================================
	// ====================================================================================================================================
	/**
	 * SelectionChangedListener to notify this dialog that the selection changed.
	 */
	class TimeZoneTableSelectionChangedListener implements ISelectionChangedListener
	{
		public void selectionChanged(SelectionChangedEvent event) {

			// Every path that cannot read a selection resets it to null, which disables OK on the
			// next validation.
			if (((TableViewer) event.getSource()).getTable().getSelection() == null)
				{
				// no selection on this table provided
				selectedTimeZone = null;
				return;
				}
			if ((StructuredSelection) event.getSelection() == null)
				{
				selectedTimeZone = null;
				return;
				}

			try {
				// The table is SWT.SINGLE, so the first element is the only selected one.
				selectedTimeZone = (String) ((StructuredSelection) event.getSelection()).getFirstElement();
			} catch (Exception e) {
				selectedTimeZone = null;
			}

		}
	}

	/**
	 * ContentProvider for the timezones
	 */
	class TimeZoneTableContentProvider implements IStructuredContentProvider
	{
		public void dispose() {
			// NOP
		}

		/**
		 * Ignores the viewer input and always returns the model's list.
		 */
		public Object[] getElements(Object inputElement) {
			return timezoneModel.getData().toArray();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// NOP
		}
	}

	/**
	 * LabelProvider for the timezones
	 * 
	 */
	class TimeZoneTableLabelProvider implements ITableLabelProvider
	{
		public void addListener(ILabelProviderListener listener) {
			// NOP
		}

		public void dispose() {
			// NOP
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// NOP
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// The column's formatter converts the configured value for this timezone ID into the
			// cell text.
			TableColumnComponent column = tableConfiguration.getColumnAt(columnIndex);
			Formatter formatter = column.getFormatter();
			return formatter.format(tableConfiguration.getValueForColumn((String) element, columnIndex));
		}
	}

	/**
	 * This class manages the sort operations for this Table, it is based on the BaseClass TableSortManager<String>.
	 */
	public class TimeZoneCompareUtils extends TableSortManager<String>
	{
		/** The serial version ID for serialization */
		private static final long serialVersionUID = 1359533363941070305L;

		/**
		 * Constructs a TimeZoneCompareUtils object with the passed configuration for its internal column management.
		 * 
		 * @param tableConfiguration
		 */
		public TimeZoneCompareUtils(TableConfiguration<String> tableConfiguration) {
			// Assigns the field inherited from TableSortManager, not the dialog's own field.
			this.tableConfiguration = tableConfiguration;
		}

		/**
		 * Returns the elements model.
		 */
		public List<String> getData() {
			// Sorting works directly on the dialog's model list.
			return timezoneModel.getData();
		}

		/**
		 * @return the tableConfiguration
		 */
		public TableConfiguration<String> getTableConfiguration() {
			return tableConfiguration;
		}
	}
}
