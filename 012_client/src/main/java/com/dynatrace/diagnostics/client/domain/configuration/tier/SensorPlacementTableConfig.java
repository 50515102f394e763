package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

/**
 * Configures the table with placeable sensors.
 */
public class SensorPlacementTableConfig extends ControlableTableConfiguration<SensorConfig>
{
	// static images for the hot placeable column
	public static final TableImage TABLEIMAGE_HOTPLACEABLE_NO = new TableImage("Sensor is not Hot Placeable", "hotupdate_d.gif", 0);
	public static final TableImage TABLEIMAGE_HOTPLACEABLE_YES = new TableImage("Sensor is Hot Placeable", "hotupdate.gif", 1);

	// the columns
	static final public int COLUMN_SENSORPACK = 0;
	static final public int COLUMN_CATEGORY = 1;
	/**
	 * This index must match the third setColumn call. setDefaultEditorController attaches the
	 * checkbox editor by it.
	 */
	static final public int COLUMN_PLACE = 2;
	static final public int COLUMN_HOTPLACEABLE = 3;

	/**
	 * This text is shared by the column tooltip and the editor hint, so both always read the same.
	 */
	private static final String HINT_PLACE = "Place status of the Sensor Pack";

	protected void initializeTable()
	{
		// set the table-id and some other global table parameters
		setTableParameters("SensorPlacement", 1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeColumns()
	{
		// initialize the different columns
		setColumn("Sensor Pack", 220, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None).setTooltipText("Name of the Sensor Pack");
		setColumn("Category", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None).setTooltipText("Category the Sensor Pack belongs to");
		setColumn("Place", 70, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText(HINT_PLACE);
		// The header text is left empty because the 20-pixel column is too narrow;
		// styleTableColumnComponents gives it an alternative header instead.
		setColumn("", 20, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("A yellow star shows that the Sensor Pack is Hot Placeable");
	}

	protected void styleTableColumnComponents()
	{
		//set special settings for the columns
		// the column in the header is too small to keep its text- change it here
		columns.get(COLUMN_HOTPLACEABLE).setAlternativeHeaderText("Hot Placeable");
		columns.get(COLUMN_HOTPLACEABLE).setResizeable(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueForColumn(SensorConfig sensorRule, int number)
	{
		switch (number)
		{
			case COLUMN_SENSORPACK:
				return "  " + sensorRule.getDescription();
			case COLUMN_CATEGORY:
				return sensorRule.getGroup();
			case COLUMN_PLACE:
				// The value is a Boolean, not text, and refreshEditorController drives the
				// checkbox from the same isEnabled flag.
				return sensorRule.isEnabled();
			case COLUMN_HOTPLACEABLE:
				return resolveIsHotPlaceableImage(sensorRule);
		}
		// Indices outside 0 to 3 return placeholder text rather than throwing.
		return "unknown column";
	}

	public Object getValueForColumnUntyped(Object object, int columnIndex)
	{
		return getValueForColumn((SensorConfig)object, columnIndex);
	}

	/**
	 * Every pair of rows compares equal, so no column reorders rows.
	 */
	@Override
	public int compare(SensorConfig rule1, SensorConfig rule2, int column)
	{
		// no columns that support sorting
		return 0;
	}

	@Override
	public String getTableName()
	{
		return "SensorPlacement";
	}

	/**
	 * return the image to display in the sensor column
	 *
	 * @param sensorRule
	 *            the sensor rule for which we want the image
	 * @param columnIndex
	 *            the index of the column in the table
	 * @return the image corresponding to the state of the sensor rule or null if no image matches
	 */
	public static Image resolveSensorImage(SensorConfig sensorRule, int columnIndex)
	{
		if (columnIndex == COLUMN_SENSORPACK)
		{
			return SensorsConfigurationComponent.getSensorImage(sensorRule);
		}
		if (columnIndex == COLUMN_HOTPLACEABLE)
		{
			return resolveIsHotPlaceableImage(sensorRule).getImage();
		}
		else
		{
			// The category and place columns have no image.
			return null;
		}
	}

	@Override
	public String getTooltipTextForImage(SensorConfig sensorRule, int columnIndex)
	{
		if (columnIndex == COLUMN_HOTPLACEABLE)
		{
			return resolveIsHotPlaceableImage(sensorRule).getText();
		}
		return null;
	}

	/**
	 * Whether placing or removing the sensor takes effect without restarting the application. The
	 * sensor data carries no such mark, so no sensor counts as hot placeable and the user is always
	 * told that a restart is needed.
	 */
	static boolean isHotPlaceable(SensorConfig sensorRule)
	{
		return false;
	}

	/**
	 * return the image to display in the "is Hot Placeable" column
	 *
	 * @param sensorRule
	 *            the sensor rule for which we want the image
	 * @return The TableImage to display
	 */
	public static TableImage resolveIsHotPlaceableImage(SensorConfig sensorRule)
	{

		if (isHotPlaceable(sensorRule))
		{
			return TABLEIMAGE_HOTPLACEABLE_YES;
		}
		return TABLEIMAGE_HOTPLACEABLE_NO;

	}

	/**
	 * Initializes all editor controllers
	 */
	protected void initEditorControllers()
	{
		// define editors of table here
		setDefaultEditorController(COLUMN_PLACE, new CheckBoxController());
	}

	@Override
	public void refreshEditorController(SensorConfig sensorRule, Item item, Control control, int itemContolState, int columnNumber)
	{
		// this method is called to refresh every editor control before it is
		// shown this is required if the editor must show another data as its
		// column shows
		switch (columnNumber)
		{
			case COLUMN_PLACE:
				// This cast assumes the editor registered for this column creates a Button; any
				// other control throws ClassCastException.
				Button placeButton = (Button) control;
				placeButton.setSelection(sensorRule.isEnabled());
				placeButton.setVisible(true);
				break;
		}
	}

	protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnNumber)
	{
		// modify look of controller here
		switch (columnNumber)
		{
			case COLUMN_PLACE:
				Button button = (Button) control;
				// add some listeners
				button.addSelectionListener(new SelectionListener()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// The rule is read from the button's data when the event fires, so the
						// listener acts on whichever row the control currently belongs to.
						SensorConfig sensorRule = (SensorConfig) button.getData();
						// The rule is changed before any warning appears, so the new state stands
						// even if the dialog is dismissed.
						sensorRule.setEnabled(button.getSelection());

						// if the sensor is not hot placeable, notify the user that
						// he must restart the monitored application in order for the change to take effect
						if (!isHotPlaceable(sensorRule)) {
							// This fires on every toggle of a sensor that is not hot placeable,
							// whether it is being enabled or disabled.
							DialogCenter.openDontShowAgainWarningDialog("SensorInstrument",
									"Changing the instrumentation state of this sensor will " +
											"only take effect after your application is restarted. Please note that Hot Sensor Placement will not be performed for this sensor.",
									false);
						}
					}

					public void widgetDefaultSelected(SelectionEvent e)
					{
						// Default selection is handled exactly like a click.
						widgetSelected(e);
					}
				});
				editor.horizontalAlignment = SWT.CENTER;
				// The checkbox takes the row's background so it matches the row's coloring.
				button.setBackground(((TableItem) item).getBackground());
				break;
		}
	}

	public String getEditorControllerHintText(Control control, int columnNumber)
	{
		// returns the hint for a controller in a certain column. The control
		// can be used to determine the current setting of that controller (e.g.
		// the hint text of pulldowns is so dynamic that it requires to use the
		// "control" instance to the current value (e.g. getSelectionIndex() for
		// a pulldown)
		switch (columnNumber)
		{
			case COLUMN_PLACE:
				return HINT_PLACE;
		}
		// Columns without an editor have no hint.
		return null;
	}
}
