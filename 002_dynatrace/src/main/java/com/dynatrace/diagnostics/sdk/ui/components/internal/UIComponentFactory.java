package com.dynatrace.diagnostics.sdk.ui.components.internal;

import com.dynatrace.diagnostics.sdk.ui.components.CheckboxTableInterface;
import com.dynatrace.diagnostics.sdk.ui.components.EditableTableInterface;
import com.dynatrace.diagnostics.sdk.ui.components.EditableTreeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TableControllerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TreeControllerInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TreeNodeTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import org.eclipse.swt.widgets.Composite;

/**
 * Factory class that creates table and tree UI components from a configuration
 * and returns them through their generic interface types.
 *
 * <b>Important:</b>
 * The customization of the table (e.g. enabling the options for deletion and/or editing the items) is done in the config object
 * using the interfaces for the available enabled features.
 */
public class UIComponentFactory {

  /*
   * Whether table columns are disposed; read from a system property, defaults to true.
   */
  private static final boolean disposeColumns = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.tableFrameworkDisposeColumns", "true"));

  /**
   * Receiving instance of the table
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return a new table
   */
  public static <T> TableControllerInterface<T> createTable(TableConfiguration<T> config, Composite parent, int style) {
    // disposeColumns is read once when the class loads, so changing the system property afterwards
    // has no effect. A minimum width of 0 sets no lower bound on the table.
    return createTable(config, parent, style, 0 /** minimum width of the composite/layout */, disposeColumns);
  }

  /**
   * Receiving instance of the table
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return a new table
   */
  public static <T> TableControllerInterface<T> createTable(TableConfiguration<T> config, Composite parent, int style, int minWidth, boolean disposable) {
    // The configuration goes to the constructor, and the widgets are built only afterwards by
    // createControl. All table options therefore have to be set in config before this call.
    TableController<T> controller = new TableController<>(config);
    controller.createControl(parent, style, minWidth, disposable);
    return controller;
  }

  /**
   * Receiving instance of the checkbox table
   *
   * @param config configuration of the checkbox table
   * @param parent parent composite object the table will be added to
   * @return a new checkbox table
   */
  public static <T extends CheckableInterface> CheckboxTableInterface<T> createCheckboxTable(TableConfiguration<T> config, Composite parent) {
    // Checkbox tables always get style 0 and minimum width 0. Only the dispose flag comes from the
    // system property.
    CheckboxTableController<T> controller = new CheckboxTableController<>(config);
    controller.createControl(parent, 0, 0, disposeColumns);
    return controller;
  }

  /**
   * Receiving instance of the editable table
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return a new editable table
   */
  public static <T> EditableTableInterface<T> createEditableTable(ControlableTableConfiguration<T> config, Composite parent, int style) {
    return createEditableTable(config, parent, style, 0, disposeColumns);
  }

  /**
   * Receiving instance of the editable UIComponent
   *
   * @param config   configuration of the table
   * @param parent   parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return a new editable table
   */
  public static <T> EditableTableInterface<T> createEditableTable(ControlableTableConfiguration<T> config, Composite parent, int style, int minWidth) {
    return createEditableTable(config, parent, style, minWidth, disposeColumns);
  }

  /**
   * Receiving instance of the editable UIComponent
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return a new editable table
   */
  public static <T> EditableTableInterface<T> createEditableTable(ControlableTableConfiguration<T> config, Composite parent, int style, int minWidth, boolean disposable) {
    // Editable tables follow the same two steps as plain tables: the controller is built from the
    // config first, then its control is created under parent.
    EditableTableController<T> controller = new EditableTableController<>(config);
    controller.createControl(parent, style, minWidth, disposable);
    return controller;
  }

  /**
   * Receiving instance of the tree
   *
   * @param parent parent composite object the table will be added to
   * @return the UIComponent instance
   */
  public static <T extends TreeNodeInterface> TreeControllerInterface<T> createStructuredTree(Composite parent, int style) {
    // Without a caller-supplied config, the tree uses a fresh default TreeNodeTableConfiguration.
    return createStructuredTree(new TreeNodeTableConfiguration<>(), parent, style);
  }


