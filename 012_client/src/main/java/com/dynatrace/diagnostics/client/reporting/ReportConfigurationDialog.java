/*
 * An SWT dialog edits a ReportConfiguration across three tabs (General, Report Details,
 * Reportlets) and, on Generate, writes the widget values back into that configuration. It then
 * schedules a background Job that asks the client's report manager to build the report and opens
 * the result in a ReportWebBrowser. Widgets are held in fields because the tab builders set each
 * other's controls and okPressed reads them all at the end. The Reportlets tab must be built after
 * the other two, since it writes into titleText, descriptionTextField and showImageButton. The
 * chosen header image is kept in a static field, so later dialogs in the same client start with
 * it.
 */
package com.dynatrace.diagnostics.client.reporting;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.portlets.resources.MessageConstants;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Control to specify the title and the content of a report.
 */
public class ReportConfigurationDialog extends ConfigurationDialog {

	/**
	 * Size of the header image preview; the paint listener also clamps the drawn image to these
	 * bounds.
	 */
	private static final int COMPANY_LOGO_MAX_WIDTH = 227;
	private static final int COMPANY_LOGO_MAX_HEIGHT = 56;
	/**
	 * Used both as the shell's minimum size and as its default size.
	 */
	private static final int REPORT_DIALOG_WIDTH = 680;
	private static final int REPORT_DIALOG_HEIGHT = 610;
	/**
	 * Cap applied to maximum rows and tree level when the dialog is opened with useTop set.
	 */
	private static final int TOP_DEFAULT = 10;

	/**
	 * The configuration being edited; okPressed mutates it in place and then hands it to the
	 * report job.
	 */
	protected ReportConfiguration reportConfiguration = null;
	/**
	 * Canonical report folder plus a trailing separator; it seeds the export field and both file
	 * dialogs.
	 */
	protected String reportDirectory = null;

	protected Label hintLabel = null;
	protected Text titleText = null;
	protected Text descriptionTextField = null;
	protected Button htmlRadio = null;
	protected Button pdfRadio = null;
	protected Button csvRadio = null;
	protected Button portraitRadio = null;
	protected Button landscapeRadio = null;

	protected Button exportCheckbox = null;
	protected Text exportTextField = null;
	protected Button browseButton = null;

	protected Table table = null;
	/**
	 * The reportlet whose checkbox was clicked most recently, or the first reportlet when the
	 * report is not a summary report.
	 */
	protected Reportlet selectedReportlet = null;
	/**
	 * When true, the row editors lower any maximum rows or tree level above TOP_DEFAULT to
	 * TOP_DEFAULT.
	 */
	private boolean useTop = false;

	protected Image image;
	private Text imagePathText;
	private Canvas imageCanvas;
	private Button browseImageButton;
	private Button showImageButton;
	private ReportWebBrowser browser;
	private Button deleteReportButton;
	private Label orientationLabel;
	private Composite orientationComposite;
	private Combo delimiter;
	private String defaultDelimiter;
	private Composite formatComposite;

	/**
	 * Static, so a header image picked in one dialog becomes the starting image of every later
	 * dialog until another file is chosen.
	 */
	private static File customImageFile = null;

	/**
	 * Create an instance of this dialog.
	 * 
	 * @param parentShell
	 *            the parent of this dialog
	 * @param reportConfiguration
	 *            The report configuration.
	 */
	public ReportConfigurationDialog(final Shell parentShell, ReportConfiguration reportConfiguration) {
		this(parentShell, reportConfiguration, false);
	}
	
	/**
	 * useTop only affects how the reportlet table is filled. The default CSV delimiter is computed
	 * once here from the current locale and reused whenever the delimiter combo is recreated.
	 */
	public ReportConfigurationDialog(final Shell parentShell, ReportConfiguration reportConfiguration, boolean useTop) {
		super(parentShell, SWT.BORDER | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.reportConfiguration = reportConfiguration;
		this.useTop = useTop;
		browser = new ReportWebBrowser("diagnosticsBrowser");
		defaultDelimiter = getDefaultDelimiter();
	}

	@Override
	protected void initContent(final Composite parent) {
		// Keeps the shell from shrinking below the size that the reportlet table columns need.
		getShell().setMinimumSize(REPORT_DIALOG_WIDTH, REPORT_DIALOG_HEIGHT);

		final Composite dlgArea = UiUtils.createComposite(parent, SWT.NONE, 1, 6, 6, 4, 4, GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL);

		// The tab contents are built in order General, Details, Reportlets. The reportlet builder
		// fills titleText and descriptionTextField and enables showImageButton, and those controls
		// would still be null if it ran earlier.
		final TabFolder tabFolder = new TabFolder(dlgArea, SWT.TOP);
		tabFolder.setLayout(new GridLayout(1, false));
		tabFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL));

		TabItem generalTabItem = new TabItem(tabFolder, 4);
		generalTabItem.setText("General");

		TabItem detailTabItem = new TabItem(tabFolder, 4);
		detailTabItem.setText("Report Details");

		TabItem reportletsTabItem = new TabItem(tabFolder, 4);
		reportletsTabItem.setText("Reportlets");

		// Moves keyboard focus to a representative control of each tab so that its context help is
		// shown; the default selection is handled the same way.
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (tabFolder.getSelectionIndex() == 0) {
					descriptionTextField.forceFocus();
				} else if (tabFolder.getSelectionIndex() == 1) {
					browseImageButton.forceFocus();
				} else if (tabFolder.getSelectionIndex() == 2) {
					table.forceFocus();
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Generel Content
		Composite generelContent = createGeneralContent(tabFolder);
		generalTabItem.setControl(generelContent);

		// Details Content
		Composite detailComposite = createDetailContent(tabFolder);
		detailTabItem.setControl(detailComposite);

		// Reportlets Content
		Composite reportletsContent = createReportletContent(tabFolder);
		reportletsTabItem.setControl(reportletsContent);

		tabFolder.setSelection(0);
		// Focuses the description field on open, so its context-help text is shown first.
		descriptionTextField.forceFocus();

		// Set Dialog Title
		setTitle("Customize the desired Report [" + reportConfiguration.getTitle() + "]");
	}

	/**
	 * Builds a six-column table with one row per reportlet: enable checkbox, name, max rows, max
	 * tree level, sort column and sort direction. Every reportlet is first marked disabled and is
	 * then re-enabled by the rules after the loop. Each cell editor stores its reportlet with
	 * setData, so a listener can find the row it edits.
	 */
	private Composite createReportletContent(TabFolder tabFolder) {
		final Composite reportletsContent = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL);

