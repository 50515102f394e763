package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration component providing a table where JavaScript files that should never be
 * instrumented can be entered.<br>
 * <br>
 * {@link #createContent(Composite)} creates the Swt controls<br>
 * <br>
 * {@link #validateComponent()} validates the inputs within the component.<br>
 * <br>
 * {@link #updateConfig()} writes the values from the component into the
 * {@link #config configuration}.<br>
 * 
 * @see ConfigurationDialog
 */
public class InstrumentationConfigComponent {

	/**
	 * Mutable holder for one row. The text editor writes into it directly. Rows are separate
	 * objects, so two rows with the same URL stay distinct in the list.
	 */
	private static class InstrumentationUrlRule {
		String url;

		public InstrumentationUrlRule(String url) {
			this.url = url;
		}
	}

	private final class InstrumentationRulesTableConfig extends
			ControlableTableConfiguration<InstrumentationUrlRule> {
		public static final int COLUMN_URL = 0;

		@Override
		protected void initializeColumns() {
			setColumn(MessageConstants.COLUMN_HEADER_URL, 350, TableColumnComponent.ColumnAlign.Left,
					TableColumnComponent.ColumnFormat.None).setTooltipText(
					MessageConstants.COLUMN_TOOLTIP_URL);
		}

		@Override
		public Object getValueForColumn(InstrumentationUrlRule record, int columnIndex) {
			return record.url;
		}

		@Override
		protected void initEditorControllers() {
			setDefaultEditorController(COLUMN_URL, new TextfieldController());
		}

		@Override
		public void refreshEditorController(InstrumentationUrlRule obj, Item item,
				Control control, int itemContolState, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_URL:
					Text text = (Text) control;

					text.setText(obj.url);
					text.setVisible(true);

					if (itemContolState == 1) {
						text.forceFocus();
					}

					break;
				default:
					break;
			}
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor controlEditor,
				Item item, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_URL:
					Text text = (Text) control;

					text.pack();
					text.setVisible(true);

					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					text.setBackground(((TableItem) item).getBackground());

					// The cast assumes the editor control's data holds the row's rule. Edits go
					// into that object, not into the configuration.
					text.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							Text text = (Text) e.getSource();
							InstrumentationUrlRule property = (InstrumentationUrlRule) text
									.getData();

							// Updates the shared row object, so `excluded` and the next validation
							// see the typed value at once. The configuration changes only in
							// `updateConfig()`.
							property.url = text.getText();
							dialog.validateAllComponents();
						}
					});

					break;
				default:
					break;
			}
		}
	}

	private final ConfigurationDialog dialog;
	private AgentConfiguration config;
	private ArrayList<InstrumentationUrlRule> excluded;

	/**
	 * Creates a new {@link InstrumentationConfigComponent} belonging to the specified
	 * {@link ConfigurationDialog}.
	 * 
	 * The configuration changes are written back into the given {@link AgentConfiguration}
	 * 
	 * A reference to the dialog is obtained so that methods within the dialog can be called
	 * for validation purposes.
	 * 
	 * @param dialog
	 * @param config
	 */
	public InstrumentationConfigComponent(ConfigurationDialog dialog, AgentConfiguration config) {
		this.dialog = dialog;
		this.config = config;
		this.excluded = new ArrayList<InstrumentationUrlRule>();

		// Copies the configured URLs into editable wrappers. The configuration is not touched
		// until `updateConfig()`.
		for (String url : config.getExcludedJavaScriptFiles()) {
			this.excluded.add(new InstrumentationUrlRule(url));
		}
	}

	/**
	 * Creates the Swt {@link Control}s belonging to this component. (In this case
	 * a table with add and remove buttons)
	 * 
	 * @param parent
	 *            the parent {@code Composite} onto which all controls belonging to the
	 *            component are to be drawn.
	 */
	public void createContent(Composite parent) {
		Group rules = new Group(parent, SWT.NONE);
		rules.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rules.setText(MessageConstants.CONFIG_GROUP_EXCLUDED_FILES);
		rules.setLayout(new GridLayout(1, false));

		final ControlableTableComponent<InstrumentationUrlRule> table = new ControlableTableComponent<InstrumentationUrlRule>(
				rules, SWT.BORDER | SWT.SINGLE);
		ControlableTableConfiguration<InstrumentationUrlRule> tableConfig = new InstrumentationRulesTableConfig();
		table.createTable(tableConfig);

		ControlableTableController<InstrumentationUrlRule> tableController = new ControlableTableController<InstrumentationUrlRule>(
				tableConfig, true) {
			@Override
			public List<InstrumentationUrlRule> getModelData() {
				return excluded;
			}
		};
		table.setVirtualTableController(tableController);
		table.setEnabled(true);
		table.setInput(this.excluded);

		Composite buttons = new Composite(rules, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		buttons.setLayout(new GridLayout(2, true));

		Button btAdd = new Button(buttons, SWT.NONE);
		btAdd.setText(MessageConstants.COMMON_ADD);
		btAdd.setImage(ImageManager.getImage("add.gif"));
		btAdd.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new row starts empty, which fails the http/https prefix check. Validation
				// therefore reports an error until the user types a URL.
				InstrumentationUrlRule rule = new InstrumentationUrlRule("");
				excluded.add(rule);
				dialog.validateAllComponents();
				table.refresh(rule);
			}
		});

		Button btRemove = new Button(buttons, SWT.NONE);
		btRemove.setText(MessageConstants.COMMON_REMOVE);
		btRemove.setImage(ImageManager.getImage("delete.gif"));
		btRemove.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No `equals` is overridden on the rule, so this removes by identity. Only the
				// selected rows go, even if others hold the same URL. An empty selection removes
				// nothing.
				excluded.removeAll(table.getSelectedItems());
				dialog.validateAllComponents();
				table.refresh();
			}
		});

	}

	/**
	 * Validates the data entered into all controls in the 'component'. See
	 * {@link ConfigurationDialog#validateAllComponents()}.<br>
	 * <br>
	 * This call must be completely side effect free!
	 * 
	 * @return <code>null</code> if everything is valid<br>
	 *         or an error message.
	 */
	public String validateComponent() {
		for (InstrumentationUrlRule rule : this.excluded) {
			if (!rule.url.startsWith("http://") && !rule.url.startsWith("https://")) {
				return "Invalid URL '" + rule.url + "'";
			}
		}
		return null;
	}

	/**
	 * Updates the main {@link #config configuration}.
	 * 
	 * It transfers the values from the inputs into the main {@link AgentConfiguration}
	 * object.
	 */
	public void updateConfig() {
		// Rewrites the returned set in place instead of handing over a new one. An empty table
		// clears all exclusions. Duplicate URLs collapse into one entry.
		Set<String> files = this.config.getExcludedJavaScriptFiles();
		files.clear();
		for (InstrumentationUrlRule rule : this.excluded) {
			files.add(rule.url);
		}
	}

}
