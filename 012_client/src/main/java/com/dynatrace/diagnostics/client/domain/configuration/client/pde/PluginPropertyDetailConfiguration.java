/*
 * A dialog that edits one plugin property: its name, key, description, type and default value. The
 * name, key and description listeners write into the property as the user types. The name and key
 * listeners also re-run validateAllComponents. Picking a type rebuilds the default-value area. For
 * most types that area is a single control from PluginPropertyControlFactory. For "list" it is a
 * table of ListTypeEntry rows with move, add and delete buttons. Those rows live in
 * listTypeEntryList, which is shared by the table controller, the buttons and validation, and
 * okPressed copies them into the ListType. invalidComponents collects failing Text fields, and
 * validateAllComponents reports one of them through setValidInput.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginPropertyControlFactory;
import com.dynatrace.diagnostics.client.domain.configuration.application.PluginPropertyTableComponent;
import com.dynatrace.diagnostics.global.PluginPropertyTypeConfig;
import com.dynatrace.diagnostics.pde.PluginConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.types.ListType;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.EditorControlInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to configure the details of a plugin property.
 *
 */
public class PluginPropertyDetailConfiguration extends ConfigurationDialog {
	/**
	 * Size that getDefaultShellSize returns for the dialog: 450 wide by 530 high.
	 */
	private static final Point DEFAULT_SHELL_SIZE = new Point(450, 530);
	/**
	 * The property under edit. The constructor keeps the caller's reference, so every listener
	 * change lands on the caller's object straight away, even before OK.
	 */
	private PluginPropertyTypeConfig property;
	/** A list of text components which have invalid values at the moment */
	private HashSet<Text> invalidComponents = new HashSet<Text>();
	/**
	 * Only assigned by createList, so it stays null until the list type's default area has been
	 * built.
	 */
	private ControlableTableComponent<ListTypeEntry> tableComponent;
	private Button delItemButton = null;
	/**
	 * Row currently selected in the list table, or null. It drives the enabled state of the up,
	 * down and delete buttons.
	 */
	private ListTypeEntry selectedPair = null;
	private Text nameText;
	private Text keyText;
	private Text descriptionText;
	private Composite defaultComposite;
	private Button addItemButton;
	private Combo typeCombo;
	private Composite detailsComposite;
	/**
	 * Working rows of the list type. The table controller's getModelData returns this very list,
	 * so reordering it and calling refresh reorders the table.
	 */
	private List<ListTypeEntry> listTypeEntryList;
	/**
	 * Type id the default-value area was last built for. It starts null, so the first
	 * updateControls call always builds that area.
	 */
	private String previousTypeId;
	private Button upButton;
	private Button downButton;

    /**
     * Dialog that configures the details of a plugin property
     *
     * @param parentShell Parent shell
     * @param style Style of dialog shell
     * @param property The property to configure
     */
    public PluginPropertyDetailConfiguration(Shell parentShell, int style, PluginPropertyTypeConfig property) {
        super(parentShell, style);
        this.property = property;
        this.listTypeEntryList = new ArrayList<ListTypeEntry>();
        // Only a ListType value type yields rows, and the key passed for each is null. A row is
        // flagged default when its value equals the property's default. For example, items a, b, c
        // with default b give rows a (no), b (yes), c (no). If an item appears twice, both copies
        // are flagged.
        if (property.getValueType() instanceof ListType) {
			ListType listType = (ListType) property.getValueType();
			for (String value : listType.getItems()) {
				ListTypeEntry entry = new ListTypeEntry(null, value, value.equals(property.getDefaultValue()));
				listTypeEntryList.add(entry);
			}
		}
    }

	@Override
	protected Point getDefaultShellSize() {
		return DEFAULT_SHELL_SIZE;
	}