		// Reportlet table
		table = new Table(reportletsContent, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL));
		table.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Select the reportlets you want to include."));

		TableColumn column = null;

		// enabled column
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(18);
		column.setAlignment(SWT.CENTER);
		column.setMoveable(false);
		column.setResizable(false);

		// Reportlet name column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Report Name");
		column.setWidth(150);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(true);

		// max rows column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Max. Rows");
		column.setWidth(80);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(false);

		// max tree level column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Max. Tree Level");
		column.setWidth(100);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(false);

		// order column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Ordered by");
		column.setWidth(190);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(false);

		// order direction column
		column = new TableColumn(table, SWT.NONE);
		column.setText("Order");
		column.setWidth(95);
		column.setAlignment(SWT.LEFT);
		column.setMoveable(false);
		column.setResizable(false);

		// Kept in the same order as getReportletsList(), so checkBoxes.get(i) belongs to the i-th
		// reportlet; the summary-report code after the loop relies on this.
		final List<Button> checkBoxes = new ArrayList<Button>();
		// Create reportlet list
		for (Reportlet reportlet : reportConfiguration.getReportletsList()) {
			// set all reportlets disabled
			reportlet.setEnabled(false);
			TableItem tableItem = new TableItem(table, SWT.NONE);

			// Create checkboxes
			final TableEditor enableEditor = new TableEditor(table);
			final Button enableButton = new Button(table, SWT.CHECK);
			checkBoxes.add(enableButton);
			enableButton.pack();
			// The editor is sized to the packed checkbox width, so the narrow first column holds
			// just the box.
			enableEditor.minimumWidth = enableButton.getSize().x;
			enableEditor.horizontalAlignment = SWT.CENTER;
			enableEditor.setEditor(enableButton, tableItem, 0);
			enableButton.setSelection(reportlet.isEnabled());
			enableButton.setVisible(true);
			enableButton.setData(reportlet);

			// In a non-summary report the checkboxes behave like radio buttons. Clicking one
			// unchecks the others, disables every reportlet and enables only the clicked one. The
			// title, description and image option are then loaded from that reportlet.
			enableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					selectedReportlet = (Reportlet)button.getData();
					if (!reportConfiguration.isSummaryReport()) {
						titleText.setText(selectedReportlet.getTableConfiguration().getTableName());
						String descr = selectedReportlet.getDescription();
						descr = descr != null ? descr : "";
						descriptionTextField.setText(descr);
						// The image option can be chosen only when the reportlet has images, and
						// it starts checked whenever it is enabled.
						showImageButton.setEnabled(selectedReportlet.getImages().size() > 0);
						showImageButton.setSelection(showImageButton.isEnabled());
						for (Button btn : checkBoxes) {
							if (!btn.equals(button)) {
								btn.setSelection(false);
							}
						}
						for (Reportlet rep : reportConfiguration.getReportletsList()) {
							rep.setEnabled(false);
						}
						selectedReportlet.setEnabled(true);
					} else {
						// In a summary report any number of reportlets can be included, and each
						// reportlet's enabled flag simply follows its checkbox.
						selectedReportlet.setEnabled(button.getSelection());
					}
				}
			});

			// Create reportlet name
			tableItem.setText(1, reportlet.getReportletName());

			// Create max row input cell

			if (reportlet.getMaximumRows() > -1) {
				// A maximum row count of -1 marks a reportlet without a row limit; only values
				// from -1 upward (i.e. -1 excluded, 0 and above) get an editable combo.
				final TableEditor rowsEditor = new TableEditor(table);
				final CCombo rowsCombo = new CCombo(table, SWT.DROP_DOWN);
				rowsCombo.setBackground(ClientConstants.WHITE);
				rowsCombo.setItems(MessageConstants.REPORT_CONFIGURATION_DEFAULT_MAXIMUM_ROWS);
				// With useTop, a limit above TOP_DEFAULT is lowered and written back to the
				// reportlet. For example, 50 becomes 10, while 5 is left unchanged.
				if (!useTop) {
					rowsCombo.setText(Integer.toString(reportlet.getMaximumRows()));
				} else {
					if (reportlet.getMaximumRows() > TOP_DEFAULT) {
						rowsCombo.setText(Integer.toString(TOP_DEFAULT));
						reportlet.setMaximumRows(TOP_DEFAULT);
					} else {
						rowsCombo.setText(Integer.toString(reportlet.getMaximumRows()));
					}
				}



				rowsCombo.pack();
				Point rowsSize = rowsCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				rowsEditor.minimumHeight = rowsSize.y - 4;
				rowsEditor.minimumWidth = rowsSize.x;
				rowsEditor.horizontalAlignment = SWT.LEFT;
				rowsEditor.grabHorizontal = true;

				rowsEditor.setEditor(rowsCombo, tableItem, 2);
				rowsCombo.setVisible(true);
				rowsCombo.setData(reportlet);

				// Choosing a preset fires the selection listener and typing fires the modify
				// listener; both route through handleMaxRowsInput, which parses the text and
				// stores it.
				rowsCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						handleMaxRowsInput(combo, rep);
					}
				});

				rowsCombo.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						handleMaxRowsInput(combo, rep);
					};
				});
			} else {
				// Reportlets without a row limit still get a disabled, empty combo so the column
				// looks the same in every row; this combo has no data and no listeners.
				final TableEditor rowsEditor = new TableEditor(table);
				final CCombo rowsCombo = new CCombo(table, SWT.DROP_DOWN);
				rowsCombo.setBackground(ClientConstants.WHITE);
				rowsCombo.setEnabled(false);
				rowsCombo.setItems(MessageConstants.REPORT_CONFIGURATION_DEFAULT_MAXIMUM_ROWS);

				rowsCombo.pack();
				Point rowsSize = rowsCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				rowsEditor.minimumHeight = rowsSize.y - 4;
				rowsEditor.minimumWidth = rowsSize.x;
				rowsEditor.horizontalAlignment = SWT.LEFT;
				rowsEditor.grabHorizontal = true;

				rowsEditor.setEditor(rowsCombo, tableItem, 2);
				rowsCombo.setVisible(true);
			}

			// Create max tree level input cell
			if (reportlet.getMaxTreeLevel() > -1) {
				// The tree-level cell follows the same rules as the max-rows cell: editable from 0
				// upward, capped by useTop, and disabled at -1. It even offers the same preset
				// list.
				final TableEditor treeEditor = new TableEditor(table);
				final CCombo treeCombo = new CCombo(table, SWT.DROP_DOWN);
				treeCombo.setBackground(ClientConstants.WHITE);
				treeCombo.setItems(MessageConstants.REPORT_CONFIGURATION_DEFAULT_MAXIMUM_ROWS);
				if (!useTop) {
					treeCombo.setText(Integer.toString(reportlet.getMaxTreeLevel()));
				} else {
					if (reportlet.getMaxTreeLevel() > TOP_DEFAULT) {
						treeCombo.setText(Integer.toString(TOP_DEFAULT));
						reportlet.setMaxTreeLevel(TOP_DEFAULT);
					} else {
						treeCombo.setText(Integer.toString(reportlet.getMaxTreeLevel()));
					}
				}
				treeCombo.pack();
				Point treeSize = treeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				treeEditor.minimumHeight = treeSize.y - 4;
				treeEditor.minimumWidth = treeSize.x;
				treeEditor.horizontalAlignment = SWT.LEFT;
				treeEditor.grabHorizontal = true;

				treeEditor.setEditor(treeCombo, tableItem, 3);
				treeCombo.setVisible(true);
				treeCombo.setData(reportlet);

				treeCombo.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						handleMaxTreeLevelInput(combo, rep);
					}
				});

				treeCombo.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						handleMaxTreeLevelInput(combo, rep);
					};
				});

			} else {
				final TableEditor treeEditor = new TableEditor(table);
				final CCombo treeCombo = new CCombo(table, SWT.DROP_DOWN);
				treeCombo.setBackground(ClientConstants.WHITE);
				treeCombo.setItems(MessageConstants.REPORT_CONFIGURATION_DEFAULT_MAXIMUM_ROWS);
				treeCombo.setEnabled(false);

				treeCombo.pack();
				Point treeSize = treeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				treeEditor.minimumHeight = treeSize.y - 4;
				treeEditor.minimumWidth = treeSize.x;
				treeEditor.horizontalAlignment = SWT.LEFT;
				treeEditor.grabHorizontal = true;

				treeEditor.setEditor(treeCombo, tableItem, 3);
				treeCombo.setVisible(true);
				treeCombo.setData(reportlet);
			}

			// Sort column and direction are offered only for flat reportlets, those whose max tree
			// level is -1; tree reportlets get disabled placeholders instead.
			if (reportlet.getMaxTreeLevel() == -1) {
				// Create order by list cell
				final TableEditor orderEditor = new TableEditor(table);
				final CCombo orderCombo = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY);
				orderCombo.setBackground(ClientConstants.WHITE);

				// Only non-hidden columns are offered, and this list's index order must match the
				// combo's item order, because the selection listener maps the combo index straight
				// back into it.
				final List<TableColumnComponent> visibleColums = new ArrayList<TableColumnComponent>();

				for (TableColumnComponent tableColumnComponent : reportlet.getTableConfiguration().getColumns()) {
					if (!tableColumnComponent.isHidden()) {
						visibleColums.add(tableColumnComponent);
					}
				}
				int selectedIndex = -1;

				String[] columnNames = new String[visibleColums.size()];
				for (int i = 0; i < columnNames.length; i++) {
					columnNames[i] = visibleColums.get(i).getHeaderText();

					// An empty header text falls back to the column's alternative header, so the
					// combo never shows a blank entry for such a column.
					if (columnNames[i].length() == 0) {
						columnNames[i] = visibleColums.get(i).getAlternativeHeaderText();
					}

					// Matched by object identity against the reportlet's current sort column. If
					// nothing matches, the first visible column is shown, but the reportlet itself
					// is only updated once the user picks a column.
					if (visibleColums.get(i) == reportlet.getColumnToSort()) {
						selectedIndex = i;
					}
				}

				if (selectedIndex < 0) {
					selectedIndex = 0;
				}

				orderCombo.setItems(columnNames);
				orderCombo.select(selectedIndex);
				orderCombo.pack();
				Point orderSize = orderCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				orderEditor.minimumHeight = orderSize.y - 4;
				orderEditor.minimumWidth = orderSize.x;
				orderEditor.horizontalAlignment = SWT.LEFT;
				orderEditor.grabHorizontal = true;

				orderEditor.setEditor(orderCombo, tableItem, 4);
				orderCombo.setVisible(true);
				orderCombo.setData(reportlet);

				orderCombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						// Stores the chosen TableColumnComponent itself, not its header text, as
						// the reportlet's sort column.
						rep.setColumnToSort(visibleColums.get(combo.getSelectionIndex()));
					}
				});

			} else {
				// disable order combo box
				final TableEditor orderEditor = new TableEditor(table);
				final CCombo orderCombo = new CCombo(table, SWT.DROP_DOWN);
				orderCombo.setBackground(ClientConstants.WHITE);
				orderCombo.setEnabled(false);

				orderCombo.pack();
				Point orderSize = orderCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				orderEditor.minimumHeight = orderSize.y - 4;
				orderEditor.minimumWidth = orderSize.x;
				orderEditor.horizontalAlignment = SWT.LEFT;
				orderEditor.grabHorizontal = true;

				orderEditor.setEditor(orderCombo, tableItem, 4);
				orderCombo.setVisible(true);
				orderCombo.setData(reportlet);
			}

			if (reportlet.getMaxTreeLevel() == -1) {
				// Create sort order combo box
				final TableEditor directionEditor = new TableEditor(table);
				final CCombo directionCombo = new CCombo(table, SWT.DROP_DOWN | SWT.READ_ONLY);
				directionCombo.setBackground(ClientConstants.WHITE);
				directionCombo.setItems(MessageConstants.REPORT_CONFIGURATION_SORT_ORDER);
				// The reportlet's sort order is used directly as an index into
				// REPORT_CONFIGURATION_SORT_ORDER, and a selection change writes the index back.
				directionCombo.select(reportlet.getSortOrder());
				directionCombo.pack();
				Point directionSize = directionCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				directionEditor.minimumHeight = directionSize.y - 4;
				directionEditor.minimumWidth = directionSize.x;
				directionEditor.horizontalAlignment = SWT.LEFT;
				directionEditor.grabHorizontal = true;
				directionEditor.setEditor(directionCombo, tableItem, 5);
				directionCombo.setVisible(true);
				directionCombo.setData(reportlet);

				directionCombo.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						CCombo combo = (CCombo)e.getSource();
						Reportlet rep = (Reportlet)combo.getData();
						rep.setSortOrder(combo.getSelectionIndex());
					}
				});

			} else {
				// disable sort order combo box
				final TableEditor directionEditor = new TableEditor(table);
				final CCombo directionCombo = new CCombo(table, SWT.DROP_DOWN);
				directionCombo.setBackground(ClientConstants.WHITE);
				directionCombo.setEnabled(false);

				directionCombo.pack();
				Point directionSize = directionCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				directionEditor.minimumHeight = directionSize.y - 4;
				directionEditor.minimumWidth = directionSize.x;
				directionEditor.horizontalAlignment = SWT.LEFT;
				directionEditor.grabHorizontal = true;

				directionEditor.setEditor(directionCombo, tableItem, 5);
				directionCombo.setVisible(true);
				directionCombo.setData(reportlet);
			}
		}
		// A non-summary report starts with exactly the first reportlet checked and enabled. The
		// report title is taken from that reportlet, and its description is used, falling back to
		// the configuration's description when it has none.
		if (!reportConfiguration.isSummaryReport()) {
			if (checkBoxes.size() > 0) {
				checkBoxes.get(0).setSelection(true);
			}
			if (reportConfiguration.getReportletsList().size() > 0) {
				selectedReportlet = reportConfiguration.getReportletsList().get(0);
				selectedReportlet.setEnabled(true);
				reportConfiguration.setTitle(selectedReportlet.getReportTitle());
				titleText.setText(selectedReportlet.getReportTitle());
				showImageButton.setEnabled(selectedReportlet.getImages().size() > 0);
				showImageButton.setSelection(showImageButton.isEnabled());
				if (selectedReportlet.getDescription() != null) {
					descriptionTextField.setText(selectedReportlet.getDescription());
				} else if (reportConfiguration.getDescription() != null) {
					descriptionTextField.setText(reportConfiguration.getDescription());
				}
			}
		} else {
			for (int i = 0; i < checkBoxes.size(); i++) {
				// In a summary report the initial check state comes from the row limit: a
				// reportlet starts enabled only when its maximum rows is greater than 0, so
				// reportlets with 0 or -1 start unchecked.
				boolean enabled = reportConfiguration.getReportletsList().get(i).getMaximumRows() > 0;
				reportConfiguration.getReportletsList().get(i).setEnabled(enabled);
				checkBoxes.get(i).setSelection(enabled);
			}
			// Summary reports keep the configuration's own title rather than any reportlet's
			// title.
			titleText.setText(reportConfiguration.getTitle());
			if (reportConfiguration.getDescription() != null) {
				descriptionTextField.setText(reportConfiguration.getDescription());
			}
		}

		return reportletsContent;
	}

	/**
	 * Builds the Report Details tab. Its visibility options are Show Legend, which is applied to
	 * every reportlet immediately, and Show Images, which okPressed reads later. It also holds a
	 * header image picker with a fixed-size preview canvas. Both options are disabled for summary
	 * reports.
	 */
	private Composite createDetailContent(TabFolder tabFolder) {
		Composite detailComposite = null;
		Group visibilityGroup = null;
		GridLayout layout = null;

		{
			detailComposite = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL);
			detailComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

			visibilityGroup = new Group(detailComposite, SWT.SHADOW_ETCHED_IN);
			visibilityGroup.setText("Visibility");
			layout = new GridLayout(1, false);
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.verticalSpacing = 5;
			layout.horizontalSpacing = 5;
			visibilityGroup.setLayout(layout);
			visibilityGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

			Composite showLegendComposite = UiUtils.createComposite(visibilityGroup, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
			// Show Legend option
			final Button showLegendButton = new Button(showLegendComposite, SWT.CHECK);
			showLegendButton.setText("Show Legend");
			showLegendButton.setEnabled(!reportConfiguration.isSummaryReport());
			showLegendButton
					.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Adds a legend which further explains the column headers of the generated report table."));
			// The legend flag is pushed into every reportlet at once, so it also applies to
			// reportlets that are disabled at that moment.
			showLegendButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (Reportlet reportlet : reportConfiguration.getReportletsList()) {
						reportlet.setLegend(showLegendButton.getSelection());
					}
				}
			});

			Composite showImageComposite = UiUtils.createComposite(visibilityGroup, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
			// Show Images option
			showImageButton = new Button(showImageComposite, SWT.CHECK);
			showImageButton.setText("Show Images");
			showImageButton.setEnabled(!reportConfiguration.isSummaryReport());
			showImageButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enable/Disable images in report"));

			// select custom image

			Group imageGroup = new Group(detailComposite, SWT.SHADOW_ETCHED_IN);
			imageGroup.setText("Custom Header Image");
			layout = new GridLayout(1, false);
			layout.marginHeight = 5;
			layout.marginWidth = 5;
			layout.verticalSpacing = 5;
			layout.horizontalSpacing = 5;
			imageGroup.setLayout(layout);
			imageGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

			Composite imageComposite = UiUtils.createComposite(imageGroup, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
			imageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

			imageCanvas = new Canvas(imageComposite, SWT.BORDER);
			final GridData gridData = new GridData();
			gridData.verticalAlignment = SWT.BEGINNING;
			gridData.grabExcessVerticalSpace = false;
			gridData.grabExcessHorizontalSpace = true;
			// The hints fix the preview area to COMPANY_LOGO_MAX_WIDTH by COMPANY_LOGO_MAX_HEIGHT,
			// which is 227 by 56 pixels.
			gridData.heightHint = COMPANY_LOGO_MAX_HEIGHT;
			gridData.widthHint = COMPANY_LOGO_MAX_WIDTH;

			imageCanvas.setLayoutData(gridData);

			Composite imageFileComposite = UiUtils.createComposite(imageComposite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

			imagePathText = new Text(imageFileComposite, SWT.SINGLE | SWT.BORDER);
			// The path field is display-only; the image can only be changed through the browse
			// button.
			imagePathText.setEnabled(false);
			imagePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			browseImageButton = new Button(imageFileComposite, SWT.NONE);
			browseImageButton.setText("Browse Image...");
			browseImageButton.addFocusListener(contextHelp
					.getInstanceOfContextHelpListener("Allows to select a custom image which appears in the header of the generated report"));
			browseImageButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The open dialog starts in the report folder and offers JPG and PNG filters.
					FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
					fileDialog.setFilterPath(reportDirectory);
					final String[] REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS = new String[] {"*.jpg",
							"*.png",};
					fileDialog.setFilterExtensions(REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS);

					final String[] REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES = new String[] {
						TextUtils.merge("JPG ({0})", new Object[] {REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS[0]}),
								TextUtils.merge("PNG ({0})", new Object[] {REPORT_CONFIGURATION_IMAGEFILE_FILTER_EXTENSIONS[1]}),
					};
					fileDialog.setFilterNames(REPORT_CONFIGURATION_IMAGEFILE_FILTER_NAMES);

					String selectedFile = fileDialog.open();
					try {
						File selected = new File(selectedFile);
						// Only a regular file is loaded. The new image is created before the old
						// one is disposed, so a failed load keeps the current image and path.
						if (selected.isFile()) {
							FileInputStream fis = new FileInputStream(selectedFile);
							Image newImage;
							try {
								// The stream is closed in the finally block whether or not the
								// image decodes.
								newImage = new Image(e.display, fis);
							} finally {
								fis.close();
							}
							if (image != null)
								image.dispose();
							image = newImage;
							// The chosen file is shared through the static field and also recorded
							// in the configuration, so the report generator receives the same file
							// that the preview shows.
							customImageFile = selected;
							imagePathText.setText(selectedFile);
							reportConfiguration.setCustomImageFile(customImageFile);
							imageCanvas.redraw();
						}
					} catch (Throwable t) {
						// a cancelled dialog or an unreadable image leaves the current image
					}
				}
			});

			imageCanvas.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					if (image != null) {
						int width = image.getImageData().width;
						int height = image.getImageData().height;
						// Copies the whole source image into a destination rectangle clamped to
						// the preview size, so oversized images are squeezed rather than cropped.
						// For example, a 454x56 image is drawn at 227x56, which halves its width,
						// and a 100x30 image is drawn at its own size.
						e.gc.drawImage(image, 0, 0, width, height, 0, 0, width > COMPANY_LOGO_MAX_WIDTH ? COMPANY_LOGO_MAX_WIDTH
								: width, height > COMPANY_LOGO_MAX_HEIGHT ? COMPANY_LOGO_MAX_HEIGHT : height);
					}
				}
			});

			// The dialog owns the current Image and releases it together with the canvas.
			imageCanvas.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent event) {
					if (image != null)
						image.dispose();
				}
			});

			{
				FileInputStream fis = null;
				try {
					// With no previous choice, the client's configured company logo file is used.
					// Only a missing file is caught here; in that case the preview stays empty and
					// no custom image is set on the configuration.
					if (customImageFile == null)
						customImageFile = Client.getClientConfig().getFileCompanyLogo();
					fis = new FileInputStream(customImageFile);
					image = new Image(imageCanvas.getDisplay(), fis);
					imagePathText.setText(customImageFile.getAbsolutePath());
					reportConfiguration.setCustomImageFile(customImageFile);
				} catch (FileNotFoundException e) {
					// no header image available
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ee) {
						}
					}
				}
			}
		}
		return detailComposite;
	}

	/**
	 * Builds the General tab: title and description fields, the delete-on-exit option, the format
	 * group (type radios plus an orientation or delimiter row) and the export group with its file
	 * field and browse button. The export default path is also derived here from the client's
	 * report folder.
	 */
	private Composite createGeneralContent(TabFolder tabFolder) {
		Composite generalContent = null;
		Composite titleComposite = null;
		Label titleLabel = null;
		Composite descriptionComposite = null;
		Label descriptionLabel = null;

		// Create generell settings tab
		{
			generalContent = UiUtils.createComposite(tabFolder, SWT.NONE, 1, 4, 4, 12, 0, GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_HORIZONTAL | GridData.FILL_VERTICAL);

			{
				// Create title representation
				titleComposite = UiUtils.createComposite(generalContent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
				titleLabel = new Label(titleComposite, SWT.NONE);
				titleLabel.setText("Provide a title to your report:");
				titleText = new Text(titleComposite, SWT.SINGLE | SWT.BORDER);
				titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}

			{
				// Create description
				descriptionComposite = UiUtils.createComposite(generalContent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
				descriptionLabel = new Label(descriptionComposite, SWT.NONE);
				descriptionLabel.setText("Provide a description to your report:");

				descriptionTextField = new Text(descriptionComposite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
				descriptionTextField.setTopIndex(0);
				descriptionTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify a description text for this report (optional). Note: The description text will be presented within the headline of the new created report."));
				GridData data = new GridData();
				data.heightHint = 60;
				data.horizontalAlignment = SWT.FILL;
				data.grabExcessHorizontalSpace = true;
				descriptionTextField.setLayoutData(data);
			}

			{
				// Document Settings
				Group reportGroup = new Group(generalContent, SWT.SHADOW_ETCHED_IN);
				reportGroup.setText("Document Settings");
				GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 5;
				layout.marginWidth = 5;
				layout.verticalSpacing = 5;
				layout.horizontalSpacing = 5;
				reportGroup.setLayout(layout);
				reportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

				{
					Composite reportComposite = UiUtils.createComposite(reportGroup, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);

					// Delete dynamically generated Report option
					deleteReportButton = new Button(reportComposite, SWT.CHECK);
					deleteReportButton.setText("Delete generated report when client closes");
					deleteReportButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Automatically deletes generated report when client closes"));
				}
			}

			{
				// Create format group
				Group formatGroup = new Group(generalContent, SWT.SHADOW_ETCHED_IN);
				formatGroup.setText("Format");
				GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 5;
				layout.marginWidth = 5;
				layout.verticalSpacing = 5;
				layout.horizontalSpacing = 5;
				formatGroup.setLayout(layout);
				formatGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

				{
					// Create filetype composite
					formatComposite = UiUtils.createComposite(formatGroup, SWT.NONE, 2, 4, 4, 4, 4, GridData.FILL_HORIZONTAL);
					
					// This runs before any layout pass, so the size read here is the composite's
					// unlaid-out size plus 3 pixels of height.
					Point size = formatComposite.getSize();
					formatComposite.setSize(size.x, size.y + 3);

					Label filetypeLabel = new Label(formatComposite, SWT.NONE);
					filetypeLabel.setText("Type:");

					Composite filetypeComposite = UiUtils.createComposite(formatComposite, SWT.NONE, 7, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);

					SelectionListener radioSelected = new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							updateformattingOptions();
						}
					};
					// All three type radios share one listener that swaps the orientation row for
					// the delimiter combo and back. The chain below then selects a radio from the
					// configured output type. The types .ppt, .doc, .xls and .eps leave all three
					// radios cleared, and any other value selects HTML.
					htmlRadio = new Button(filetypeComposite, SWT.RADIO);
					htmlRadio.setText("HTML");
					htmlRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in HTML format."));
					htmlRadio.addSelectionListener(radioSelected);

					pdfRadio = new Button(filetypeComposite, SWT.RADIO);
					pdfRadio.setText("PDF");
					pdfRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in PDF format."));
					pdfRadio.addSelectionListener(radioSelected);

					csvRadio = new Button(filetypeComposite, SWT.RADIO);
					csvRadio.setText("CSV");
					csvRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in CSV format."));
					csvRadio.addSelectionListener(radioSelected);

					// selection for type
					if (reportConfiguration.getOutputFileType() == ".html") {
						htmlRadio.setSelection(true);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						// At this point orientationLabel does not exist yet, but with csvRadio
						// unselected and delimiter still null neither branch of
						// updateformattingOptions runs.
						updateformattingOptions();
					} else if (reportConfiguration.getOutputFileType() == ".pdf") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(true);
						csvRadio.setSelection(false);
						updateformattingOptions();
					} else if (reportConfiguration.getOutputFileType() == ".csv") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(false);
						// The CSV branch makes no call here, because updateformattingOptions would
						// touch orientationLabel before it is created; the call after the
						// orientation widgets are built handles it.
						csvRadio.setSelection(true);
					} else if (reportConfiguration.getOutputFileType() == ".ppt") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						updateformattingOptions();
					} else if (reportConfiguration.getOutputFileType() == ".doc") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						updateformattingOptions();
					} else if (reportConfiguration.getOutputFileType() == ".xls") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						updateformattingOptions();
					} else if (reportConfiguration.getOutputFileType() == ".eps") {
						htmlRadio.setSelection(false);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						updateformattingOptions();
					} else {
						htmlRadio.setSelection(true);
						pdfRadio.setSelection(false);
						csvRadio.setSelection(false);
						updateformattingOptions();
					}

					// Create orientation composite
					orientationLabel = new Label(formatComposite, SWT.NONE);
					orientationLabel.setText("Orientation:");

					orientationComposite = UiUtils.createComposite(formatComposite, SWT.NONE, 2, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);

					portraitRadio = new Button(orientationComposite, SWT.RADIO);
					portraitRadio.setText("Portrait");
					portraitRadio
							.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to portrait."));

					landscapeRadio = new Button(orientationComposite, SWT.RADIO);
					landscapeRadio.setText("Landscape");
					landscapeRadio.addFocusListener(contextHelp
							.getInstanceOfContextHelpListener("The page orientation of this report is set to landscape."));

					// selection for orientation
					if (reportConfiguration.getOrientation() == 0) {
						// Orientation 0 is portrait and 1 is landscape, matching the values
						// okPressed writes back; any other value shows portrait.
						portraitRadio.setSelection(true);
						landscapeRadio.setSelection(false);
					} else if (reportConfiguration.getOrientation() == 1) {
						portraitRadio.setSelection(false);
						landscapeRadio.setSelection(true);
					} else {
						portraitRadio.setSelection(true);
						landscapeRadio.setSelection(false);
					}
					// Only now do the orientation widgets exist, so a configuration already set to
					// CSV gets its orientation radios swapped for the delimiter combo here.
					updateformattingOptions();
				}
			}

			{
				// Export Group: create export group
				Group exportGroup = new Group(generalContent, SWT.SHADOW_ETCHED_IN);
				exportGroup.setText("Export");
				GridLayout layout = new GridLayout(1, false);
				layout.marginHeight = 5;
				layout.marginWidth = 5;
				layout.verticalSpacing = 5;
				layout.horizontalSpacing = 5;
				exportGroup.setLayout(layout);
				exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL));

				Composite exportComposite = UiUtils.createComposite(exportGroup, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_HORIZONTAL);

				exportCheckbox = new Button(exportComposite, SWT.CHECK);
				exportCheckbox.setText("Export to file:");
				// Export starts checked only when the configuration already has an output file,
				// and the field and browse button follow the checkbox's enabled state.
				exportCheckbox.setSelection(reportConfiguration.getOutputFile() != null);
				exportCheckbox.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Saves the report to a file. If this option is not selected, the report will only be generated temporarily."));
				exportCheckbox.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						exportTextField.setEnabled(exportCheckbox.getSelection());
						browseButton.setEnabled(exportCheckbox.getSelection());
						if (exportCheckbox.getSelection())
							exportTextField.setFocus();
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
				// determine report folder
				try {
					// Resolving "." under the report folder yields its canonical path; if that
					// fails, the absolute path is used instead.
					reportDirectory = new File(Client.getClientConfig().getDirectoryReport(), ".").getCanonicalPath();
				} catch (IOException e1) {
					reportDirectory = Client.getClientConfig().getDirectoryReport().getAbsolutePath();
				}
				// The trailing separator lets the field show a folder ready for a file name to be
				// typed. Left as it is, okPressed rejects it as a directory.
				reportDirectory += File.separator;

				Composite fileComposite = UiUtils.createComposite(exportComposite, SWT.NONE, 2, 18, 0, 0, 8, GridData.FILL_HORIZONTAL);

				exportTextField = new Text(fileComposite, SWT.SINGLE | SWT.BORDER);

				if (reportConfiguration.getOutputFile() != null) {
					exportTextField.setText(reportConfiguration.getOutputFile().getAbsolutePath());
				} else {
					exportTextField.setText(reportDirectory);
				}

				exportTextField.setEnabled(exportCheckbox.getSelection());
				exportTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Saves the report to a file. If this option is not selected, the report will only be generated temporarily."));
				exportTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				browseButton = new Button(fileComposite, SWT.NONE);
				browseButton.setText("Browse...");
				browseButton.setEnabled(exportCheckbox.getSelection());
				browseButton.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The save dialog preselects the filter matching the configured output
						// type; unlisted types fall back to the HTML filter.
						FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.SAVE | SWT.APPLICATION_MODAL);
						fileDialog.setFilterPath(reportDirectory);
						fileDialog.setFilterExtensions(ClientConstants.REPORT_CONFIGURATION_FILE_FILTER_EXTENSIONS);

						String[] REPORT_CONFIGURATION_FILE_FILTER_NAMES = new String[] {
							TextUtils.merge("HTML ({0})", new Object[] {"*.html"}),
									TextUtils.merge("Portable Document Format ({0})", new Object[] {"*.pdf"}),
									TextUtils.merge("Comma Separated Values ({0})", new Object[] {"*.csv"}),
						};
						fileDialog.setFilterNames(REPORT_CONFIGURATION_FILE_FILTER_NAMES);

						// get file extension from report configuration
						if (reportConfiguration.getOutputFileType() == ".html") {
							fileDialog.setFilterIndex(0);
						} else if (reportConfiguration.getOutputFileType() == ".pdf") {
							fileDialog.setFilterIndex(1);
						} else if (reportConfiguration.getOutputFileType() == ".csv") {
							fileDialog.setFilterIndex(2);
						} else {
							fileDialog.setFilterIndex(0);
						}

						// Open Dialog and set text if ok
						String selectedFile = fileDialog.open();
						// A cancelled dialog returns null and leaves the field and the format
						// radios unchanged.
						if (selectedFile == null)
							return;

						// update the output format to match the chosen file extension
						String string = new String(selectedFile).toLowerCase();
						// The chosen file's extension is compared in lower case and moves the
						// format radios to match. For example, "Report.PDF" selects PDF, while
						// .ppt, .doc, .xls and .eps clear all three radios.
						if (string.endsWith(".html")) {
							htmlRadio.setSelection(true);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(false);
							updateformattingOptions();
						} else if (string.endsWith(".pdf")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(true);
							csvRadio.setSelection(false);
							updateformattingOptions();
						} else if (string.endsWith(".csv")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(true);
							updateformattingOptions();
						} else if (string.endsWith(".ppt")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(false);
							updateformattingOptions();
						} else if (string.endsWith(".doc")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(false);
							updateformattingOptions();
						} else if (string.endsWith(".xls")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(false);
							updateformattingOptions();
						} else if (string.endsWith(".eps")) {
							htmlRadio.setSelection(false);
							pdfRadio.setSelection(false);
							csvRadio.setSelection(false);
							updateformattingOptions();
						}
						// The path is stored exactly as chosen; any missing extension is appended
						// only in okPressed.
						exportTextField.setText(selectedFile);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});
			}
		}
		return generalContent;
	}

	/**
	 * Parses the combo text and stores it on the reportlet only when it is a valid integer,
	 * including negative values. On failure, empty text shows 0 and any other text restores the
	 * reportlet's last stored value. For example, "12x" typed over a stored 25 turns back into 25.
	 */
	private void handleMaxRowsInput(CCombo combo, Reportlet rep) {
		int maxRows = rep.getMaximumRows();
		try {
			maxRows = Integer.parseInt(combo.getText());
			rep.setMaximumRows(maxRows);
		} catch (NumberFormatException ex) {
			if (combo.getText().equals("")) {
				maxRows = 0;

			}
			combo.setText(Integer.toString(maxRows));
		}
	}

	/**
	 * Works like handleMaxRowsInput but for the tree level: only a valid integer is stored, empty
	 * text shows 0, and other text restores the reportlet's stored level.
	 */
	private void handleMaxTreeLevelInput(CCombo combo, Reportlet rep) {
		int maxTreeLevel = rep.getMaxTreeLevel();
		try {
			maxTreeLevel = Integer.parseInt(combo.getText());
			rep.setMaxTreeLevel(maxTreeLevel);
		} catch (NumberFormatException ex) {
			if (combo.getText().equals("")) {
				maxTreeLevel = 0;
			}
			combo.setText(Integer.toString(maxTreeLevel));
		}
	}

	/**
	 * The OK button is relabelled "Generate" and is the default button, so Enter starts report
	 * generation.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create the generate button
		createButton(parent, IDialogConstants.OK_ID, "Generate", true);
		// create the cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Without a report manager the dialog stays open after the error message, and the
		// configuration is left untouched.
		if (Client.getReportManager() == null) {
			MessageDialog.openError(Client.getShell(), "Generate Report",
					"Reporting not available - ReportManager not initialized");
			return;
		}

		// otherwise generate the report

		// set the description
		reportConfiguration.setDescription(descriptionTextField.getText());

		// set the report name
		reportConfiguration.setTitle(titleText.getText());

		// set the filetype
		if (htmlRadio.getSelection()) {
			// If no type radio is selected, which happens after choosing a .ppt, .doc, .xls or
			// .eps type, the configured output type is kept as it was.
			reportConfiguration.setOutputFileType(".html");
		} else if (pdfRadio.getSelection()) {
			reportConfiguration.setOutputFileType(".pdf");
		} else if (csvRadio.getSelection()) {
			reportConfiguration.setOutputFileType(".csv");
			// The delimiter combo exists only while CSV is selected, so it is read only in this
			// branch.
			reportConfiguration.setCSVDelimiter(delimiter.getText());
		}

		// set the page orientation
		if (portraitRadio != null && portraitRadio.getSelection()) {
			// The radios are null while the delimiter combo replaces them. Radios recreated after
			// leaving CSV start with no selection, and then the configured orientation stays
			// unchanged.
			reportConfiguration.setOrientation(0);
		} else if (landscapeRadio != null && landscapeRadio.getSelection()) {
			reportConfiguration.setOrientation(1);
		}

		// export report to file
		if (exportCheckbox.getSelection()) {
			String fileName = exportTextField.getText();
			File file = null;
			// check for a valid file name
			if (fileName == null || fileName.length() < 1) {
				// An empty path keeps the dialog open with focus on the field.
				MessageDialog.openError(Client.getShell(), "Generate Report",
						"The export file name is not valid. Please choose a existing file to overwrite\nor specify a correct file name.");
				exportTextField.setFocus();
				return;
			}
			file = new File(fileName);
			// The check is made before the extension is added, so the default folder path, e.g.
			// the report folder plus a separator, is rejected here.
			if (file.isDirectory()) {
				MessageDialog.openError(Client.getShell(), "Generate Report",
						"The export file name is not valid. Please choose a existing file to overwrite\nor specify a correct file name.");
				exportTextField.selectAll();
				exportTextField.setFocus();
				return;
			}

			// check if file ends with correct extension, add if necessary
			String lowerFileName = fileName.toLowerCase();
			// The comparison ignores case. For example, with type .pdf, "out" becomes "out.pdf"
			// and "OUT.PDF" is kept as it is.
			if (!lowerFileName.endsWith(reportConfiguration.getOutputFileType())) {
				fileName += reportConfiguration.getOutputFileType();
			}

			// create file
			file = new File(fileName);

			// if file exists then ask user for confirmation
			if (file.exists()) {
				// Long names are shortened for the prompt by keeping the first 10 and last 20
				// characters around "...". A 60-character path therefore shows as 33 characters.
				StringBuilder tempString = new StringBuilder(fileName);
				if (tempString.length() > 50) {
					tempString.replace(10, tempString.length() - 20, "...");
				}
				if (!MessageDialog.openQuestion(Client.getShell(), "Generate Report", TextUtils
						.merge("File ''{0}'' already exists.\nDo you want to replace it?", new Object[] {tempString.toString()}))) {
					exportTextField.selectAll();
					exportTextField.setFocus();
					return;
				}
			}
			// The file is recorded only after every check passes; an earlier return keeps the
			// dialog open and the previous output file.
			reportConfiguration.setOutputFile(file);
		} else {
			// Without export the output file is cleared, leaving the report to the generator's own
			// handling.
			reportConfiguration.setOutputFile(null);
		}

		reportConfiguration.setDeleteOnExit(this.deleteReportButton.getSelection());

		// Disabled reportlets are gathered first and removed after the loop, so the list being
		// iterated is not modified during the loop.
		List<Reportlet> disabledReportlets = new ArrayList<Reportlet>();

		// remove all disabled reportlets
		for (Reportlet reportlet : reportConfiguration.getReportletsList()) {
			if (!reportlet.isEnabled()) {
				disabledReportlets.add(reportlet);
			}
			// With images turned off, each reportlet's image list is emptied in place, so the
			// images are gone from this configuration even for later use.
			if (!showImageButton.getSelection()) {
				reportlet.getImages().clear();
			}
		}
		// The configuration's own reportlet list is shortened, so after generation the
		// configuration holds only the reportlets that were enabled.
		reportConfiguration.getReportletsList().removeAll(disabledReportlets);

		// create job to generate report
		Job job = new Job("Reporting") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The progress total is the number of reportlets left after the removal above.
				monitor.beginTask("Generating Report ...", reportConfiguration.getReportletsList().size());
				ReportManager reportManager = Client.getReportManager();
				ReportResult result = reportManager.generate(reportConfiguration, monitor);
				// A null result from generate() is reported to the job framework as a
				// cancellation, and no browser or message is shown.
				if (result == null)
					return Status.CANCEL_STATUS;
				// The job runs off the UI thread, so errors and the status line message are passed
				// to the display with syncExec. A generated file wins over an exception when both
				// are present.
				if (result.getGeneratedFile() != null) {
					try {
						browser.openFile(result.getGeneratedFile());
					} catch (Exception e) {
						Client.getShell().getDisplay()
								.syncExec(new ExceptionRunnable("Cannot open URL " + result.getGeneratedFile(), e));
					}
				} else if (result.getException() != null) {
					Client.getShell().getDisplay().syncExec(new ExceptionRunnable("Cannot generate Report ", result.getException()));
				}
				monitor.done();
				if (result.getDescription() != null) {
					Client.getShell().getDisplay().syncExec(new StatusLineRunnable(result.getDescription()));
				}
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated for the Eclipse progress UI. The dialog closes right
		// after scheduling, without waiting for the report.
		job.setUser(true);
		job.schedule();
		super.okPressed();
	}

	/**
	 * Carries a message and an exception onto the UI thread for DialogCenter.
	 */
	class ExceptionRunnable implements Runnable {

		protected Throwable exception;
		protected String info;

		public ExceptionRunnable(String info, Throwable exception) {
			this.info = info;
			this.exception = exception;
		}

		@Override
		public void run() {
			DialogCenter.openException(info, exception);
		}
	}

	/**
	 * Carries the result description onto the UI thread for the client's status line.
	 */
	class StatusLineRunnable implements Runnable {

		protected String info;

		public StatusLineRunnable(String info) {
			this.info = info;
		}

		@Override
		public void run() {
			Client.setStatusLineMessage(info);
		}
	}

	private String getDefaultDelimiter() {
		// Picks the CSV delimiter that will not clash with the locale's decimal separator. A US
		// locale with '.' gives ",", and a German locale with ',' gives ";".
		DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
		DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();

		// we either have characters '.' (US, UK) or
		// ',' (other countries) as decimal separator
		String csvDelimiter = decimalFormatSymbols.getDecimalSeparator() == '.' ? "," : ";";
		return csvDelimiter;
	}

	/**
	 * Returns the default shell size.
	 * 
	 * @return
	 */
	@Override
	protected Point getDefaultShellSize() {
		// Same size as the minimum set in initContent, so the dialog opens at its smallest allowed
		// size.
		return new Point(REPORT_DIALOG_WIDTH, REPORT_DIALOG_HEIGHT);
	}

	/**
	 * Returns the title image.
	 * 
	 * @return
	 */
	protected Image getTitleImage() {
		// Loaded through the shared ImageManager rather than created here, so this dialog does not
		// dispose it.
		return ImageManager.instance().getImage("dlg/reportheader.gif");
	}

	/**
	 * Returns the title description.
	 * 
	 * @return
	 */
	@Override
	protected String getTitleText() {
		return "Report Configuration Manager";
	}

	/**
	 * Does nothing here. No validation is done for each component.
	 */
	@Override
	public void validateAllComponents() {
	}

	/**
	 * Swaps the second row of the format group between orientation radios and a delimiter combo,
	 * using the delimiter field as the state marker. It therefore acts only on a real change and
	 * does nothing when called again in the same state. Calls made before the orientation widgets
	 * exist fall through both branches as long as CSV is unselected.
	 */
	private void updateformattingOptions() {
		if (csvRadio.getSelection() && delimiter == null) {
			orientationLabel.setText("Delimiter:");
			landscapeRadio.dispose();
			landscapeRadio = null;
			portraitRadio.dispose();
			portraitRadio = null;

			delimiter = new Combo(orientationComposite, SWT.READ_ONLY);
			delimiter.add(",");
			delimiter.add(";");
			// The items are always "," and ";", and getDefaultDelimiter returns one of them, so
			// the lookup always finds an index.
			delimiter.select(Arrays.asList(delimiter.getItems()).indexOf(defaultDelimiter));
			// Re-lays out only the new control so that it takes the place of the disposed radios.
			formatComposite.layout(new Control[] {delimiter});
		} else if (!csvRadio.getSelection() && delimiter != null) {
			orientationLabel.setText("Orientation:");
			delimiter.dispose();
			delimiter = null;

			// The radios are recreated in the same order as in createGeneralContent but with no
			// selection, so the user must pick an orientation again for okPressed to change it.
			portraitRadio = new Button(orientationComposite, SWT.RADIO);
			portraitRadio.setText("Portrait");
			portraitRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to portrait."));

			landscapeRadio = new Button(orientationComposite, SWT.RADIO);
			landscapeRadio.setText("Landscape");
			landscapeRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to landscape."));

			formatComposite.layout(new Control[] {portraitRadio, landscapeRadio});

		}
	}

}
