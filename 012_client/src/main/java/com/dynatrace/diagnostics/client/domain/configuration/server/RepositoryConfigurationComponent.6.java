package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackAdapter;
import com.dynatrace.diagnostics.client.core.jobs.JobFeedbackListener;
import com.dynatrace.diagnostics.client.core.jobs.SessionWorkerJob;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.client.util.StringValidator;
import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RepositoryConfigurationComponent extends AbstractServerConfigurationComponent {

	private static final Logger logger = Logger.getLogger(RepositoryConfigurationComponent.class.getName());
	private EmbeddedProgressControl progressControlStorage;
	

	private TabFolder tabFolder = null;
	private TabItem tabItemDiskspace = null;
	private TabItem tabItemImport = null;
	
	private ContextHelpAreaComponent contextHelp = null;                                                                                                                    // this is to display hint text at the top of embedded apache panel
	private List<ApplicationInfo> applicationInfos = null;             // this is to secure the retrieved system profiles in order to check which are selected and to build up the table
	private boolean sizeWasCalculated = false;
	private Button connectDisconnectButton = null;
	private Button testConnectionButton = null;
	private Button removeSystemProfileButton = null;
	private Button deleteMeasurementsAndIncidentsButton = null;
	private Button calculateButton = null;
	
	private Composite connectionComposite = null;
	private DBMSComposite mainDbmsComposite = null;
	private DBMSComposite migrationOldRepository = null;
	private DBMSComposite migrationNewRepository = null;
	private DBMSComposite importRepositoryComposite = null;
	private Group repositoryStorageManagementGroup = null;
	
	private Label totalLabel = null;
	private TableViewer systemProfileTable = null;
	
	private StringValidator dBNameValidator = null;
	private StringValidator userValidator = null;
	private StringValidator passwordValidator = null;
	private StringValidator hostValidator = null;
	private IntegerRangeValidator portValidator = null;
	

	
	private ServerConfig serverConfig = null;
	

	
	/**
	 * At least one integer digit and exactly two fraction digits, for example 7 gives "7.00" and
	 * 0.5 gives "0.50".
	 */
	private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat("########0.00");
	
	private boolean serverIsConnected = false;
	
	/**
	 * Starts true; direct setInput calls on the table are skipped while it is set.
	 */
	private boolean isDisposed = true;
	
	private class RepositoryWorkerJob<T> extends SessionWorkerJob<T> {
		
		public RepositoryWorkerJob(String name, CommunicationManagerInterface communicationManager, JobFeedbackListener<T> feedbackListener) {
			super(name, communicationManager, feedbackListener);
		}

		@Override
		protected int getMaxWork() {
			// Job progress is reported against a total of 100 units.
			return 100;
		}
	}
	



	private RepositoryConfigurationComponent thisRepositoryConfigurationComponent = null;
	
	/**
	 * Creates the repository storage management group with the system profile table and its buttons.
	 * @param repositoryContent the parent UI composite
	 */
	private void createRepositoryStorageManagementGroup(Composite repositoryContent) {
		
		// The connection state is read once; the listeners below reuse this value rather than
		// querying it again.
		final boolean connected = isRepositoryConnected();
		repositoryStorageManagementGroup = new Group(repositoryContent, SWT.SHADOW_ETCHED_IN);
		repositoryStorageManagementGroup.setText("dynaTrace Repository Storage Management");
		repositoryStorageManagementGroup.setEnabled(isEnabled && connected);
		GridLayout playOut = new GridLayout(1, false);
		playOut.marginHeight = 4;
		playOut.marginWidth = 4;
		playOut.verticalSpacing = 4;
		playOut.horizontalSpacing = 4;
		repositoryStorageManagementGroup.setLayout(playOut);
		repositoryStorageManagementGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		systemProfileTable = new TableViewer(repositoryStorageManagementGroup, 
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | 
				SWT.BORDER | SWT.FULL_SELECTION);
		systemProfileTable.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(final Object inputElement) {
				// The input is always a Collection; its elements become the table rows.
				return ((Collection<?>) inputElement).toArray();
			}

			public void dispose() {
				// do nothing
			}

			public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
				// ignore
			}
		});
		
		systemProfileTable.setLabelProvider(new InternalTableLabelAndColorProvider());
		
		Table table = systemProfileTable.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		final TableColumn systemProfileNameColumn = new TableColumn(table, SWT.LEFT, 0);
		systemProfileNameColumn.setText("System Profile");
		systemProfileNameColumn.setWidth(220);
		
		final TableColumn systemProfileIdColumn = new TableColumn(table, SWT.LEFT, 1);
		systemProfileIdColumn.setText("System Profile Id");
		systemProfileIdColumn.setWidth(220);

		final TableColumn systemProfileSizeColumn = new TableColumn(table, SWT.RIGHT, 2);
		systemProfileSizeColumn.setText(TextUtils.merge("Size {0}", new Object[] {"[%]"}));
		systemProfileSizeColumn.setWidth(100);

		
		GridData systemProfileTableLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL 
        		| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		systemProfileTableLayoutData.grabExcessVerticalSpace = true;
		systemProfileTableLayoutData.heightHint = 150;

		table.setSortColumn(systemProfileNameColumn);

		table.setLayoutData(systemProfileTableLayoutData);
		table.setEnabled(isEnabled && connected);

		totalLabel = new Label(repositoryStorageManagementGroup, SWT.NONE);
		totalLabel.setText("Selected Size: - %                                                  ");
		totalLabel.setEnabled(isEnabled && connected);

		final Button[] buttons = UiUtils.createButtonBar(repositoryStorageManagementGroup, new String[]{"Remove", "Delete Measurements/Incidents...", "Calculate Size"}, 640, false);
	
		
		removeSystemProfileButton = buttons[0];
		removeSystemProfileButton.setImage(ImageManager.instance().getImage("delete.gif"));
		// The table has no selection yet, so Remove and Delete start disabled.
		removeSystemProfileButton.setEnabled(!systemProfileTable.getSelection().isEmpty() && isEnabled && connected);
		removeSystemProfileButton.addSelectionListener(new RemoveSystemProfileSelectionListener());
		
		deleteMeasurementsAndIncidentsButton = buttons[1];
		deleteMeasurementsAndIncidentsButton.setImage(ImageManager.instance().getImage("clear.gif"));
		deleteMeasurementsAndIncidentsButton.setEnabled(!systemProfileTable.getSelection().isEmpty() && isEnabled && connected);
		deleteMeasurementsAndIncidentsButton.addSelectionListener(new RemoveMeasurementsSelectionListener());

		
		calculateButton = buttons[2];
		calculateButton.setEnabled(isEnabled && connected);
		calculateButton.setImage(ImageManager.instance().getImage("expression.gif"));
		
		calculateButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {

				DialogCenter.openDontShowAgainInformationDialog(
						Client.getShell(), 
						"CalculateRepositorySize", 
						"Calculate Repository Size", 
						"The calculation time depends on the amount of data in the repository. This might take some time.");
				setSystemProfileTableInput(true);
			}

			
			
		});

		
		systemProfileTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				
				// All three buttons follow the selection first; Calculate is then overridden
				// because it ignores the selection and stays off after sizes are calculated.
				for (Button button : buttons) {
					button.setEnabled(!event.getSelection().isEmpty() && isEnabled && connected);	
				}
				calculateButton.setEnabled(isEnabled && connected && !sizeWasCalculated);
				double totalSize = 0.0;
				@SuppressWarnings("unchecked")
				List<ApplicationInfo> list = (List<ApplicationInfo>) systemProfileTable.getInput();
				for (final ApplicationInfo applicationInfo : list) {
					double size = applicationInfo.getEstimatedSize();
					totalSize += size;
				}
				
				double selectedSize = 0.0;
				
				Iterator<?> iter = ((StructuredSelection) event.getSelection()).iterator();
				while (iter.hasNext()) {
					selectedSize += ((ApplicationInfo) iter.next()).getEstimatedSize();
				}
				
				// -1 marks "no selection" so the label shows "- " instead of a number.
				if (event.getSelection().isEmpty()) {
					selectedSize = -1;
				}
				
				// The padding keeps the text as long as the initial text, so the label width laid
				// out at creation still fits later values. Example: 0.5 is shown as "Selected
				// Size: 0.50% ".
				totalLabel.setText("Selected Size: " + (selectedSize < 0 ? "- " : FORMAT_DECIMAL.format(selectedSize)) 
				+ "%" + (selectedSize < 0 ? "                                                  " : " "));
				
			}
			
		});
		
		// tabFolder must already exist when this method runs. Switching to the disk-space tab
		// refreshes the measurement count.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (e.item == tabItemDiskspace) {
					updateMeasureCount();
				}
			}
			
		});


		this.progressControlStorage = new EmbeddedProgressControl();
		// The progress control is created two levels above the Calculate button and stays hidden
		// until a job shows it.
		this.progressControlStorage.createContent(calculateButton.getParent().getParent());
		
		this.progressControlStorage.setVisible(false);
		

	}
	
	/**
	 * Elements are ApplicationInfo objects, because the content provider only ever supplies those.
	 */
	private List<ApplicationInfo> getSytemProfileTableSelection(final TableViewer systemProfileTable) {
		
		final IStructuredSelection selection = (IStructuredSelection) systemProfileTable.getSelection();
			
		final List<ApplicationInfo> selectedApplicationSessionManagers = selection.toList();
				
		return selectedApplicationSessionManagers;
	}

	
	
	/**
	 * Always forces a new fetch.
	 */
	private void setSystemProfileTableInput(final boolean calculateSize) {
		setSystemProfileTableInput(calculateSize, true);
	}
	
	private void setSystemProfileTableInput(final boolean calculateSize, final boolean refresh) {
		
		// Fetch again when a refresh is asked for, nothing is cached yet, or sizes are wanted but
		// not yet calculated; otherwise reuse the cached list.
		if (refresh || applicationInfos == null || (calculateSize && !sizeWasCalculated)) {
			final JobFeedbackListener<List<ApplicationInfo>> feedbackListener = new JobFeedbackAdapter<List<ApplicationInfo>>() {

				@Override
				public void jobFinished(final Object owner, final List<ApplicationInfo> result) {
					// A null result leaves an empty table and keeps the cache and the
					// sizeWasCalculated flag unchanged.
					if (result == null) {
						logger.log(Level.WARNING, "Repository Communication: Return Value is null");
						
						if (!isDisposed) {
							systemProfileTable.setInput(new ArrayList<ApplicationInfo>(0));
						}
						
						return;
					}
					

					
					// The job reports its result off the display thread, so table updates are
					// posted to the display and skipped if the component has been disposed in the
					// meantime.
					Client.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {

							// Skipped while the self-reference is still null or the component is
							// disposed.
							if (thisRepositoryConfigurationComponent != null && 
									! thisRepositoryConfigurationComponent.isDisposed()) {
								// The cache and the sizeWasCalculated flag change only here, on
								// the display thread, and only while the component is alive.
								applicationInfos = result;
								if (calculateSize) {
									sizeWasCalculated = true;
									if (calculateButton != null && ! calculateButton.isDisposed()) {
										calculateButton.setEnabled(false);
									}
								}
								systemProfileTable.setInput(result);
								// Clearing the selection fires the selection listener, which
								// disables the selection-based buttons and resets the size label
								// to "-".
								systemProfileTable.setSelection(StructuredSelection.EMPTY);
								progressControlStorage.setVisible(false);
								
							}
							
						}
					});

				}
				
			};
			
			final RepositoryWorkerJob<List<ApplicationInfo>> worker = new RepositoryWorkerJob<List<ApplicationInfo>>("Requesting application info objects", getServerCommunicationManager(), feedbackListener) {

				@Override
				protected List<ApplicationInfo> getResults() {
					return ((ServerCommunicationManager) communicationManager).getApplicationInfosFromRepository(
							null, exceptionHandler, calculateSize, progressInfo);
				}

			};
			startRepositoryWorker(worker, progressControlStorage, false);
			
		} else {
			// On the cached path a disconnected repository shows an empty table rather than stale
			// rows.
			if (isRepositoryConnected()) {
				if(! isDisposed) {
					systemProfileTable.setInput(applicationInfos);
				}
			} else {

				if(! isDisposed) {
					systemProfileTable.setInput(new ArrayList<ApplicationInfo>(0));
				}
			}
		}
		
		// Keeps Calculate disabled once sizes are known, including when the cached list is reused
		// without a new job.
		if (sizeWasCalculated && calculateButton != null && ! calculateButton.isDisposed()) {
			calculateButton.setEnabled(false);
		}

	}
	
	/**
	 * Does nothing without a help area; a DBMS not listed here leaves the previous hint text in
	 * place.
	 */
	private void setDBMSHintText(final DBMSComposite composite) {
		if (contextHelp != null) {
			String DB = composite.dbmsCombo.getText();
			if (DB.equals(RepositoryConfig.DBMS.embedded.toString())) {
				contextHelp.setText("Embedded Apache Derby database. For production the installation of an external database (e.g. Oracle, DB2 or SQL Server) is recommended.");	
			} else if  (DB.equals(RepositoryConfig.DBMS.Oracle.toString())) {
				contextHelp.setText("For the integration of an Oracle database the Oracle database has to be created and configured (user, password) by the database administrator.");	
			} else if  (DB.equals(RepositoryConfig.DBMS.DB2.toString())) {
				contextHelp.setText("For the integration of a DB2 database the DB2 database has to be created and configured (user, password) by the database administrator.");	
			} else if  (DB.equals(RepositoryConfig.DBMS.SQLServer.toString())) {
				contextHelp.setText("For the integration of a SQLServer the SQLServer database has to be created and configured (user, password) by the database administrator.");	
			}
		}
	}

	/**
	 * Without a display there is nothing to draw. Otherwise the config is taken from the main
	 * composite before the connection content is rebuilt and laid out.
	 */
	private void redraw() {
		if (Client.getDisplay() == null) {
			return;			
		}
		
		setRepositoryConfigurationData(this.serverConfig, this.mainDbmsComposite.getRepositoryConfig());
		createConnectionCompositeContent(this.connectionComposite, this.contextHelp);	
		this.connectionComposite.layout(true);
	}

	
	
	/**
	 * Validates one DBMS composite, updates its URL and pushes the message to the dialog; a null
	 * message clears the dialog error. The migration test always runs first, even when this method
	 * returns early.
	 */
	public String checkValidation(final DBMSComposite dbmsComposite) {
		
		validateMigrationTest();
		
		if (dbmsComposite == null) {
			return null;
		}
		if (dbmsComposite.composite.isDisposed()) {
			return null;
		}
		
		// The import composite is checked only while its tab is selected, so hidden import fields
		// never block the dialog.
		if ((dbmsComposite == this.importRepositoryComposite) && (tabFolder.getSelectionIndex() != tabFolder.indexOf(tabItemImport))) {
			return null;
		}
		
		// With the component disabled, an embedded repository needs no checks. With it enabled,
		// embedded still skips the field checks below and yields no error.
		if (!isEnabled && dbmsComposite.getDbms() == RepositoryConfig.DBMS.embedded) {
			return null;
		}
		
		String errorMessage = null;
		String prefix = "";
		if (dbmsComposite == this.migrationOldRepository ||  dbmsComposite == this.importRepositoryComposite) {
			prefix = "3.x Repository: ";
		} else if (dbmsComposite == this.migrationNewRepository) {
			prefix = "3.x Repository: ";
		}
		// Checks run in the order name, user, password, host, port, and the first failure is the
		// one reported.
		if (!isEmbeddedDB(dbmsComposite.getDbms())) {
			errorMessage = dBNameValidator.isValid(dbmsComposite.getDBName());
			if (errorMessage == null) {
				errorMessage = userValidator.isValid(dbmsComposite.getUser());
			}
			if (errorMessage == null) {
				errorMessage = passwordValidator.isValid(dbmsComposite.getPassword());
			}
			if (errorMessage == null) {
				errorMessage = hostValidator.isValid(dbmsComposite.getHost());
			} 
			if (errorMessage == null) {
				errorMessage = portValidator.isValid(dbmsComposite.getPort());
			}
			if (errorMessage != null) {
				errorMessage = prefix + errorMessage;
			}
		}	
		
		dbmsComposite.updateRepositoryUrl(dbmsComposite.getRepositoryConfig());
		
		if (dbmsComposite == this.mainDbmsComposite &&  connectDisconnectButton != null  &&  testConnectionButton != null && !connectDisconnectButton.isDisposed() && !testConnectionButton.isDisposed()) {
			connectDisconnectButton.setEnabled(errorMessage == null);
			// Test Connection is usable only while the toggle button reads "Connect", so this
			// depends on that exact label text.
			testConnectionButton.setEnabled(connectDisconnectButton.getText().equals("Connect"));
		}
		
		if (dbmsComposite == this.importRepositoryComposite) {
			
			validateImportTest();
			
		}
				
		configDialog.setErrorMessage(errorMessage);		
		
		return errorMessage;	
	}
	
	/**
	 * Same field checks as above for a bare config, with no UI side effects; a null config or an
	 * embedded DBMS yields null.
	 */
	public String checkValidation(final RepositoryConfig repositoryConfig) {
		
		String errorMessage = null;
		if (repositoryConfig == null) { 
			return errorMessage;
		}
		if (repositoryConfig.getDBMS() != RepositoryConfig.DBMS.embedded) {
			errorMessage = dBNameValidator.isValid(repositoryConfig.getDBName());
			if (errorMessage == null) {
				errorMessage = userValidator.isValid(repositoryConfig.getUser());
			}
			if (errorMessage == null) {
				errorMessage = passwordValidator.isValid(repositoryConfig.getPassword());
			}
			if (errorMessage == null) {
				errorMessage = hostValidator.isValid(repositoryConfig.getHost());
			} if (errorMessage == null) {
				errorMessage = portValidator.isValid(repositoryConfig.getPort());
			}
		}
		return errorMessage;
	}

	/**
	 * checkValidation handles a disposed composite on its own, so it may run before the disposal
	 * check below.
	 */
	private void validateMainRepositoryUI() {
	
		checkValidation(this.mainDbmsComposite);
		
		if (this.mainDbmsComposite.composite == null || this.mainDbmsComposite.composite.isDisposed()) {
			return;
		}

		this.mainDbmsComposite.statusLabel1.setEnabled(isEnabled);
		this.mainDbmsComposite.statusLabel2.setEnabled(isEnabled);

		
		// Database-specific fields are editable only while the server is connected, the repository
		// is not, and the DBMS is not embedded.
		final boolean show3rdPartyDBFields = this.serverIsConnected && !isRepositoryConnected() && !isEmbeddedDB(this.mainDbmsComposite.getDbms());
		
		// The DBMS, URL and label fields are locked while the repository is connected.
		this.mainDbmsComposite.dbmsCombo.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.dBNameLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.dBNameText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.userLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.userText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.passwordLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.passwordText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.hostLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.hostText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.portLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.portText.setEnabled(isEnabled && show3rdPartyDBFields);
		this.mainDbmsComposite.urlLabel.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.urlText.setEnabled(isEnabled && !isRepositoryConnected());
		this.mainDbmsComposite.dbmsLabel.setEnabled(isEnabled && !isRepositoryConnected());
		
		this.mainDbmsComposite.updateRepositoryUrl(this.mainDbmsComposite.getRepositoryConfig());
	}
	private void validateMigrationUI(final DBMSComposite dbmsComposite) {
		
		
		// Unlike the main repository, migration fields ignore the repository connection state.
		final boolean show3rdPartyDBFields = this.serverIsConnected && !isEmbeddedDB(dbmsComposite.getDbms());
		
		dbmsComposite.dbmsCombo.setEnabled(isEnabled);
		dbmsComposite.dBNameLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.dBNameText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.userLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.userText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.passwordLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.passwordText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.hostLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.hostText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.portLabel.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.portText.setEnabled(isEnabled && show3rdPartyDBFields);
		dbmsComposite.urlLabel.setEnabled(isEnabled);
		dbmsComposite.urlText.setEnabled(isEnabled);
		dbmsComposite.dbmsLabel.setEnabled(isEnabled);
		
		dbmsComposite.updateRepositoryUrl(dbmsComposite.getRepositoryConfig());
		
		validateMigrationTest();

	}
	
}
