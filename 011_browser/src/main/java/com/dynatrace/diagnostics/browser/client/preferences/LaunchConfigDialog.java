/*
 * Edits a LaunchConfiguration of named entries in a modal dialog, with a name-sorted table and
 * add/remove buttons on the left and name, URL and clear-cache fields on the right. Choosing a row
 * clones that entry into selectedEntry, and the field listeners write into the clone. Name edits
 * remove the entry from launchConfig and add it back, and a rejected add is remembered in
 * wasInvalidName. Field edits and removal call validateAllComponents, which passes
 * EditComposite.validate's message to setValidInput. The run and apply buttons both hand
 * launchConfig to clientConfig, push it to BrowserDiagnostics.CLIENT and store it; run closes
 * through okPressed, apply through cancelPressed.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.LaunchConfiguration;
import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.SelectAllListener;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The constructor ensures launchConfig has at least one entry before any content is built, because
 * EditComposite selects row 0 unconditionally when nothing was preselected.
 */
public class LaunchConfigDialog extends ConfigurationDialog {
	private final LaunchConfiguration launchConfig;
	private final ClientConfiguration clientConfig;
	/**
	 * Shared hint listeners, one per field; each may be attached to exactly one control here, and
	 * they all write into the same hint box.
	 */
	private final MouseTrackHintListener MTHL_NAME = new MouseTrackHintListener(
			MessageConstants.LAUNCHCONFIGDIALOG_HINT_NAME);
	private final MouseTrackHintListener MTHL_URL = new MouseTrackHintListener(
			MessageConstants.LAUNCHCONFIGDIALOG_HINT_URL);
	private final MouseTrackHintListener MTHL_CLEAR_CACHE = new MouseTrackHintListener(
			MessageConstants.LAUNCHCONFIGDIALOG_HINT_CLEAR_CACHE);
	/**
	 * The entry the edit fields write into; once content exists it is a clone made by
	 * setSelectedEntry, while addLaunchConfiguration stores the caller's instance directly.
	 */
	private LaunchConfigurationEntry selectedEntry;
	private EditComposite editComposite;

	/**
	 * Tracklistener providing a 'hint' that includes more explanation of the fields
	 * for the dialog {@link LaunchConfigDialog}.
	 */
	private class MouseTrackHintListener extends MouseTrackAdapter {
		private final String message;

		/**
		 * Creates a new {@link MouseTrackHintListener} that displays the given message
		 * in the 'hint' area of the dialog.
		 * 
		 * @param message
		 *            the explanatory message to be displayed whenever the mouse hovers
		 *            over the swt Control to which this listener is attached.
		 */
		public MouseTrackHintListener(String message) {
			this.message = message;
		}

		/**
		 * Entering and leaving a control replaces the whole hint box text, so the last control
		 * entered wins and leaving any control empties the box.
		 */
		public void mouseEnter(MouseEvent e) {
			setHintBoxText(this.message);
		}

		public void mouseExit(MouseEvent e) {
			setHintBoxText("");
		}
	}

	public LaunchConfigDialog(Shell parentShell, ClientConfiguration clientConfig, LaunchConfiguration launchConfig) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		this.launchConfig = launchConfig;
		this.clientConfig = clientConfig;

		// create a default entry in case we have an empty config
		if (launchConfig.isEmpty()) {
			launchConfig.createDefaultEntry();
		}