    @Override
    protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
    }

    @Override
    protected String getTitleText() {
        return "Plugin Configuration";
    }

    /**
     * Widgets must exist before updateControls runs, because it dereferences nameText, keyText,
     * descriptionText and typeCombo without null checks.
     */
    @Override
    protected void initContent(Composite parent) {
        setTitle("Configure property details");

        Composite mainComposite = UiUtils.createComposite(parent, 0, 1, 8, 8, 8, 8, GridData.FILL_BOTH);

        createDetails(mainComposite);

        updateControls();
    }

    /**
     * Pushes property state into the widgets. Setting the texts fires the modify listeners, which
     * write the same values back and revalidate. For the list type it also recomputes up and down
     * enablement and copies the first flagged row's value into the property's default value.
     * Finally it rebuilds the default area only if the type id changed since the last build.
     */
    private void updateControls() {
    	// name
    	nameText.setText(UiUtils.replaceEmpty(property.getLabel(), ""));

    	// key
    	keyText.setText(UiUtils.replaceEmpty(property.getKey(), ""));

    	// description
    	descriptionText.setText(UiUtils.replaceEmpty(property.getDescription(), ""));

    	// type
		final String[] items = typeCombo.getItems();
		// Matches combo entries by their text against the type id. If no entry matches, the combo
		// keeps its current selection.
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(property.getTypeId())) {
				typeCombo.select(i);
				break;
			}
		}

		// The dispose checks are needed because the button fields outlive their widgets. Once
		// createDefaultControl disposes the list area, the fields still point at disposed buttons.
		if ("list".equals(property.getTypeId()) &&
				upButton != null && downButton != null &&
				!upButton.isDisposed() && !downButton.isDisposed()) {
			// upButton / downButton
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			// Up is enabled unless the row is first, and down unless it is last. For example, with
			// three rows and the row at index 2 selected, up is on and down is off.
			if (listTypeEntryList.size() > 0 && selectedPair != null) {
				int index = listTypeEntryList.indexOf(selectedPair);
				upButton.setEnabled(index > 0);
				downButton.setEnabled(index < listTypeEntryList.size() - 1);
			}

			// default value
			for (ListTypeEntry entry : listTypeEntryList) {
				if (entry.isDefaultValue()) {
					property.setDefaultValue(entry.getValue());
					break;
				}
			}
		}

		// Calls equals on the type id, so that id must not be null here.
		if (!property.getTypeId().equals(previousTypeId)) {
			previousTypeId = property.getTypeId();
			createDefaultControl(detailsComposite, property.getTypeId());
		}
    }

	/**
	 * Builds a two-column grid of label and control pairs. The last pair is the default-value
	 * container that createDefaultControl refills.
	 */
	private void createDetails(final Composite mainComposite) {
        // details (name, key, description, type, etc.)
		detailsComposite = UiUtils.createComposite(mainComposite, 0, 2, 8, 8, 8, 8, GridData.FILL_BOTH);
		detailsComposite.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		// name
		final Label nameLabel = new Label(detailsComposite, SWT.NONE);
		nameLabel.setText("Name:");

		// The same layout data object is set on the name, key and default-value controls.
		GridData fillh = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL,SWT.CENTER).create();
		nameText = new Text(detailsComposite, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(fillh);
		nameText.addFocusListener(new HintFocusAdapter("The name of this property."));
		nameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// An empty field is stored as null, so the property never holds an empty label.
				// validateAllComponents then flags the field as blank.
				String newValue = nameText.getText() != null && nameText.getText().length() > 0
						? nameText.getText()
						: null;
				property.setLabel(newValue);
				validateAllComponents();
			}
		});

		// key
		Label keyLabel = new Label(detailsComposite, SWT.NONE);
		keyLabel.setText("Key:");

		keyText = new Text(detailsComposite, SWT.SINGLE | SWT.BORDER);
		keyText.setLayoutData(fillh);
		// The hint says the key must be unique, but nothing here checks uniqueness;
		// validateAllComponents only requires a non-blank key.
		keyText.addFocusListener(new HintFocusAdapter("The identifier of this property. The key has to be unique within this plugin."));
		keyText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String newValue = keyText.getText() != null && keyText.getText().length() > 0
						? keyText.getText()
						: null;
				property.setKey(newValue);
				validateAllComponents();
			}
		});

		// description
		final Label descriptionLabel = new Label(detailsComposite, SWT.NONE);
		descriptionLabel.setText("Description: ");
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		GridData fillh60 = GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL,SWT.CENTER).hint(SWT.DEFAULT, 60).create();
		descriptionText = new Text(detailsComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		descriptionText.setLayoutData(fillh60);
		descriptionText.addFocusListener(new HintFocusAdapter("Additional description about the purpose of this plugin."));
		descriptionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String newValue = descriptionText.getText() != null && descriptionText.getText().length() > 0
						? descriptionText.getText()
						: null;
				// Unlike name and key, the description is stored without any validation, so it may
				// be left empty.
				property.setDescription(newValue);
			}
		});

		// type
		Label typeLabel = new Label(detailsComposite, SWT.NONE);
		typeLabel.setText("Type:");

		typeCombo = new Combo(detailsComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		typeCombo.addFocusListener(new HintFocusAdapter("The data type of this property."));
		typeCombo.add("string");
		typeCombo.add("password");
		typeCombo.add("boolean");
		typeCombo.add("long");
		typeCombo.add("double");
		typeCombo.add("date");
		typeCombo.add("list");
		typeCombo.add("host");
		typeCombo.add("url");
		typeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets the new type on the property, then rebuilds the default area.
				// createDefaultControl also records the selection in previousTypeId, so a later
				// updateControls does not rebuild the area a second time.
				Combo combo = ((Combo)e.getSource());
				String selection = combo.getItem(combo.getSelectionIndex());
				property.setType(selection);
				createDefaultControl(detailsComposite, selection);
			}
		});

		// default value
		final Label defaultLabel = new Label(detailsComposite, SWT.NONE);
		defaultLabel.setText("Default:");
		defaultLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		// Container whose children are thrown away and recreated on each type change.
		defaultComposite = UiUtils.createComposite(detailsComposite, 0, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		defaultComposite.setLayoutData(fillh);

		// placeholder
		new Label(detailsComposite, SWT.NONE);
	}

	/**
	 * Disposes the previous default control, then clears invalidComponents. Without the clear,
	 * disposed Text fields could stay flagged, because only the factory callback removes them. The
	 * name and key flags are cleared too, but the validateAllComponents call at the end adds them
	 * back when they are blank.
	 */
	private void createDefaultControl(Composite detailsComposite, String selection) {
		Control[] children = defaultComposite.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		invalidComponents.clear();

		// Lets controls built by the factory mark their Text fields invalid or valid, and ask for
		// revalidation followed by a refresh of the other widgets.
		final PluginPropertyControlFactory.ValidationCallback callback = new PluginPropertyControlFactory.ValidationCallback() {
			@Override
			public void addInvalidComponent(Text component) {
				invalidComponents.add(component);
			}

			@Override
			public void update() {
				validateAllComponents();
				updateControls();
			}

			@Override
			public void removeInvalidComponent(Text component) {
				invalidComponents.remove(component);
			}
		};

		previousTypeId = selection;
		// For a list, the container also grabs vertical space so the table can fill it. The cast
		// relies on the property's value type being a ListType once its type is list.
		if (selection.equals("list")) {
			defaultComposite.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL,SWT.FILL).create());
			createList(defaultComposite, (ListType) property.getValueType());
		} else {
			defaultComposite.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL,SWT.CENTER).create());
			PluginPropertyControlFactory.createControl(
					this.property,
					defaultComposite,
					PluginPropertyTableComponent.Mode.design,
					callback,
					new HintFocusAdapter("The default value which will be used for this property."));
		}

		defaultComposite.layout();
		detailsComposite.layout();
		validateAllComponents();
	}

	/**
	 * The table gets an empty BaseModel as input, but its controller's getModelData returns
	 * listTypeEntryList. Sorting is turned off so the table order stays the list order that
	 * okPressed saves.
	 */
	private void createList(Composite parent, ListType listType) {
		final BaseModel<ListTypeEntry> dataModel = new BaseModel<ListTypeEntry>(new ArrayList<ListTypeEntry>());

		tableComponent = new ControlableTableComponent<ListTypeEntry>(parent, SWT.BORDER);
		tableComponent.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));

		final ListTypeTableConfiguration tableConfiguration = new ListTypeTableConfiguration();
		tableComponent.createTable(tableConfiguration, false);
		tableComponent.setVirtualTableController(new ControlableTableController<ListTypeEntry>(tableConfiguration, true) {
			private static final long serialVersionUID = -2080307705365930950L;

			@Override
			public List<ListTypeEntry> getModelData() {
				return listTypeEntryList;
			}

			@Override
			public boolean isSortable() {
				// prevent sorting on headers
				return false;
			}
		});
		tableComponent.setInput(dataModel);
		// An empty selection clears selectedPair, which disables delete. Otherwise the first
		// selected row is remembered and updateControls recomputes the up and down buttons.
		tableComponent.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				if (tableComponent.getSelection().isEmpty()) {
					selectedPair = null;
					updateDetailsView();
				} else {
					selectedPair = tableComponent.getSelectedFirstItem();
					updateDetailsView();
					updateControls();
				}
			}
		});

		// Four grid columns hold the four buttons side by side.
		Composite buttonComposite = UiUtils.createComposite(parent, 0, 4, 8, 8, 8, 8, GridData.HORIZONTAL_ALIGN_END);

		// move up
		upButton = new Button(buttonComposite, SWT.NONE);
		upButton.setText("Move Up");
		upButton.setImage(ImageManager.instance().getImage("moveup.gif"));

		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedPair == null) {
					return;
				}

				if (selectedPair != null) {
					// Removes the row and reinserts it one slot earlier. For example, [a, b, c]
					// with c selected becomes [a, c, b]. After the refresh the row is selected
					// again so it stays highlighted, and updateControls re-evaluates the buttons.
					int index = listTypeEntryList.indexOf(selectedPair);
					if (index > 0) {
						listTypeEntryList.remove(selectedPair);
						listTypeEntryList.add(index - 1, selectedPair);
					}

					tableComponent.refresh();
					tableComponent.setSelection(selectedPair);

					updateControls();
				}
			}
		});
		upButton.setEnabled(false);

		// move down
		downButton = new Button(buttonComposite, SWT.NONE);
		downButton.setText("Move Down");
		downButton.setImage(ImageManager.instance().getImage("movedown.gif"));
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (selectedPair == null) {
					return;
				}

				if (selectedPair != null) {
					// The mirror of moving up. For example, [a, b, c] with a selected becomes [b,
					// a, c], and the last row cannot move down.
					int index = listTypeEntryList.indexOf(selectedPair);
					if (index < listTypeEntryList.size() - 1) {
						listTypeEntryList.remove(selectedPair);
						listTypeEntryList.add(index + 1, selectedPair);
					}

					tableComponent.refresh();
					tableComponent.setSelection(selectedPair);

					updateControls();
				}
			}
		});
		downButton.setEnabled(false);

		// add
		addItemButton = new Button(buttonComposite, SWT.NONE);
		addItemButton.setText("Add");
		addItemButton.setImage(ImageManager.instance().getImage("add.gif"));
		addItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new value is the constant's second element followed by the new row count.
				// With two rows, for example, the suffix is 3. The first row added to an empty
				// list becomes the default.
				ListTypeEntry listTypeEntry = new ListTypeEntry(PluginConstants.DEFAULT_LIST_PROPERTY[0], PluginConstants.DEFAULT_LIST_PROPERTY[1] + (listTypeEntryList.size() + 1), false);
				listTypeEntry.setDefaultValue(listTypeEntryList.isEmpty());
				listTypeEntryList.add(listTypeEntry);
				tableComponent.refresh();
			}
		});

		// delete
		delItemButton = new Button(buttonComposite, SWT.NONE);
		delItemButton.setText("Delete");
		delItemButton.setImage(ImageManager.instance().getImage("delete.gif"));
		delItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the first selected row. If the removed row was the default, the first
				// remaining row takes the flag. For example, [a*, b] minus a gives [b*].
				ListTypeEntry selectedEntry = tableComponent.getSelectedFirstItem();
				listTypeEntryList.remove(selectedEntry);
				// Flags the first remaining entry as default when no remaining entry is flagged.
				boolean hasDefault = false;
				for (ListTypeEntry entry : listTypeEntryList) {
					hasDefault |= entry.isDefaultValue();
				}
				if (!hasDefault && !listTypeEntryList.isEmpty()) {
					listTypeEntryList.get(0).setDefaultValue(true);
				}
				tableComponent.refresh();
				validateAllComponents();
			}
		});
		delItemButton.setEnabled(false);
	}

	/**
	 * Only toggles the delete button. Up and down are handled in updateControls.
	 */
	private void updateDetailsView() {
		if (selectedPair == null) {
			delItemButton.setEnabled(false);
			return;
		} else {
			delItemButton.setEnabled(true);
		}
	}

	/**
	 * Name and key must be non-blank after trimming. The listeners store untrimmed text, so a key
	 * of spaces is saved but still flagged. The message shows the text of whichever flagged field
	 * the HashSet yields first, so with several failures the choice is unspecified. The list
	 * checks run afterwards and overwrite that message.
	 */
	@Override
	public void validateAllComponents() {
		if (nameText.getText() == null || nameText.getText().trim().isEmpty()) {
			invalidComponents.add(nameText);
		} else
			invalidComponents.remove(nameText);

		if (keyText.getText() == null || keyText.getText().trim().isEmpty()) {
			invalidComponents.add(keyText);
		} else
			invalidComponents.remove(keyText);

		if (!invalidComponents.isEmpty()) {
			setValidInput(TextUtils.merge("''{0}'' is not a valid value", new Object[] { invalidComponents.toArray(new Text[invalidComponents.size()])[0].getText() }));
		} else {
			setValidInput(null);
		}

		// special-handling for list type
		if ("list".equals(property.getTypeId())) {
			// An empty list sets this message, but an earlier message can still win if the loop
			// below finds nothing to overwrite it.
			if (listTypeEntryList.isEmpty()) {
				setValidInput("Please add entries to the list.");
			}

			for (ListTypeEntry entry : listTypeEntryList) {
				// A blank row stops validation at once. Otherwise every ordered pair of rows is
				// compared. For [x, y, x], both x rows report "Duplicate list value 'x'", and the
				// last message set is the one that remains.
				if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
					setValidInput(TextUtils.merge("''{0}'' is not a valid value", new Object[] { entry.getValue() }));
					return;
				}

				for (ListTypeEntry entry2 : listTypeEntryList) {
					if (entry != entry2 && entry.getValue().equals(entry2.getValue())) {
						setValidInput(TextUtils.merge("Duplicate list value ''{0}''", new Object[] { entry.getValue() }));
					}
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		// Only a ListType value type is touched. Other types already got their default value from
		// the factory controls. The items are rebuilt in current table order. If several rows are
		// flagged, the last one becomes the default item. If none is flagged, setDefaultItem is
		// not called.
		if (property.getValueType() instanceof ListType) {
			ListType listType = (ListType) property.getValueType();
			List<String> items = new ArrayList<String>();
			listType.setItems(items);

			for (ListTypeEntry entry : listTypeEntryList) {
				items.add(entry.getValue());
				if (entry.isDefaultValue()) {
					listType.setDefaultItem(entry.getValue());
				}
			}
		}

		super.okPressed();
	}

	//// helper classes

	@SuppressWarnings("serial")
	private class ListTypeTableConfiguration extends ControlableTableConfiguration<ListTypeEntry> {
		/**
		 * Column 0 holds a radio button that marks the default row, and column 1 an editable text
		 * with the row's value.
		 */
		public static final int COLUMN_DEFAULT = 0;
		public static final int COLUMN_NAME = 1;

		@Override
		protected void initEditorControllers() {
			// Each row gets its own radio button in the default column.
			setDefaultEditorController(COLUMN_DEFAULT, new EditorControlInterface() {
				public Control createControl(Composite parent,Object parameters){
					return new Button(parent,SWT.RADIO);
				}
			});
			setDefaultEditorController(COLUMN_NAME, new TextfieldController());
		}

		@Override
		protected void initializeColumns() {
			setColumn("default", 50, TableColumnComponent.ColumnFormat.None);
			setColumn("Name", 200, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public void refreshEditorController(ListTypeEntry obj, Item item, Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DEFAULT:
					Button radio = (Button) control;
					radio.setSelection(obj.isDefaultValue());
					break;
				case COLUMN_NAME:
					Text nameText = (Text) control;
					nameText.setText(obj.getValue());
					break;
			}
		}

		@Override
		public String getEditorControllerHintText(Control control, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DEFAULT:
					return "Select the default list value.";
				case COLUMN_NAME:
					return "Configure the value displayed in the list.";
				default:
					return null;
			}
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor editor, Item item, int columnIndex) {
			// Both listeners find their row through the control's getData, so they depend on the
			// table storing the row's entry there. An emptied name is stored as an empty string
			// and later flagged as blank by validateAllComponents. A radio deselection event is
			// ignored; a selection clears every flag first, so exactly one row stays default.
			editor.grabHorizontal = true;
			switch (columnIndex) {
				case COLUMN_NAME:
					Text text = (Text) control;
					text.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent modificationEvent) {
							Text text = (Text) modificationEvent.getSource();
							ListTypeEntry item = (ListTypeEntry) text.getData();
							String newValue = text.getText() != null && text.getText().length() > 0
									? text.getText()
									: null;
							if (newValue == null) {
								item.setValue("");
							} else {
								item.setValue(newValue);
							}
							validateAllComponents();
						}
					});
					break;
				case COLUMN_DEFAULT:
					Button check = (Button) control;
					check.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							Button check = (Button) e.getSource();
							if (check.getSelection()) {
								ListTypeEntry config = (ListTypeEntry) check.getData();
								for (ListTypeEntry entry : listTypeEntryList) {
									entry.setDefaultValue(false);
								}
								config.setDefaultValue(true);
							}
						}
					});
					break;
			}
		}

		@Override
		public Object getValueForColumn(ListTypeEntry record, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DEFAULT: return record.isDefaultValue();
				case COLUMN_NAME: return record.getValue();
				default: return "unknown column";
			}
		}
	}

	/**
	 * Shows its message in the dialog's hint box while the control has focus, and restores the
	 * generic hint when focus leaves.
	 */
	private class HintFocusAdapter extends FocusAdapter {
		private String msg;

		public HintFocusAdapter(String msg) {
			this.msg = msg;
		}

		@Override
		public void focusGained(FocusEvent e) {
			setHintBoxText(msg);
		}

		@Override
		public void focusLost(FocusEvent e) {
			setHintBoxText("Configure the details of this property.");
		}
	}
}