  /**
   * Receiving instance of the tree
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return the UIComponent instance
   */
  public static <T extends TreeNodeInterface> TreeControllerInterface<T> createStructuredTree(TreeNodeTableConfiguration<T> config, Composite parent, int style) {
    return createStructuredTree(config, parent, style, 0);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return the UIComponent instance
   */
  public static <T extends TreeNodeInterface> TreeControllerInterface<T> createStructuredTree(TreeNodeTableConfiguration<T> config, Composite parent, int style, int minWidth) {
    // TreeNodeTableConfiguration is passed where a TableConfiguration is expected, so it is a
    // subtype. Node trees and plain trees therefore end up in the same controller.
    return createTreeController(config, parent, style, minWidth, disposeColumns);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return the UIComponent instance
   */
  public static <T extends TreeNodeInterface> TreeControllerInterface<T> createStructuredTree(TreeNodeTableConfiguration<T> config, Composite parent, int style, int minWidth, boolean disposable) {
    return createTreeController(config, parent, style, minWidth, disposable);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return the UIComponent instance
   */
  public static <T> TreeControllerInterface<T> createStructuredTree(TableConfiguration<T> config, Composite parent, int style) {
    // Defaults to minimum width 0 and the dispose flag from the system property.
    return createStructuredTree(config, parent, style, 0);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return the UIComponent instance
   */
  public static <T> TreeControllerInterface<T> createStructuredTree(TableConfiguration<T> config, Composite parent, int style, int minWidth) {
    return createTreeController(config, parent, style, minWidth, disposeColumns);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @param minWidth minimum width of the composite/layout
   * @return the UIComponent instance
   */
  public static <T> TreeControllerInterface<T> createStructuredTree(TableConfiguration<T> config, Composite parent, int style, int minWidth, boolean disposable) {
    return createTreeController(config, parent, style, minWidth, disposable);
  }

  /**
   * This is the only place a TreeController is built. Every createStructuredTree overload ends
   * here, with config set before the control is created.
   */
  private static <T> TreeControllerInterface<T> createTreeController(TableConfiguration<T> config, Composite parent, int style, int minWidth, boolean disposable) {
    TreeController<T> controller = new TreeController<>(config);
    controller.createControl(parent, style, minWidth, disposable);
    return controller;
  }

  /**
   * Receiving instance of the tree
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @return the UIComponent instance
   */
  static <T extends TreeNodeInterface> TreeComponentInterface<T> createTreeComponentFromNodes(TreeNodeTableConfiguration<T> config, Composite parent, int style) {
    // This is package-private, so only callers in this package can build a node tree component.
    return createTreeComponent(config, parent, style);
  }

  /**
   * Receiving instance of the tree
   *
   * @param config configuration of the table
   * @param parent parent composite object the table will be added to
   * @return the UIComponent instance
   */
  public static <T> TreeComponentInterface<T> createTree(TableConfiguration<T> config, Composite parent, int style) {
    return createTreeComponent(config, parent, style);
  }

  /**
   * Receiving instance of the UIComponent
   *
   * @param config  configuration of the table
   * @param parent  parent composite object the table will be added to
   * @return the UIComponent instance
   */
  private static <T> TreeComponentInterface<T> createTreeComponent(TableConfiguration<T> config, Composite parent, int style) {
    // Unlike the controllers, TreeComponent gets its parent and style in the constructor and its
    // config afterwards through initialize. No minimum width or dispose flag is passed.
    TreeComponent<T> UIComponent = new TreeComponent<>(parent, style);
    UIComponent.initialize(config);
    return UIComponent;
  }

  public static <T extends TreeNodeInterface> TreeComponentInterface<T> createVirtualTree(TreeNodeTableConfiguration<T> config, Composite parent, int style) {
    return createVirtualTreeComponent(config, parent, style, disposeColumns);
  }

  public static <T extends TreeNodeInterface> TreeComponentInterface<T> createVirtualTree(TreeNodeTableConfiguration<T> config, Composite parent, int style, boolean disposable) {
    return createVirtualTreeComponent(config, parent, style, disposable);
  }

  public static <T> TreeComponentInterface<T> createVirtualTree(TableConfiguration<T> config, Composite parent, int style) {
    return createVirtualTreeComponent(config, parent, style, disposeColumns);
  }

  public static <T> TreeComponentInterface<T> createVirtualTree(TableConfiguration<T> config, Composite parent, int style, boolean disposable) {
    return createVirtualTreeComponent(config, parent, style, disposable);
  }

  private static <T> TreeComponentInterface<T> createVirtualTreeComponent(TableConfiguration<T> config, Composite parent, int style, boolean disposable) {
    // Only the virtual tree takes the dispose flag in its constructor. The plain tree component
    // does not.
    VirtualTreeComponent<T> UIComponent = new VirtualTreeComponent<>(parent, style, disposable);
    UIComponent.initialize(config);
    return UIComponent;
  }

  public static <T> EditableTreeInterface<T> createEditableTree(ControlableTableConfiguration<T> config, Composite parent, int style) {
    // Editable trees take no minimum width or dispose flag, and get their config after
    // construction.
    EditableTreeController<T> UIComponent = new EditableTreeController<>(parent, style);
    UIComponent.initialize(config);
    return UIComponent;
  }
}