		// The Runnable is handed to the base dialog so its own apply handling runs the same
		// store-and-close sequence as the apply button below.
		enableApply(new Runnable() {
			@Override
			public void run() {
				applyPressed();
			}
		});
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getDefaultShellSize()
	 */
	protected Point getDefaultShellSize() {
		// Width 905 and height 560 pixels, as Point(x, y).
		return new Point(905, 560);
	}


	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getTitleImage()
	 */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getTitleText()
	 */
	protected String getTitleText() {
		return MessageConstants.LAUNCHCONFIGDIALOG_TITLE;
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#getHeaderText()
	 */
	protected String getHeaderText() {
		return MessageConstants.LAUNCHCONFIGDIALOG_TITLE;
	}

	/**
	 * Holds both halves of the editor in a horizontal sash and keeps the table rows, the edit
	 * fields and selectedEntry in step; it also acts as the table's own selection listener.
	 */
	private class EditComposite extends Composite implements SelectionListener {
		private Text name;
		private Text url;
		private Button clearCache;
		private final LaunchConfiguration launchConfig;
		private Table configsTable;
		/**
		 * True while selectedEntry's current name was rejected by addLaunchConfiguration, meaning
		 * the entry is not in launchConfig; the next name edit must then skip the removal step.
		 */
		private boolean wasInvalidName = false;
		private ToolItem addButton;
		private ToolItem removeButton;

		private void createConfigsTable(Composite parent) {
			Group container = new Group(parent, SWT.SHADOW_ETCHED_IN);
			GridLayout gridLayout = new GridLayout(1, false);
			container.setLayout(gridLayout);
			configsTable = new Table(container, SWT.BORDER | SWT.SINGLE);
			configsTable.addSelectionListener(this);
			configsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			ToolBar toolBar = new ToolBar(container, SWT.FLAT | SWT.RIGHT | SWT.WRAP);

			addButton = new ToolItem(toolBar, SWT.PUSH);
			addButton.setImage(com.dynatrace.diagnostics.browser.client.ImageManager.getImage("add.gif"));
			addButton.setText(MessageConstants.LAUNCHCONFIGDIALOG_ADD);
			addButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent arg0) {
					LaunchConfigurationEntry entry = new LaunchConfigurationEntry();
					entry.setName(MessageConstants.LAUNCHCONFIGDIALOG_DEFAULT_NAME);

					// Retries with the clash pattern and a counter until the entry is accepted: if
					// the default name is taken the pattern is merged with that name and 1, then
					// 2, and so on.
					int i = 1;
					while (!launchConfig.addLaunchConfiguration(entry)) {
						entry.setName(TextUtils.merge(MessageConstants.LAUNCHCONFIGDIALOG_NAME_CLASH_PATTERN,
								new Object[] { MessageConstants.LAUNCHCONFIGDIALOG_DEFAULT_NAME, i }));
						i++;
					}
					// The new entry is cloned into the edit fields before the table is rebuilt so
					// the rebuilt table can highlight the matching row.
					setSelectedEntry(entry);
					populateConfigs(selectedEntry);
				}

				public void widgetDefaultSelected(SelectionEvent arg0) {
					widgetSelected(arg0);
				}
			});
			addButton.setToolTipText(MessageConstants.LAUNCHCONFIGDIALOG_HINT_ADD);

