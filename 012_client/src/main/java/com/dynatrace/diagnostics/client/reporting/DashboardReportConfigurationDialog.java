/*
 * Shows a modal dialog where the user sets a dashboard report's title, description, output format
 * (HTML, PDF, XML, and CSV only when exactly one portlet is enabled for reporting), page
 * orientation, CSV delimiter and output file. Most widgets write straight into the dashboard's
 * ReportConfig as the user acts; title and description are copied only in okPressed. Choosing a
 * format through selectEmitterType checks the matching radio and rewrites the file extension.
 * Typing a path or browsing runs adaptOutput, which validates the path and picks the format from
 * its extension. initContent must find the single enabled portlet before createGeneralTabContent
 * runs, because the CSV widgets depend on it.
 */
package com.dynatrace.diagnostics.client.reporting;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ReportConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DashboardReportConfigurationDialog extends ConfigurationDialog {

	/** width of this dashboard report dialog */
	private static final int REPORT_DIALOG_WIDTH = 704;
	/** height of this dashboard report dialog */
	private static final int REPORT_DIALOG_HEIGHT = 610;

	/**
	 * The dashboard's own report settings object, edited in place by the listeners below rather
	 * than copied.
	 */
	private ReportConfig dashboardReportConfig;
	private Text exportTextField;
	private Text titleText;
	private Text descriptionTextField;
	private Button portraitRadio;
	private Button landscapeRadio;
	/**
	 * Stays null unless exactly one portlet is enabled for reporting, so every use checks for null
	 * first.
	 */
	private Button csvRadio;
	private Button pdfRadio;
	private Button htmlRadio;
	private Button xmlRadio;

	private Composite delimiterComposite;
	private Composite orientationComposite;
	private Label orientationLabel;
	private Composite csvAndOrienation;
	private SelectionListener orientationRadioSelected;

	private DashboardConfig dashboardConfig;

	/**
	 * Set in initContent to the only portlet enabled for reporting; null when none or more than
	 * one is enabled.
	 */
	private PortletConfig<?> onlyOneConfig = null;

	/**
	 * Created only together with csvRadio; it is enabled in CSV mode and disabled in every other
	 * format.
	 */
	private Combo delimiterCombo = null;

	public DashboardReportConfigurationDialog(Shell parentShell, DashboardConfig dashboardConfig) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);

		// A null dashboard is rejected at once because every later step reads its report config
		// and portlets.
		if (dashboardConfig == null)
			throw new IllegalArgumentException("DashboardReportConfig is null.");

		this.dashboardConfig = dashboardConfig;
		this.dashboardReportConfig = dashboardConfig.getReportConfig();
	}

	protected void initContent(Composite front) {
		getShell().setMinimumSize(REPORT_DIALOG_WIDTH, REPORT_DIALOG_HEIGHT);

		Composite dlgArea = UiUtils.createComposite(front, SWT.NONE, 1, 6, 6, 4, 4, GridData.FILL_BOTH);

		// Counts enabled portlets. With zero enabled, onlyOneConfig stays null; with two, the
		// second match sets the count to 2, clears onlyOneConfig and stops the loop.
		int enabledCounte = 0;
		onlyOneConfig = null;

		// remember the portlet config only if it is the single one enabled for reporting
		for (PortletConfig<?> config : dashboardConfig.getPortletConfigs()) {

			if (!config.getReportConfig().isEnabled())
				continue;

			++enabledCounte;

			if (enabledCounte > 1) {
				onlyOneConfig = null;
				break;
			}
			onlyOneConfig = config;
		}

		// Must run after the loop, since it decides from onlyOneConfig whether to build the CSV
		// radio and delimiter widgets.
		createGeneralTabContent(dlgArea, dashboardReportConfig);
		if (onlyOneConfig != null)
			setTitle("Customize the desired Report [" + onlyOneConfig.getName() + "]");
		else
			setTitle("Customize the desired Report");
	}

	private Composite createGeneralTabContent(Composite parent, final ReportConfig config) {
		Composite generalContent = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 12, 0, GridData.FILL_BOTH);
		generalContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// helper composite title
		Composite titleComposite = UiUtils.createComposite(generalContent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);
		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText("Provide a title to your report:");
		titleText = new Text(titleComposite, SWT.SINGLE | SWT.BORDER);
		titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String reportTitle = dashboardReportConfig.getReportTitle();
		// An empty or missing stored title falls back to the dashboard name; the same rule maps
		// the description to the dashboard description.
		if (reportTitle == null || reportTitle.length() < 1)
			reportTitle = dashboardConfig.getName();
		titleText.setText(reportTitle);
		titleText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Specify a title for the report. Note: The description text will be presented within the headline of the new created report."));

		// helper composite description
		Composite descriptionComposite = UiUtils.createComposite(generalContent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_HORIZONTAL);

		Label descriptionLabel = new Label(descriptionComposite, SWT.NONE);
		descriptionLabel.setText("Provide a description to your report:");
		descriptionTextField = new Text(descriptionComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		descriptionTextField.setTopIndex(0);
		descriptionTextField
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Specify a description text for this report (optional). Note: The description text will be presented within the headline of the new created report."));
		String reportDescription = dashboardReportConfig.getReportDescription();
		if (reportDescription == null || reportDescription.length() < 1)
			reportDescription = dashboardConfig.getDescription();
		descriptionTextField.setText(reportDescription);
		GridData g = new GridData();
		g.heightHint = 60;
		g.horizontalAlignment = GridData.FILL;
		g.grabExcessHorizontalSpace = true;
		descriptionTextField.setLayoutData(g);

		// format group
		Group formatGroup = new Group(generalContent, SWT.SHADOW_ETCHED_IN);
		formatGroup.setText("Format");
		GridLayout l = new GridLayout(1, false);
		l.marginHeight = 5;
		l.marginWidth = 5;
		l.verticalSpacing = 5;
		l.horizontalSpacing = 5;
		formatGroup.setLayout(l);
		formatGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite formatComposite = UiUtils.createComposite(formatGroup, SWT.NONE, 2, 4, 4, 4, 4, GridData.FILL_HORIZONTAL);
		Point size = formatComposite.getSize();
		formatComposite.setSize(size.x, size.y + 3);

		Label filetypeLabel = new Label(formatComposite, SWT.NONE);
		filetypeLabel.setText("Type:");

		Composite filetypeComposite = UiUtils.createComposite(formatComposite, SWT.NONE, 8, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);

		// Shared by all format radios. Each radio carries its ReportType as widget data.
		// selectEmitterType may rename the file extension, so the output file is read back from
		// the text field only afterwards.
		SelectionListener radioSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportType type = (ReportType) ((Button) e.getSource()).getData();
				config.setReportType(type);
				selectEmitterType(type);
				File outputFile = new File(exportTextField.getText().trim());
				dashboardReportConfig.setOutputFile(outputFile);
			}
		};

		htmlRadio = new Button(filetypeComposite, SWT.RADIO);
		htmlRadio.setText("HTML");
		htmlRadio.setData(ReportType.HTML);
		htmlRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in HTML format."));
		htmlRadio.addSelectionListener(radioSelected);

		pdfRadio = new Button(filetypeComposite, SWT.RADIO);
		pdfRadio.setText("PDF");
		pdfRadio.setData(ReportType.PDF);
		pdfRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in PDF format."));
		pdfRadio.addSelectionListener(radioSelected);

		xmlRadio = new Button(filetypeComposite, SWT.RADIO);
		xmlRadio.setText("XML");
		xmlRadio.setData(ReportType.XML);
		xmlRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in XML format."));
		xmlRadio.addSelectionListener(radioSelected);

		csvRadio = null;
		if (onlyOneConfig != null) {
			csvRadio = new Button(filetypeComposite, SWT.RADIO);
			csvRadio.setText("CSV");
			csvRadio.setData(ReportType.CSV);
			csvRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Exports this report in CSV format."));
			csvRadio.addSelectionListener(radioSelected);
		}

		// Must be assigned before createOrientationComposite, which attaches this listener to both
		// orientation radios.
		orientationRadioSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReportDocumentOrientation orientation = (ReportDocumentOrientation) ((Button) e.getSource()).getData();
				config.setOrientation(orientation);
			}
		};

		orientationLabel = new Label(formatComposite, SWT.NONE);
		orientationLabel.setText("Orientation:");
		// Three-column row holding the orientation radios and, when CSV is possible, the delimiter
		// controls beside them.
		csvAndOrienation = UiUtils.createComposite(formatComposite, SWT.NONE, 3, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		createOrientationComposite();

		if (onlyOneConfig != null)
			createDelimiterComposite();

		// export group
		Group exportGroup = new Group(generalContent, SWT.SHADOW_ETCHED_IN);
		exportGroup.setText("Output");
		l = new GridLayout(1, false);
		l.marginHeight = 5;
		l.marginWidth = 5;
		l.verticalSpacing = 5;
		l.horizontalSpacing = 5;
		exportGroup.setLayout(l);
		exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite exportComposite = UiUtils.createComposite(exportGroup, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);

		Composite fileComposite = UiUtils.createComposite(exportComposite, SWT.NONE, 2, 0, 0, 0, 8, GridData.FILL_HORIZONTAL);

		exportTextField = new Text(fileComposite, SWT.SINGLE | SWT.BORDER);

		Button browseButton = new Button(fileComposite, SWT.NONE);

		// file browsing
		// create initial output filename
		File outputFile = dashboardReportConfig.getOutputFile();
		// Without a stored file the client's report directory is used. Otherwise the stored file's
		// parent directory is used, or the file itself when it has no parent.
		if (outputFile == null) {
			outputFile = Client.getClientConfig().getDirectoryReport();
		} else {
			outputFile = outputFile.getParent() != null ? outputFile.getParentFile() : outputFile;
		}
		// Gives names such as report_yyyy-MM-dd_HH-mm-ss at second resolution. No radio is
		// selected yet here, so no extension is appended; selectEmitterType adds it further down.
		String uniqueName = getUniqueFileName();
		StringBuilder fileName = new StringBuilder();
		fileName.append("report_");
		fileName.append(uniqueName);

		fileName.append(htmlRadio.getSelection() ? ".html" : "");
		fileName.append(pdfRadio.getSelection() ? ".pdf" : "");
		if (csvRadio != null)
			fileName.append(csvRadio.getSelection() ? ".csv" : "");
		File reportFile = new File(outputFile, fileName.toString());
		dashboardReportConfig.setOutputFile(reportFile);
		exportTextField.setText(reportFile.getAbsolutePath());
		exportTextField.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Saves the report to a file. If this option is not selected, the report will only be generated temporarily."));
		exportTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Re-validates and re-detects the format on every released key, so the OK button state
		// follows the typed path.
		exportTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				adaptOutput();
			}
		});
		browseButton.setText("Browse...");
		browseButton
				.addFocusListener(contextHelp
						.getInstanceOfContextHelpListener("Saves the report to a file. If this option is not selected, the report will only be generated temporarily."));

		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.APPLICATION_MODAL | SWT.SAVE);
				fileDialog.setFilterPath(exportTextField.getText());
				fileDialog.setFilterExtensions(ClientConstants.REPORT_CONFIGURATION_FILE_FILTER_EXTENSIONS);
				// Filter names are listed in HTML, PDF, CSV order, and the filter index chosen
				// below must match this order.
				String[] REPORT_CONFIGURATION_FILE_FILTER_NAMES = new String[] { TextUtils.merge("HTML ({0})", new Object[] { "*.html" }),
						TextUtils.merge("Portable Document Format ({0})", new Object[] { "*.pdf" }),
						TextUtils.merge("Comma Separated Values ({0})", new Object[] { "*.csv" }) };
				fileDialog.setFilterNames(REPORT_CONFIGURATION_FILE_FILTER_NAMES);

				// XML and any other type fall back to the first filter, HTML.
				if (dashboardReportConfig.getReportType() == ReportType.HTML) {
					fileDialog.setFilterIndex(0);
				} else if (dashboardReportConfig.getReportType() == ReportType.PDF) {
					fileDialog.setFilterIndex(1);
				} else if (dashboardReportConfig.getReportType() == ReportType.CSV) {
					fileDialog.setFilterIndex(2);
				} else {
					fileDialog.setFilterIndex(0);
				}

				String selectedFile = fileDialog.open();
				// open returns null when the user cancels, and the current path is then kept.
				if (selectedFile != null) {
					exportTextField.setText(selectedFile);
					adaptOutput();
					File outputFile = new File(exportTextField.getText().trim());
					dashboardReportConfig.setOutputFile(outputFile);
				}
			}
		});

		// Syncs the radios and the file extension with the stored type. For a stored HTML type, a
		// path ending in report_<timestamp> becomes report_<timestamp>.html.
		selectEmitterType(dashboardReportConfig.getReportType());

		// Stores the final path after the extension rewrite, so the config and the text field
		// agree.
		outputFile = new File(exportTextField.getText().trim());
		dashboardReportConfig.setOutputFile(outputFile);

		return generalContent;
	}

	private void createOrientationComposite() {
		orientationComposite = UiUtils.createComposite(csvAndOrienation, SWT.NONE, 2, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);
		portraitRadio = new Button(orientationComposite, SWT.RADIO);
		portraitRadio.setData(ReportDocumentOrientation.portrait);
		portraitRadio.setText("Portrait");
		portraitRadio.addSelectionListener(orientationRadioSelected);
		portraitRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to portrait."));
		// Each radio is checked only when it matches the stored orientation, so neither is checked
		// if none is stored.
		portraitRadio.setSelection(dashboardReportConfig.getOrientation() == ReportDocumentOrientation.portrait);
		landscapeRadio = new Button(orientationComposite, SWT.RADIO);
		landscapeRadio.setText("Landscape");
		landscapeRadio.setData(ReportDocumentOrientation.landscape);
		landscapeRadio.addSelectionListener(orientationRadioSelected);
		landscapeRadio.addFocusListener(contextHelp.getInstanceOfContextHelpListener("The page orientation of this report is set to landscape."));
		landscapeRadio.setSelection(dashboardReportConfig.getOrientation() == ReportDocumentOrientation.landscape);
	}

	private void createDelimiterComposite() {
		delimiterComposite = UiUtils.createComposite(csvAndOrienation, SWT.NONE, 2, 4, 0, 0, 12, GridData.FILL_HORIZONTAL);
		Label delimiterLabel = new Label(delimiterComposite, SWT.NONE);
		delimiterLabel.setText("Delimiter:");

		delimiterCombo = new Combo(delimiterComposite, SWT.READ_ONLY);
		delimiterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String delimiter = delimiterCombo.getItem(delimiterCombo.getSelectionIndex());
				dashboardReportConfig.setCsvDelimiter(delimiter);
			}
		});

		// Only ";" and "," are offered, and the combo is read-only, so no other delimiter can be
		// entered here.
		delimiterCombo.add(";");
		delimiterCombo.add(",");

		String csvDelimiter = dashboardReportConfig.getCsvDelimiter();
		// A stored delimiter is selected only if it is one of the two items; any other value
		// leaves nothing selected and the config unchanged.
		if (csvDelimiter != null && csvDelimiter.length() > 0) {
			int index = Arrays.asList(delimiterCombo.getItems()).indexOf(csvDelimiter);
			if (index >= 0)
				delimiterCombo.select(index);
		} else {
			// With no stored delimiter, ";" is selected and written back so CSV output always has
			// one.
			delimiterCombo.select(0);
			dashboardReportConfig.setCsvDelimiter(delimiterCombo.getText());
		}
	}

	private void adaptOutput() {
		// The format is switched only for a valid path. Only .html, .pdf and .csv endings are
		// recognized, and .csv only when the CSV radio exists.
		if (validateOutputFile()) {
			String exportText = exportTextField.getText();
			if (exportText.endsWith(".html")) {
				selectHTML();
			} else if (exportText.endsWith(".pdf")) {
				selectPDF();
			} else if (exportText.endsWith(".csv") && csvRadio != null) {
				selectCSV();
			}
		}
	}

	protected boolean validateOutputFile() {
		// OK starts disabled and is re-enabled only when the path passes, so an invalid path
		// blocks generation.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null)
			button.setEnabled(false);

		// validate output file property
		String text = exportTextField.getText().trim();
		File file = new File(text);
		// if the output file is empty or a directory
		if (text.length() == 0 || file.isDirectory()) {
			setValidInput("Please specify a valid output file.");
			return false;
		} else {
			setValidInput(null);
		}

		// An existing file only produces a warning message; the path stays valid and OK is
		// re-enabled.
		if (file.exists())
			setValidInput("Specified output file will overwrite existing file with the same name.");

		if (button != null)
			button.setEnabled(true);

		// A valid path is stored in the config at once, so callers such as adaptOutput need not
		// store it again.
		dashboardReportConfig.setOutputFile(file);

		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is labelled Generate; okPressed copies title and description before the base class
		// closes the dialog.
		this.createButton(parent, IDialogConstants.OK_ID, "Generate", true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Point getDefaultShellSize() {
		// Matches the minimum size set in initContent, so the dialog opens at its smallest allowed
		// size.
		return new Point(REPORT_DIALOG_WIDTH, REPORT_DIALOG_HEIGHT);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/reportheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Report Configuration Manager";
	}

	/**
	 * A type other than these four, or null, changes neither the radios nor the file name.
	 */
	private void selectEmitterType(ReportType type) {
		if (type == ReportType.HTML) {
			selectHTML();
		} else if (type == ReportType.PDF) {
			selectPDF();
		} else if (type == ReportType.CSV) {
			selectCSV();
		} else if (type == ReportType.XML) {
			selectXML();
		}
	}

	@Override
	public void validateAllComponents() {

	}

	private String getUniqueFileName() {
		// Second resolution means two reports started within the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return sdf.format(new Date());
	}

	@Override
	protected void okPressed() {
		// Title and description are written only on OK, unlike the other settings, which listeners
		// store as they change.
		dashboardReportConfig.setReportDescription(descriptionTextField.getText());
		dashboardReportConfig.setReportTitle(titleText.getText());
		super.okPressed();
	}

	/**
	 * Checks only the HTML radio, disables the delimiter, stores the type and rewrites the
	 * extension. For example, /r/report_x.pdf becomes /r/report_x.html.
	 */
	private void selectHTML() {
		htmlRadio.setSelection(true);
		xmlRadio.setSelection(false);
		pdfRadio.setSelection(false);

		if (csvRadio != null) {
			csvRadio.setSelection(false);
		}

		if (delimiterCombo != null) {
			delimiterCombo.setEnabled(false);
		}

		dashboardReportConfig.setReportType(ReportType.HTML);

		// adapt output filename if necessary
		String text = exportTextField.getText();

		if (text.endsWith(".html"))
			return;

		// Each known extension is cut at its last occurrence and replaced, and the method returns
		// after the first match.
		int idx = text.lastIndexOf(".pdf");
		if (text.endsWith(".pdf")) {
			text = text.substring(0, idx) + ".html";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".csv");
		if (text.endsWith(".csv")) {
			text = text.substring(0, idx) + ".html";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".xml");
		if (text.endsWith(".xml")) {
			text = text.substring(0, idx) + ".html";
			exportTextField.setText(text);
			return;
		}

		// file extension not specified by user
		if (idx < 0)
			text += ".html";

		exportTextField.setText(text);
	}

	/**
	 * Also enables the delimiter combo, because CSV is the only format that uses it.
	 */
	private void selectCSV() {
		pdfRadio.setSelection(false);
		xmlRadio.setSelection(false);
		htmlRadio.setSelection(false);

		if (csvRadio != null) {
			csvRadio.setSelection(true);
		}

		if (delimiterCombo != null) {
			delimiterCombo.setEnabled(true);
		}

		dashboardReportConfig.setReportType(ReportType.CSV);

		// adapt output filename if necessary
		String text = exportTextField.getText();

		if (text.endsWith(".csv"))
			return;

		int idx = text.lastIndexOf(".html");
		if (text.endsWith(".html")) {
			text = text.substring(0, idx) + ".csv";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".pdf");
		if (text.endsWith(".pdf")) {
			text = text.substring(0, idx) + ".csv";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".xml");
		if (text.endsWith(".xml")) {
			text = text.substring(0, idx) + ".csv";
			exportTextField.setText(text);
			return;
		}

		// file extension not specified by user
		if (idx < 0)
			text += ".csv";
		exportTextField.setText(text);
	}

	/**
	 * Mirrors selectHTML for XML. The final .xml check can never match, since a path ending in
	 * .xml returned earlier.
	 */
	private void selectXML() {
		pdfRadio.setSelection(false);
		xmlRadio.setSelection(true);
		htmlRadio.setSelection(false);

		if (csvRadio != null) {
			csvRadio.setSelection(false);
		}

		if (delimiterCombo != null) {
			delimiterCombo.setEnabled(false);
		}

		dashboardReportConfig.setReportType(ReportType.XML);

		// adapt output filename if necessary
		String text = exportTextField.getText();

		if (text.endsWith(".xml"))
			return;

		int idx = text.lastIndexOf(".html");
		if (text.endsWith(".html")) {
			text = text.substring(0, idx) + ".xml";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".pdf");
		if (text.endsWith(".pdf")) {
			text = text.substring(0, idx) + ".xml";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".csv");
		if (text.endsWith(".csv")) {
			text = text.substring(0, idx) + ".xml";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".xml");
		if (text.endsWith(".xml")) {
			text = text.substring(0, idx) + ".xml";
			exportTextField.setText(text);
			return;
		}

		// file extension not specified by user
		if (idx < 0)
			text += ".xml";
		exportTextField.setText(text);
	}

	/**
	 * Mirrors selectHTML for PDF. For example, /r/report_x.csv becomes /r/report_x.pdf.
	 */
	private void selectPDF() {
		pdfRadio.setSelection(true);
		xmlRadio.setSelection(false);
		htmlRadio.setSelection(false);

		if (csvRadio != null) {
			csvRadio.setSelection(false);
		}

		if (delimiterCombo != null) {
			delimiterCombo.setEnabled(false);
		}

		dashboardReportConfig.setReportType(ReportType.PDF);

		// adapt output filename if necessary
		String text = exportTextField.getText();

		if (text.endsWith(".pdf"))
			return;

		int idx = text.lastIndexOf(".html");
		if (text.endsWith(".html")) {
			text = text.substring(0, idx) + ".pdf";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".csv");
		if (text.endsWith(".csv")) {
			text = text.substring(0, idx) + ".pdf";
			exportTextField.setText(text);
			return;
		}
		idx = text.lastIndexOf(".xml");
		if (text.endsWith(".xml")) {
			text = text.substring(0, idx) + ".pdf";
			exportTextField.setText(text);
			return;
		}

		// file extension not specified by user
		if (idx < 0)
			text += ".pdf";

		exportTextField.setText(text);
	}

	private void enableOrientation(boolean enabled) {
		landscapeRadio.setEnabled(enabled);
		portraitRadio.setEnabled(enabled);
	}

}
