/*
 * Builds the agent settings page of a configuration dialog from a group of check boxes, an
 * embedded InstrumentationConfigComponent, an editable table of captured MIME types, and a check
 * box with a help link for the agent header. Each check box listener writes its change straight
 * into the shared AgentConfiguration. MIME types are different: the constructor copies them into a
 * local list, the table and its Add/Remove buttons edit that list, and they are written back only
 * when updateConfig runs. createContent must run before updateConfig or validateComponent, because
 * both use the instrumentation component it creates. validateComponent reports an instrumentation
 * error first, and otherwise the first duplicate MIME type.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NetworkConfigComponent { 
	
	private final ServerConfiguration	serverConfig;
	
	/**
	 * Mutable holder for one MIME type string, so the cell editor can change a row in place. It
	 * does not override equals, so rows are matched by identity: two holders with the same text
	 * stay separate list entries.
	 */
	private class MimeType {
		private String type;
		public MimeType(String string) {
			type = string;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
	}
	
	/**
	 * Working copy of the captured MIME types that the table shows and edits. It starts in the
	 * configuration set's iteration order and new rows are appended. It differs from the
	 * configuration until updateConfig copies it back.
	 */
	List<MimeType> 									includedMimeTypes = new ArrayList<MimeType>();
	private ConfigurationDialog 						dialog;
	private ControlableTableComponent<MimeType> 		mimeTable;
	
	private InstrumentationConfigComponent				instrumentationComponent;
	
	private Button 										buttonCaptureJS;
	private Button 										buttonArgs;
	private Button 										buttonCaptureDOM;
	private Button 										buttonCaptureBody;
	private Button 										buttonTagAsync;
	private Button 										buttonTimer;
	private Button										disableAgentHeader;

	/**
	 * Table setup for one editable text column. Its cell editor writes into the row's MimeType on
	 * every keystroke, so the list always holds what the user typed.
	 */
	private class MimeTableConfiguration extends ControlableTableConfiguration<MimeType> {

		public static final int COLUMN_MIME = 0;

		@Override
		protected void initEditorControllers() {
			// The Text casts in refreshEditorController and styleEditorController rely on this
			// controller supplying Text controls for the column.
			setDefaultEditorController(COLUMN_MIME, new TextfieldController());
		}
		
		@Override
		protected void initializeColumns() {
			this.setColumn(MessageConstants.NETWORKCONFIGCOMPONENT_COLUMN_MIME_TYPE, 300, TableColumnComponent.ColumnFormat.None)
				.setTooltipText(MessageConstants.NETWORKCONFIGCOMPONENT_TOOLTIP_MIME_TYPE);
		}

		@Override
		public boolean isColumnEditable(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_MIME:
				return true;
			}
			return false;
		}

		@Override
		public void refreshEditorController(final MimeType obj, Item item, Control control, int itemContolState, int columnIndex) {
			
			switch (columnIndex) {
			case COLUMN_MIME:
				Text text = (Text) control;
				// Reloads the editor from the model each time the row is refreshed, so the shown
				// text matches the row's MimeType.
				text.setText(obj.getType());
				text.setVisible(true);
				// state 1: the item was clicked directly
				if (itemContolState == 1) {
					text.forceFocus();
				}
				break;
			}
		}

		@Override
		protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_MIME:
				Text text = (Text)control;
				text.pack();
				text.setVisible(true);
				text.setEditable(true);
				controlEditor.horizontalAlignment = SWT.LEFT;
				controlEditor.grabHorizontal = true;
				text.setBackground(((TableItem)item).getBackground());
				// The listener expects the control's data to hold the row's MimeType. Each change
				// revalidates the whole dialog, so a duplicate type is reported while it is being
				// typed.
				text.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						Text text = (Text)e.getSource();
						MimeType property = (MimeType)text.getData();
						property.setType(text.getText());
						dialog.validateAllComponents();
					}
				});
				break;
			}			
		}

		@Override
		public Object getValueForColumn(MimeType record, int columnIndex) {
			// The column index is ignored because there is only one column.
			return record.getType();
		}
		
	}

	public NetworkConfigComponent(ConfigurationDialog dialog, ServerConfiguration serverConfig) {
		this.dialog = dialog;
		this.serverConfig = serverConfig;
		// Every configured type becomes a separate row. The configuration is not touched again
		// until updateConfig.
		for(String mimeType : serverConfig.getAgentConfig().getCapturedMimeTypes()) {
			includedMimeTypes.add(new MimeType(mimeType));
		}
	}
	
	public void createContent(Composite parent) {
		
		Group agentGroup = new Group(parent, SWT.NONE);
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		agentGroup.setLayoutData(groupData);
		agentGroup.setLayout(new GridLayout(1, false));
		agentGroup.setText(MessageConstants.CONFIG_GROUP_AGENT);
		
		buttonCaptureJS = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_FULL_TRACE, MessageConstants.HINT_JS_CAPTURE_CALLS);
		buttonCaptureDOM = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_DOM, MessageConstants.HINT_JS_CAPTURE_DOM);
		buttonArgs = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_ARGS, MessageConstants.HINT_JS_CAPTURE_ARGS);
		buttonTimer  = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_TIMERS, "If activated, timer creation and asynchronous invocation will be correlated into a single PurePath. This might result in very large PurePaths.");
		buttonTagAsync  = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_REQUESTS, MessageConstants.HINT_JS_TAG_XHR);
		buttonCaptureBody  = createCheckBox(agentGroup, MessageConstants.CONFIG_OPTION_RES_BODY, MessageConstants.HINT_NETWORK_CAPTURE_RESPONSE_BODY);	
		
		// One switch drives call, instrumentation and URL capture together and enables the
		// arguments box. Turning it off also clears argument capture in both the configuration and
		// the box, so argument capture is not left on while call capture is off.
		buttonCaptureJS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonCaptureJS.getSelection();
				AgentConfiguration config = serverConfig.getAgentConfig();
				config.setCaptureJavaScriptCalls(selection);
				config.setCaptureJavaScriptInstrumentation(selection);
				config.setCaptureJavaScriptUrls(selection);
				buttonArgs.setEnabled(selection);
				if (!selection) {
					config.setCaptureJavaScriptArgs(false);
					buttonArgs.setSelection(false);
				}
			}
		});
		
		buttonArgs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.getAgentConfig().setCaptureJavaScriptArgs(buttonArgs.getSelection());
			}
		});
		
		buttonCaptureDOM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.getAgentConfig().setCaptureJavaScriptDOM(buttonCaptureDOM.getSelection());
			}
		});

		buttonCaptureBody.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.getAgentConfig().setCaptureNetworkResponseBody(buttonCaptureBody.getSelection());
			}
		});

		buttonTagAsync.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonTagAsync.getSelection();
				serverConfig.getAgentConfig().setTagJavaScriptHttpRequests(selection);
			}
		});
		
		buttonTimer.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = buttonTimer.getSelection();
				serverConfig.getAgentConfig().setTagJavaScriptTimers(selection);
			}

		});
		
		// The instrumentation controls are added to the same parent between the agent group and
		// the MIME group, which sets their order on screen.
		instrumentationComponent = new InstrumentationConfigComponent(dialog, serverConfig.getAgentConfig());
		instrumentationComponent.createContent(parent);

		Group mimeGroup = new Group(parent, SWT.NONE);
		groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupData.horizontalSpan = 2;
		mimeGroup.setLayoutData(groupData);
		mimeGroup.setLayout(new GridLayout(1, false));
		mimeGroup.setText(MessageConstants.NETWORKCONFIGCOMPONENT_GROUP_MIMETYPE);
		
		mimeTable = new ControlableTableComponent<MimeType>(mimeGroup, SWT.SINGLE | SWT.BORDER);
		
		MimeTableConfiguration mimeConfig = new MimeTableConfiguration();
		// getModelData returns a new list on each call, so the table works on a snapshot while the
		// Add and Remove buttons change includedMimeTypes.
		ControlableTableController<MimeType> tableController = new ControlableTableController<MimeType>(mimeConfig, true) {

			@Override
			public List<MimeType> getModelData() {
				ArrayList<MimeType> list = new ArrayList<MimeType>();
				list.addAll(includedMimeTypes);
				return list;
			}
			
		};
		mimeTable.setVirtualTableController(tableController);
		
		mimeTable.createTable(mimeConfig);
		mimeTable.setEnabled(true);
		mimeTable.setInput(includedMimeTypes);
		
		Composite buttons = new Composite(mimeGroup, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		buttons.setLayout(new GridLayout(2, true));
		
		Button btAdd = new Button(buttons, SWT.NONE);
		btAdd.setText(MessageConstants.COMMON_ADD);
		btAdd.setImage(ImageManager.getImage("add.gif"));
		btAdd.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new row starts with an empty type. Two rows added and left blank both hold "",
				// so validateComponent reports them as duplicates until they are filled in.
				MimeType mimeType = new MimeType("");
				includedMimeTypes.add(mimeType);
				mimeTable.refresh(mimeType);
				dialog.validateAllComponents();
			}
		});

		Button btRemove = new Button(buttons, SWT.NONE);
		btRemove.setText(MessageConstants.COMMON_REMOVE);
		btRemove.setImage(ImageManager.getImage("delete.gif"));
		btRemove.setLayoutData(new GridData(SWT.FILL, SWT.FILL,	false, false));
		btRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<MimeType> selectedItems = mimeTable.getSelectedItems();
				// removeAll matches by identity because MimeType has no equals. Only the selected
				// holders are removed, even when another row has the same text.
				includedMimeTypes.removeAll(selectedItems);
				mimeTable.refresh();
				dialog.validateAllComponents();
			}
		});
		
		// Initial states are set after the listeners are attached. In SWT, setSelection does not
		// send selection events, so this only mirrors the configuration and changes nothing in it.
		// The arguments box follows the same enable rule as the call-capture listener, and the
		// timer box is enabled from the activity flag.
		buttonCaptureDOM.setSelection(serverConfig.getAgentConfig().isCaptureJavaScriptDOM());
		buttonCaptureBody.setSelection(serverConfig.getAgentConfig().isCaptureNetworkResponseBody());
		buttonCaptureJS.setSelection(serverConfig.getAgentConfig().isCaptureJavaScriptCalls());
		buttonArgs.setEnabled(serverConfig.getAgentConfig().isCaptureJavaScriptCalls());
		buttonArgs.setSelection(serverConfig.getAgentConfig().isCaptureJavaScriptArgs());
		buttonTagAsync.setSelection(serverConfig.getAgentConfig().isTagJavaScriptHttpRequests());
		buttonTimer.setSelection(serverConfig.getAgentConfig().isTagJavaScriptTimers());
		buttonTimer.setEnabled(serverConfig.getAgentConfig().isCaptureJavaScriptActivity());
		
		Group headerGroup = new Group(parent, SWT.NONE);
		GridData headerGroupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		headerGroupData.horizontalSpan = 2;
		headerGroup.setLayoutData(headerGroupData);
		headerGroup.setLayout(new GridLayout(2, false));
		headerGroup.setText(MessageConstants.CONFIG_DIALOG_DISABLE_AGENT_HEADER_GROUP_NAME);
		
		// The check box has no text. The Link created next to it in the two-column layout serves
		// as its label.
		disableAgentHeader = createCheckBox(headerGroup, "", MessageConstants.CONFIG_DIALOG_DISABLE_AGENT_HEADER_HINT); 
		disableAgentHeader.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		disableAgentHeader.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				final boolean selection = disableAgentHeader.getSelection();
				serverConfig.getAgentConfig().setDisableAgentHeader(selection);
			}
		});
		
		disableAgentHeader.setSelection(serverConfig.getAgentConfig().isDisableAgentHeader());
		
		Link disableAgentHeaderLink = new Link(headerGroup, SWT.NONE);
		
		disableAgentHeaderLink.setText(MessageConstants.CONFIG_DIALOG_DISABLE_AGENT_HEADER_LABEL);
		// Hovering the link shows the same hint as hovering the check box.
		disableAgentHeaderLink.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				dialog.setHintBoxText(MessageConstants.CONFIG_DIALOG_DISABLE_AGENT_HEADER_HINT);
			}
		});
		
		disableAgentHeaderLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {
					// Opens the help page in a workbench browser with this id. Any failure,
					// including a malformed URL, is passed to ClientComposite.handleException
					// instead of propagating.
					PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser")
							.openURL(new URL(MessageConstants.URL_USER_EXPERIENCE));
				} catch (Exception ex) {
					ClientComposite.handleException(ex);
				}
			}
		});
	}

	/**
	 * Clears and refills the set returned by the configuration in place, rather than replacing it.
	 * Because it is a Set, rows with equal text collapse into one entry. The instrumentation
	 * settings are then committed as well.
	 */
	public void updateConfig() {
	
		Set<String> mimes = serverConfig.getAgentConfig().getCapturedMimeTypes();
		mimes.clear();
		for(MimeType mimeType : includedMimeTypes) {
			mimes.add(mimeType.getType());
		}
		
		instrumentationComponent.updateConfig();
	}

	/**
	 * Returns null when valid, otherwise an error message. An instrumentation error takes
	 * precedence. The MIME check is skipped when the table has not been created, and it reads the
	 * rows from the table items, so it checks what is displayed.
	 */
	public String validateComponent() {
		String error = instrumentationComponent.validateComponent();
		if (error == null && mimeTable != null) {
			Comparator<MimeType> c = new Comparator<MimeType>() {

				@Override
				public int compare(MimeType o1, MimeType o2) {
					return o1.getType().compareTo(o2.getType());
				}
			};
			// The TreeSet compares by type text, case-sensitively. With rows "text/html",
			// "text/css", "text/html", the third row is found and the message names "text/html",
			// while "Text/HTML" next to "text/html" passes.
			Set<MimeType> contains = new TreeSet<MimeType>(c);
			for(TableItem item : mimeTable.getTable().getItems()) {
				MimeType type = (MimeType) item.getData();
				if (contains.contains(type)) {
					return TextUtils.merge(
							MessageConstants.NETWORKCONFIGCOMPONENT_MIMETYPE_ALREADY_DEFINED, 
							new Object[] { type.getType() });
				}
				contains.add(type);
			}
		}
		return error;
	}

	/**
	 * Creates a full-width check box whose hover updates the dialog's hint box. Callers attach
	 * their own selection listener and set the initial state.
	 */
	private Button createCheckBox(Composite parent, String text, final String hint) {
		Button b = new Button(parent, SWT.CHECK);
		b.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		b.setText(text);
		b.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent arg0) {
				dialog.setHintBoxText(hint);
			}
		});
		return b;
	}
}
