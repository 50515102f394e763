package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.types.AbstractValueType;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.types.ListType;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;

/**
 * A table that lists plugin property configurations.
 * 
 */
public class PluginPropertyTableComponent extends ControlableTableComponent<PluginPropertyTypeConfig> {

	/**
	 * Defines the table modes that determine which columns are visible and which columns are editable.
	 */
	public enum Mode {
		configure, administrate, design
	}

	private Mode mode = Mode.configure;

	private PluginPropertyTableController tableController = null;
	private PluginPropertyTableConfiguration tableConfig = null;
	private ConfigurationDialog enclosingDialog = null;
	private HashSet<Text> invalidComponents = new HashSet<Text>();

	/**
	 * Creates a new Plugin Properties Table.
	 * 
	 * @param parent The parent widget.
	 * @param style The style of the table.
	 * @param pluginConfig A plugin config from which the properties are built.
	 * @param mode The table edit mode.
	 * @param hintTextCallback A handler executed for handling hint text
	 */
	public PluginPropertyTableComponent(Composite parent, int style, PluginTypeConfig pluginConfig, Mode mode,
			final HintTextCallback hintTextCallback) {
		super(parent, style, null, null);

		// mode must be assigned before the table configuration is built on the next line, because
		// PluginPropertyTableConfiguration reads the outer mode in its own constructor to decide
		// which columns are hidden.
		this.mode = mode;

		this.tableConfig = new PluginPropertyTableConfiguration();
		this.tableController = new PluginPropertyTableController(tableConfig, false, null, pluginConfig);

		setVirtualTableController(this.tableController);
		setInput(this.tableController.getData());

		setEnabled(true);

		createTable(tableConfig);

		addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// check null
				if (((TableViewer) event.getSource()).getTable().getSelection() == null) {
					return;
				}
				// check null
				if ((StructuredSelection) event.getSelection() == null) {
					return;
				}
				PluginPropertyTypeConfig typeConfig = (PluginPropertyTypeConfig) ((StructuredSelection) event
						.getSelection()).getFirstElement();
				// hint text
				if (typeConfig != null && typeConfig.getDescription() != null) {
					hintTextCallback.setHintText(typeConfig.getDescription());
				}
			}
		});

	}

	/** The default value of the property's value type; null if it has none. */
	private static Object getTypeDefaultValue(PluginPropertyTypeConfig config) {
		return config.getValueType() instanceof AbstractValueType ? ((AbstractValueType<?>) config.getValueType()).getDefaultValue() : null;
	}

	/**
	 * Returns the current plugin configuration.
	 * 
	 * @return A plugin configuration.
	 */
	public PluginTypeConfig getPluginconfig() {
		return this.tableController.pluginConfig;
	}

	/**
	 * Sets the plugin configuration used for the table.
	 * 
	 * @param pluginTypeConfig
	 */
	public void setPluginTypeConfig(PluginTypeConfig pluginTypeConfig) {
		this.tableController.setPluginConfig(pluginTypeConfig);
	}

	/**
	 * Sets the plugin configuration used for the table.
	 * 
	 * @param pluginConfig
	 */
	public void setPluginConfig(PluginTypeConfig pluginConfig) {
		// setPluginTypeConfig only swaps the config; this one also reloads the table input.
		this.tableController.pluginConfig = pluginConfig;
		setInput(this.tableController.getData());
	}

	/**
	 * Validates the contained property configurations and checks if the current values are valid for their types.
	 * If a value is invalid, an error message is returned.
	 * 
	 * @return An error message for the first invalid value, or null if all values are valid.
	 */
	public String validate() {
		List<PluginPropertyTypeConfig> configs = this.tableController.getData();
		for (PluginPropertyTypeConfig config : configs) {
			// The effective value is value, else default value, else an empty string. An empty
			// string fails the long and double checks, and fails the list check unless the list
			// contains "".
			String currentValue = (config.getValue() != null ? config.getValue().toString() : (config
					.getDefaultValue() != null ? config.getDefaultValue().toString() : ""));
			// Type ids other than list, long and double are not checked here. List values are
			// compared as strings against the list items.
			if ("list".equals(config.getTypeId())) {
				List<String> items = ((ListType) config.getValueType()).getItems();
				if (!items.contains(currentValue)) {
					return TextUtils.merge("{0} contains invalid value {1}. Please correct value.", new Object[] {
							config.getLabel(), currentValue });
				}
			} else if ("long".equals(config.getTypeId())) {
				try {
					Long.parseLong(currentValue);
				} catch (NumberFormatException e) {
					return TextUtils.merge("{0} contains invalid value {1}. Please correct value.", new Object[] {
							config.getLabel(), currentValue });
				}
			} else if ("double".equals(config.getTypeId())) {
				try {
					Double.parseDouble(currentValue);
				} catch (NumberFormatException e) {
					return TextUtils.merge("{0} contains invalid value {1}. Please correct value.", new Object[] {
							config.getLabel(), currentValue });
				}
			}
		}
		// These widgets are checked after the type checks, so a type error is reported first. A
		// HashSet has no order, so when several widgets are invalid, which one is reported is
		// arbitrary.
		if (!invalidComponents.isEmpty()) {
			return TextUtils.merge(
					"''{0}'' is not a valid value",
					new Object[] { invalidComponents.toArray(new Text[invalidComponents.size()])[0].getText() });
		}
		return null;
	}

	/**
	 * Sets the configuration dialog that contains this table.
	 * 
	 * @param enclosingDialog The configuration dialog that contains the table
	 */
	public void setEnclosingDialog(ConfigurationDialog enclosingDialog) {
		this.enclosingDialog = enclosingDialog;
	}

	/**
	 * Returns the configuration dialog that contains this table.
	 * 
	 * @return The configuration dialog.
	 */
	public ConfigurationDialog getEnclosingDialog() {
		return enclosingDialog;
	}

	public class PluginPropertyTableController extends ControlableTableController<PluginPropertyTypeConfig> {

		/**
		 * Serial Version UID
		 */
		private static final long serialVersionUID = 1386926871931056205L;
		private ContextHelpAreaComponent contextHelp;
		private PluginTypeConfig pluginConfig;

		public PluginPropertyTableController(
				ControlableTableConfiguration<PluginPropertyTypeConfig> tableConfiguration,
				boolean isSingleControlable, ContextHelpAreaComponent contextHelp, PluginTypeConfig pluginConfig) {
			super(tableConfiguration, isSingleControlable);
			this.contextHelp = contextHelp;
			this.pluginConfig = pluginConfig;
		}

		/**
		 * Gets all the model data to be shown in the table.
		 */
		@Override
		public List<PluginPropertyTypeConfig> getModelData() {
			// Without a plugin config, the table shows no rows.
			if (pluginConfig != null) {
				return sortByDisplayId(getFilteredConfigs());
			} else {
				return new ArrayList<PluginPropertyTypeConfig>(0);
			}

		}

		public void notifyFocusControlChanged(String hintText) {
			if (contextHelp != null) {
				contextHelp.setText(hintText);
			}
		}

		/**
		 * Sorts the property configs by displayOrderNumber. If one or more plugin property configs have the same displayOrderNumber - sort
		 * alphabetically by label.
		 * 
		 * 
		 * @param unsorted List of unsorted plugin property configs.
		 * @return Sorted List.
		 */
		private List<PluginPropertyTypeConfig> sortByDisplayId(List<PluginPropertyTypeConfig> unsorted) {
			// Ascending displayOrderNumber, with ties broken by label. For example, (1,"b"),
			// (1,"a"), (0,"z") sorts to z, a, b.
			Comparator<PluginPropertyTypeConfig> pluginPropertyComparator = new Comparator<PluginPropertyTypeConfig>() {
				public int compare(PluginPropertyTypeConfig first, PluginPropertyTypeConfig second) {
					if (first.getDisplayOrderNumber() < second.getDisplayOrderNumber()) {
						return -1;
					} else if (first.getDisplayOrderNumber() > second.getDisplayOrderNumber()) {
						return 1;
					} else {
						return first.getLabel().compareTo(second.getLabel());
					}
				}
			};
			// The list is sorted in place and the same instance is returned.
			Collections.sort(unsorted, pluginPropertyComparator);
			return unsorted;
		}

		/**
		 * Returns filtered configs.
		 * @return configs to show
		 */
		private List<PluginPropertyTypeConfig> getFilteredConfigs() {
			List<PluginPropertyTypeConfig> result = new ArrayList<PluginPropertyTypeConfig>();
			final Collection<PluginPropertyTypeConfig> pluginPropertyConfigs = pluginConfig.getPluginPropertyConfigs();
			if (pluginPropertyConfigs != null) {
				for (PluginPropertyTypeConfig config : pluginPropertyConfigs) {
					// Design mode lists every property. Administrate mode keeps hidden-state
					// properties but still applies the visibility rules. Configure mode drops
					// hidden-state properties first.
					if (Mode.design.equals(mode)) {
						result.add(config);
					} else if (!Mode.configure.equals(mode) || !PluginPropertyTypeConfig.InputStateType.hidden
							.equals(config.getInputState())) {
						if (isConfigVisible(config, pluginPropertyConfigs)) {
							result.add(config);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Checks visiblity of a property config within the collection of all others configs.
		 * @param candidate the config to be checked
		 * @param allConfigs filtered and unfiltered
		 * @return true if visible
		 */
		private boolean isConfigVisible(PluginPropertyTypeConfig candidate,
				Collection<PluginPropertyTypeConfig> allConfigs) {
			if (candidate.isAlwaysVisible()) {
				return true;
			}
			Map<String, Set<String>> visibilityMap = candidate.getVisibility();
			// The controlling configs are the unfiltered collection. A property hidden in
			// configure mode can therefore still make its dependents visible.
			for (PluginPropertyTypeConfig config : allConfigs) {
				if (visibilityMap.containsKey(config.getKey())) {
					Set<String> visibilityValues = visibilityMap.get(config.getKey());
					// The compared value falls back from value to default value to the type's
					// default value. With none of these set, this config cannot make the candidate
					// visible.
					String configStringValue = null;
					if (config.getValue() != null) {
						configStringValue = config.getValue().toString();
					} else if (config.getDefaultValue() != null) {
						configStringValue = config.getDefaultValue().toString();
					} else if (getTypeDefaultValue(config) != null) {
						configStringValue = getTypeDefaultValue(config).toString();
					}
					if (configStringValue != null && visibilityValues.contains(configStringValue)) {
						ArrayList<PluginPropertyTypeConfig> reducedConfigs = new ArrayList<PluginPropertyTypeConfig>(
								allConfigs);
						reducedConfigs.remove(candidate);
						if (isConfigVisible(config, reducedConfigs)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Sets the plugin config, the table is built upon.
		 * @param pluginConfig plugin
		 */
		public void setPluginConfig(PluginTypeConfig pluginConfig) {
			this.pluginConfig = pluginConfig;
		}

		/**
		 * Returns the plugin config.
		 * @return plugin
		 */
		public PluginTypeConfig getPluginConfig() {
			return pluginConfig;
		}

		/**
		 * Sets the context help object.
		 * @param contextHelp The template configurations description help box.
		 */
		public void setContextHelp(ContextHelpAreaComponent contextHelp) {
			this.contextHelp = contextHelp;
		}

		/**
		 * Gets the context help object.
		 * @return The template configurations description help box.
		 */
		public ContextHelpAreaComponent getContextHelp() {
			return contextHelp;
		}

	}

	/**
	 * The COLUMN_ constants must match the order of the setColumn calls in initializeColumns.
	 * COLUMN_STATE is the "Visibility" column.
	 */
	public class PluginPropertyTableConfiguration extends ControlableTableConfiguration<PluginPropertyTypeConfig> {

		/**
		 * Constant definition for name column.
		 */
		public static final int COLUMN_NAME = 0;
		/**
		 * Constant definition for key column.
		 */
		public static final int COLUMN_KEY = 1;
		/**
		 * Constant definition for type column.
		 */
		public static final int COLUMN_TYPE = 2;
		/**
		 * Constant definition for value column.
		 */
		public static final int COLUMN_VALUE = 3;
		/**
		 * Constant definition for state column.
		 */
		public static final int COLUMN_STATE = 4;

		public PluginPropertyTableConfiguration() {
			super();

			// The column set depends on mode. The state column appears only in administrate mode.
			// Key and type appear only in design mode. The value column is hidden in design mode.
			getColumnAt(COLUMN_STATE).setHidden(!Mode.administrate.equals(mode));
			if (!Mode.design.equals(mode)) {
				getColumnAt(COLUMN_TYPE).setHidden(true);
				getColumnAt(COLUMN_KEY).setHidden(true);
			} else {
				getColumnAt(COLUMN_VALUE).setHidden(true);
			}
		}

		@Override
		protected void initEditorControllers() {
			// In design mode the value column has no editor.
			if (!Mode.design.equals(mode)) {
				setDefaultEditorController(COLUMN_VALUE, new EditorControlInterface() {

					public Control createControl(Composite parent, Object parameters) {
						if (parameters instanceof PluginPropertyTypeConfig) {
							PluginPropertyTypeConfig config = (PluginPropertyTypeConfig) parameters;
							if (!isEditable(config)) {
								return getNonEditableTextControl(parent, config);
							} else {

								PluginPropertyControlFactory.ValidationCallback callback = new PluginPropertyControlFactory.ValidationCallback() {

									// The factory reports text widgets whose input does not parse.
									// They are collected here so that validate() can refuse them.
									@Override
									public void addInvalidComponent(Text component) {
										invalidComponents.add(component);
									}

									@Override
									public void update() {
										PluginPropertyTableComponent.this.refresh();
									}

									@Override
									public void removeInvalidComponent(Text component) {
										invalidComponents.remove(component);
									}
								};

								return PluginPropertyControlFactory.createControl(config, parent,
										PluginPropertyTableComponent.this.mode, callback, null);
							}
						}
						return null;
					}

				});
			}

			setDefaultEditorController(COLUMN_STATE, new EditorControlInterface() {
				public Control createControl(Composite parent, Object parameters) {
					if (parameters instanceof PluginPropertyTypeConfig) {
						if (Mode.administrate.equals(mode)) {
							PluginPropertyTypeConfig config = (PluginPropertyTypeConfig) parameters;

							Control createDefaultControl = ComboBoxController.createDefaultControl(parent);
							CCombo combo = (CCombo) createDefaultControl;

							// Items are added in enum declaration order, so a combo index equals
							// the InputStateType ordinal. Both the select call and the selection
							// listener rely on this.
							for (PluginPropertyTypeConfig.InputStateType stateType : PluginPropertyTypeConfig.InputStateType
									.values()) {
								combo.add(stateType.toString());
							}

							combo.setData(config);
							combo.select(config.getInputState().ordinal());

							combo.addSelectionListener(new SelectionAdapter() {

								@Override
								public void widgetSelected(SelectionEvent e) {
									CCombo combo = (CCombo) e.getSource();
									PluginPropertyTypeConfig property = (PluginPropertyTypeConfig) combo.getData();
									int selectionIndex = combo.getSelectionIndex();
									if (PluginPropertyTypeConfig.InputStateType.values().length >= selectionIndex) {
										property.setInputState(PluginPropertyTypeConfig.InputStateType.values()[selectionIndex]);
									}
								};

							});

							return combo;

						}
					}
					return null;
				}

			});

		}

		private Text getNonEditableTextControl(Composite parent, PluginPropertyTypeConfig config) {
			Text text = null;
			// The value, else the default, else an empty string, is shown disabled and read-only.
			// A password mask is applied only when a value is set.
			if ((config.getValue() != null) && "password".equals(config.getTypeId())) {
				text = new Text(parent, SWT.SINGLE | SWT.PASSWORD);
			} else {
				text = new Text(parent, SWT.SINGLE);
			}
			text.setData(config);
			GridData gd = new GridData(GridData.FILL_BOTH);
			text.setLayoutData(gd);
			text.setEnabled(false);
			text.setEditable(false);
			text.setText((config.getValue() != null ? config.getValue().toString() : (config.getDefaultValue() != null ? config
					.getDefaultValue().toString() : "")));
			return text;
		}

		private boolean isEditable(PluginPropertyTypeConfig config) {
			// Administrate mode can edit every property. Otherwise only properties whose input
			// state is edit are editable.
			if (mode.equals(Mode.administrate)) {
				return true;
			}
			if (config.getInputState().equals(PluginPropertyTypeConfig.InputStateType.edit)) {
				return true;
			}
			return false;
		}

		@Override
		protected void initializeTable() {
			setTableParameters("PluginPropertyConfig", SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			setColumn("Name",  200, TableColumnComponent.ColumnFormat.None);
			setColumn("Key",  150, TableColumnComponent.ColumnFormat.None);
			setColumn("Type",  150, TableColumnComponent.ColumnFormat.None);
			if (Mode.design.equals(mode)) {
				setColumn("Default value",  250, TableColumnComponent.ColumnFormat.None);
			} else {
				setColumn("Value",  250, TableColumnComponent.ColumnFormat.None);
			}
			setColumn("Visibility",  70, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public void refreshEditorController(PluginPropertyTypeConfig obj, Item item, Control control,
				int itemContolState, int columnIndex) {
		}

		public String getEditorControllerHintText(Control control, int columnIndex) {
			if (control.getData() instanceof PluginPropertyTypeConfig) {
				// In design mode each column has a fixed instruction. Otherwise only the value and
				// state columns have hints, and any other column yields null.
				if (Mode.design.equals(mode)) {
					switch (columnIndex) {
					case COLUMN_NAME:
						return "Please enter the name for the property.";
					case COLUMN_KEY:
						return "Please enter a unique key for the property. The property key can be used to retrieve the properties value in the Plugin code.";
					case COLUMN_TYPE:
						return "Please choose the property type.";
					case COLUMN_VALUE:
						return "Please enter the default value of the property.";
					default:
					}
				} else {
					if (columnIndex == COLUMN_VALUE) {
						return ((PluginPropertyTypeConfig) control.getData()).getDescription();
					} else if (columnIndex == COLUMN_STATE) {
						return "Please select a configuration visibility for this property. The option \"edit\" allows modification during configuration, \"read\" only shows the property value specified here and \"hidden\" hides the property during configuration.";
					}
				}
			}
			return null;
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnIndex) {
			// Buttons stay at their natural width and are centred. All other editors fill the cell
			// width.
			if (control instanceof Button) {
				editor.horizontalAlignment = SWT.CENTER;
			} else {
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
			}
		}

		@Override
		public int compare(PluginPropertyTypeConfig e1, PluginPropertyTypeConfig e2, int columnIndex) {
			// Every pair compares as equal, so column sorting has no effect and rows keep the
			// order from getModelData.
			return 0;
		}

		@Override
		public Control createEditorController(Composite parent, ControlEditor controlEditor, Item item, int columnIndex) {
			// The row's data object is passed on as the parameters, which the editor controllers
			// check with instanceof PluginPropertyTypeConfig.
			return createEditorController(parent, controlEditor, item, columnIndex, item.getData());
		}

		@Override
		public Object getValueForColumn(PluginPropertyTypeConfig obj, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return obj.getLabel();
			case COLUMN_KEY:
				return obj.getKey();
			case COLUMN_TYPE:
				return obj.getTypeId();
			case COLUMN_VALUE:
				// This returns the raw value, which may be null. It does not fall back to the
				// default value the way validate and the read-only text do.
				return obj.getValue();
			case COLUMN_STATE:
				return obj.getInputState().toString();
			default:
				return null;
			}

		}
	}

	/**
	 * Callback to act on hint text requests.
	 */
	public interface HintTextCallback {

		/**
		 * Sets the hint text.
		 * @param hintText the hint text
		 */
		public void setHintText(String hintText);
	}

}
