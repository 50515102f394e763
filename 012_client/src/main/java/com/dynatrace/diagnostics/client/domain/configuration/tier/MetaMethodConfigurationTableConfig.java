/*
 * Shows MetaMethod entries in a two-column table of method text and class name, with an ordering
 * for either column. getValueForColumn and compare read the same two properties: toString for the
 * method and getClassName for the class. createColumnGroups wraps each column in its own group,
 * looking it up through the column index constants. The editor hooks do nothing.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * Table configuration listing MetaMethods with their method and class names.
 */
public class MetaMethodConfigurationTableConfig extends ControlableTableConfiguration<MetaMethod>{

  /**
   * Description text set on the table; the table id is given as a separate literal in both
   * initializeTable and getTableName.
   */
  private final static String THE_META_METHOD_TABLE = "The Meta Method Table";

  public  static final String COLUMN_GROUP_METHOD = "Method";
  public  static final String COLUMN_GROUP_METHOD_DESCRIPTION = "Method";
  public  static final String COLUMN_GROUP_CLASS = "Class";
  public  static final String COLUMN_GROUP_CLASS_DESCRIPTION = "Class";

  /**
   * These indices must match the order of the setColumn calls, since getValueForColumn, compare
   * and createColumnGroups all rely on them.
   */
  public static final int COLUMN_METHOD = 0;
  public static final int COLUMN_CLASS = 1;

  public static final String COLUMN_HEADER_METHOD = "Method";
  public static final String COLUMN_HEADER_CLASS = "Class";

  @Override
   protected void initializeTable() {
    setTableParameters("MetaMethodConfiguration", 0);
    setDescription(THE_META_METHOD_TABLE);
  }

  @Override
  protected void initializeColumns() {
    setColumn("Method", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
    setColumn("Class", 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
  }

  @Override
  public Object getValueForColumn(MetaMethod metaMethod, int columnIndex) {
    switch (columnIndex) {
      case COLUMN_METHOD:
        // The method cell is the MetaMethod's toString text, which compare also sorts by.
        return metaMethod.toString();
      case COLUMN_CLASS:
        return metaMethod.getClassName();
      default: {
        return "unknown column";
      }
    }
  }

  @Override
  public Object getValueForColumnUntyped(Object obj, int columnIndex) {
    return getValueForColumn((MetaMethod) obj, columnIndex);

  }

  @Override
  public int compare(MetaMethod e1, MetaMethod e2, int columnIndex) {
    // Both columns compare the same strings they display; any other index returns 0, so those rows
    // count as equal.
    switch (columnIndex) {
      case COLUMN_METHOD: {

        return CompareUtils.compareString(e1.toString(), e2.toString());

      }
      case COLUMN_CLASS: {
        return CompareUtils.compareString(e1.getClassName(), e2.getClassName());
      }
    }
    return 0;
  }

  @Override
  public String getTableName() {
    return "MetaMethodConfiguration";
  }

  @Override
  protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
    // Each group holds exactly one column, and the lookups assume initializeColumns has filled
    // columns in index order.
    TableColumnGroup gp = new TableColumnGroup(COLUMN_GROUP_METHOD, COLUMN_GROUP_METHOD_DESCRIPTION);
    gp.addToList(columns.get(COLUMN_METHOD));
    TableColumnGroup gpdesc = new TableColumnGroup(COLUMN_GROUP_CLASS, COLUMN_GROUP_CLASS_DESCRIPTION);
    gpdesc.addToList(columns.get(COLUMN_CLASS));
    groups.add(gp);
    groups.add(gpdesc);
  }

  /**
   * No editors are registered here, so the refresh and style hooks below have nothing to act on.
   */
  @Override
  protected void initEditorControllers() {
  }

  @Override
  public void refreshEditorController(MetaMethod obj, Item item, Control control, int itemContolState,
    int column) {
  }

  @Override
  protected void styleEditorController(Control control, ControlEditor editor, Item item, int column) {
  }

}