			removeButton = new ToolItem(toolBar, SWT.PUSH);
			removeButton.setImage(com.dynatrace.diagnostics.browser.client.ImageManager.getImage("delete.gif"));
			removeButton.setText(MessageConstants.LAUNCHCONFIGDIALOG_REMOVE);
			removeButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent arg0) {
					// After removal the first entry is selected; the createDefaultEntry call
					// guarantees index 0 exists even when the last entry was just removed.
					launchConfig.removeLaunchConfiguration(selectedEntry);
					if (launchConfig.isEmpty()) {
						launchConfig.createDefaultEntry();
					}
					setSelectedEntry(launchConfig.getLaunchConfigs()[0]);
					populateConfigs(selectedEntry);
					validateAllComponents();
				}

				public void widgetDefaultSelected(SelectionEvent arg0) {
					widgetSelected(arg0);
				}
			});
			removeButton.setToolTipText(MessageConstants.LAUNCHCONFIGDIALOG_HINT_REMOVE);
		}

		private void createConfigEditArea(Composite parent) {
			Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.verticalSpacing = 10;
			group.setLayout(gridLayout);

			Label nameLabel = new Label(group, SWT.RIGHT);
			nameLabel.setText(MessageConstants.LAUNCHCONFIGDIALOG_NAME);
			name = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (selectedEntry == null) {
						return;
					}

					String nameText = ((Text) e.getSource()).getText();

					// An emptied name field is refilled with a placeholder and fully selected, so
					// typing replaces it and an entry never gets an empty name.
					if (nameText.isEmpty()) {
						nameText = MessageConstants.LAUNCHCONFIGDIALOG_NAME_EMPTY;
						name.setText(nameText);
						name.selectAll();
					}

					// Whether contains finds selectedEntry depends on
					// LaunchConfigurationEntry.equals, since selectedEntry is a clone of the
					// stored entry.
					if (launchConfig.contains(selectedEntry) && !wasInvalidName) {
						launchConfig.removeLaunchConfiguration(selectedEntry);
					}

					selectedEntry.setName(nameText);
					// A rejected add leaves the entry out of launchConfig until a later name is
					// accepted; validate then reports the error and locks the table.
					if (launchConfig.addLaunchConfiguration(selectedEntry)) {
						wasInvalidName = false;
					} else {
						wasInvalidName = true;
					}
					// Rebuilding the table keeps its rows sorted under the renamed entry and
					// reselects it.
					populateConfigs(selectedEntry);
					validateAllComponents();
				}
			});
			name.addMouseTrackListener(MTHL_NAME);
			new SelectAllListener(name);

			Label urlLabel = new Label(group, SWT.RIGHT);
			urlLabel.setText(MessageConstants.LAUNCHCONFIGDIALOG_URL);

			url = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
			url.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			url.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (selectedEntry == null) {
						return;
					}

					String url = ((Text) e.getSource()).getText();
					// An emptied URL field is replaced by a placeholder and fully selected, so an
					// entry never stores an empty URL.
					if (url.isEmpty()) {
						url = MessageConstants.LAUNCHCONFIGDIALOG_ABOUT_BLANK;
						EditComposite.this.url.setText(url);
						EditComposite.this.url.selectAll();
					}
					selectedEntry.setUrl(url);
					validateAllComponents();
				}
			});
			url.addMouseTrackListener(MTHL_URL);
			new SelectAllListener(url);

			clearCache = new Button(group, SWT.CHECK);
			GridData data = new GridData();
			// Spanning both grid columns lets the checkbox sit below the label and text pairs
			// instead of in the label column.
			data.horizontalSpan = 2;
			clearCache.setLayoutData(data);
			clearCache.setText(MessageConstants.LAUNCHCONFIGDIALOG_CLEAR_CACHE);
			clearCache.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					if (selectedEntry == null) {
						return;
					}
					selectedEntry.setClearCache(((Button) e.getSource()).getSelection());
					validateAllComponents();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

			});
			clearCache.addMouseTrackListener(MTHL_CLEAR_CACHE);
		}

		public EditComposite(Composite parent, LaunchConfiguration launchConfig) {
			super(parent, SWT.NONE);
			this.launchConfig = launchConfig;
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setLayout(new FillLayout());

			SashForm sash = new SashForm(this, SWT.HORIZONTAL);

			createConfigsTable(sash);
			createConfigEditArea(sash);
			// Table side gets one third of the width, edit area two thirds.
			sash.setWeights(new int[] { 1, 2 });

			// Called with null so only the rows are built; a row is highlighted later by the
			// selection listener or by populateConfigs calls made with an entry.
			populateConfigs(null);

			// select the first item if there is no selected one
			if (selectedEntry == null) {
				setSelectedEntry((LaunchConfigurationEntry) configsTable.getItem(0).getData());
			} else {
				setSelectedEntry(selectedEntry);
			}
		}

		/**
		 * Fill the name list with the launch configurations. Select the given {@link LaunchConfigurationEntry}
		 * if it is contained in the launch configuration
		 * 
		 * @param selection
		 *            the {@link LaunchConfigurationEntry} to select. If it is not {@code null}
		 *            and cannot be found, no item will be selected.
		 */
		private void populateConfigs(LaunchConfigurationEntry selection) {
			LaunchConfigurationEntry[] launchConfigs = launchConfig.getLaunchConfigs();
			// Case-insensitive order, so "alpha" sorts before "Beta" although a plain compareTo
			// would put "Beta" first.
			Arrays.sort(launchConfigs, new Comparator<LaunchConfigurationEntry>() { // sort by name
						@Override
						public int compare(LaunchConfigurationEntry o1, LaunchConfigurationEntry o2) {
							return o1.getName().compareToIgnoreCase(o2.getName());
						}
					});
			// Rows are cleared and rebuilt on every call, each carrying its entry as data for the
			// selection listener to read back.
			configsTable.removeAll();

			TableItem selectedItem = null;
			for (LaunchConfigurationEntry entry : launchConfigs) {
				TableItem item = new TableItem(configsTable, 0);
				item.setText(entry.getName());
				item.setData(entry);
				// select if possible
				if (entry.equals(selection)) {
					selectedItem = item;
				}
			}
			if (selectedItem != null) {
				configsTable.setSelection(selectedItem);
				configsTable.showSelection();
			}
		}


		public void widgetDefaultSelected(SelectionEvent arg0) {
			widgetSelected(arg0);
		}

		public void widgetSelected(SelectionEvent arg0) {
			Table configs = (Table) arg0.getSource();
			assert configs == configsTable;

			// The table is created with SWT.SINGLE, so the first selected item is the only one.
			LaunchConfigurationEntry entry = (LaunchConfigurationEntry) configs.getSelection()[0].getData();

			setSelectedEntry(entry);
		}

		/**
		 * Sets the selected {@link LaunchConfigurationEntry} to the given entry. Note that
		 * a clone of {@code entry0} is assigned to prevent the UI from still changing entries
		 * in the data model (which still references {@code entry0} after the selection has changed.
		 * 
		 * @param entry0
		 *            the instance of {@link LaunchConfigurationEntry} that should be set as the
		 *            {@code selectedEntry}
		 */
		private void setSelectedEntry(LaunchConfigurationEntry entry0) {
			// selectedEntry is assigned before any setText, because each setText fires the field's
			// modify listener, which writes into selectedEntry; assigning afterwards would copy
			// the new texts into the previously selected entry.
			LaunchConfigurationEntry entry = (LaunchConfigurationEntry) entry0.clone();
			selectedEntry = entry;
			url.setText(entry.getUrl());
			// Setting the name also runs the name listener, which removes and re-adds the clone in
			// launchConfig and rebuilds the table with the clone selected.
			name.setText(entry.getName());
			clearCache.setSelection(entry.isClearCache());
		}

		/**
		 * En/disables the table and its buttons (add and delete button)
		 * 
		 * @param enabled
		 *            whether to enable them
		 */
		private void setTableEnabled(boolean enabled) {
			// Add and remove are locked together with the table so neither a different row nor a
			// new entry can be chosen while the current name is rejected.
			configsTable.setEnabled(enabled);
			addButton.setEnabled(enabled);
			removeButton.setEnabled(enabled);
		}

		/**
		 * Checks for a name clash and disables the table while one exists.
		 * 
		 * @return {@code null} if valid, otherwise the error message
		 */
		public String validate() {
			// Has the side effect of enabling or disabling the table, so every validation pass
			// also refreshes the lock.
			if (wasInvalidName) {
				setTableEnabled(false);
				return MessageConstants.LAUNCHCONFIGDIALOG_MSG_ERROR_ALREADY_EXISTS;
			} else {
				setTableEnabled(true);
			}
			return null;
		}

	}


	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#initContent(org.eclipse.swt.widgets.Composite)
	 */
	protected void initContent(Composite parent) {
		// Building EditComposite selects an entry and fills its fields, which already triggers
		// validation through the field listeners.
		editComposite = new EditComposite(parent, launchConfig);
	}

	/**
	 * @see com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog#validateAllComponents()
	 */
	@Override
	public void validateAllComponents() {
		// Once the editor exists its name check decides validity alone; the branch below only
		// applies before initContent has run.
		if (editComposite != null) {
			setValidInput(editComposite.validate());
			return;
		}

		if (selectedEntry == null) {
			enableOkButton(false);
		}
		setValidInput(null);
	}

	@Override
	protected Control createHelpControl(Composite parent) {
		Control c = super.createHelpControl(parent);
		// The inherited help control is created but hidden, so it is not shown in the button bar.
		c.setVisible(false);
		return c;
	}

	/**
	 * The OK_ID button carries the run label and routes to okPressed; the button with id -2
	 * carries the OK label and saves through applyPressed; the cancel button keeps the standard
	 * cancel handling.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// run
		okButton = createButton(parent, IDialogConstants.OK_ID, MessageConstants.LAUNCHCONFIGDIALOG_RUN, true);
		// OK
		applyButton = createButton(parent, -2, MessageConstants.LAUNCHCONFIGDIALOG_OK, false);
		applyButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}

			public void widgetSelected(SelectionEvent arg0) {
				applyPressed();
			}
		});
		// Cancel
		createButton(parent, IDialogConstants.CANCEL_ID, MessageConstants.LAUNCHCONFIGDIALOG_CANCEL, false);
	}

	@Override
	protected void okPressed() {
		// Sets the launch configuration, pushes it to the client, then stores it. A store failure
		// is reported to the user, and the dialog still closes so the run goes ahead.
		clientConfig.setLaunchConfiguration(launchConfig);
		BrowserDiagnostics.CLIENT.updateConfig(clientConfig);
		try {
			clientConfig.store();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), getTitleText(), e.toString());
		}
		super.okPressed();
	}

	/**
	 * Same sequence as okPressed, but a store failure returns early and keeps the dialog open, and
	 * success closes it through cancelPressed instead of the OK path.
	 */
	protected void applyPressed() {
		clientConfig.setLaunchConfiguration(launchConfig);
		BrowserDiagnostics.CLIENT.updateConfig(clientConfig);
		try {
			clientConfig.store();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), getTitleText(), e.toString());
			return;
		}
		super.cancelPressed();
	}


	public LaunchConfigurationEntry getSelectedLaunchConfig() {
		return selectedEntry;
	}

	/**
	 * Adds the given launch configuration to the launch configurations. For info
	 * on how the new entry will be added, see {@link LaunchConfiguration#addLaunchConfiguration(LaunchConfigurationEntry)}
	 * 
	 * @param entry
	 *            the {@link LaunchConfigurationEntry} to add
	 */
	public void addLaunchConfiguration(LaunchConfigurationEntry entry) {
		// The original name is kept so every retry builds from it: "Shop" becomes the pattern
		// merged with "Shop" and 1, then "Shop" and 2, never a name built from an earlier retry.
		String nameBefore = entry.getName();
		int i = 1;
		while (!launchConfig.addLaunchConfiguration(entry)) {
			entry.setName(TextUtils.merge(MessageConstants.LAUNCHCONFIGDIALOG_NAME_CLASH_PATTERN,
					new Object[] { nameBefore, i }));
			i++;
		}
		// The entry itself is stored, not a clone, and the table is not rebuilt here;
		// EditComposite's constructor clones and selects it when content is created afterwards.
		selectedEntry = entry;
	}

}
