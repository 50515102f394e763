/*
 * Describes how the table lays out sensor group rows: four columns, with text for name and
 * description and images for technology and sensor group type. getValueForColumn gives empty text
 * for the two image columns. getImageReferenceForColumn supplies their icons from the configs'
 * technology and type. compare sorts each column by the same field it shows. The editor hooks are
 * empty, and isSingleControlable returns false for every cell.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

public class SensorGroupTableConfig extends ControlableTableConfiguration<SensorGroupConfig> {

	/**
	 * These indexes must match the order of the setColumn calls in initializeColumns.
	 */
	public static final int														COLUMN_TECHTYPE		= 0;
	public static final int														COLUMN_API			= 1;
	public static final int														COLUMN_TYPE			= 2;
	public static final int														COLUMN_DESCRIPTION	= 3;

	public static final ImageReference											IMAGE_TECH_JAVA		= ImageManager.instance().getImageReference("java.gif");
	public static final ImageReference											IMAGE_TECH_NET		= ImageManager.instance().getImageReference("dotnet.gif");
	public static final ImageReference											IMAGE_TECH_JAVADOTNET	= ImageManager.instance().getImageReference("javadotnet.gif");
	public static final ImageReference											IMAGE_TYPE_METHOD	= ImageManager.instance().getImageReference("class_obj.gif");
	public static final ImageReference											IMAGE_TYPE_MEMORY	= ImageManager.instance().getImageReference("memory.gif");

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#initializeTable()
	 */
	protected void initializeTable() {
		setTableParameters("SensorGroupConfig", 1);
	}

	protected void styleTableColumnComponents() {
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration#initializeColumns()
	 */
	protected void initializeColumns() {
		// The two narrow columns have no header and show only icons. Their meaning is carried by
		// the tooltips.
		setColumn("", 20, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Technology Type for this Sensor Group (Java/.NET)");
		setColumn("Name", 100, TableColumnComponent.ColumnFormat.None).setTooltipText("Default API of the SensorGroup");
		setColumn("", 20, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None).setTooltipText("Type of the SensorGroup (Method/Memory)");
		setColumn("Description", 240, TableColumnComponent.ColumnFormat.None).setTooltipText("Remarks on this SensorGroup");
	}

	/**
	 * Columns 0 and 2 return empty text because they are drawn as images. Any index outside 0 to 3
	 * yields the text "unknown column".
	 */
	public Object getValueForColumn(SensorGroupConfig rule, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_TECHTYPE:
				return "";
			case COLUMN_API:
				return resolveAPI(rule);
			case COLUMN_TYPE:
				return "";
			case COLUMN_DESCRIPTION:
				return resolveDescription(rule);
		}
		return "unknown column";
	}

	/**
	 * Any technology that maps to neither java nor dotnet, for example a mixed type, gets the
	 * combined image.
	 */
	private ImageReference resolveTechtype(SensorGroupConfig rule) {
		if (ClientServerConstants.TechnologyType.fromAgentTechType(rule.getTechnologyType()) == ClientServerConstants.TechnologyType.java) {
			return IMAGE_TECH_JAVA;
		} else if (ClientServerConstants.TechnologyType.fromAgentTechType(rule.getTechnologyType()) == ClientServerConstants.TechnologyType.dotnet) {
			return IMAGE_TECH_NET;
		} else {
			return IMAGE_TECH_JAVADOTNET;
		}
	}

	/**
	 * Every type other than memory, including any type added later, shows the method image.
	 */
	private ImageReference resolveType(SensorGroupConfig rule) {
		if (rule.getSensorGroupType() == ClientServerConstants.SensorGroupType.memory) {
			return IMAGE_TYPE_MEMORY;
		} else {
			return IMAGE_TYPE_METHOD;
		}
	}

	private String resolveAPI(SensorGroupConfig rule) {
		return rule.getApi();
	}

	private String resolveDescription(SensorGroupConfig rule) {
		return rule.getDescription();
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return resolveRuleImage((SensorGroupConfig) element, columnIndex);
	}

	/**
	 * Both arguments are ignored, so every column of every row gets the same image.
	 */
	public Image resolveRuleImage(SensorGroupConfig rule, int columnIndex) {
		return ImageManager.instance().getImage("class.gif");
	}

	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((SensorGroupConfig) obj, columnIndex);
	}

	public ImageReference getImageReferenceForColumn(SensorGroupConfig sensorGroupConfig, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_TECHTYPE:
				return resolveTechtype(sensorGroupConfig);
			case COLUMN_TYPE:
				return resolveType(sensorGroupConfig);
		}
		return null;
	}

	/**
	 * Column 0 sorts by the technology enum that the agent type maps to, not by the raw value. Any
	 * other index treats the two rows as equal.
	 */
	public int compare(SensorGroupConfig r1, SensorGroupConfig r2, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_TECHTYPE:
				return CompareUtils.compareEnum(ClientServerConstants.TechnologyType.fromAgentTechType(r1.getTechnologyType()), ClientServerConstants.TechnologyType.fromAgentTechType(r2.getTechnologyType()));
			case COLUMN_API:
				return CompareUtils.compareString(r1.getApi(), r2.getApi());
			case COLUMN_TYPE:
				return CompareUtils.compareEnum(r1.getSensorGroupType(), r2.getSensorGroupType());
			case COLUMN_DESCRIPTION:
				return CompareUtils.compareString(r1.getDescription(), r2.getDescription());
		}
		return 0;
	}

	public String getTableName() {
		return "MethodRulesConfig";
	}

	protected void initEditorControllers() {
	}

	public void refreshEditorController(SensorGroupConfig obj, Item item, Control control, int itemContolState, int columnIndex) {
	}

	protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnIndex) {
	}

	public boolean isPartialControlable() {
		return true;
	}

	/**
	 * Returns false for every row and column. No cell in this table is reported as having its own
	 * control.
	 */
	public boolean isSingleControlable(SensorGroupConfig obj, Item item, int itemContolState, int columnIndex) {
		return false;
	}
}
